/*
 * A persisted row of tbl_messageitemx: one message record. It holds the userId it involves, the
 * holderId it is stored under, the comed flag, a byte type, data and extra strings, a time and an
 * event id. All members are plain accessors and nothing here checks or converts a value.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_messageitemx")
public class MessageItem {

	private int id;
	private long holderId;
	private String eventId;
	private long userId;
	private boolean comed;
	/**
	 * Held as a byte, so only values from -128 to 127 fit; a wider int has to be cast down by the
	 * caller.
	 */
	private byte type;
	private String data;
	private String extra;
	/**
	 * A long, defaulting to 0 when never set; this class fixes no unit.
	 */
	private long time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isComed() {
		return comed;
	}

	public void setComed(boolean comed) {
		this.comed = comed;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
