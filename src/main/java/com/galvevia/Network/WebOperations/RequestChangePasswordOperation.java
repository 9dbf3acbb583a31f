/*
 * Changes an account password by POSTing the phone number along with the old and new passwords.
 * The server's result and message are copied into a ChangePasswordResult. Malformed JSON or a
 * missing result or message key gives a wrapped null.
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

public class RequestChangePasswordOperation extends WebOperation {
	/**
	 * The three values are sent as given; the constructor takes oldPassword, newPassword and
	 * phoneNumber in that order.
	 */
	private String oldPassword;
	private String newPassword;
	private String phoneNumber;

	public RequestChangePasswordOperation(String oldPassword,
			String newPassword, String phoneNumber,
			WebOperationCallback callback) {
		super(callback);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.phoneNumber = phoneNumber;
	}

	public static class ChangePasswordResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/change_password.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("change_result", responseString);

		ChangePasswordResult result = new ChangePasswordResult();
		try {
			JSONObject jObject = new JSONObject(responseString);
			result.result = jObject.getString("result");
			result.message = jObject.getString("message");

		} catch (JSONException e) {
			e.printStackTrace();
			// The stack trace is printed before the result is discarded.
			result = null;
		}

		WebOperationRequestResult wResult = new WebOperationRequestResult(
				result);

		return wResult;
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		// The phone number goes out under the field name phoneNum, not phoneNumber.
		listPair.add(new BasicNameValuePair("phoneNum", this.phoneNumber));
		listPair.add(new BasicNameValuePair("oldPassword", this.oldPassword));
		listPair.add(new BasicNameValuePair("newPassword", this.newPassword));
	}

}
