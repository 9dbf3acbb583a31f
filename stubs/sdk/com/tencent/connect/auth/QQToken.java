/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: not the real service; it carries
 * the signed-in account's user info (null when the session is not the set account's) to UserInfo.
 */
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {

	private final JSONObject userInfo;

	public QQToken(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	public JSONObject getUserInfo() {
		return userInfo;
	}
}
