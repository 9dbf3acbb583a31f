/*
 * Holds one doctor's profile, statistics, specialties, reservation slots, assessments and
 * introduction, plus two flags with fixed defaults, as a Serializable bean filled through setters
 * and add methods. The three lists start as null and are created on the first add, so callers
 * build them one item at a time. The getters hand back the live lists rather than copies.
 */
package com.galvevia.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetail implements Serializable{
	
	/**
	 * Fixed version stamp for Java serialization; changing it makes previously serialized
	 * DoctorDetail instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1370574767973900913L;
	
	/* local properties */
	private boolean isShowSubIntroduction = true;
	/**
	 * Starts false, and only setIsCollected changes it, while isShowSubIntroduction above starts
	 * true.
	 */
	private boolean isCollected = false;
	
	/* callback properties */
	private long doctorId;
	private String doctorName;
	private String doctorAvatar;
	private String doctorTitle;
	private String hospital;
	private String department;
	private String goodAt;
	private int receptionCount;
	private int avgAnswerTime;
	/**
	 * Null until addGoodAtArray first runs; it is filled separately from the goodAt string, and
	 * nothing keeps the two in step.
	 */
	private ArrayList<String> goodAtList;
	private ArrayList<DoctorReservationInfo> reservationInfoList;
	/**
	 * Set on its own and not derived from assessmentList, so it can differ from that list's size.
	 */
	private int assessmentCount;
	private ArrayList<DoctorAssessment> assessmentList;
	private String introduction;
	
	public void setDoctorId(long doctorId) {
		this.doctorId = doctorId;
	}
	public long getDoctorId() {
		return this.doctorId;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDoctorName() {
		return this.doctorName;
	}
	public void setDoctorAvatar(String doctorAvatar) {
		this.doctorAvatar = doctorAvatar;
	}
	public String getDoctorAvatar() {
		return this.doctorAvatar;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public String getDoctorTitle() {
		return this.doctorTitle;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getHospital() {
		return this.hospital;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDepartment() {
		return this.department;
	}
	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}
	public String getGoodAt() {
		return this.goodAt;
	}
	public void setReceptionCount(int receptionCount) {
		this.receptionCount = receptionCount;
	}
	public int getReceptionCount() {
		return this.receptionCount;
	}
	public void setAvgAnswerTime(int avgAnswerTime) {
		this.avgAnswerTime = avgAnswerTime;
	}
	public int getAvgAnswerTime() {
		return this.avgAnswerTime;
	}
	
	public void setIsCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
	public boolean isCollected() {
		return this.isCollected;
	}
	/**
	 * Creates the list on first use, so getGoodAtList returns null if this never runs; duplicates
	 * and null entries are appended as given.
	 */
	public void addGoodAtArray(String goodAt) {
		if(this.goodAtList==null)
			this.goodAtList = new ArrayList<String>();
		this.goodAtList.add(goodAt);
	}
	public ArrayList<String> getGoodAtList() {
		return this.goodAtList;
	}
	public void addDoctorReservationInfo(DoctorReservationInfo info) {
		if(this.reservationInfoList==null)
			this.reservationInfoList = new ArrayList<DoctorReservationInfo>();
		this.reservationInfoList.add(info);
	}
	/**
	 * Returns the stored list itself, or null when nothing was added; changes made through it
	 * alter this object.
	 */
	public ArrayList<DoctorReservationInfo> getDoctorReservationInfo() {
		return this.reservationInfoList;
	}
	public void setAssessmentCount(int count) {
		this.assessmentCount = count;
	}
	public int getAssessmentCount() {
		return this.assessmentCount;
	}
	public void addDoctorAssessment(DoctorAssessment assement) {
		if(this.assessmentList==null)
			this.assessmentList = new ArrayList<DoctorAssessment>();
		this.assessmentList.add(assement);
	}
	/**
	 * Unlike the other list getters, never returns null: it creates and keeps an empty list on the
	 * first call, so a later addDoctorAssessment appends to that same list.
	 */
	public ArrayList<DoctorAssessment> getDoctorAssessmentList() {
		if(this.assessmentList==null)
			this.assessmentList = new ArrayList<DoctorAssessment>();
		return this.assessmentList;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getIntroduction() {
		return this.introduction;
	}
	public void setIsShowSubIntroduction(boolean show) {
		this.isShowSubIntroduction = show;
	}
	public boolean isShowSubIntroduction() {
		return this.isShowSubIntroduction;
	}
}
