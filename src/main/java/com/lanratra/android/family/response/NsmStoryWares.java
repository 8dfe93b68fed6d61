package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/book/storys/wares?subseriesid=: the episodes of one sub-series.
 */
public class NsmStoryWares extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<StoryWare> storywares;

		public List<StoryWare> getStorywares() {
			return storywares;
		}
	}

	/**
	 * An episode; warefile is the stored video name.
	 */
	public static class StoryWare {
		private String warename;
		private String warefile;
		private String thumbfile;

		public String getWarename() {
			return warename;
		}

		public String getWarefile() {
			return warefile;
		}

		public String getThumbfile() {
			return thumbfile;
		}
	}

}
