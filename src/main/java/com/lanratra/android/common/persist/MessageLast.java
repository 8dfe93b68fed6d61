/*
 * A persisted row of tbl_messagelastx. It has the same userId, comed, data, type and time fields
 * as MessageItem, plus an unreadNum count, stored under a holderId. Nothing here links the two
 * tables or keeps them in step.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_messagelastx")
public class MessageLast {

	private int id;
	private long holderId;
	private long userId;
	private boolean comed;
	private String data;
	private byte type;
	private long time;
	/**
	 * A plain counter that starts at 0 on a new object; no method here increments, resets or
	 * bounds it.
	 */
	private int unreadNum;

	public void setId(int id) {
		this.id = id;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setComed(boolean comed) {
		this.comed = comed;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
}
