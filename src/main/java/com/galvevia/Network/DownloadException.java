package com.galvevia.Network;

/**
 * Thrown when the server answers a download with an HTTP status other than 200. Not an
 * IOException, like UploadException.
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = -2264907741358153618L;
	private final int statusCode;

	public DownloadException(int statusCode) {
		super("HTTP status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
