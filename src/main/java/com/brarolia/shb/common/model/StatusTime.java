package com.brarolia.shb.common.model;

import java.util.Date;

/**
 * A binding attempt: the last polled status, when the attempt started, whether its failure may
 * still be shown, and how many attempts were made.
 */
public class StatusTime {

	private String status;
	private Date date;
	private boolean flag;
	private int count = 1;

	public StatusTime(String status, Date date, boolean flag) {
		this.status = status;
		this.date = date;
		this.flag = flag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
