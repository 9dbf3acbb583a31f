/*
 * Holds one disease row. The six-argument constructor fills every column except capital; the
 * no-argument constructor leaves every field at 0 or null. From outside, only id, name, capital
 * and nameOrder can be read.
 */
package com.galvevia.Model;

/**
 * A disease row from the local database; capital holds the first pinyin letter of the name and
 * stays null until a list sorts it.
 */
public class Disease {

	private int id;
	private String name;
	private String alias;
	private int category;
	private String description;
	/**
	 * Set only by the constructor; there is no setter.
	 */
	private int nameOrder;
	private String capital;
	
	public Disease() {
		
	}
	
	public Disease(int id, String name, String alias, int category, String description, int nameOrder) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.category = category;
		this.description = description;
		this.nameOrder = nameOrder;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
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
