/*
 * Builds each toast view in code as a vertical, centred LinearLayout. It holds the icon and, below
 * it, a white label when the text is not empty. Both public methods go through show, and they
 * differ only in the background. Each toast is short and sits in the middle of the screen.
 */
package com.lanratra.android.family.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts in the middle of the screen, showing an icon above an optional text.
 */
public class ToastUtil {

	/**
	 * Icon without a background; an empty text shows the icon alone.
	 */
	public static void showMyToast(Context context, int iconRes, String text) {
		// A bgRes of 0 means no background and no padding.
		show(context, 0, iconRes, text);
	}

	/**
	 * Icon and text on the given background drawable.
	 */
	public static void showBGToast(Context context, int bgRes, int iconRes, String text) {
		show(context, bgRes, iconRes, text);
	}

	private static void show(Context context, int bgRes, int iconRes, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		if (bgRes != 0) {
			// The padding is 16dp turned into pixels, so at density 2 it is 32px on each side.
			int pad = (int) (16 * density);
			layout.setBackgroundResource(bgRes);
			layout.setPadding(pad, pad, pad, pad);
		}

		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!StringUtil.isNullOrEmpty(text)) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// This adds an 8dp gap between the icon and the text, e.g. 16px at density 2.
			params.topMargin = (int) (8 * density);
			layout.addView(tv, params);
		}

		Toast toast = new Toast(context);
		toast.setView(layout);
		// Zero offsets keep the toast exactly in the centre of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
