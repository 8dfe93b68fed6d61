/*
 * Maps the story banner to a list of posters. Item is an empty subclass of
 * MopsActivitysLasest.Item and keeps its picture, title and page fields.
 */
package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/book/storys/posters/latest: the story banner.
 */
public class StoryPostersLasest extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> posters;

		public List<Item> getPosters() {
			return posters;
		}
	}

	public static class Item extends MopsActivitysLasest.Item {
	}

}
