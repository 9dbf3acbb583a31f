/*
 * Mutable bean for one reply floor under a post, with author fields, content, creation time, like
 * and reply counts as text, and view state. Replies to this reply are held as a list of the same
 * type, so floors can nest. The isShowAllReview and loadStatus fields carry per-item state that
 * callers set; this class only stores them.
 */
package com.galvevia.Model;

import java.util.ArrayList;
import java.util.Date;

public class CircleReplyFloorPost {
	
	private String replyPostId;
	private String userId;
	private String userName;
	private String userPhoneNumber;
	private String userAvatar;
	private String content;
	private Date createTime;
	private String likeNum;
	private String replyNum;
	private boolean isLiked = false;
	/**
	 * Starts false; only setIsShowAllReview changes it.
	 */
	private boolean isShowAllReview = false;
	/**
	 * Stays null until setReviewReplyPost is called; the setter stores the caller's list itself,
	 * so later changes to that list show up here.
	 */
	private ArrayList<CircleReplyFloorPost> reviewReplyPostList;
	/**
	 * Starts at 1; this class gives the value no meaning beyond storing what setLoadStatus passes.
	 */
	private int loadStatus = 1;
	
	public CircleReplyFloorPost() {
		
	}
	
	public void setReplyPostId(String id) {
		replyPostId = id;
	}
	
	public String getReplyPostId() {
		return replyPostId;
	}
	
	public void setUserId(String id) {
		userId = id;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserName(String name) {
		userName = name;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setUserPhoneNumber(String phoneNumber) {
		userPhoneNumber = phoneNumber;
	}
	
	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}
	
	public void setUserAvatar(String avatar) {
		userAvatar = avatar;
	}
	
	public String getUserAvatar() {
		return userAvatar;
	}
	
	public void setContent(String text) {
		content = text;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setCreateTime(Date time) {
		createTime = time;
	}
	
	public Date getCreateTime() {
		return createTime;
	}
	
	public void setLikeNumber(String number) {
		likeNum = number;
	}

	/**
	 * Unlike CirclePost's count getters, this returns the raw value, which may be null or empty.
	 */
	public String getLikeNumber(){
		return likeNum;
	}
	
	public void setReplyNumber(String number) {
		replyNum = number;
	}
	
	public String getReplyNumber(){
		return replyNum;
	}
	
	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public boolean getIsLiked(){
		return isLiked;
	}
	
	public void setIsShowAllReview(boolean isShowAllReview)
	{
		this.isShowAllReview = isShowAllReview;
	}
	
	public boolean getIsShowAllReview()
	{
		return isShowAllReview;
	}
	
	public void setReviewReplyPost(ArrayList<CircleReplyFloorPost> list)
	{
		reviewReplyPostList = list;
	}
	
	public ArrayList<CircleReplyFloorPost> getReviewReplyPost()
	{
		return reviewReplyPostList;
	}
	
	public void setLoadStatus(int status)
	{
		loadStatus = status;
	}
	
	public int getLoadStatus()
	{
		return loadStatus;
	}
}
