/*
 * Holds a result code and a message, both set once in the constructor and only read afterwards
 * through getters.
 */
package com.lanratra.android.common.event;

public class EventCacheTopicChangeRes {

	private int resultCode;
	private String resultMsg;

	public EventCacheTopicChangeRes(int _resultCode, String _resultMsg) {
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
