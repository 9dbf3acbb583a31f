/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo: not the real service; the app key,
 * redirect URL and scope are accepted whatever they are.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
