/*
 * Describes one inform push: sender id, name and logo, a group id, infromId, title, content, an
 * int type, a photoFile string, a readed flag, a create date and a holder id. @Table names it
 * tbl_pushinformx, and @Unique marks infromId. Objects come either empty from the no-argument
 * constructor or filled by the eleven-argument one, and every field stays mutable.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_pushinformx")
public class PushInform {

	private int id;

	private long fromUserId;
	private String fromUserName;
	private String fromUserLogo;

	private long groupId;

	@Unique
	private long infromId;

	private String title;
	private String content;

	/**
	 * Stored exactly as given; no range of values is checked here.
	 */
	private int type;

	private String photoFile;

	/**
	 * Not among the constructor arguments, so each new object starts with readed false until
	 * setReaded is called.
	 */
	private boolean readed;

	private long createDate;

	private long holderId;

	public PushInform() {

	}

	/**
	 * The nid argument fills infromId and pfile fills photoFile; id and readed are left at 0 and
	 * false.
	 */
	public PushInform(long fid, String fname, String flogo, long gid, long nid, String _title,
	        String _content, int _type, String pfile, long cdate, long hid) {

		this.fromUserId = fid;
		this.fromUserName = fname;
		this.fromUserLogo = flogo;
		this.groupId = gid;
		this.infromId = nid;
		this.title = _title;
		this.content = _content;
		this.type = _type;
		this.photoFile = pfile;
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

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getInfromId() {
		return infromId;
	}

	public void setInfromId(long infromId) {
		this.infromId = infromId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhotoFile() {
		return photoFile;
	}

	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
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
