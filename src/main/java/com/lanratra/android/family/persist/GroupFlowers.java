package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

/**
 * POST .../flowers on a topic or photo: the id of the new flower (like), needed to delete it.
 */
public class GroupFlowers extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long flowerid;

		public long getFlowerid() {
			return flowerid;
		}
	}

}
