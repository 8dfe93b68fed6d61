/*
 * Holds a result code and a message, both passed to the constructor, with no setters to change
 * them later.
 */
package com.lanratra.android.common.event;

public class EventContactManUpdateRes {

	private int resultCode;
	private String resultMsg;

	public EventContactManUpdateRes(int _resultCode, String _resultMsg) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
