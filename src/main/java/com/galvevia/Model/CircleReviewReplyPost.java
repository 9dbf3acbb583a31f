/*
 * Mutable bean for a reply to a reply, holding its id, author id, name, phone number, avatar,
 * content text and creation time. Every field is private, with one plain setter and one plain
 * getter each.
 */
package com.galvevia.Model;

import java.util.Date;

public class CircleReviewReplyPost {

	private String replyPostId;
	private String userId;
	private String userName;
	private String userPhoneNumber;
	private String userAvatar;
	private String content;
	/**
	 * Stored as a java.util.Date object, not a numeric millisecond count, despite the field name.
	 */
	private Date createTimeMs;
	
	public CircleReviewReplyPost(){
		
	}
	
	public void setUserId(String id) {
		userId = id;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserAvatar(String avatar){
		userAvatar = avatar;
	}
	
	public String getUserAvatar(){
		return userAvatar;
	}
	
	public void setUserName(String name){
		userName = name;
	}
	
	public String getUserName(){
		return userName;
	}
	
	public void setUserPhoneNumber(String phoneNumber) {
		userPhoneNumber = phoneNumber;
	}
	
	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}
	
	public void setReplyPostId(String id) {
		replyPostId = id;
	}

	public String getReplyPostId() {
		return replyPostId;
	}
	
	public void setContent(String text) {
		content = text;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setCreateTimeMs(Date time) {
		createTimeMs = time;
	}
	
	public Date getCreateTimeMs() {
		return createTimeMs;
	}
}
