/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent: not the real service. A login answers with
 * the account a run or test has set with setAccount (the only way it succeeds) and with onCancel when none
 * is set; a share answers with success. Answers arrive on the main looper. Any app id is accepted.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** Lifetime in seconds of the token a login hands out. */
	private static final String EXPIRES_IN = "86400";

	private static String accountOpenId;
	private static String accountToken;
	private static String accountNickname;
	private static String accountAvatarUrl;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String accessToken;
	private long expiresAt;
	private String openId;

	/**
	 * Sets the QQ account that the next logins sign in (openid, access token, nickname, avatar URL);
	 * null openId clears it, and logins are then cancelled.
	 */
	public static synchronized void setAccount(String openId, String accessToken, String nickname, String avatarUrl) {
		accountOpenId = openId;
		accountToken = accessToken;
		accountNickname = nickname;
		accountAvatarUrl = avatarUrl;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response;
		synchronized (Tencent.class) {
			response = accountOpenId == null ? null : json("openid", accountOpenId,
					"access_token", accountToken, "expires_in", EXPIRES_IN);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					listener.onCancel();
				} else {
					listener.onComplete(response);
				}
			}
		});
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/** The session's token; it carries the set account's user info when the session is that account's. */
	public QQToken getQQToken() {
		JSONObject userInfo = null;
		synchronized (Tencent.class) {
			if (isSessionValid() && accountOpenId != null && accountOpenId.equals(openId)
					&& accountToken.equals(accessToken)) {
				userInfo = json("nickname", accountNickname, "figureurl", accountAvatarUrl,
						"figureurl_qq_2", accountAvatarUrl);
			}
		}
		return new QQToken(userInfo);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}

	private static JSONObject json(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				// a real answer always holds its keys, so an unset value becomes ""
				object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return object;
	}
}
