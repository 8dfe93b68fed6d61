/*
 * Models a two-level tree: Data holds a list of series, and each series holds its sub-series with
 * id, name, thumbnail and episode count. Every field is read only through getters, and none has a
 * setter.
 */
package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/book/storys/series: one page of story series, each with its sub-series.
 */
public class NsmBookStories extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Series> storyseries;

		public List<Series> getStoryseries() {
			return storyseries;
		}
	}

	public static class Series {
		private long seriesid;
		private String seriesname;
		private List<SubSeri> subseries;

		public long getSeriesid() {
			return seriesid;
		}

		public String getSeriesname() {
			return seriesname;
		}

		public List<SubSeri> getSubseries() {
			return subseries;
		}
	}

	/**
	 * A sub-series; warecnt is its number of episodes.
	 */
	public static class SubSeri {
		/**
		 * NsmSubSeries.Item extends this class, so renaming or retyping these fields changes that
		 * response's items too.
		 */
		private long subseriesid;
		private String subseriesname;
		private String thumbfile;
		private int warecnt;

		public long getSubseriesid() {
			return subseriesid;
		}

		public String getSubseriesname() {
			return subseriesname;
		}

		public String getThumbfile() {
			return thumbfile;
		}

		public int getWarecnt() {
			return warecnt;
		}
	}

}
