/*
 * Deletes a problem for a user through a POST with problemId and userId, and parses the reply into
 * a DeleteProblemResult holding result and message.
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

public class RequestDeleteProblemOperation extends WebOperation {

	private String problemId;
	private String userId;

	public RequestDeleteProblemOperation(String problemId, String userId,WebOperationCallback callback) {
		super(callback);
		this.problemId = problemId;
		this.userId = userId;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/problem/delProblem.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("delete_result", responseString);

		DeleteProblemResult result = new DeleteProblemResult();

		JSONObject jsonObj;

		// Both keys are required. If the reply is not JSON or either key is missing, the payload
		// becomes null. The exception is dropped without being printed, so the earlier log of the
		// raw reply is the only record of what came back.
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

		postData.add(new BasicNameValuePair("problemId", this.problemId));
		postData.add(new BasicNameValuePair("userId", this.userId));

	}

	public static class DeleteProblemResult {
		public String result;
		public String message;
	}

}
