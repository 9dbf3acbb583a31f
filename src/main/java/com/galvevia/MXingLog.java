/*
 * Static logging entry point taking a tag and a message. Calls return without doing anything with
 * either.
 */
package com.galvevia;

public class MXingLog {
	
	public static void log(String tag, String log) {
	}
}
