/*
 * Plain bean for one image of a circle post. Because width and height are strings, any numeric use
 * must parse them and cope with null or non-numeric text.
 */
package com.galvevia.Model;

/**
 * One image of a circle post; width and height are kept as the strings received.
 */
public class CirclePostImage {

	private String imageUrl;
	private String imageWidth;
	private String imageHeight;
	
	public CirclePostImage() {
		
	}
	
	public void setImageUrl(String url) {
		imageUrl = url;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageWidth(String width) {
		imageWidth = width;
	}
	
	public String getImageWidth() {
		return imageWidth;
	}
	
	public void setImageHeight(String height) {
		imageHeight = height;
	}
	
	public String getImageHeight() {
		return imageHeight;
	}
}
