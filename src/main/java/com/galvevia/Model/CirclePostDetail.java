/*
 * Groups a post detail view: the circle id, the main floor post, and a public list of replies that
 * stays null until a caller assigns it.
 */
package com.galvevia.Model;

import java.util.ArrayList;

public class CirclePostDetail {
	
	private String circleId;
	private CirclePost floorPost;
	/**
	 * Public and never initialized here, so readers must handle null before iterating.
	 */
	public ArrayList<CircleReplyFloorPost> replyPostList;
	
	public CirclePostDetail()
	{
		
	}
	
	public void setCircleId(String id)
	{
		circleId = id;
	}
	
	public String getCircleId()
	{
		return circleId;
	}
	
	public void setFloorPost(CirclePost post)
	{
		floorPost = post;
	}
	
	public CirclePost getFloorPost()
	{
		return floorPost;
	}
}
