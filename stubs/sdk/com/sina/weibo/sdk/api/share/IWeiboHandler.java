/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboHandler: not the real service; what
 * IWeiboShareAPI.handleWeiboResponse answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse baseResp);
	}
}
