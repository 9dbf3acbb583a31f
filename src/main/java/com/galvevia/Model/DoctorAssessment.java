/*
 * Serializable holder for one doctor assessment: reviewer nickname, phone, avatar and id, score as
 * text, content and date, all in public fields.
 */
package com.galvevia.Model;

import java.io.Serializable;
import java.util.Date;

public class DoctorAssessment implements Serializable{

	/**
	 * Changing this value makes previously serialized DoctorAssessment objects fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1370572767973900913L;
	public String nickname;
	public String phoneNumber;
	public String userAvatar;
	public String userId;
	/**
	 * Kept as a string, so callers must parse it before any numeric use.
	 */
	public String score;
	public String content;
	public Date date;
	
	public DoctorAssessment()
	{
		
	}	
}
