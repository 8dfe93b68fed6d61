/*
 * Outcome of a logon: a result code and message, a flag saying whether the password must be
 * changed, and a background flag. All of them are set once in the constructor and exposed only
 * through getters.
 */
package com.lanratra.android.common.event;

public class EventUserLogonRes {

	private int resultCode;
	private String resultMsg;
	private boolean needChgPass;
	private boolean background;

	public EventUserLogonRes(int _resultCode, String _resultMsg, boolean _needChgPass, boolean _background) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
		this.needChgPass = _needChgPass;
		this.background = _background;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public boolean isNeedChgPass() {
		return needChgPass;
	}

	public boolean isBackground() {
		return background;
	}
}
