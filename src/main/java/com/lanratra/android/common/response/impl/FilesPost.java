package com.lanratra.android.common.response.impl;

import com.lanratra.android.common.response.Result;

import java.util.List;

/**
 * POST {file}/files: the stored name of each uploaded part, in part order.
 */
public class FilesPost extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<Item> files;

		public List<Item> getFiles() {
			return files;
		}
	}

	public static class Item {
		private String filename;

		public String getFilename() {
			return filename;
		}
	}
}
