/*
 * Parsed by Gson: data.babys lists one Item per child. Each Item holds the child's id, name,
 * gender string, studentid and headfile, the class, grade, group and school ids and names, and the
 * relation. All fields are read by matching JSON key names.
 */
package com.lanratra.android.common.response.impl;

import java.util.List;

import com.lanratra.android.common.response.Result;

/**
 * GET {apis}/nsm/users/{userId}/babys: the user's children with their classes.
 */
public class NsmUsersBabysGet extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Null, not an empty list, when the answer has no babys key.
		 */
		private List<Item> babys;

		public List<Item> getBabys() {
			return babys;
		}
	}

	public static class Item {
		private long babyid;
		private String babyname;
		/**
		 * A string here, while Baby stores a boolean male.
		 */
		private String babygender;
		private long studentid;
		private String headfile;
		private long classid;
		private String classname;
		private long gradeid;
		private String gradename;
		private long groupid;
		private String relation;
		private long schoolid;
		private String schoolname;

		public long getBabyid() {
			return babyid;
		}

		public String getBabyname() {
			return babyname;
		}

		public String getBabygender() {
			return babygender;
		}

		public long getStudentid() {
			return studentid;
		}

		public String getHeadfile() {
			return headfile;
		}

		public long getClassid() {
			return classid;
		}

		public String getClassname() {
			return classname;
		}

		public long getGradeid() {
			return gradeid;
		}

		public String getGradename() {
			return gradename;
		}

		public long getGroupid() {
			return groupid;
		}

		public String getRelation() {
			return relation;
		}

		public long getSchoolid() {
			return schoolid;
		}

		public String getSchoolname() {
			return schoolname;
		}
	}
}
