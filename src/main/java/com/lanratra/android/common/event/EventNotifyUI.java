/*
 * Wraps one message string, fixed at construction and read through getMessage.
 */
package com.lanratra.android.common.event;

public class EventNotifyUI {

	private String message;

	public EventNotifyUI(String _message) {
		this.message = _message;
	}

	public String getMessage() {
		return message;
	}
}
