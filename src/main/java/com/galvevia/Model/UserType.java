/*
 * Int codes ProblemPostBatch assigns from s_type: USER, DOCTOR and ASSESS.
 */
package com.galvevia.Model;

public class UserType {
	public static final int USER = 49;
	public static final int DOCTOR = 67;
	public static final int ASSESS = 119;
}
