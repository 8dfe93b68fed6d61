package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/coc/favorphotos/: one page of favourite-photo periods. totalcnt is a String of digits
 * (the number of periods), parsed by the caller.
 */
public class GroupFavorites extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String totalcnt;
		private List<GroupFavoriteItem> streams;

		public String getTotalcnt() {
			return totalcnt;
		}

		public List<GroupFavoriteItem> getStreams() {
			return streams;
		}
	}

}
