/*
 * A persisted row of tbl_pushtopicattachx tied to a topicId and a photoId. It holds the sender's
 * id, name and logo, an int type, text content, a photo file string, a readed flag and a creation
 * time, all stored under a holderId. It is a plain bean: every value is stored as set, and nothing
 * here interprets type or checks that topicId and photoId fit together.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_pushtopicattachx")
public class PushTopicAttach {

	/**
	 * Local int row key, separate from the server-side topicId and photoId longs.
	 */
	private int id;
	private long holderId;
	private long fromUserId;
	private String fromUserName;
	private String fromUserLogo;
	private int type;
	private long topicId;
	/**
	 * A long that stays 0 when never set; this class does not say whether 0 means there is no
	 * photo.
	 */
	private long photoId;
	private String content;
	private String photoFile;
	/**
	 * Java defaults boolean fields to false, so a new object counts as not readed until
	 * setReaded(true) is called.
	 */
	private boolean readed;
	private long createDate;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
}
