/*
 * Holds a day's lessons as parsed items. Each item has start and end times, activity, subject,
 * book chapter, book photo and remarks. The items have getters and no setters, so their values
 * come only from the parsed response.
 */
package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/nsm/schools/{schoolId}/teachplans/ (and .../teachplans/days): a day's teaching plan,
 * in start-time order.
 */
public class NsmCurrToday extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> teachplans;

		public List<Item> getTeachplans() {
			return teachplans;
		}
	}

	/**
	 * One lesson; starttime and endtime are epoch milliseconds.
	 */
	public static class Item {
		private long starttime;
		private long endtime;
		private String activity;
		private String subjectname;
		private String bookchapter;
		/**
		 * InfoCurrItem has no field for the book photo, so copying an Item into an InfoCurrItem
		 * drops it.
		 */
		private String bookphoto;
		private String remarks;

		public long getStarttime() {
			return starttime;
		}

		public long getEndtime() {
			return endtime;
		}

		public String getActivity() {
			return activity;
		}

		public String getSubjectname() {
			return subjectname;
		}

		public String getBookchapter() {
			return bookchapter;
		}

		public String getBookphoto() {
			return bookphoto;
		}

		public String getRemarks() {
			return remarks;
		}
	}

}
