/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.UsersAPI: not the real service; show answers
 * on the main looper with the account set with SsoHandler.setAccount, or with a WeiboException when the
 * uid and token are not that account's.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(final long uid, final RequestListener listener) {
		final String response = SsoHandler.showUser(uid, accessToken.getToken());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response == null) {
					listener.onWeiboException(new WeiboException("no account for uid " + uid));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
