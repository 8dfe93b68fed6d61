/*
 * Mutable holder for one lesson of the day's plan. Callers fill it field by field through the
 * setters and read it back through the getters. It has no logic, and until it is set each time is
 * 0 and each String is null.
 */
package com.lanratra.android.family.persist;

/**
 * One row of the day's teaching plan, filled from NsmCurrToday.Item. Times are epoch milliseconds.
 */
public class InfoCurrItem {
	/**
	 * Zero until setStartTime is called. Nothing here checks that startTime comes before endTime.
	 */
	private long startTime;
	private long endTime;
	private String activityName;
	private String subjName;
	private String subjChapter;
	private String remarks;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getSubjName() {
		return subjName;
	}

	public void setSubjName(String subjName) {
		this.subjName = subjName;
	}

	public String getSubjChapter() {
		return subjChapter;
	}

	public void setSubjChapter(String subjChapter) {
		this.subjChapter = subjChapter;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
