package com.midevan.pinkpad.model;

import java.util.Date;

/**
 * One row of the symptoms table. Category 0 is a symptom with level 0 to 3 (none to intense);
 * category 1 is a mood with level 1. An id of 0 means the row is not saved yet.
 */
public class Symptom {
	int id;
	Date journalDate;
	String description;
	int category;
	int level;
	long createdAt;
	long updatedAt;
	long deletedAt;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getJournalDate() {
		return journalDate;
	}
	public void setJournalDate(Date journalDate) {
		this.journalDate = journalDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	public long getUpdatedAt() {
		return updatedAt;
	}
	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	public long getDeletedAt() {
		return deletedAt;
	}
	public void setDeletedAt(long deletedAt) {
		this.deletedAt = deletedAt;
	}
}
