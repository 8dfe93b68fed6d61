/*
 * Bundles a notice's text, sender, pictures, read flag and time into one Serializable value. The
 * eight-argument constructor sets every field except id, which stays 0. The nine-argument
 * constructor delegates to it and then sets id. Most fields have setters, but infoId and readed
 * have none, so they keep the values given at construction.
 */
package com.lanratra.android.family.persist;

import com.lanratra.android.family.response.NsmUsersLastNotice;

import java.io.Serializable;
import java.util.List;

/**
 * A notice as the notice screens show it; passed between them as the Serializable "notice". id is
 * the local PushInform row id (0 when the notice came from the server), infoId the server's
 * notice id.
 */
public class InfoNoticeItem implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -511380780955484197L;

	private int id;
	private long infoId;
	private String title;
	private String from;
	private String summary;
	private String content;
	/**
	 * Held by reference: the constructors and setImgs keep the caller's list, and getImgs returns
	 * that same list, so a change made on either side shows on both.
	 */
	private List<NsmUsersLastNotice.PhotoItem> imgs;
	private boolean readed;
	private long createTime;

	public InfoNoticeItem() {
	}

	public InfoNoticeItem(long infoId, String title, String from, String summary, String content,
			List<NsmUsersLastNotice.PhotoItem> imgs, boolean readed, long createTime) {
		this.infoId = infoId;
		this.title = title;
		this.from = from;
		this.summary = summary;
		this.content = content;
		this.imgs = imgs;
		this.readed = readed;
		this.createTime = createTime;
	}

	public InfoNoticeItem(int id, long infoId, String title, String from, String summary, String content,
			List<NsmUsersLastNotice.PhotoItem> imgs, boolean readed, long createTime) {
		// this(...) must be the first statement, so id is assigned only after the other fields are
		// set.
		this(infoId, title, from, summary, content, imgs, readed, createTime);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getInfoId() {
		return infoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<NsmUsersLastNotice.PhotoItem> getImgs() {
		return imgs;
	}

	public void setImgs(List<NsmUsersLastNotice.PhotoItem> imgs) {
		this.imgs = imgs;
	}

	public boolean isReaded() {
		return readed;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
