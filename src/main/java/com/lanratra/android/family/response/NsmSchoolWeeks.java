package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/nsm/schools/{schoolId}/termweeks?classid=: the weeks of the current school term.
 */
public class NsmSchoolWeeks extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * term is "first" or "second"; year is the school year, only shown.
	 */
	public static class Data {
		private List<WeekItem> termweeks;
		private String term;
		private String year;

		public List<WeekItem> getTermweeks() {
			return termweeks;
		}

		public String getTerm() {
			return term;
		}

		public String getYear() {
			return year;
		}
	}

	/**
	 * termweek is the week number in the term, yearofweek the calendar year of that week; times
	 * are epoch milliseconds. The statuses are "active" or "inactive".
	 */
	public static class WeekItem {
		private int termweek;
		private int yearofweek;
		private long starttime;
		private long endtime;
		private String teachplanstatus;
		private String cookstatus;

		public int getTermweek() {
			return termweek;
		}

		public int getYearofweek() {
			return yearofweek;
		}

		public long getStarttime() {
			return starttime;
		}

		public long getEndtime() {
			return endtime;
		}

		public String getTeachplanstatus() {
			return teachplanstatus;
		}

		public String getCookstatus() {
			return cookstatus;
		}
	}

}
