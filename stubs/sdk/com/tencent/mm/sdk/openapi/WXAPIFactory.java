/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: not the real service. The
 * IWXAPI it makes acts as an installed WeChat client new enough for Moments and accepts any app id.
 * As the real client does, it answers a request by starting the app's <package>.wxapi.WXEntryActivity
 * with an intent carrying the response, which that activity decodes with handleIntent: a sign-in
 * answers with the authorization code a run or test has set with setAccount (the only way it
 * succeeds) and is cancelled when none is set; a share answers with success.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	/** Version reported by the client: just above 0x21020001, above which the app shares to Moments. */
	private static final int SUPPORT_API = 0x21020002;

	private static final int ERR_OK = 0;
	/**
	 * A cancelled sign-in carries 1 in this stub, unlike the WeChat SDK, whose
	 * BaseResp.ErrCode.ERR_USER_CANCEL is -2, so code that checks for -2 will not see this as a
	 * user cancel.
	 */
	private static final int ERR_CANCEL = 1;

	private static final String EXTRA_COMMAND = "command";
	private static final String EXTRA_ERR_CODE = "errCode";
	private static final String EXTRA_AUTH_CODE = "code";
	private static final String COMMAND_AUTH = "auth";
	private static final String COMMAND_SHARE = "share";

	private static String accountCode;

	private WXAPIFactory() {
	}

	/**
	 * Sets the authorization code the next WeChat sign-ins answer with (the only thing the WeChat
	 * client hands the app; the app's server turns it into the account); null makes them cancelled.
	 */
	public static synchronized void setAccount(String authCode) {
		accountCode = authCode;
	}

	private static synchronized String getAccountCode() {
		return accountCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (req instanceof SendAuth.Req) {
					String code = getAccountCode();
					intent.putExtra(EXTRA_COMMAND, COMMAND_AUTH);
					intent.putExtra(EXTRA_ERR_CODE, code == null ? ERR_CANCEL : ERR_OK);
					intent.putExtra(EXTRA_AUTH_CODE, code);
				} else {
					intent.putExtra(EXTRA_COMMAND, COMMAND_SHARE);
					intent.putExtra(EXTRA_ERR_CODE, ERR_OK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				String command = intent.getStringExtra(EXTRA_COMMAND);
				if (COMMAND_AUTH.equals(command)) {
					SendAuth.Resp authResp = new SendAuth.Resp();
					authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp = authResp;
				} else if (COMMAND_SHARE.equals(command)) {
					resp = new SendMessageToWX.Resp();
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
