/*
 * Parsed by Gson: data.contacts is a list of Item, each read from the JSON keys userid, account,
 * displayname, headfile, mobile, role and letter. If the answer has no contacts key, getContacts
 * returns null rather than an empty list, so callers must check for it.
 */
package com.lanratra.android.common.response.impl;

import java.util.List;

import com.lanratra.android.common.response.Result;

/**
 * GET {apis}/coc/groups/{groupId}/contacts: the other members of the group.
 */
public class CocGroupsContactsGet extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> contacts;

		public List<Item> getContacts() {
			return contacts;
		}
	}

	public static class Item {
		private long userid;
		private String account;
		private String displayname;
		private String headfile;
		private String mobile;
		private int role;
		private String letter;

		public long getUserid() {
			return userid;
		}

		public String getAccount() {
			return account;
		}

		public String getDisplayname() {
			return displayname;
		}

		public String getHeadfile() {
			return headfile;
		}

		public String getMobile() {
			return mobile;
		}

		public int getRole() {
			return role;
		}

		public String getLetter() {
			return letter;
		}
	}
}
