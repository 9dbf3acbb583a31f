/*
 * Logs in through an external account by POSTing the account type, its uid, nickname and avatar,
 * along with a fixed flag value. It then parses the reply into a LoginViaThirdAccountResult. The
 * result's user id, nickname and avatar path come from the reply, so they can differ from the
 * values that were sent.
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

public class RequestLoginViaThirdAccountOperation extends WebOperation {

	private int accountType;
	private String uid;
	private String nickname;
	private String userAvatar;

	public RequestLoginViaThirdAccountOperation(int accountType, String uid,
			String nickname, String userAvatar, WebOperationCallback callback) {
		super(callback);

		this.accountType = accountType;
		this.uid = uid;
		this.nickname = nickname;
		this.userAvatar = userAvatar;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {

		// The path has no format specifiers and no arguments are passed, so this yields the
		// literal path text.
		return String.format("/api/accounts/thirdlogin.do");

	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {

		MXingLog.log("login_result", responseString);

		LoginViaThirdAccountResult result = new LoginViaThirdAccountResult();

		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(responseString);

			result.result = jsonObj.getString("result");

			// message is optional, but userid, nickname and imagepath are required. If any of them
			// is missing, or the JSON is invalid, the payload becomes null and the exception is
			// not printed.
			if (jsonObj.has("message")) {
				result.message = jsonObj.getString("message");
			}

			result.userId = jsonObj.getString("userid");
			result.nickname = jsonObj.getString("nickname");
			result.userAvatar = jsonObj.getString("imagepath");

		} catch (JSONException e) {
			result = null;
		}

		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> postData) {

		// The account type int is sent as decimal text, and the uid goes under the key ucode.
		postData.add(new BasicNameValuePair("userType", String
				.valueOf(this.accountType)));
		postData.add(new BasicNameValuePair("ucode", this.uid));
		postData.add(new BasicNameValuePair("nickName", this.nickname));
		postData.add(new BasicNameValuePair("imagepath", this.userAvatar));

		// flag is always the constant "2" for this request, whatever the caller passes.
		postData.add(new BasicNameValuePair("flag", "2"));

	}

	public static class LoginViaThirdAccountResult {

		public String result;
		public String message;
		public String userId;
		public String nickname;
		public String userAvatar;

	}

}
