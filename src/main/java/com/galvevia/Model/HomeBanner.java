/*
 * Plain holder pairing a banner image URL with its HTML page URL.
 */
package com.galvevia.Model;

public class HomeBanner {
	public String imageUrl;
	public String htmlUrl;
}
