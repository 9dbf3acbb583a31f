/*
 * Requests a password recovery code for a phone number by POSTing it, and reads the reply's result
 * and message into a FindPasswordActivateCodeResult.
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

public class RequestFindPasswordActivateCodeOperation extends WebOperation {

	private String phoneNum;

	public RequestFindPasswordActivateCodeOperation(String phoneNum,
			WebOperationCallback callback) {
		super(callback);

		this.phoneNum = phoneNum;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/forget.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("findpwd_activate_result", responseString);

		FindPasswordActivateCodeResult result = new FindPasswordActivateCodeResult();

		JSONObject jsonObj;

		// Both keys must be present. Otherwise the payload is null and the exception is swallowed,
		// so the logged raw reply is the only trace of what the server sent.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");

		} catch (JSONException e) {
			result = null;
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		// The phoneNum field is sent under the key phoneNumber.
		postData.add(new BasicNameValuePair("phoneNumber", this.phoneNum));

	}

	public static class FindPasswordActivateCodeResult {

		public String result;
		public String message;

	}

}
