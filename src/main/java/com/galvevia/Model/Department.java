/*
 * Bean for the department filter. isSelected starts false and changes only through setIsSelected,
 * so the list that holds these objects decides which entry is marked.
 */
package com.galvevia.Model;

/**
 * A hospital department used to filter the doctor list; id -1 stands for all departments.
 */
public class Department {

	/**
	 * Reads 0 when never set, not the -1 used for all departments.
	 */
	private long departmentId;
	private String departmentName;
	private boolean isSelected = false;
	
	public Department() {
		
	}
	
	public void setDepartmentId(long id) {
		departmentId = id;
	}
	
	public long getDepartmentId() {
		return departmentId;
	}
	
	public void setDepartmentName(String name) {
		departmentName = name;
	}
	
	public String getDepartmentName() {
		return departmentName;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
}
