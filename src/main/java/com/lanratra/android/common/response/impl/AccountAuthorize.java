package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

/**
 * POST {auth}/account/login/authorize: a single-use nonce for the logon.
 */
public class AccountAuthorize extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private String nonce;

		public String getNonce() {
			return nonce;
		}
	}
}
