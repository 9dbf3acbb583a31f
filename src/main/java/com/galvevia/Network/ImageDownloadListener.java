/*
 * Callback contract letting a download be skipped or receive its decoded bitmap.
 */
package com.galvevia.Network;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
	public boolean isValid();

	public void imageDownloaded(Bitmap image, String imageUrl);
}
