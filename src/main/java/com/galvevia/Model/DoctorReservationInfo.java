/*
 * Serializable reservation option with hospital, work time, a list of time strings and a selection
 * flag that starts false.
 */
package com.galvevia.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorReservationInfo implements Serializable{
	private static final long serialVersionUID = -2470574767973900913L;
	public String hospital;
	public String worktime;
	public String hospitalId;
	public ArrayList<String> time; //time list
	public boolean isSelected = false;
}
