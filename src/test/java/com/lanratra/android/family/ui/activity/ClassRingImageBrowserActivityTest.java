/*
 * Puts two paths on the application's picked-image list, opens the posting screen, and lays its
 * root out at 480 by 800 so that the grid has cell views to click. Clicking the second picture
 * must start the image browser at position 1 with FLAG_ACTIVITY_NO_HISTORY. The browser, built
 * from that intent, shows 2/2 with two checked. Unchecking its current picture and pressing
 * complete leaves only the first path chosen and starts the posting screen again.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J39 preview: a picture of the draft opens in the browser at its place; unchecked there, it
 * leaves the post when the browser is done.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingImageBrowserActivityTest {

	private ActivityController<ClassRingPostingActivity> posting;
	private ActivityController<ClassRingImageBrowserActivity> browser;

	@After
	public void tearDown() {
		browser.destroy();
		posting.destroy();
	}

	@Test
	public void anUncheckedPictureLeavesThePost() {
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// The order of adding fixes the positions: a.jpg is 0 and b.jpg is 1.
		app.clearSysImgs();
		app.addSysImg("/sdcard/DCIM/a.jpg");
		app.addSysImg("/sdcard/DCIM/b.jpg");
		posting = Robolectric.buildActivity(ClassRingPostingActivity.class).setup();
		GridView grid = (GridView) posting.get().findViewById(R.id.gv_posting);
		View root = grid.getRootView();
		// The root is measured and laid out by hand so the grid has child views; getChildAt(1) is
		// then the cell of the second picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(posting.get()).getNextStartedActivity();
		assertEquals(ClassRingImageBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
		// The bit test only checks that the no-history flag is among the intent's flags, whatever
		// other flags are set.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

		browser = Robolectric.buildActivity(ClassRingImageBrowserActivity.class, open).setup();
		ClassRingImageBrowserActivity activity = browser.get();
		// The title is position plus one over the count, so position 1 of two reads 2/2.
		assertEquals("2/2", text(activity, R.id.tv_right_imagebrowser));
		assertEquals("2", text(activity, R.id.tv_imagebrowser_checkcount));
		activity.findViewById(R.id.cb_right_imagebrowser).performClick();
		assertEquals("1", text(activity, R.id.tv_imagebrowser_checkcount));
		activity.findViewById(R.id.tv_imagebrowser_complete).performClick();

		// Unchecking b.jpg removed it from the chosen list, so only a.jpg is left.
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), app.getSysImgsChoosed());
		assertEquals(ClassRingPostingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(ClassRingImageBrowserActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
