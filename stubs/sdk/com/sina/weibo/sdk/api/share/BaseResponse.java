/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: not the real service; errCode
 * takes the WBConstants.ErrorCode values.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

	public int errCode;
}
