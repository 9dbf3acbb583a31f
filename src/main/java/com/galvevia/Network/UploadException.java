/*
 * Checked exception for a failed upload whose message is just the code; a 500 answer gives "HTTP
 * status 500".
 */
package com.galvevia.Network;

/**
 * Thrown when the server answers an upload with an HTTP status other than 200. Not an
 * IOException: callers catch it after IOException.
 */
public class UploadException extends Exception {
	private static final long serialVersionUID = 3150624171829411127L;

	public UploadException(int statusCode) {
		super("HTTP status " + statusCode);
	}
}
