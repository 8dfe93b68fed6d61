package com.lanratra.android.common.smarthttp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. Values go as text; files make a POST multipart.
 */
public class SmartParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, boolean value) {
		params.put(key, String.valueOf(value));
	}

	public void put(String key, ArrayList<File> files) {
		params.put(key, files);
	}

	Map<String, Object> getParams() {
		return params;
	}
}
