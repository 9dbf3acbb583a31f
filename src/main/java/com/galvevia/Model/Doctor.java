/*
 * Holds a doctor's profile as plain strings, each filled through its setter and null until then.
 * Nothing is parsed or checked, so name, title, avatar, hospital, goodAt and info are stored
 * exactly as given.
 */
package com.galvevia.Model;

/**
 * Basic doctor profile keyed by a string id; DoctorDetail is the fuller record with a numeric id.
 */
public class Doctor {

	private String doctorId;
	private String doctorName;
	private String doctorTitle;
	private String doctorAvatar;
	private String hospital;
	private String goodAt;
	private String info;
	
	public Doctor() {
		
	}
	
	public void setDoctorId(String id) {
		doctorId = id;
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
	
	public void setHospital(String name) {
		hospital = name;
	}
	
	public String getHospital() {
		return hospital;
	}
	
	public void setGoodAt(String text) {
		goodAt = text;
	}
	
	public String getGoodAt() {
		return goodAt;
	}
	
	public void setInfo(String text) {
		info = text;
	}
	
	public String getInfo() {
		return info;
	}
}
