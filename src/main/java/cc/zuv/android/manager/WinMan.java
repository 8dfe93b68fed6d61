/*
 * Reads the display metrics and the status bar height from the context's resources on each call;
 * getStatusHeight gives 0 when the system has no status_bar_height dimension.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class WinMan {

	private final Context context;

	public WinMan(Context context) {
		this.context = context;
	}

	public int getDefaultWidth() {
		return metrics().widthPixels;
	}

	public int getDefaultHeight() {
		return metrics().heightPixels;
	}

	public int getStatusHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	private DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}
}
