/*
 * Plain holder for a course entry: image URL, title and type id.
 */
package com.galvevia.Model;

public class HotCourse {
	public String imageUrl;
	public String title;
	public String typeId;
}
