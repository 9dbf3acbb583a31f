/*
 * Plain holder for an article: id, image, title, read count, page URL and content.
 */
package com.galvevia.Model;

public class RecommendedArticle {
	public String id;
	public String imageUrl;
	public String title;
	public String readCount;
	public String htmlUrl;
	public String content;
}
