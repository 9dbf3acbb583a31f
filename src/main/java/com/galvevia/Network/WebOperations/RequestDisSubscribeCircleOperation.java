/*
 * Unsubscribes a user from a circle by POSTing userid and communityid, then reads result and
 * message into a DisSubscribeCircleResult. The circleId field goes out under the form key
 * communityid, so the field name and the wire name differ.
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

public class RequestDisSubscribeCircleOperation extends WebOperation {

	private String userId;
	private String circleId;

	public RequestDisSubscribeCircleOperation(String userId, String circleId,
			WebOperationCallback callback) {
		super(callback);

		this.userId = userId;
		this.circleId = circleId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/delSubscribe.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("result", responseString);

		DisSubscribeCircleResult result = new DisSubscribeCircleResult();

		JSONObject jsonObj;

		// Both keys are required. If either is missing or the JSON is invalid, the exception is
		// printed and the result is replaced with null.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");

		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		postData.add(new BasicNameValuePair("userid", this.userId));
		postData.add(new BasicNameValuePair("communityid", this.circleId));
	}

	public static class DisSubscribeCircleResult {
		public String result;
		public String message;
	}

}
