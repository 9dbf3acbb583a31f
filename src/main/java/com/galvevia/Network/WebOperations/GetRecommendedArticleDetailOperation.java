/*
 * Fetches the detail of a recommended article by user id and article id over HTTP GET and reduces
 * the JSON reply to a RecommendedArticleDetailResult holding the result code, an optional message
 * and the page URL from "htmlurl". A missing "result" or "htmlurl", or a body that is not JSON,
 * makes the wrapped result null.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedArticleDetailOperation extends WebOperation{
	private String userId;
	private String articleId;
	
	public GetRecommendedArticleDetailOperation(String userId,
			String articleId,
			WebOperationCallback callback){
		super(callback);
		this.userId = userId;
		this.articleId = articleId;
	}
	
	@Override
	public HttpMethod getMethod(){
		return HttpMethod.Get;
	}
	
	@Override
	public String buildUrlQuery() {
		// Both ids go in as given; String.format writes a null id as the text "null".
		return String.format("/api/reader/querySexReaderDetail.do?userid=%s&id=%s", 
				userId,
				articleId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		MXingLog.log("article_detail", string);

		RecommendedArticleDetailResult result = new RecommendedArticleDetailResult();
		
		try{
			JSONObject json = new JSONObject(string);
			result.result = json.getString("result");
			
			if (json.has("message")){
				result.message = json.getString("message");
			}
			
			result.htmlUrl = json.getString("htmlurl");
		}catch(JSONException e){
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	/**
	 * htmlUrl is the only payload; message stays null when the reply has none.
	 */
	public static class RecommendedArticleDetailResult{
		public String result;
		public String message;
		
		public String htmlUrl;
	}

}
