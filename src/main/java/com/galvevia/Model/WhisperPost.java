/*
 * Plain holder for a post with content, author name, hot number, id and time.
 */
package com.galvevia.Model;

import java.util.Date;

public class WhisperPost {
	public String content;
	public String userName;
	public String hotNum;
	public String postId;
	public Date time;
}
