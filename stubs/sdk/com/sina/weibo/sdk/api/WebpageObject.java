/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WebpageObject: not the real service.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
