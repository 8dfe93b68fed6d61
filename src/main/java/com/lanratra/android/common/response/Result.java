package com.lanratra.android.common.response;

/**
 * The envelope of every server answer: {"code":0,"description":"","data":...}. Subclasses add
 * their own data.
 */
public class Result {

	private int code;
	private String description;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
