/*
 * Parsed by Gson into Result's code and description plus a Data object with mobile and smscode,
 * read from the JSON keys of the same names.
 */
package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

/**
 * POST {auth}/account/sms/findpass: the code sent to the mobile.
 */
public class AccountSmsFindpass extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String mobile;
		private String smscode;

		public String getMobile() {
			return mobile;
		}

		public String getSmscode() {
			return smscode;
		}
	}
}
