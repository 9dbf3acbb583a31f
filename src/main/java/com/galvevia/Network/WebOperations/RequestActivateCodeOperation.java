/*
 * Asks the server for an activation code for a phone number by sending a POST to the register
 * endpoint. fillPostData supplies the single phoneNumber field. parseResponseString reads result
 * and message into a RequestRegisterOperation.RegisterResult, so that is the type callers receive
 * inside the wrapped result.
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

public class RequestActivateCodeOperation extends WebOperation {
	private String phoneNum = null;

	public RequestActivateCodeOperation(String phoneNum,
			WebOperationCallback callback) {
		super(callback);
		this.phoneNum = phoneNum;
	}

	public static class RequestActivateCodeResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/register.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("register_result", responseString);

		// The result type belongs to RequestRegisterOperation; the nested
		// RequestActivateCodeResult is not what gets returned.
		RequestRegisterOperation.RegisterResult result = new RequestRegisterOperation.RegisterResult();

		try {
			JSONObject jObject = new JSONObject(responseString);
			result.result = jObject.getString("result");
			result.message = jObject.getString("message");
		} catch (JSONException e) {
			// Bad JSON or a missing result or message key gives a wrapped null.
			result = null;
		}

		WebOperationRequestResult wResult = new WebOperationRequestResult(
				result);

		return wResult;
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		listPair.add(new BasicNameValuePair("phoneNumber", this.phoneNum));
	}

}
