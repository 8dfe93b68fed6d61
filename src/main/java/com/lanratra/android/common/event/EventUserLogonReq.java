/*
 * Bundles a nonce with the account and encpass, plus background and simulate flags, into a mutable
 * holder; no field is validated, so null strings are stored unchanged.
 */
package com.lanratra.android.common.event;

public class EventUserLogonReq {

	private String nonce;
	private String account;
	private String encpass;

	private boolean background;
	private boolean simulate;

	/**
	 * Sets only the three strings; background and simulate stay false, as if the other constructor
	 * got false, false.
	 */
	public EventUserLogonReq(String _nonce, String _account, String _encpass) {
		this.nonce = _nonce;
		this.account = _account;
		this.encpass = _encpass;
	}

	/**
	 * Argument order is nonce, account, encpass, then the two flags; all three strings share a
	 * type, so swapping them still compiles.
	 */
	public EventUserLogonReq(String _nonce, String _account, String _encpass, boolean _background,
	        boolean _simulate) {
		this.nonce = _nonce;
		this.account = _account;
		this.encpass = _encpass;
		this.background = _background;
		this.simulate = _simulate;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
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
