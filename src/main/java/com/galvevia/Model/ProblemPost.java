/*
 * Holds the fields a post arrives with (sender type, content type, text, media URI, image size as
 * strings) plus local display state: where the media lives, a post status and a validity flag. The
 * defaults make a new object look like a received post. removable is the hook a subclass can
 * override.
 */
package com.galvevia.Model;

/**
 * One post in a problem's conversation. Posts read from the server are valid, carry remote media
 * and cannot be removed; LocalProblemPost covers posts written on this device.
 */
public class ProblemPost {

	/* callback properties */
	private int userType;
	private int contentType;
	private String content;
	private String mediaURI;
	private String imageWidth;
	private String imageHeight;
	
	/* local properties */
	private boolean isMediaRemote = true;
	/**
	 * 0 until set; other values mean whatever the code that sets them assigns.
	 */
	private int postStatus = 0;
	private boolean isValid = true;
	
	public ProblemPost() {
		
	}
	
	public int getUserType() {
		return userType;
	}
	
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	public int getContentType() {
		return contentType;
	}
	
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getMediaURI() {
		return mediaURI;
	}
	
	public void setMediaURI(String mediaURI) {
		this.mediaURI = mediaURI;
	}
	
	public boolean isMediaRemote() {
		return isMediaRemote;
	}
	
	public void setIsMediaRemote(boolean isMediaRemote) {
		this.isMediaRemote = isMediaRemote;
	}
	
	public String getImageWidth() {
		return imageWidth;
	}
	
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public String getImageHeight() {
		return imageHeight;
	}
	
	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	public int getPostStatus() {
		return postStatus;
	}
	
	public void setPostStatus(int postStatus) {
		this.postStatus = postStatus;
	}
	
	public boolean getIsValid() {
		return isValid;
	}
	
	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	/**
	 * Posts from the server are never removable.
	 */
	public boolean removable() {
		// This is a constant here, so overriding the method is the only way to make a post
		// removable.
		return false;
	}
}
