/*
 * Adds to CirclePost the fields a news entry needs: the kind of entry, the owning circle, and the
 * reply's id, text and author. Everything is plain setters and getters; the post's own fields and
 * images come from CirclePost.
 */
package com.galvevia.Model;

/**
 * A news entry about a circle post: the post itself (type 1, my topic) or a reply on it (type 2,
 * my reply; type 3, a reply to me), with the circle it belongs to and the reply's author.
 */
public class CircleReplyPost extends CirclePost {

	/**
	 * Holds one of the codes 1 to 3 listed in the class comment. It reads 0 until setPostType is
	 * called, since nothing else assigns it.
	 */
	private int postType;
	private String circleId;
	private String circleName;
	private String replyId;
	private String replyContent;
	private String replyUserId;
	/**
	 * The reply fields are independent strings. Setting one never clears the others, so a reused
	 * object keeps old values unless each field is set again.
	 */
	private String replyUserName;
	private String replyUserAvatar;
	private String replyUserPhoneNumber;
	
	public CircleReplyPost() {
		
	}
	
	public void setPostType(int type) {
		postType = type;
	}
	
	public int getPostType() {
		return postType;
	}
	
	public void setCircleId(String id) {
		circleId = id;
	}
	
	public void setCircleName(String name) {
		circleName = name;
	}
	
	public String getCircleName() {
		return circleName;
	}
	
	/**
	 * Same as addImageUrl: the list is created with the first image.
	 */
	public void addImage(CirclePostImage image) {
		addImageUrl(image);
	}
	
	public void setReplyId(String id) {
		replyId = id;
	}
	
	public String getReplyId() {
		return replyId;
	}
	
	public void setReplyContent(String content) {
		replyContent = content;
	}
	
	public String getReplyContent() {
		return replyContent;
	}
	
	public void setReplyUserId(String id) {
		replyUserId = id;
	}
	
	public String getReplyUserId() {
		return replyUserId;
	}
	
	public void setReplyUserName(String name) {
		replyUserName = name;
	}
	
	public String getReplyUserName() {
		return replyUserName;
	}
	
	public void setReplyUserAvatar(String avatar) {
		replyUserAvatar = avatar;
	}
	
	public String getReplyUserAvatar() {
		return replyUserAvatar;
	}
	
	public void setReplyUserPhoneNumber(String phoneNumber) {
		replyUserPhoneNumber = phoneNumber;
	}
	
	public String getReplyUserPhoneNumber() {
		return replyUserPhoneNumber;
	}
}
