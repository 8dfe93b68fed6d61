/*
 * Shows the fixed about-us layout under a title bar, whose back label closes the screen. It has no
 * views of its own to find or bind.
 */
package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.lanratra.android.family.R;

/**
 * 关于我们
 */
public class ProfileCopyRightsActivity extends UBaseActivity {

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_copyrights);
	}

	@Override
	public void find() {

	}

	@Override
	public void bind() {

	}

	@Override
	public void rend() {
		setCenterTitle(R.string.seting_aboutus);
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The listener is given to setLeftTitle, and only a click with the left title text's
			// id finishes the screen.
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			}
		}
	};
}
