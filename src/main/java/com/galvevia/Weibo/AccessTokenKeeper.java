/*
 * Saves and restores a Weibo OAuth token under three keys of one private SharedPreferences file,
 * so a sign-in survives restarts. The write and the read use the same keys, and the read rebuilds
 * the token field by field.
 */
package com.galvevia.Weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvevia.MXing;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the SharedPreferences named MXing.SHARED_PRE_SINA_WEIBO_NAME.
 */
public class AccessTokenKeeper {

	/**
	 * These key names are the stored format; renaming one makes tokens saved earlier read back
	 * empty.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(MXing.SHARED_PRE_SINA_WEIBO_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a read right after this sees the new token.
		pref.edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/**
	 * Never null: with nothing kept, the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(MXing.SHARED_PRE_SINA_WEIBO_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// Each missing key falls back on its own default, so a partly saved token reads back
		// partly empty.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
