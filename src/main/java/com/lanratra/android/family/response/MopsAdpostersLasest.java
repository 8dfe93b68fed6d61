/*
 * Maps the banner response to a list of posters. Its Item adds nothing, so each poster has just
 * the photofile, title and weburl inherited from MopsActivitysLasest.Item.
 */
package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/mops/adposters/latest: the Discover banner.
 */
public class MopsAdpostersLasest extends Result {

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
