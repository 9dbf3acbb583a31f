/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject: not the real service.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
