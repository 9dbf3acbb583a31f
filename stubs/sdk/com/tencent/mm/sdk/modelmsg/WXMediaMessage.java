/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: not the real service;
 * the shared message (the thumbnail may be null).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public final class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Keeps the Bitmap object in this stub, unlike the WeChat SDK, which compresses it into the
	 * byte array thumbData.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
