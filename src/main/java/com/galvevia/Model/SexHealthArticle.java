/*
 * Plain article entry with id, title and a read flag that starts false.
 */
package com.galvevia.Model;

public class SexHealthArticle {
	public String id;
	public String title;
	public boolean isRead = false;
}
