/*
 * Submits a score and a written evaluation of a doctor for a given problem with a POST request.
 * The result and message come back in an AssessDoctorResult, and bad JSON gives a wrapped null.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;
import android.text.TextUtils;

import com.galvevia.MXingLog;
import com.galvevia.Network.WebOperation;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAssessDoctorOperation extends WebOperation {
	private String problemId;
	private String userId;
	/**
	 * score is not range-checked here and is sent as its decimal string.
	 */
	private int score;
	private String evaluate;

	public RequestAssessDoctorOperation(String problemId, String userId,
			int score, String evaluate, WebOperationCallback callback) {
		super(callback);
		this.problemId = problemId;
		this.userId = userId;
		this.score = score;

		// A null or empty evaluate is replaced by fixed default text, so the evaluate field is
		// always non-empty.
		if (!TextUtils.isEmpty(evaluate)) {
			this.evaluate = evaluate;
		} else {
			this.evaluate = "非常满意";
		}
	}

	public static class AssessDoctorResult {
		public String result;
		public String message;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/export/appraise.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		MXingLog.log("assess_result", responseString);
		AssessDoctorResult result = new AssessDoctorResult();

		try {
			JSONObject jsonObject = new JSONObject(responseString);
			result.result = jsonObject.getString("result");
			result.message = jsonObject.getString("message");
		} catch (JSONException e) {
			// A missing result or message key lands here as well and discards the whole result.
			result = null;
		}

		WebOperationRequestResult wResult = new WebOperationRequestResult(
				result);

		return wResult;
	}

	@Override
	public void fillPostData(List<NameValuePair> listPair) {
		listPair.add(new BasicNameValuePair("problemId", this.problemId));
		listPair.add(new BasicNameValuePair("userId", this.userId));
		// For example, a score of 5 is sent as the string "5".
		listPair.add(new BasicNameValuePair("score", String.valueOf(this.score)));
		listPair.add(new BasicNameValuePair("evaluate", this.evaluate));
	}
}
