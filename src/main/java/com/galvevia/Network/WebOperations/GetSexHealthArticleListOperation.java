/*
 * Lists sex-health articles for a user, filtered by sex and age, over HTTP GET, and parses each
 * entry into a SexHealthArticle with an id, a title and a read flag. The constructor turns the
 * integer age into the text sent in the query, and buildUrlQuery assembles the query.
 * parseResponseString wraps a SexHealthArticleResult, or null on any JSON failure.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.SexHealthArticle;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSexHealthArticleListOperation extends WebOperation {
	private String userId;
	private int sex;
	/**
	 * Held as text so that age -1 can be sent as an empty value; any other int, such as 25,
	 * becomes "25".
	 */
	private String age;
	private int startNum;
	private int limit; 
	
	public GetSexHealthArticleListOperation(String userId,
			int sex,
			int age,
			int startNum,
			int limit,
			WebOperationCallback callback){
		super(callback);
		this.userId = userId;
		this.sex = sex;
		// -1 sends an empty age parameter
		if (age == -1)
			this.age = "";
		else
			this.age = String.valueOf(age);
		this.startNum = startNum;
		this.limit = limit;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// For example user "u1", sex 1, age -1, startNum 0 and limit 10 give
		// "/api/reader/queryReader.do?userid=u1&sex=1&age=&start_num=0&limit=10".
		return String.format("/api/reader/queryReader.do?userid=%s&sex=%d&age=%s&start_num=%d&limit=%d", userId, sex, age, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		MXingLog.log("sex_health_article", string);
		
		SexHealthArticleResult result = new SexHealthArticleResult();
		try{
			JSONObject json = new JSONObject(string);
			result.result = json.getString("result");
			// Unlike the other operations, "message" is required here: a reply without it fails
			// the parse and yields a null result.
			result.message = json.getString("message");
			
			result.articleList = new ArrayList<SexHealthArticle>();
			if (json.has("reader")){
				JSONArray articleArray = json.getJSONArray("reader");
				for (int ii = 0; ii < articleArray.length(); ii++){
					JSONObject articleObject = articleArray.getJSONObject(ii);
					SexHealthArticle article = new SexHealthArticle();
					article.id = articleObject.getString("id");
					article.title = articleObject.getString("title");
					String isReadString = articleObject.getString("isread");
					// Only the exact string "1" marks an article read; "0", "true" or any other
					// value leaves it unread, and a missing "isread" throws.
					if (isReadString.equals("1")){
						article.isRead = true;
					}else{
						article.isRead = false;
					}
					result.articleList.add(article);
				}
			}
		}catch(JSONException e){
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}

	public static class SexHealthArticleResult{
		public String result;
		public String message;
		
		public ArrayList<SexHealthArticle> articleList;
	}
}
