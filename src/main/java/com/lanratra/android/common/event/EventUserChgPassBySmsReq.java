/*
 * Request event for changing a password with an SMS code: a mobile, the smscode and the new
 * password, fixed at construction and returned unchanged.
 */
package com.lanratra.android.common.event;

public class EventUserChgPassBySmsReq {

	private String mobile;
	private String smscode;
	private String newPass;

	public EventUserChgPassBySmsReq(String _mobile, String _smscode, String _newPass) {
		this.mobile = _mobile;
		this.smscode = _smscode;
		this.newPass = _newPass;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmscode() {
		return smscode;
	}

	public String getNewPass() {
		return newPass;
	}
}
