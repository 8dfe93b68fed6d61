package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * GET {apis}/nsm/schools/{schoolId}/cookbooks/ (and .../cooks/days): a day's meals, in time order.
 */
public class NsmRepsToday extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<RepItem> dinings;

		public List<RepItem> getDinings() {
			return dinings;
		}
	}

	/**
	 * One meal. starttime and endtime are times of day as "HH:mm:ss" Strings, not epoch values.
	 */
	public static class RepItem {
		private String diningname;
		private String starttime;
		private String endtime;
		private List<FoodItem> foods;

		public String getDiningname() {
			return diningname;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getEndtime() {
			return endtime;
		}

		public List<FoodItem> getFoods() {
			return foods;
		}
	}

	public static class FoodItem {
		private String foodname;
		private String filename;

		public String getFoodname() {
			return foodname;
		}

		public String getFilename() {
			return filename;
		}
	}

}
