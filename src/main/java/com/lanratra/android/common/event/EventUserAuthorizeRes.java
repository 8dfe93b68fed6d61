/*
 * Result event for the authorize step of a logon. It carries a code and message, the account, its
 * encpass and nonce, and the background and simulate flags. Every value is set once in the
 * constructor and only read afterwards, and nothing here acts on the flags.
 */
package com.lanratra.android.common.event;

public class EventUserAuthorizeRes {

	private int resultCode;
	private String resultMsg;
	private String account;
	private String encpass;
	private String nonce;
	private boolean background;
	private boolean simulate;

	public EventUserAuthorizeRes(int _resultCode, String _resultMsg, String _account, String _encpass, String _nonce, boolean _background, boolean _simulate) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
		this.account = _account;
		this.encpass = _encpass;
		this.nonce = _nonce;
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

	public String getNonce() {
		return nonce;
	}

	public boolean isBackground() {
		return background;
	}

	public boolean isSimulate() {
		return simulate;
	}
}
