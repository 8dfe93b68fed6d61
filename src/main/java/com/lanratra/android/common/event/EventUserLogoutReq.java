/*
 * Request event for logging out, holding one flag fixed at construction.
 */
package com.lanratra.android.common.event;

public class EventUserLogoutReq {

	private boolean logout;

	public EventUserLogoutReq(boolean _logout) {
		this.logout = _logout;
	}

	public boolean isLogout() {
		return logout;
	}
}
