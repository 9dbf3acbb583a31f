/*
 * Removes a doctor from a user's collection with a POST of doctorId and userId, and parses the
 * reply into a DisCollectResult. The doctor id is held as a long and becomes decimal text when the
 * form is filled.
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

public class RequestDisCollectDoctorOperation extends WebOperation {

	private long doctorId;
	private String userId;

	public RequestDisCollectDoctorOperation(long doctorId, String userId,
			WebOperationCallback callback) {
		super(callback);

		this.doctorId = doctorId;
		this.userId = userId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/export/cancleCollectdoctor.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("dis_collect_result", responseString);

		DisCollectResult result = new DisCollectResult();

		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");

			// message is optional: when it is absent it stays null and parsing still succeeds. A
			// missing result key, by contrast, makes the whole payload null.
			if (jsonObj.has("message")) {
				result.message = jsonObj.getString("message");
			}

		} catch (JSONException e) {
			result = null;
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		// Both ids are logged before they are added, so each call writes two log lines.
		MXingLog.log("doctorId", String.valueOf(this.doctorId));
		MXingLog.log("userId", this.userId);

		postData.add(new BasicNameValuePair("doctorId", String
				.valueOf(this.doctorId)));
		postData.add(new BasicNameValuePair("userId", this.userId));

	}

	public static class DisCollectResult {

		public String result;
		public String message;

	}

}
