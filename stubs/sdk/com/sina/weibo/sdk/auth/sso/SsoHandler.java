/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler: not the real service. authorize
 * answers on the main looper with the account a run or test has set with setAccount (the only way it
 * succeeds) and with onCancel when none is set; UsersAPI answers from the same account.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {

	/** Lifetime in seconds of the token an authorization hands out. */
	private static final String EXPIRES_IN = "86400";

	private static String accountUid;
	private static String accountToken;
	private static String accountNickname;
	private static String accountAvatarUrl;

	/**
	 * Sets the Weibo account that the next sign-ins authorize (uid, which the app parses as a long,
	 * access token, nickname, avatar URL); null uid clears it, and sign-ins are then cancelled.
	 */
	public static synchronized void setAccount(String uid, String token, String nickname, String avatarUrl) {
		accountUid = uid;
		accountToken = token;
		accountNickname = nickname;
		accountAvatarUrl = avatarUrl;
	}

	/** The users/show answer for the set account, or null when uid and token are not its own. */
	public static synchronized String showUser(long uid, String token) {
		if (accountUid == null || !accountUid.equals(String.valueOf(uid)) || !accountToken.equals(token)) {
			return null;
		}
		JSONObject user = new JSONObject();
		try {
			user.put("screen_name", accountNickname);
			user.put("avatar_large", accountAvatarUrl);
			user.put("avatar_hd", accountAvatarUrl);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return user.toString();
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values;
		synchronized (SsoHandler.class) {
			if (accountUid == null) {
				values = null;
			} else {
				values = new Bundle();
				values.putString("uid", accountUid);
				values.putString("access_token", accountToken);
				values.putString("expires_in", EXPIRES_IN);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values == null) {
					listener.onCancel();
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** The stand-in answers authorize without another activity, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
