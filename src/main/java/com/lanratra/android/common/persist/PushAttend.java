/*
 * Describes one attendance push: sender id, name and logo; the attend, student and baby ids; an
 * enter flag; a create date; and a holder id. The class carries the @Table name tbl_pushattendx
 * and marks attendId with @Unique. The no-argument constructor leaves every field at its default
 * for the setters to fill.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_pushattendx")
public class PushAttend {

	private int id;

	private long fromUserId;
	private String fromUserName;
	private String fromUserLogo;

	@Unique
	private long attendId;

	private long studentId;

	private long babyId;

	/**
	 * Starts false on a default-built object, so only the full constructor or setEnter can make it
	 * true.
	 */
	private boolean enter;

	private long createDate;

	private long holderId;

	public PushAttend() {

	}

	/**
	 * Fills every field except id from its short-named argument, in the order fid, fname, flogo,
	 * aid, sid, bid, _enter, cdate, hid; id keeps 0 until setId is called.
	 */
	public PushAttend(long fid, String fname, String flogo, long aid, long sid, long bid,
	        boolean _enter, long cdate, long hid) {

		this.fromUserId = fid;
		this.fromUserName = fname;
		this.fromUserLogo = flogo;
		this.attendId = aid;
		this.studentId = sid;
		this.babyId = bid;
		this.enter = _enter;
		this.createDate = cdate;
		this.holderId = hid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserLogo() {
		return fromUserLogo;
	}

	public void setFromUserLogo(String fromUserLogo) {
		this.fromUserLogo = fromUserLogo;
	}

	public long getAttendId() {
		return attendId;
	}

	public void setAttendId(long attendId) {
		this.attendId = attendId;
	}

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public long getBabyId() {
		return babyId;
	}

	public void setBabyId(long babyId) {
		this.babyId = babyId;
	}

	public boolean isEnter() {
		return enter;
	}

	public void setEnter(boolean enter) {
		this.enter = enter;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

}
