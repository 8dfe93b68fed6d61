/*
 * Response type extending Result that adds a Data payload holding a total count and a list of
 * CommentItem.
 */
package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

import java.util.List;

public class Comment extends Result {

	private Data data;

	public Comment() {
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data is a non-static inner class, so building one needs an enclosing Comment instance.
	 */
	public class Data {
		private int totalcnt;
		private List<CommentItem> comments;

		public int getTotalcnt() {
			return totalcnt;
		}

		public void setTotalcnt(int totalcnt) {
			this.totalcnt = totalcnt;
		}

		/**
		 * Returns the stored list itself, so changes by callers affect this Data.
		 */
		public List<CommentItem> getComments() {
			return comments;
		}

		/**
		 * This is not toString, so string concatenation of a Data still uses Object's default
		 * form.
		 */
		public String toMString() {
			return "Data [totalcnt=" + totalcnt + ", comments=" + comments + "]";
		}

	}

}
