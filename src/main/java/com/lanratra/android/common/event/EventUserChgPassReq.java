/*
 * Request event for changing the password, holding the old encpass and the new password exactly as
 * given.
 */
package com.lanratra.android.common.event;

public class EventUserChgPassReq {

	private String oldEncpass;
	private String newPass;

	public EventUserChgPassReq(String _oldEncpass, String _newPass) {
		this.oldEncpass = _oldEncpass;
		this.newPass = _newPass;
	}

	public String getOldEncpass() {
		return oldEncpass;
	}

	public String getNewPass() {
		return newPass;
	}
}
