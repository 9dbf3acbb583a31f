/*
 * Each constructor fills a different set of fields: the first holds sid, text and nameOrder, the
 * second holds the disease id and name lists. Each leaves the other's fields at 0 or null.
 */
package com.galvevia.Model;

import java.util.ArrayList;

/**
 * A symptom row from the local database, with the ids and names of the diseases it points to kept
 * as two parallel lists; capital stays null until a list sorts it.
 */
public class Symptom {

	private int id;
	private int sid;
	private String name;
	private String text;
	private int nameOrder;
	private String capital;
	/**
	 * Stored by reference. It pairs with diseaseNames by index, so both lists must keep the same
	 * length and order.
	 */
	private ArrayList<String> diseaseIds;
	private ArrayList<String> diseaseNames;
	
	public Symptom(int id, int sid, String name, String text, int nameOrder) {
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.text = text;
		this.nameOrder = nameOrder;
	}
	
	public Symptom(int id, String name, ArrayList<String> diseaseIds, ArrayList<String> diseaseNames) {
		this.id = id;
		this.name = name;
		this.diseaseIds = diseaseIds;
		this.diseaseNames = diseaseNames;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCapital() {
		return capital;
	}
	
	public void setCapital(String capital) {
		this.capital = capital;
	}
	
	public int getNameOrder() {
		return nameOrder;
	}
}
