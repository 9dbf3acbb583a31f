/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK: not the real service. The
 * IWeiboShareAPI it makes acts as an installed Weibo client that takes text, image and web page
 * together, and accepts any app key. As the real client does, it answers a share by starting the
 * sharing activity again (single top, so it reaches onNewIntent) with an intent carrying the response,
 * which handleWeiboResponse decodes: every share answers with success (ERR_OK). The auth listener is
 * not called, as the client shares without authorizing.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	/** Version reported by the client: 10351 is the first that takes a multi-part message. */
	private static final int SUPPORT_API = 10351;

	private static final String EXTRA_ERR_CODE = "errCode";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(response);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					WeiboAuthListener listener) {
				Intent intent = new Intent(activity, activity.getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
				activity.startActivity(intent);
				return true;
			}
		};
	}
}
