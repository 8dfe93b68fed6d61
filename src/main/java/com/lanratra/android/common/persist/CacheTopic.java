/*
 * A persisted row of tbl_cachetopicx for one topic kept on the device. It holds the topic's text
 * and a list of photo strings, the group and holder it belongs to, a creation time, an event id
 * and submitNum. All members are plain accessors with no checks.
 */
package com.lanratra.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import java.util.List;

@Table(name = "tbl_cachetopicx")
public class CacheTopic {

	/**
	 * Local int row key, separate from the string eventId.
	 */
	private int id;
	private String eventId;
	private int submitNum;
	private long groupId;
	private long holderId;
	/**
	 * Kept as a long rather than a Date object; no unit is fixed by this class.
	 */
	private long createDate;
	private String topicContent;
	/**
	 * A List inside a table row, held as the caller's list itself; setTopicPhotos does not copy
	 * it.
	 */
	private List<String> topicPhotos;

	public void setId(int id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int getSubmitNum() {
		return submitNum;
	}

	public void setSubmitNum(int submitNum) {
		this.submitNum = submitNum;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getTopicContent() {
		return topicContent;
	}

	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}

	public List<String> getTopicPhotos() {
		return topicPhotos;
	}

	public void setTopicPhotos(List<String> topicPhotos) {
		this.topicPhotos = topicPhotos;
	}
}
