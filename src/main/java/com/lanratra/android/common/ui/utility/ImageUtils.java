package com.lanratra.android.common.ui.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ImageUtils {

	/**
	 * The path of the MediaStore thumbnail of an image, or null when it has none.
	 */
	public static String ThumbnailsImagePathQuery(Context context, long imageId) {
		Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Thumbnails.DATA });
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
