/*
 * Carries an account and encpass plus background and simulate flags as a plain mutable value
 * object, and every field can be replaced through its setter after construction.
 */
package com.lanratra.android.common.event;

public class EventUpdateDispatchReq {

	private String account;
	private String encpass;

	private boolean background;
	private boolean simulate;

	/**
	 * Leaves background and simulate at their Java default of false, so this matches the
	 * four-argument form called with false, false.
	 */
	public EventUpdateDispatchReq(String _account, String _encpass) {
		this.account = _account;
		this.encpass = _encpass;
	}

	public EventUpdateDispatchReq(String _account, String _encpass, boolean _background,
	        boolean _simulate) {
		this.account = _account;
		this.encpass = _encpass;
		this.background = _background;
		this.simulate = _simulate;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEncpass() {
		return encpass;
	}

	public void setEncpass(String encpass) {
		this.encpass = encpass;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public boolean isSimulate() {
		return simulate;
	}

	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}

}
