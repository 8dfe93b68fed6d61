/*
 * Parsed by Gson: Data holds the apis, auth and file strings and a pushhost and pushport. A
 * missing pushport parses as 0 and a missing string parses as null.
 */
package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

/**
 * GET {dispatch}/app/dispatch: the server bases and the push channel.
 */
public class AppDispatch extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String apis;
		private String auth;
		private String file;
		private String pushhost;
		private int pushport;

		public String getApis() {
			return apis;
		}

		public String getAuth() {
			return auth;
		}

		public String getFile() {
			return file;
		}

		public String getPushhost() {
			return pushhost;
		}

		public int getPushport() {
			return pushport;
		}
	}
}
