/*
 * Loads a page of recommended articles for a user over HTTP GET and parses the JSON reply into
 * RecommendedArticle objects inside a RecommendedArticleResult. The constructor fixes the user and
 * paging values, and buildUrlQuery puts them into the query string. parseResponseString builds the
 * result and wraps it in a WebOperationRequestResult. A parse failure anywhere gives a wrapped
 * null instead of a partial list.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.RecommendedArticle;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedArticleOperation extends WebOperation {
	private String userId;
	private int startNum;
	private int limit;
	
	public GetRecommendedArticleOperation(
			String userId,
			int startNum,
			int limit,
			WebOperationCallback callback){
		super(callback);
		
		this.userId = userId;
		this.startNum = startNum;
		this.limit = limit;
	}
	
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		// For example user "42", startNum 20 and limit 10 give
		// "/api/sexreader/querySexReader.do?userid=42&start_num=20&limit=10".
		return String.format("/api/sexreader/querySexReader.do?userid=%s&start_num=%d&limit=%d", userId, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		MXingLog.log("recommended_article", string);
		
		RecommendedArticleResult result = new RecommendedArticleResult();
		try{
			JSONObject json = new JSONObject(string);
			
			result.result = json.getString("result");
			
			if (json.has("message")){
				result.message = json.getString("message");
			}
			
			// Created before checking "list", so a reply without that key gives an empty list, not
			// null; only "result" is required at the top level.
			result.articleList = new ArrayList<RecommendedArticle>();
			if (json.has("list")){
				JSONArray ArticlesArray = json.getJSONArray("list");
				for (int ii = 0; ii < ArticlesArray.length(); ii++){
					JSONObject articleObject = ArticlesArray.getJSONObject(ii);
					RecommendedArticle article = new RecommendedArticle();
					// Each item must carry imageurl, id, content and readcount, or the
					// JSONException discards the whole result; readCount is kept as the server's
					// string, not a number.
					article.imageUrl = articleObject.getString("imageurl");
					article.id = articleObject.getString("id");
					// title is optional; when absent the field keeps whatever value
					// RecommendedArticle gives it on construction.
					if (articleObject.has("title")){
						article.title = articleObject.getString("title");	
					}
					
					article.content = articleObject.getString("content");
					article.readCount = articleObject.getString("readcount");
					
					result.articleList.add(article);
				}
			}
		}catch(JSONException e){
			result = null;
		}
		
		return new WebOperationRequestResult(result);
	}
	
	/**
	 * Builds a sample reply with result "1" and an "articles" array of three identical items; a
	 * JSONException stops the building and whatever was put so far is returned.
	 */
	private String fakeString(){
		JSONObject json = new JSONObject();
		try{
			json.put("result", "1");
			
			JSONArray articles = new JSONArray();
			JSONObject article1 = new JSONObject();
			article1.put("imageUrl", "http://203.0.113.10/meixing/upload/1423538160952.jpg");
			article1.put("title", "大骨萝卜汤");
			article1.put("content", "萝卜不含草酸，不仅不会与食物中的钙结合，更有益与钙的吸收。");
			article1.put("readCount", "100");
			article1.put("htmlUrl", "");
			articles.put(article1);
			
			JSONObject article2 = new JSONObject();
			article2.put("imageUrl", "http://203.0.113.10/meixing/upload/1423538160952.jpg");
			article2.put("title", "大骨萝卜汤");
			article2.put("content", "萝卜不含草酸，不仅不会与食物中的钙结合，更有益与钙的吸收。");
			article2.put("readCount", "100");
			article2.put("htmlUrl", "");
			articles.put(article2);
			
			JSONObject article3 = new JSONObject();
			article3.put("imageUrl", "http://203.0.113.10/meixing/upload/1423538160952.jpg");
			article3.put("title", "大骨萝卜汤");
			article3.put("content", "萝卜不含草酸，不仅不会与食物中的钙结合，更有益与钙的吸收。");
			article3.put("readCount", "100");
			article3.put("htmlUrl", "");
			articles.put(article3);
			
			json.put("articles", articles);
		}catch(JSONException e){}
		
		return json.toString();
	}
	
	public static class RecommendedArticleResult{
		public String result;
		public String message;
		
		public ArrayList<RecommendedArticle> articleList;
	}

}
