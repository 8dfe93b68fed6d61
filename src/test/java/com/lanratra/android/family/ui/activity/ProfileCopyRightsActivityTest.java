package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanratra.android.family.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings' "关于我们" opens a titled page that the back title closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCopyRightsActivityTest {

	@Test
	public void backTitleCloses() {
		ProfileCopyRightsActivity about = Robolectric.setupActivity(ProfileCopyRightsActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.label_tv_title)).getText().toString());

		about.findViewById(R.id.main_title_bar_left_txt).performClick();

		assertTrue(about.isFinishing());
	}
}
