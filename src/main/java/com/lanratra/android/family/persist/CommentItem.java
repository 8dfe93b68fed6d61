/*
 * Holds one comment's author, text and time, set together by the full constructor and read back
 * through getters.
 */
package com.lanratra.android.family.persist;

/**
 * One comment of a topic or photo, an element of Comment.Data.comments.
 */
public class CommentItem {
	private long commentid;
	private long userid;
	private String displayname;
	private String headfile;
	private String contents;
	private long createtime;

	/**
	 * Leaves every field at its default: 0 for the ids and time, null for the strings.
	 */
	public CommentItem() {
	}

	public CommentItem(long commentid, long userid, String displayname, String headfile, String contents, long createtime) {
		this.commentid = commentid;
		this.userid = userid;
		this.displayname = displayname;
		this.headfile = headfile;
		this.contents = contents;
		this.createtime = createtime;
	}

	public long getCommentid() {
		return commentid;
	}

	public long getUserid() {
		return userid;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getHeadfile() {
		return headfile;
	}

	public String getContents() {
		return contents;
	}

	public long getCreatetime() {
		return createtime;
	}

}
