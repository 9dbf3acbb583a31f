/*
 * Adds a selection flag to Circle, false by default. An explicit serialVersionUID keeps the
 * serialized form stable across builds.
 */
package com.galvevia.Model;

/**
 * A circle offered in the picker, marked when it is the one currently chosen.
 */
public class SelectedCircle extends Circle {

	private static final long serialVersionUID = 1L;
	private boolean isSelected = false;
	
	public SelectedCircle() {
		
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
}
