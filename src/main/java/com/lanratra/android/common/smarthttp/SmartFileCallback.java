package com.lanratra.android.common.smarthttp;

import java.io.File;

/**
 * Called on the main thread: onLength once with the total size, onProgress with the bytes so
 * far, then onSuccess or onFailure.
 */
public interface SmartFileCallback {

	void onLength(long length);

	void onProgress(long size);

	void onSuccess(File file);

	void onFailure(String message);
}
