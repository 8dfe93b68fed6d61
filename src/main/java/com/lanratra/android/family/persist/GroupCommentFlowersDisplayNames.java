package com.lanratra.android.family.persist;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET .../flowers on a topic or photo: who gave a flower (like).
 */
public class GroupCommentFlowersDisplayNames extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Flower> flowers;

		public List<Flower> getFlowers() {
			return flowers;
		}
	}

	public static class Flower {
		private long flowerid;
		private Long userid;
		private String displayname;
		private long createtime;

		public Flower() {
		}

		public Flower(long flowerid, Long userid, String displayname, long createtime) {
			this.flowerid = flowerid;
			this.userid = userid;
			this.displayname = displayname;
			this.createtime = createtime;
		}

		/**
		 * Boxed; null if the server sent no userid.
		 */
		public Long getUserid() {
			return userid;
		}

		public String getDisplayname() {
			return displayname;
		}
	}

}
