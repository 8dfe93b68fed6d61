/*
 * Parsed by SmartClient's Gson into Result's code and description plus a Data object. Data's
 * fields match the JSON keys by name, so the key "needchgpass" fills needchgpass. There are no
 * setters. A key missing from the JSON leaves the Java default, for example 0 credits, false
 * needchgpass or a null token.
 */
package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

/**
 * POST {auth}/account/login: the user and the session token.
 */
public class AccountLogin extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private long userid;
		private String token;
		private String account;
		private String mobile;
		private String realname;
		private String nickname;
		private String gender;
		private String headfile;
		private int credits;
		private boolean needchgpass;

		public long getUserid() {
			return userid;
		}

		public String getToken() {
			return token;
		}

		public String getAccount() {
			return account;
		}

		public String getMobile() {
			return mobile;
		}

		public String getRealname() {
			return realname;
		}

		public String getNickname() {
			return nickname;
		}

		public String getGender() {
			return gender;
		}

		public String getHeadfile() {
			return headfile;
		}

		public int getCredits() {
			return credits;
		}

		public boolean isNeedchgpass() {
			return needchgpass;
		}
	}
}
