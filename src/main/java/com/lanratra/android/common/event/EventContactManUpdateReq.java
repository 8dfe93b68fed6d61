/*
 * Carries a group id and a user id, fixed at construction and exposed only through the getters.
 */
package com.lanratra.android.common.event;

public class EventContactManUpdateReq {

	private long groupId;
	private long userId;

	public EventContactManUpdateReq(long _groupId, long _userId) {
		this.groupId = _groupId;
		this.userId = _userId;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getUserId() {
		return userId;
	}
}
