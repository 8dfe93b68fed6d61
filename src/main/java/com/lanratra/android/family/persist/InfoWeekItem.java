package com.lanratra.android.family.persist;

/**
 * One cell of the week-history grid. startTime is epoch milliseconds and is returned as a long,
 * because the row tag built from it is cast back with (Long).
 */
public class InfoWeekItem {
	private int weekorder;
	private String title;
	private String duration;
	private int year;
	private long startTime;
	private long endTime;
	private String status;

	public int getWeekorder() {
		return weekorder;
	}

	public void setWeekorder(int weekorder) {
		this.weekorder = weekorder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * "inactive" when the week has no content yet.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
