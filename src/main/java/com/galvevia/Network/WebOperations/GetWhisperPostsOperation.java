/*
 * Loads a page of anonymous posts for a user with a GET request and maps each JSON entry to a
 * WhisperPost. The constructor's paging values go straight into the query. The response must hold
 * "result" and a "posts" array. Any JSONException yields a wrapped null instead of a partial list.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.galvevia.Model.WhisperPost;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWhisperPostsOperation extends WebOperation {
	private int startNum;
	private int limit;
	private String userId;

	public GetWhisperPostsOperation(String userId, int start, int limit,
			WebOperationCallback callback) {
		super(callback);
		this.startNum = start;
		this.limit = limit;
		this.userId = userId;
	}

	/**
	 * result carries the server's status string, and postList holds the posts in the order of the
	 * response array.
	 */
	public static class WhisperPostsResult {
		public String result;
		public ArrayList<WhisperPost> postList;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Get;
	}

	@Override
	public String buildUrlQuery() {
		return String.format(
				"/api/anonymous/queryAnonymous.do?userid=%s&start_num=%d&limit=%d",
				this.userId, this.startNum, this.limit);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		WhisperPostsResult result = new WhisperPostsResult();

		try {
			JSONObject jObject = new JSONObject(responseString);
			result.result = jObject.getString("result");

			result.postList = new ArrayList<WhisperPost>();
			// getJSONArray throws when "posts" is absent, so a missing array gives a null result,
			// not an empty list.
			JSONArray posArray = jObject.getJSONArray("posts");
			for (int i = 0; i < posArray.length(); i++) {
				JSONObject topicObject = posArray.getJSONObject(i);
				WhisperPost post = new WhisperPost();
				String userName = topicObject.getString("userName");
				// An empty userName is replaced by a fixed placeholder name.
				if (TextUtils.isEmpty(userName)) {
					post.userName = "匿名";
				} else {
					post.userName = userName;
				}
				post.postId = topicObject.getString("postId");
				// createTimeMs is epoch milliseconds sent as text and parsed with Long.parseLong.
				post.time = new Date(Long.parseLong(topicObject
						.getString("createTimeMs")));
				post.content = topicObject.getString("content");
				post.hotNum = topicObject.getString("hotNum");
				result.postList.add(post);
			}

		} catch (JSONException e) {
			result = null;
		}

		return new WebOperationRequestResult(result);
	}

}
