/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse: not the real
 * service; the share answer handleWeiboResponse hands to the app.
 */
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
