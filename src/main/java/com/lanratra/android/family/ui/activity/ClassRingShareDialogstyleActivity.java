package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanratra.android.family.R;

/**
 * The image viewers' share sheet, anchored at the bottom like the other dialog screens. The
 * viewers hand it nothing to share, so it only says so and closes.
 */
public class ClassRingShareDialogstyleActivity extends UViewRenderActivity {

	@Override
	public void prev(Bundle savedInstanceState) {
		setContentView(R.layout.activity_classring_share);
	}

	@Override
	public void find() {
	}

	@Override
	public void bind() {
		findViewById(R.id.bt_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View view = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindowManager().updateViewLayout(view, lp);
	}
}
