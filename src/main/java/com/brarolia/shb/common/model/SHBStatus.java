package com.brarolia.shb.common.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An alarm reported by a watch.
 */
public class SHBStatus {

	private final int alarmType;
	private final String alarmDesc;
	private final long reportTime;

	public SHBStatus(int alarmType, String alarmDesc, long reportTime) {
		this.alarmType = alarmType;
		this.alarmDesc = alarmDesc;
		this.reportTime = reportTime;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public String getAlarmDesc() {
		return alarmDesc;
	}

	public long getReportTime() {
		return reportTime;
	}

	public String getReportTimeString() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(reportTime));
	}
}
