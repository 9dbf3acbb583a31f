/*
 * Int codes for a post upload: uploading 1, success 2, failure 3.
 */
package com.galvevia.Model;

public class PostStatus {
	public static final int UPLOADING = 1;
	public static final int UPLOADED_SUCCESS = 2;
	public static final int UPLPADED_FAIL = 3;
}
