/*
 * Holds the server base URL, a fixed query string and the local file names derived from media
 * URLs.
 */
package com.galvevia.Network;

import android.content.Context;

import java.net.URLEncoder;

public class NetworkConfig {

	private static final String TestOnlineHost = "http://203.0.113.10/meixing";

	private static final String OnlineHost = "http://203.0.113.10/meixing";

	private static final String STAT_INFO_STR = "format=json&platform=android";

	public static final String OnlineHost() {
		// The galvevia.host system property, when set, overrides the built-in host; callers append
		// paths that start with a slash to this value.
		return System.getProperty("galvevia.host", OnlineHost);
	}

	public static String getStatInfo(Context context) {
		return STAT_INFO_STR;
	}

	public static String getLocalMediaFileName(String mediaUrl) {
		// 对所传入的mediaUrl进行转码，然后存在本地
		StringBuilder filePath = new StringBuilder();
		filePath.append('.');
		// URLEncoder.encode flattens the URL into one name, e.g. /a/b.jpg becomes .%2Fa%2Fb.jpg,
		// and the leading dot makes it a hidden file name.
		String encodePath = URLEncoder.encode(mediaUrl);
		filePath.append(encodePath);
		String fileName = filePath.toString();
		return fileName;
	}

	public static String getLocalImageFileName(String mediaUrl) {
		// 对所传入的mediaUrl进行转码，然后存在本地
		StringBuilder filePath = new StringBuilder();
		filePath.append('.');
		String encodePath = URLEncoder.encode(mediaUrl);
		filePath.append(encodePath);
		// Same as above with .jpg appended, e.g. .%2Fa%2Fb.jpg.jpg.
		filePath.append(".jpg");
		String fileName = filePath.toString();
		return fileName;
	}

}
