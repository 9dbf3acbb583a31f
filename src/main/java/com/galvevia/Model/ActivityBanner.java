/*
 * Plain data holder for a banner: post id, image URL and title.
 */
package com.galvevia.Model;

public class ActivityBanner {
	public String postId;
	public String imageUrl;
	public String title;
}
