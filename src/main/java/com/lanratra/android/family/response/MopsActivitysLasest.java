package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/mops/activitys/latest: the current activity posters. Its Item is also the poster item
 * of MopsAdpostersLasest and StoryPostersLasest.
 */
public class MopsActivitysLasest extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> activitys;

		public List<Item> getActivitys() {
			return activitys;
		}
	}

	/**
	 * A poster: picture file, title and the page it opens.
	 */
	public static class Item {
		private String photofile;
		private String title;
		private String weburl;

		public String getPhotofile() {
			return photofile;
		}

		public String getTitle() {
			return title;
		}

		public String getWeburl() {
			return weburl;
		}
	}

}
