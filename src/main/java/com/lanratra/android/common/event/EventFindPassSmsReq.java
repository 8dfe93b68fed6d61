/*
 * Wraps one mobile number string, set in the constructor and read-only afterwards.
 */
package com.lanratra.android.common.event;

public class EventFindPassSmsReq {

	private String mobile;

	public EventFindPassSmsReq(String _mobile) {
		this.mobile = _mobile;
	}

	public String getMobile() {
		return mobile;
	}
}
