package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

/**
 * POST .../comments on a topic or photo: the id of the new comment.
 */
public class GroupSendPostComment extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long commentid;

		public long getCommentid() {
			return commentid;
		}
	}

}
