/*
 * Bean for one row of the history list. All fields are independent and start at 0, null or false.
 */
package com.galvevia.Model;

import java.util.Date;

/**
 * One problem in the user's history list; status holds the numeric ProblemStatus code.
 */
public class ProblemHistory {

	private long problemId;
	private String title;
	private String content;
	/**
	 * False until set, so a row counts as not viewed by default.
	 */
	private boolean isViewed;
	private int status;
	/**
	 * Stored as given; getUpdateTime returns the same Date object, so changing that object changes
	 * this row.
	 */
	private Date updateTime;
	
	public ProblemHistory() {
		
	}
	
	public void setProblemId(long id) {
		problemId = id;
	}
	
	public long getProblemId() {
		return problemId;
	}
	
	public void setTitle(String text) {
		title = text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setContent(String text) {
		content = text;
	}
	
	public void setIsViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}
	
	public boolean getIsViewed() {
		return isViewed;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setUpdateTime(Date time) {
		updateTime = time;
	}
	
	public Date getUpdateTime() {
		return updateTime;
	}
}
