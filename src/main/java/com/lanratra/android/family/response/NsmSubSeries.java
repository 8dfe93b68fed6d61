/*
 * Maps the sub-series list of one series. Item adds nothing to NsmBookStories.SubSeri, so each
 * entry has that class's id, name, thumbnail and episode count.
 */
package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/book/storys/subseries?seriesid=: all sub-series of one series.
 */
public class NsmSubSeries extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> subseries;

		public List<Item> getSubseries() {
			return subseries;
		}
	}

	public static class Item extends NsmBookStories.SubSeri {
	}

}
