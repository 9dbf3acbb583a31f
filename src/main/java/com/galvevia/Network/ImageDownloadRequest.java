/*
 * Pairs a WebImage with an optional listener as one queued download job, and both fields take part
 * in equals and hashCode, so the same image with a different listener counts as a different
 * request.
 */
package com.galvevia.Network;

import com.galvevia.Image.WebImage;

public class ImageDownloadRequest {

	private WebImage webImage;
	private ImageDownloadListener listener;
	
	public ImageDownloadRequest(WebImage webImage, ImageDownloadListener listener) {
		this.webImage = webImage;
		this.listener = listener;
	}
	
	/**
	 * A request without a listener always counts as valid; otherwise the listener decides whether
	 * the downloader still processes it.
	 */
	public boolean isValid() {
        return (listener == null) ? true : listener.isValid();
    }
	
	public ImageDownloadListener getListener() {
		return listener;
	}
	
	public WebImage getWebImage() {
		return webImage;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((listener == null) ? 0 : listener.hashCode());
		result = prime * result + ((webImage != null) ? webImage.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageDownloadRequest other = (ImageDownloadRequest) obj;
		if (listener == null) {
			if (other.listener != null)
				return false;
		} else if (!listener.equals(other.listener))
			return false;
		if (webImage == null) {
			if (other.webImage != null)
				return false;
		} else if (!webImage.equals(other.webImage))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Only the image is printed; the listener is left out.
		return "ImageDownloadRequest [webImage=" + webImage + "]";
	}

}
