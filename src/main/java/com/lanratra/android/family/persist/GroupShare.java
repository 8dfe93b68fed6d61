package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/coc/groups/{groupId}/topics and GET {apis}/coc/albums: one page of topics. totalcnt
 * counts the topics of all pages.
 */
public class GroupShare extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long totalcnt;
		private List<GroupShareItem> topics;

		public long getTotalcnt() {
			return totalcnt;
		}

		public List<GroupShareItem> getTopics() {
			return topics;
		}
	}

}
