/*
 * Runs one ProfileSettingActivity through each of its rows in turn. The cache size comes from
 * ImageLoader's disk cache, so a file is saved there before the screen is created. The screens
 * that the rows open are read from the activity shadow's started-intent queue. That queue is
 * cleared once so the later loop sees only its own intents.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J22: the settings show the size of the picture cache and clear it; about, help (after quick
 * taps), password, feedback and log-out open their screens, and the back title closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theCacheIsShownAndClearedAndTheRowsOpenTheirScreens() throws IOException {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// 3 × 512 × 1024 is 1,572,864 bytes, exactly 1.5 × 1024 × 1024, which the row shows with
		// two decimals as "1.50M".
		ImageLoader.getInstance().getDiskCache().save("http://127.0.0.1/big.jpg",
				new ByteArrayInputStream(new byte[3 * 512 * 1024]), null);
		ProfileSettingActivity settings = Robolectric.setupActivity(ProfileSettingActivity.class);
		TextView cache = (TextView) settings.findViewById(R.id.tv_setting_cleancache);
		assertEquals("1.50M", cache.getText().toString());

		settings.findViewById(R.id.rl_setting_cleancache).performClick();
		assertEquals("0.00M", cache.getText().toString());
		// The toast uses its own layout, so its text is read from the second child of its
		// LinearLayout.
		TextView toast = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("清除完成.", toast.getText().toString());

		settings.findViewById(R.id.bt_seting_aboutus).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		// The about intent builds ProfileCopyRightsActivity, whose title and back label are
		// checked on that screen.
		ProfileCopyRightsActivity page = Robolectric.buildActivity(ProfileCopyRightsActivity.class, about).setup().get();
		assertEquals("关于我们", ((TextView) page.findViewById(R.id.label_tv_title)).getText().toString());
		page.findViewById(R.id.main_title_bar_left_txt).performClick();
		assertTrue(page.isFinishing());

		settings.findViewById(R.id.bt_seting_help).performClick();
		// A single tap on help starts nothing. Three more taps do, so the viewer only opens after
		// repeated quick taps.
		assertNull(shadowOf(settings).getNextStartedActivity());
		for (int i = 0; i < 3; i++) {
			settings.findViewById(R.id.bt_seting_help).performClick();
		}
		// No page is named: the viewer would load its own outside placeholder.
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), help.getComponent().getClassName());
		assertNull(help.getStringExtra(WebViewer.URL));
		// Cleared so the loop below reads only the intents its own clicks start.
		shadowOf(settings).clearNextStartedActivities();

		int[] rows = { R.id.bt_seting_changepassword, R.id.bt_seting_feedback, R.id.bt_seting_quit };
		Class<?>[] opens = { ProfilePasswordSetupActivity.class, ProfileSettingFeedBackActivity.class,
				ProfileExitDialogStyleActivity.class };
		// The two arrays pair by index: each row's click must start the screen at the same index,
		// read as the next started intent.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		// The title bar's back label closes the settings screen itself.
		settings.findViewById(R.id.main_title_bar_left_txt).performClick();
		assertTrue(settings.isFinishing());
	}
}
