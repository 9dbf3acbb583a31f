/*
 * Sends an anonymous topic post for a user as a POST with userid and content fields, and reads the
 * reply's result and message into a CreateWhisperPostResult. The content string goes to the server
 * as given, without the JSON section wrapping used when creating problems.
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

public class RequestCreateWhisperPostOperation extends WebOperation {

	private String userId;
	private String content;

	public RequestCreateWhisperPostOperation(String userId, String content,
			WebOperationCallback callback) {
		super(callback);

		this.userId = userId;
		this.content = content;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/anonymous/pubTopic.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("create_result", responseString);

		CreateWhisperPostResult result = new CreateWhisperPostResult();

		JSONObject jsonObj;

		// If the reply fails to parse or lacks either key, the exception is printed and the unset
		// fields stay null. The result object itself is still returned, never null.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		postData.add(new BasicNameValuePair("userid", userId));
		postData.add(new BasicNameValuePair("content", content));

	}

	public static class CreateWhisperPostResult {
		public String result;
		public String message;

	}

}
