package com.lanratra.android.family.event;

/**
 * Posted after a comment is added or deleted. obj is 819 for a topic and 1092 for a photo, so each
 * comment header updates only its own count.
 */
public class EnventSendCommentCount {
	private int obj;
	private int commentCount;

	public EnventSendCommentCount(int obj, int commentCount) {
		this.obj = obj;
		this.commentCount = commentCount;
	}

	public int getObj() {
		return obj;
	}

	public int getCommentCount() {
		return commentCount;
	}

}
