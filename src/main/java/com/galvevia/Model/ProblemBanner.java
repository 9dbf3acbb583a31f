/*
 * Plain holder of three strings, each set separately. The getters return exactly what was set,
 * with no defaults, so an unset field reads as null.
 */
package com.galvevia.Model;

/**
 * Banner on the problem home page: an image, its title and the page it opens (null when the
 * server sends none).
 */
public class ProblemBanner {

	private String imageUrl;
	private String title;
	private String htmlUrl;
	
	public ProblemBanner() {
		
	}
	
	public void setImageUrl(String url) {
		imageUrl = url;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setTitle(String text) {
		title = text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setHtmlUrl(String url) {
		htmlUrl = url;
	}
	
	public String getHtmlUrl() {
		return htmlUrl;
	}
}
