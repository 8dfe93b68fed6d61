/*
 * Holds one announcement's title, content, photo list, receiver group ids, courseware ids, type
 * and reader type, along with an event id, submit count, school, holder and create date. There is
 * no constructor beyond the default, so every value arrives through a setter. Lists and the array
 * are stored and returned by reference, never copied, so a caller that changes one changes this
 * object.
 */
package com.lanratra.android.common.persist;

import java.util.List;

public class CacheAnnouncement {

	private String eventId;

	private int submitNum;

	/**
	 * The Announ fields start with a capital letter, so their setters assign without this, because
	 * the lowercase parameter name does not shadow the field.
	 */
	private String AnnounTitle;

	private String AnnounContent;

	private List<String> AnnounPhotos;

	private long[] recvgroupids;

	private long schoolId;

	private long holderId;

	private long createDate;

	private String AnnounType;

	private List<Long> AnnounCourseware;

	private int readertype;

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

	public String getAnnounTitle() {
		return AnnounTitle;
	}

	public void setAnnounTitle(String announTitle) {
		AnnounTitle = announTitle;
	}

	public String getAnnounContent() {
		return AnnounContent;
	}

	public void setAnnounContent(String announContent) {
		AnnounContent = announContent;
	}

	public List<String> getAnnounPhotos() {
		return AnnounPhotos;
	}

	public void setAnnounPhotos(List<String> announPhotos) {
		AnnounPhotos = announPhotos;
	}

	/**
	 * Returns the stored array itself; writing into it changes this object's receiver group ids.
	 */
	public long[] getRecvgroupids() {
		return recvgroupids;
	}

	public void setRecvgroupids(long[] recvgroupids) {
		this.recvgroupids = recvgroupids;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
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

	public String getAnnounType() {
		return AnnounType;
	}

	public void setAnnounType(String announType) {
		AnnounType = announType;
	}

	public List<Long> getAnnounCourseware() {
		return AnnounCourseware;
	}

	public void setAnnounCourseware(List<Long> announCourseware) {
		AnnounCourseware = announCourseware;
	}

	public int getReadertype() {
		return readertype;
	}

	public void setReadertype(int readertype) {
		this.readertype = readertype;
	}

}
