package com.lanratra.android.family.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileIntent {

	/**
	 * Opens the package installer on a downloaded apk.
	 */
	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Hands a video URL to whatever player the device has.
	 */
	public static Intent getMediaIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		return intent;
	}
}
