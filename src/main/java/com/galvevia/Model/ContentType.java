/*
 * Four distinct integer codes named for assessment-request, image, audio and text content.
 */
package com.galvevia.Model;

public class ContentType {
	public static final int REQ_ASSESS = 309;
	public static final int IMAGE = 67;
	public static final int AUDIO = 119;
	public static final int TEXT = 49;
}
