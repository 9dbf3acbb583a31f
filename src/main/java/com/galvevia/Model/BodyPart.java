/*
 * Plain holder pairing a body part name with its integer id.
 */
package com.galvevia.Model;

public class BodyPart {
	public String bodyName;
	public int bodyId;	
}
