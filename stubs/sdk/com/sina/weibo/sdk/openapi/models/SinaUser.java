/*
 * Stand-in for the Weibo SDK's user model (com.sina.weibo.sdk.openapi.models): not the real service;
 * the fields the app reads from a users/show answer.
 */
package com.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaUser {

	public String screen_name;
	public String avatar_large;
	public String avatar_hd;

	/** Returns null when the text is empty or not a JSON object. */
	public static SinaUser parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(jsonString);
			SinaUser user = new SinaUser();
			user.screen_name = object.optString("screen_name");
			user.avatar_large = object.optString("avatar_large");
			user.avatar_hd = object.optString("avatar_hd");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
