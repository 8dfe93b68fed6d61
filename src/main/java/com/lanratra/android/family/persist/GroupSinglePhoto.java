/*
 * Result subclass whose data payload describes one photo and stays null until setData is called.
 */
package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

public class GroupSinglePhoto extends Result {

	private GroupSinglePhotoInformation data;

	public GroupSinglePhotoInformation getData() {
		return data;
	}

	public void setData(GroupSinglePhotoInformation data) {
		this.data = data;
	}

}
