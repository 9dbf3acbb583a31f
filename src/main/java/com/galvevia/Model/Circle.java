/*
 * Serializable bean for a circle, holding its id, icon and banner image URLs, name, description,
 * subscription flag and subscriber count. All fields are private and reached only through paired
 * accessors. Only getCircleImageUrl substitutes a value, returning "" for null, so image loaders
 * never receive null from it.
 */
package com.galvevia.Model;

import java.io.Serializable;

public class Circle implements Serializable{
	/**
	 * Changing this value makes previously serialized Circle objects fail to deserialize.
	 */
	private static final long serialVersionUID = -6470574927973900913L;
	private String circleId;
	private String circleImageUrl;
	private String circleBannerImageUrl;
	private String circleName;
	private String circleInfo;
	/**
	 * Starts false, so a circle counts as not subscribed until setIsSubscribe(true) is called.
	 */
	private boolean isSubscribe = false;
	/**
	 * Kept as text, not a number; the getter returns it as set, which may be null.
	 */
	private String subscribeNumber;
	
	public Circle()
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
	
	public void setCircleImageUrl(String imageUrl)
	{
		circleImageUrl = imageUrl;
	}
	
	public String getCircleImageUrl()
	{
		// Only this getter maps null to an empty string; the banner URL getter can still return
		// null.
		if (circleImageUrl == null) {
			return "";
		}
		
		return circleImageUrl;
	}
	
	public void setCircleBannerImageUrl(String imageUrl)
	{
		circleBannerImageUrl = imageUrl;
	}
	
	public String getCircleBannerImageUrl()
	{
		return circleBannerImageUrl;
	}
	
	public void setCircleName(String name)
	{
		circleName = name;
	}
	
	public String getCircleName()
	{
		return circleName;
	}
	
	public void setCircleInfo(String info)
	{
		circleInfo = info;
	}
	
	public String getCircleInfo()
	{
		return circleInfo;
	}
	
	public void setIsSubscribe(boolean isSubscribe)
	{
		this.isSubscribe = isSubscribe;
	}
	
	public boolean isSubscribe()
	{
		return isSubscribe;
	}

	public void setSubscribeNumber(String num)
	{
		subscribeNumber = num;
	}
	
	public String getSubscribeNumber()
	{
		return subscribeNumber;
	}
}
