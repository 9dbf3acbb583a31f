/*
 * Likes a circle topic for a user by POSTing topicid and userid, then reads the reply's result
 * into a LikePostResult. The anonymous like operation shares this result class.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLikePostOperation extends WebOperation {

	private String postId;
	private String userId;

	public RequestLikePostOperation(String postId, String userId,
			WebOperationCallback callback) {
		super(callback);

		this.postId = postId;
		this.userId = userId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/praise.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("result", responseString);

		LikePostResult result = new LikePostResult();

		JSONObject jsonObj;

		// Parse failures are swallowed silently and the result object is still returned. A failed
		// parse therefore shows up as a non-null LikePostResult whose result is null. message is
		// never set.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");

		} catch (JSONException e) {
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		MXingLog.log("topicId", this.postId);
		MXingLog.log("userId", this.userId);

		postData.add(new BasicNameValuePair("topicid", this.postId));
		postData.add(new BasicNameValuePair("userid", this.userId));

	}

	public static class LikePostResult {
		public String result;
		public String message;
	}
}
