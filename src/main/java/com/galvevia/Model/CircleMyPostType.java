/*
 * Three distinct integer codes, 1 to 3, named for my-post, my-reply and reply-me listings.
 */
package com.galvevia.Model;

public class CircleMyPostType {
	public static final int MY_POST = 1;
	public static final int MY_REPLY = 2;
	public static final int REPLY_ME = 3;
}
