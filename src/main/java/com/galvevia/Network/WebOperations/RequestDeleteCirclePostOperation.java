/*
 * Deletes a circle topic by POSTing its id and an integer type, then reads only the result field
 * of the reply into a DeleteCirclePostResult. The anonymous topic delete operation reuses this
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

public class RequestDeleteCirclePostOperation extends WebOperation {

	private String postId;
	private int type;

	public RequestDeleteCirclePostOperation(String postId, int type,
			WebOperationCallback callback) {
		super(callback);

		this.postId = postId;
		this.type = type;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/account/delTopic.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("result", responseString);

		DeleteCirclePostResult result = new DeleteCirclePostResult();

		JSONObject jsonObj;

		// On any JSON failure the result is replaced with null before wrapping, so handlers must
		// allow a null payload. message is never filled here, even though the class declares it.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");

		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		MXingLog.log("topicId_type", this.postId + "_" + this.type);

		// The type int is sent as its decimal text, for example 2 becomes "2".
		postData.add(new BasicNameValuePair("topicids", this.postId));
		postData.add(new BasicNameValuePair("type", String.valueOf(this.type)));
	}

	public static class DeleteCirclePostResult {
		public String result;
		public String message;
	}

}
