package com.lanratra.android.family.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * The app's single progress dialog: showing a new one closes the previous one, so cancelProgress()
 * needs no handle. Call both from the main thread.
 */
public class UIProgressUtil {

	private static ProgressDialog dialog;

	public static void showProgress(Context context) {
		showProgress(context, true);
	}

	/**
	 * Shows the dialog over the given activity; cancelable lets the back key close it. Nothing is
	 * shown when the context is not an Activity (null included) or the activity is finishing.
	 */
	public static void showProgress(Context context, boolean cancelable) {
		cancelProgress();
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage("加载中...");
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Closes the dialog if one is shown; does nothing otherwise.
	 */
	public static void cancelProgress() {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// its activity's window is already gone
		}
		dialog = null;
	}
}
