package com.lanratra.android.common.event;

/**
 * The user has read the conversation with userId.
 */
public class EventMessageReadedClear {

	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
