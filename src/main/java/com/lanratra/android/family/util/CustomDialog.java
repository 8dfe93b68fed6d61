package com.lanratra.android.family.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain Dialog with the given theme; callers set its content view and wire it themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
