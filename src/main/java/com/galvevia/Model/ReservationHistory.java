/*
 * Holds a reservation's title and status string exactly as set. Nothing here parses the status, so
 * what it means depends on the codes given in the class comment.
 */
package com.galvevia.Model;

/**
 * One doctor reservation in the user's history; status is "0" in progress, "1" success, anything
 * else failure.
 */
public class ReservationHistory {

	private String title;
	private String status;
	
	public ReservationHistory() {
		
	}
	
	public void setTitle(String text) {
		title = text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
}
