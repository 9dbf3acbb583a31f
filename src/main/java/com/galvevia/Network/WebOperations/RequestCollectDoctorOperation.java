/*
 * Adds a doctor to a user's collection with a POST request that carries the doctor id and the user
 * id. Only "result" is required in the response. A missing "result" or malformed JSON gives a
 * wrapped null.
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

public class RequestCollectDoctorOperation extends WebOperation {
	/**
	 * Held as a long and converted to its decimal string only when the post data is filled.
	 */
	private long doctorId;
	private String userId;

	public RequestCollectDoctorOperation(long doctorId, String userId,
			WebOperationCallback callback) {
		super(callback);
		this.doctorId = doctorId;
		this.userId = userId;
	}

	public static class CollectResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/export/collectdoctor.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("collect_result", responseString);

		CollectResult result = new CollectResult();

		try {
			JSONObject jObject = new JSONObject(responseString);

			// result is required, while message is optional and stays null when absent.
			result.result = jObject.getString("result");

			if (jObject.has("message")) {
				result.message = jObject.getString("message");
			}
		} catch (JSONException e) {
			result = null;
		}

		WebOperationRequestResult wResult = new WebOperationRequestResult(
				result);

		return wResult;
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		// Both ids are logged each time fillPostData runs.
		MXingLog.log("doctorId", String.valueOf(doctorId));
		MXingLog.log("userId", userId);
		listPair.add(new BasicNameValuePair("doctorId", String
				.valueOf(this.doctorId)));
		listPair.add(new BasicNameValuePair("userId", this.userId));
	}

}
