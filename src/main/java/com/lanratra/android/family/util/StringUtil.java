package com.lanratra.android.family.util;

public class StringUtil {

	/**
	 * True for null and for the empty string; blanks count as content.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
