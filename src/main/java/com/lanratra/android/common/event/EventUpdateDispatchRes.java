/*
 * Holds a result code and message, an account and encpass string, and the two flags background and
 * simulate. The constructor sets all six, and getters only read them.
 */
package com.lanratra.android.common.event;

public class EventUpdateDispatchRes {

	private int resultCode;
	private String resultMsg;
	private String account;
	private String encpass;
	private boolean background;
	private boolean simulate;

	/**
	 * Arguments are matched to fields by position, so swapping the two booleans at a call site
	 * still compiles but flips their meaning.
	 */
	public EventUpdateDispatchRes(int _resultCode, String _resultMsg, String _account, String _encpass, boolean _background, boolean _simulate) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
		this.account = _account;
		this.encpass = _encpass;
		this.background = _background;
		this.simulate = _simulate;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getAccount() {
		return account;
	}

	public String getEncpass() {
		return encpass;
	}

	public boolean isBackground() {
		return background;
	}

	public boolean isSimulate() {
		return simulate;
	}
}
