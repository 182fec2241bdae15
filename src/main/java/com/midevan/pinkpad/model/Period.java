package com.midevan.pinkpad.model;

import java.util.Date;

/**
 * One period, a row of the periods table. The end date is inclusive: a one-day period starts and
 * ends on the same day. PinkPadDB.loadCycles also uses it for a cycle (one start to the next).
 */
public class Period {
	int id;
	int accountId;
	Date startDate;
	Date endDate;

	public void setId(int id) {
		this.id = id;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
