/*
 * Submits feedback text with a contact string and a phone number as a POST, and returns only the
 * reply's result value. Unlike the neighbouring operations, it wraps a bare String rather than a
 * result class.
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

public class RequestFeedbackOperation extends WebOperation {

	private String content;
	private String contact;
	private String phoneNumber;

	public RequestFeedbackOperation(String content, String contact,
			String phoneNumber, WebOperationCallback callback) {
		super(callback);

		this.content = content;
		this.contact = contact;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/problem/feedback.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("result", responseString);

		// The default "0" is what the payload carries when the reply cannot be parsed or lacks
		// result, because the empty catch block leaves it untouched.
		String result = "0";

		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(responseString);

			result = jsonObj.getString("result");

		} catch (JSONException e) {
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		postData.add(new BasicNameValuePair("content", this.content));
		postData.add(new BasicNameValuePair("contact", this.contact));
		// The phone number is sent under the form key mobile.
		postData.add(new BasicNameValuePair("mobile", this.phoneNumber));

	}
}
