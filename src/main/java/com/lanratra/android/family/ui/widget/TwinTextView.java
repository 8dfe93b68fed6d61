package com.lanratra.android.family.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two labels side by side, one of them selected: a title bar's toggle between two pages.
 */
public class TwinTextView extends LinearLayout {

	private final TextView left;
	private final TextView right;

	public TwinTextView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		left = label(context);
		right = label(context);
		select(true);
	}

	private TextView label(Context context) {
		TextView label = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad / 3, pad, pad / 3);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(16);
		addView(label);
		return label;
	}

	public void setLeft(String text, View.OnClickListener listener) {
		left.setText(text);
		left.setOnClickListener(listener);
	}

	public void setRight(String text, View.OnClickListener listener) {
		right.setText(text);
		right.setOnClickListener(listener);
	}

	/**
	 * Selects the left label (true) or the right one: white on the bar's red, the other the
	 * reverse.
	 */
	public void select(boolean isLeft) {
		paint(left, isLeft);
		paint(right, !isLeft);
	}

	private static void paint(TextView label, boolean selected) {
		label.setSelected(selected);
		label.setTextColor(selected ? Color.parseColor("#C70C1E") : Color.WHITE);
		label.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
	}
}
