/*
 * Holds a result code, a message, a mobile number and an SMS code. All four are set only by the
 * constructor, and the class has no setters.
 */
package com.lanratra.android.common.event;

public class EventFindPassSmsRes {

	private int resultCode;
	private String resultMsg;
	private String mobile;
	private String smsCode;

	public EventFindPassSmsRes(int _resultCode, String _resultMsg, String _mobile, String _smsCode) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
		this.mobile = _mobile;
		this.smsCode = _smsCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}
}
