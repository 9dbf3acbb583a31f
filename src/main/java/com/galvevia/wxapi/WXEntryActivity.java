/*
 * Receives WeChat's callback Intent and passes it to the SDK, which calls onResp. A sign-in
 * answer's code goes into a static field, and the screen then closes.
 */
package com.galvevia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galvevia.MXing;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the answer to a sign-in or share. A sign-in answer leaves its code in
 * MXing.WX_AUTH_CODE, which RequestLoginActivity.onResume sends to the server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, MXing.WX_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// The code goes into a static field and not a result, because WeChat starts this
			// screen, not the login screen.
			MXing.WX_AUTH_CODE = ((SendAuth.Resp) resp).code;
		}
		// Finishes on any answer, error or not, so the screen underneath comes back.
		finish();
	}
}
