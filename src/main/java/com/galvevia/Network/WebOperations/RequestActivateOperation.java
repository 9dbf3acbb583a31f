/*
 * Activates an account by POSTing the phone number, password and activation code. It reads back
 * the status, the message and, when present, a user id. Bad JSON or a missing result or message
 * key gives a wrapped null result.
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

public class RequestActivateOperation extends WebOperation {
	private String phoneNumber;
	private String password;
	private String activateCode;

	public RequestActivateOperation(String phoneNumber, String password,
			String activateCode, WebOperationCallback callback) {
		super(callback);
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.activateCode = activateCode;
	}

	/**
	 * userId stays null when the response lacks that key, so callers need a null check before
	 * using it.
	 */
	public static class ActivateResult {
		public String result;
		public String message;
		public String userId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/activate1.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("avtivate_result", responseString);

		ActivateResult result = new ActivateResult();

		try {
			JSONObject jObject = new JSONObject(responseString);
			result.result = jObject.getString("result");
			result.message = jObject.getString("message");
			// Only userId is optional; result and message are required by getString.
			if (jObject.has("userId")) {
				result.userId = jObject.getString("userId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		WebOperationRequestResult wResult = new WebOperationRequestResult(
				result);

		return wResult;
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		// The server expects these exact field names; activateCode is sent under activationNumber.
		listPair.add(new BasicNameValuePair("phoneNumber", this.phoneNumber));
		listPair.add(new BasicNameValuePair("password", this.password));
		listPair.add(new BasicNameValuePair("activationNumber", activateCode));
		// flag is sent with the fixed value "2" on every activation request.
		listPair.add(new BasicNameValuePair("flag", "2"));
	}
}
