/*
 * Serializable post record: the poster's identity and avatar, its text, creation time, comment and
 * like counts, the current user's like state, its photos, and a flag marking local cached copies.
 * Every field is a plain value exposed through a getter and setter.
 */
package com.lanratra.android.family.persist;

import java.io.Serializable;
import java.util.List;

public class GroupShareItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps cached serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -9037216544534477865L;
	private long topicid;// 说说ID
	private long userid;// 发布说说的用户ID
	private String displayname;// 发布说说的用户名
	private String headfile;// 发布说说的用户名的头像文件
	private String contents;// 发布说说的内容
	private long createtime;// 说说发布的时间
	private long comments;// 说说的评论数
	private long flowers;// 说说的赞数
	private long myflowerid;// 当前用户赞ID
	private boolean hasmyflower;// 当前用户是否已赞
	/**
	 * Serializing the whole item also needs the list implementation to be Serializable;
	 * GroupImageItem itself is.
	 */
	private List<GroupImageItem> photos;// 说说的图片列表
	/**
	 * Defaults to false, so only items built with the full constructor or marked through
	 * setIscache(true) count as cached.
	 */
	private boolean iscache = false;// 自定义-是否是本地缓存数据

	public GroupShareItem() {
	}

	/**
	 * The parameter order differs from the field order: comments and flowers come before contents
	 * and createtime. Swapping two long arguments by position still compiles without any error.
	 */
	public GroupShareItem(long topicid, long userid, String displayname,
			String headfile, long comments, long flowers, String contents,
			long createtime, long myflowerid, boolean hasmyflower,
			List<GroupImageItem> photos, boolean iscache) {
		this.topicid = topicid;
		this.userid = userid;
		this.displayname = displayname;
		this.headfile = headfile;
		this.comments = comments;
		this.flowers = flowers;
		this.contents = contents;
		this.createtime = createtime;
		this.myflowerid = myflowerid;
		this.hasmyflower = hasmyflower;
		this.photos = photos;
		this.iscache = iscache;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getHeadfile() {
		return headfile;
	}

	public void setHeadfile(String headfile) {
		this.headfile = headfile;
	}

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public long getFlowers() {
		return flowers;
	}

	public void setFlowers(long flowers) {
		this.flowers = flowers;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getMyflowerid() {
		return myflowerid;
	}

	public void setMyflowerid(long myflowerid) {
		this.myflowerid = myflowerid;
	}

	public boolean isHasmyflower() {
		return hasmyflower;
	}

	public void setHasmyflower(boolean hasmyflower) {
		this.hasmyflower = hasmyflower;
	}

	public List<GroupImageItem> getPhotos() {
		return photos;
	}

	public void setPhotos(List<GroupImageItem> photos) {
		this.photos = photos;
	}

	public boolean isIscache() {
		return iscache;
	}

	public void setIscache(boolean iscache) {
		this.iscache = iscache;
	}

	@Override
	public String toString() {
		// The photos are printed through GroupImageItem.toString, so long photo lists make long
		// log lines.
		return "GroupShareItem [topicid=" + topicid + ", userid=" + userid
				+ ", displayname=" + displayname + ", headfile=" + headfile
				+ ", comments=" + comments + ", flowers=" + flowers
				+ ", contents=" + contents + ", createtime=" + createtime
				+ ", myflowerid=" + myflowerid + ", hasmyflower=" + hasmyflower
				+ ", photos=" + photos + ", iscache=" + iscache + "]";
	}

}
