package com.lanratra.android.family.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.ui.activity.DiscoverAddressActivity2;
import com.lanratra.android.family.ui.activity.DiscoverFairyActivity;
import com.lanratra.android.family.ui.activity.DiscoverMessActivity;
import com.lanratra.android.family.ui.activity.WebViewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The discover tab, hosted in a plain FragmentActivity until its container enters the build: the
 * banner's posters open their pages, the grid opens the address book, conversations and fairy tales.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDiscoverTest {

	private final StandIn standIn = new StandIn();
	private ActivityController<FragmentActivity> host;

	@After
	public void tearDown() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void bannerAndGridOpenTheirScreens() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		host = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = host.get();
		FragmentDiscover discover = new FragmentDiscover();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
		ImageIndicatorView banner = (ImageIndicatorView) discover.getView().findViewById(R.id.indicate_view);
		StandIn.until(() -> banner.getVisibility() == View.VISIBLE);

		View root = discover.getView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), web.getComponent().getClassName());
		assertEquals("绘本阅读月", web.getStringExtra("WEBVIEW.TITLE"));
		assertEquals(standIn.backend.baseUrl() + "/file/files/ad-2.html", web.getStringExtra("WEBVIEW.URL"));

		GridView grid = (GridView) root.findViewById(R.id.gv_discover);
		assertEquals(6, grid.getCount());
		Class<?>[] opens = { DiscoverAddressActivity2.class, DiscoverMessActivity.class, DiscoverFairyActivity.class };
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(opens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
