/*
 * Checked exception whose message carries only the status code; a 404 answer, for example, gives
 * "HTTP status 404".
 */
package com.galvevia.Network;

/**
 * Thrown when the server answers a download with an HTTP status other than 200. Not an
 * IOException, like UploadException.
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = -2264907741358153618L;

	public DownloadException(int statusCode) {
		super("HTTP status " + statusCode);
	}
}
