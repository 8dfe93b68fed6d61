package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

/**
 * POST {apis}/coc/favorphotos/: the id of the new favourite.
 */
public class GroupSinglePhotoFavorites extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long favorid;

		public long getFavorid() {
			return favorid;
		}
	}

}
