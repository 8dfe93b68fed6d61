/*
 * Result subclass whose payload is a single GroupShareItem, which stays null until setData is
 * called.
 */
package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

public class CommentPohto extends Result {

	private GroupShareItem data;

	public GroupShareItem getData() {
		return data;
	}

	public void setData(GroupShareItem groupShareItem) {
		this.data = groupShareItem;
	}

}
