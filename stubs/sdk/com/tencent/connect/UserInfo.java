/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: not the real service; it answers on
 * the main looper with the nickname and avatar of the account set with Tencent.setAccount, or with
 * onError when the token is not that account's.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token.getUserInfo() == null) {
					listener.onError(new UiError());
				} else {
					listener.onComplete(token.getUserInfo());
				}
			}
		});
	}
}
