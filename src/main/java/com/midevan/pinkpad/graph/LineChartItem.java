package com.midevan.pinkpad.graph;

import java.util.Date;

/**
 * One point of a line chart: the value and the day it was recorded.
 */
public class LineChartItem {
	float data;
	Date date;

	public float getData() {
		return data;
	}
	public void setData(float data) {
		this.data = data;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
