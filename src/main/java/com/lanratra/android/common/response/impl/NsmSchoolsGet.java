/*
 * Parsed by Gson for a single school. Data carries the school's id, name, address, phone, master
 * and site. It also has the wholegroupid, teachergroupid and parentgroupid longs, the grades and
 * classes strings, and three show flags.
 */
package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

/**
 * GET {apis}/nsm/schools/{schoolId}.
 */
public class NsmSchoolsGet extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long schoolid;
		private String schoolname;
		private String address;
		private String phone;
		private String master;
		private String site;
		private long wholegroupid;
		private long teachergroupid;
		private long parentgroupid;
		/**
		 * grades and classes each arrive as a single string, and this class does not split or
		 * parse them.
		 */
		private String grades;
		private String classes;
		/**
		 * All three flags parse as false when the JSON leaves them out.
		 */
		private boolean showparentcontact;
		private boolean showteachplan;
		private boolean showcoccomment;

		public long getSchoolid() {
			return schoolid;
		}

		public String getSchoolname() {
			return schoolname;
		}

		public String getAddress() {
			return address;
		}

		public String getPhone() {
			return phone;
		}

		public String getMaster() {
			return master;
		}

		public String getSite() {
			return site;
		}

		public long getWholegroupid() {
			return wholegroupid;
		}

		public long getTeachergroupid() {
			return teachergroupid;
		}

		public long getParentgroupid() {
			return parentgroupid;
		}

		public String getGrades() {
			return grades;
		}

		public String getClasses() {
			return classes;
		}

		public boolean isShowparentcontact() {
			return showparentcontact;
		}

		public boolean isShowteachplan() {
			return showteachplan;
		}

		public boolean isShowcoccomment() {
			return showcoccomment;
		}
	}
}
