package com.lanratra.android.family.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class GridViewCloums {

	/** Narrowest cell of a photo grid, in dp. */
	private static final int CELL_WIDTH_DP = 90;
	/** A phone shows the eight cells of a class-ring photo grid as two rows of four. */
	private static final int MIN_COLUMNS = 4;

	/**
	 * Column count of a photo grid for this screen's width: four on a phone, more on wider
	 * screens. Callers pass type 1 (the class-ring photo grid), the only kind of grid there is, so
	 * type does not change the result.
	 */
	public static int getCloums(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int widthDp = (int) (dm.widthPixels / dm.density);
		return Math.max(MIN_COLUMNS, widthDp / CELL_WIDTH_DP);
	}
}
