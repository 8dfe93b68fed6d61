/*
 * Holds the account and encpass for an authorize request together with background and simulate
 * flags; no value is checked, and each stays changeable through its setter.
 */
package com.lanratra.android.common.event;

public class EventUserAuthorizeReq {

	private String account;
	private String encpass;

	private boolean background;
	private boolean simulate;

	/**
	 * Both flags keep their default of false, the same as calling the longer constructor with
	 * false for background and simulate.
	 */
	public EventUserAuthorizeReq(String _account, String _encpass) {
		this.account = _account;
		this.encpass = _encpass;
	}

	public EventUserAuthorizeReq(String _account, String _encpass, boolean _background,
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
