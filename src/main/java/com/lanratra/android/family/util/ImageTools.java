package com.lanratra.android.family.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanratra.android.family.persist.FileTraversal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageTools {

	/**
	 * Lists the device's images grouped by folder. Each FileTraversal holds the folder's name and
	 * one single-entry map per image, MediaStore id (decimal) to file path. Newest images come
	 * first, so a folder's first image is its newest and folders are ordered by their newest image.
	 * Queries the MediaStore, so call it off the main thread.
	 */
	public static List<FileTraversal> LocalImgFileList(Context context) {
		Map<String, List<Map<String, String>>> dirImgs = new LinkedHashMap<String, List<Map<String, String>>>();
		Map<String, String> dirNames = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			try {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(pathColumn);
					if (StringUtil.isNullOrEmpty(path)) {
						continue;
					}
					File dir = new File(path).getParentFile();
					String dirPath = dir != null ? dir.getPath() : "";
					List<Map<String, String>> imgs = dirImgs.get(dirPath);
					if (imgs == null) {
						imgs = new ArrayList<Map<String, String>>();
						dirImgs.put(dirPath, imgs);
						dirNames.put(dirPath, dir != null ? dir.getName() : "");
					}
					Map<String, String> img = new HashMap<String, String>();
					img.put(String.valueOf(cursor.getLong(idColumn)), path);
					imgs.add(img);
				}
			} finally {
				cursor.close();
			}
		}

		List<FileTraversal> result = new ArrayList<FileTraversal>();
		for (Map.Entry<String, List<Map<String, String>>> entry : dirImgs.entrySet()) {
			FileTraversal traversal = new FileTraversal();
			traversal.setDirName(dirNames.get(entry.getKey()));
			traversal.setDirImgs(entry.getValue());
			result.add(traversal);
		}
		return result;
	}
}
