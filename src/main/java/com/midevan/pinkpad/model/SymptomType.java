package com.midevan.pinkpad.model;

/**
 * One row of the symptom_types table. hidden is 1 when the type is left out of the day view.
 */
public class SymptomType {
	int id;
	String description;
	int hidden;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getHidden() {
		return hidden;
	}
	public void setHidden(int hidden) {
		this.hidden = hidden;
	}
}
