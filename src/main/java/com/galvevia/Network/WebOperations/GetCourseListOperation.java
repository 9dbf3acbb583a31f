/*
 * Fetches one page of activities of a given type and returns them as SexHealthArticle items inside
 * the result type of GetSexHealthArticleListOperation. This lets them be handled like article
 * lists. The type and paging values go into the query, and each list entry contributes only its id
 * and title.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.SexHealthArticle;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCourseListOperation extends WebOperation
{
	private String courseType;
	private int startNum;
	private int limit;
	
	public GetCourseListOperation(String courseType, int startNum, int limit,
			WebOperationCallback callback)
	{
		super(callback);
		this.courseType = courseType;
		this.startNum = startNum;
		this.limit = limit;
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery()
	{
		// For courseType "1", startNum 0 and limit 10 this gives
		// "/api/activity/queryActivitys.do?type=1&start_num=0&limit=10".
		return String.format("/api/activity/queryActivitys.do?type=%s&start_num=%d&limit=%d"
				, courseType, startNum, limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string)
	{
		GetSexHealthArticleListOperation.SexHealthArticleResult result = new GetSexHealthArticleListOperation.SexHealthArticleResult();
		try {
			JSONObject jsonObj = new JSONObject(string);
			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			result.articleList = new ArrayList<>();
			// list is optional; without it, articleList stays empty rather than null.
			if (jsonObj.has("list")) {
				JSONArray infoArray = jsonObj.getJSONArray("list");
				for (int i=0;i<infoArray.length();i++) {
					JSONObject obj = infoArray.getJSONObject(i);
					SexHealthArticle info = new SexHealthArticle();
					// id and title are required for every entry, and a missing one nulls the whole
					// result.
					info.id = obj.getString("id");
					info.title = obj.getString("title");
					result.articleList.add(info);
				}
			}
		} catch (JSONException e) {
			// The exception is neither logged nor printed here; the wrapper just carries null.
			result = null;
		}
		return new WebOperationRequestResult(result);
	}
}
