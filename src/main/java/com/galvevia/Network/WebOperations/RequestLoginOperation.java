/*
 * Logs in with a phone number and password by POSTing phoneNum and password. It then parses the
 * reply into a LoginResult carrying the user's id, nickname, two counts and an optional avatar
 * URL. The counts are kept as strings, just as the server sends them.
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

public class RequestLoginOperation extends WebOperation {

	private String phoneNum;
	private String password;

	public RequestLoginOperation(String phoneNum, String password,
			WebOperationCallback callback) {
		super(callback);

		this.phoneNum = phoneNum;
		this.password = password;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/accounts/login.do";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("login_result", responseString);

		LoginResult result = new LoginResult();

		JSONObject jsonObj;

		// result, message, nickname, user_id, problem_num and news_num are all required. If any
		// one is missing, getString throws, the stack trace is printed and the whole payload
		// becomes null, even when earlier fields were already read.
		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");
			result.message = jsonObj.getString("message");
			result.nickname = jsonObj.getString("nickname");
			result.userId = jsonObj.getString("user_id");
			result.problemNum = jsonObj.getString("problem_num");
			result.newsNum = jsonObj.getString("news_num");

			// imageurl is optional; without it avatarUrl stays null.
			if (jsonObj.has("imageurl")) {
				result.avatarUrl = jsonObj.getString("imageurl");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		// The password is placed in the form body as given, with no transformation in this class.
		postData.add(new BasicNameValuePair("phoneNum", this.phoneNum));
		postData.add(new BasicNameValuePair("password", this.password));

	}

	public static class LoginResult {
		public String result;
		public String message;
		public String nickname;
		public String userId;
		public String problemNum;
		public String newsNum;
		public String avatarUrl;
	}

}
