/*
 * Collects one problem's header, its answering doctor and its conversation as a list of post
 * batches, each set through its own setter. No field is derived from another, so a partly filled
 * object keeps null, 0 or false in the rest.
 */
package com.galvevia.Model;

import java.util.Date;
import java.util.LinkedList;

/**
 * A problem with its answering doctor and the post batches of its conversation.
 */
public class ProblemDetail {

	private String problemId;
	private String problemTitle;
	private String problemContent;
	private int status;
	/**
	 * java.util.Date is mutable and is stored as given, without a copy.
	 */
	private Date createTime;
	/**
	 * Defaults to false, so a problem counts as someone else's until setIsMine(true) is called.
	 */
	private boolean isMine;
	private String doctorId;
	private String doctorName;
	private String doctorTitle;
	private String doctorAvatar;
	/**
	 * Stored by reference: getPostBatchList returns this same LinkedList, so changes made through
	 * it change this object. Null until set.
	 */
	private LinkedList<ProblemPostBatch> postBatchList;
	
	public ProblemDetail() {
		
	}
	
	public void setProblemId(String id) {
		problemId = id;
	}
	
	public String getProblemId() {
		return problemId;
	}
	
	public void setProblemTitle(String title) {
		problemTitle = title;
	}
	
	public void setProblemContent(String content) {
		problemContent = content;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setCreateTime(Date time) {
		createTime = time;
	}
	
	public void setIsMine(boolean isMine) {
		this.isMine = isMine;
	}
	
	public boolean getIsMine() {
		return isMine;
	}
	
	public void setDoctorId(String id) {
		doctorId = id;
	}
	
	public String getDoctorId() {
		return doctorId;
	}
	
	public void setDoctorName(String name) {
		doctorName = name;
	}
	
	public String getDoctorName() {
		return doctorName;
	}
	
	public void setDoctorTitle(String title) {
		doctorTitle = title;
	}
	
	public String getDoctorTitle() {
		return doctorTitle;
	}
	
	public void setDoctorAvatar(String avatar) {
		doctorAvatar = avatar;
	}
	
	public String getDoctorAvatar() {
		return doctorAvatar;
	}
	
	public void setPostBatchList(LinkedList<ProblemPostBatch> list) {
		postBatchList = list;
	}
	
	public LinkedList<ProblemPostBatch> getPostBatchList() {
		return postBatchList;
	}
}
