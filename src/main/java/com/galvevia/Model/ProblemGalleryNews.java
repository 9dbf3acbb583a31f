/*
 * Holds one gallery news item, made up of a doctor's avatar, id and name with an info text and a
 * problem id. getJSONObject turns it into a JSONObject with snake_case keys.
 */
package com.galvevia.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemGalleryNews{
	private String docAvatar;
	private String docId;
	private String docName;
	private String info;
	private String problemId;
	
	
	public void setDoctorAvatar(String doctorAvatar){
		docAvatar = doctorAvatar;
	}
	
	public String getDoctorAvatar(){
		return docAvatar;
	}
	
	public void setDoctorId(String doctorId){
		docId = doctorId;
	}
	
	public String getDoctorId(){
		return docId;
	}

	public void setDoctorName(String doctorName){
		docName = doctorName;
	}
	
	public String getDoctorName(){
		return docName;
	}
	
	public void setInfo(String gallery_news_info){
		info = gallery_news_info;
	}
	
	public String getInfo(){
		return info;
	}
	
	public void setProblemId(String proId){
		problemId = proId;
	}
	
	public String getProblemId(){
		return problemId;
	}
	
	public JSONObject getJSONObject(){
		// A new object is built on each call, so later edits to the result do not touch this
		// instance. A null field is left out, since JSONObject.put with a null value removes the
		// key.
		JSONObject gallery_jsobj = new JSONObject();
		//get the JSON object from the data
		try {
			gallery_jsobj.put("doc_avatar", docAvatar);
			gallery_jsobj.put("doc_id", docId);
			gallery_jsobj.put("doc_name", docName);
			gallery_jsobj.put("info", info);
			gallery_jsobj.put("problem_id", problemId);

		} catch (JSONException e) {
			
		}
		// If a put throws, the object is returned with whatever keys were written before the
		// failure.
		return gallery_jsobj;
	}
}
