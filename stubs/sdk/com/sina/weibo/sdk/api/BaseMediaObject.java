/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject: not the real service; the
 * thumbnail may be null.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumb;

	/**
	 * Keeps the Bitmap object in this stub, unlike the Weibo SDK, which compresses it into the
	 * byte array thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
