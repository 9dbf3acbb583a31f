/*
 * Plain holder pairing a city name with its integer id.
 */
package com.galvevia.Model;

public class CityInfo {
	public String name;
	public int cityId;	
}
