/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject: not the real service; the image may
 * be null.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	public Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}
}
