/*
 * Checks the intro pager: three pages, and the last page's button starts the logon screen and
 * closes the intro. The main looper is idled after the page change, so that the page's fragment
 * has a view, and again after the click, so that posted work runs before the checks.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.lanratra.android.family.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J3: the intro's three pages; the last page's button leads to the logon screen, and the intro
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureActivityTest {

	@Test
	public void theLastPageLeadsToTheLogonScreen() {
		ActivityController<FeatureActivity> screen = Robolectric.buildActivity(FeatureActivity.class).setup();
		FeatureActivity intro = screen.get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.id_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the third and last page.
		pager.setCurrentItem(2);
		// Lets the page change run so that the third fragment's view is created.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup last = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		// The button is taken to be the last child of the page's root view.
		last.getChildAt(last.getChildCount() - 1).performClick();
		// Runs main-looper tasks due within the next 100 ms, so that work posted by the click has
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(UserLogonActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// The controller is taken through pause, stop and destroy by hand, because this test has
		// no tearDown.
		screen.pause().stop().destroy();
	}
}
