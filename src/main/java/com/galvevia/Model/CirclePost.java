/*
 * Mutable bean for one circle post: author fields, text and HTML content, image list, counts,
 * share links and a type code. The like and reply counts are stored as strings, and their getters
 * turn null or empty into "0". getHotNum builds on those getters by parsing both as integers and
 * adding them. The image list is created lazily on the first addImageUrl, and the type defaults to
 * CirclePostType.NORMAL.
 */
package com.galvevia.Model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class CirclePost {

	private String postId;
	private String postTitle;
	private String postContent;
	private String bannerImageUrl;
	private String postHtmlContent;
	private String userId;
	private String userName;
	private String userAvatar;
	private String userPhoneNumber;
	private Date createTime;
	private String likeCount;
	private String replyCount;
	private ArrayList<CirclePostImage> imageList;
	/**
	 * CirclePostType.NORMAL is 4, so a post with no setType call counts as an ordinary post.
	 */
	private int type = CirclePostType.NORMAL;
	private String shareIconUrl;
	private String shareUrl;
	private boolean isLiked = false;
	/**
	 * getHotNum does not read this field; it computes its value from the two counts on every call.
	 */
	private String hotNum;

	public CirclePost() {

	}
	
	public void setType(int postType)
	{
		type = postType;
	}
	
	public int getType()
	{
		return type;
	}

	public void setPostId(String id) {
		postId = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostTitle(String title) {
		postTitle = title;
	}

	public String getPostTitle() {
		return postTitle;
	}
	
	public void setPostContent(String content) {
		postContent = content;
	}
	
	public String getPostContent() {
		return postContent;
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
	
	public void setUserPhoneNumber(String phoneNumber)
	{
		userPhoneNumber = phoneNumber;
	}
	
	public String getUserPhoneNumber()
	{
		return userPhoneNumber;
	}

	public void setUserAvatar(String avatar) {
		userAvatar = avatar;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setCreateTime(Date time) {
		createTime = time;
	}
	
	public Date getCreateTime()
	{
		return createTime;
	}
	
	public void setLikeCount(String num)
	{
		likeCount = num;
	}
	
	public String getLikeCount()
	{
		// Null and "" both map to "0", which keeps the Integer.parseInt call in getHotNum from
		// seeing an empty string.
		if (TextUtils.isEmpty(likeCount)) {
			return "0";
		}
		
		return likeCount;
	}
	
	public void setReplyCount(String num)
	{
		replyCount = num;
	}
	
	public String getReplyCount()
	{
		if (TextUtils.isEmpty(replyCount)) {
			return "0";
		}
		
		return replyCount;
	}
	
	public void addImageUrl(CirclePostImage imageUrl)
	{
		// The list is created only on the first add, so getImageList returns null for a post that
		// never received an image.
		if (imageList == null) {
			imageList = new ArrayList<CirclePostImage>();
		}
		
		imageList.add(imageUrl);
	}
	
	public ArrayList<CirclePostImage> getImageList()
	{
		return imageList;
	}
	
	public void setBannerImageUrl(String imageUrl)
	{
		bannerImageUrl = imageUrl;
	}
	
	public String getBannerImageUrl()
	{
		return bannerImageUrl;
	}
	
	public void setPostHtmlContent(String htmlContent)
	{
		postHtmlContent = htmlContent;
	}
	
	public String getPostHtmlContent()
	{
		return postHtmlContent;
	}
	
	public void setShareIconUrl(String url)
	{
		shareIconUrl = url;
	}
	
	public String getShareIconUrl()
	{
		return shareIconUrl;
	}
	
	public void setShareUrl(String url)
	{
		shareUrl = url;
	}
	
	public String getShareUrl()
	{
		return shareUrl;
	}
	
	public String getHotNum()
	{
		// Example: like count "12" and reply count "3" give "15". Both counts must be decimal
		// integers, because Integer.parseInt throws NumberFormatException on any other text.
		return String.valueOf(Integer.parseInt(getLikeCount()) + Integer.parseInt(getReplyCount()));
	}
	
	public boolean isLiked()
	{
		return isLiked;
	}

	public void setIsLiked(boolean isLiked)
	{
		this.isLiked = isLiked;
	}
}
