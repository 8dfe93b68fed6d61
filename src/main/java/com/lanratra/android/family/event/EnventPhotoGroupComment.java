/*
 * Event pairing a column count with a GroupShareItem. Its toString prints both, so the item's full
 * field dump, photos included, appears wherever the event is logged.
 */
package com.lanratra.android.family.event;

import com.lanratra.android.family.persist.GroupShareItem;

public class EnventPhotoGroupComment {

	/**
	 * Stored as given with no range check, so zero or negative values pass through.
	 */
	private int numColumns;
	private GroupShareItem groupShareItem;

	public EnventPhotoGroupComment(int numColumns,
			GroupShareItem groupShareItem) {
		this.numColumns = numColumns;
		this.groupShareItem = groupShareItem;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public GroupShareItem getGroupShareItem() {
		return groupShareItem;
	}

	public void setGroupShareItem(GroupShareItem groupShareItem) {
		this.groupShareItem = groupShareItem;
	}

	@Override
	public String toString() {
		return "EnventPhotoGroupComment [numColumns=" + numColumns
				+ ", groupShareItem=" + groupShareItem + "]";
	}

}
