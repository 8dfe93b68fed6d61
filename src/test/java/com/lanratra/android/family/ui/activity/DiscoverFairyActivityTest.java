package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Fairy tales: the story posters, series rows with their first four sub-series and "more", and
 * load-more going on to the next page while the pages come back full.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFairyActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void postersSeriesRowsAndLoadMoreToTheLastPage() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		DiscoverFairyActivity fairy = Robolectric.buildActivity(DiscoverFairyActivity.class).setup().get();
		ImageIndicatorView banner = (ImageIndicatorView) fairy.findViewById(R.id.indicate_view);
		XListView list = (XListView) fairy.findViewById(R.id.lv_fairy);
		// The banner and the series list load separately, so the test waits for both.
		StandIn.until(() -> banner.getVisibility() == View.VISIBLE && series(list) == 10);
		// The banner's first child is its ViewPager, whose adapter holds one page per poster.
		assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

		// Position 1 is the first series, because the pull header takes position 0.
		View first = row(list, 1);
		GridView grid = (GridView) first.findViewById(R.id.gv_sub_series);
		assertEquals("经典童话", ((TextView) first.findViewById(R.id.tv_seri)).getText().toString());
		assertEquals(4, grid.getCount());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_seri_more).getVisibility());
		// The second series has no hidden sub-series, so its "more" label is gone.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.tv_seri_more).getVisibility());

		first.findViewById(R.id.tv_seri_more).performClick();
		Intent more = shadowOf(fairy).getNextStartedActivity();
		assertEquals(DiscoverFairySubSeriesActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getLongExtra("seriesid", 0));
		assertEquals("经典童话", more.getStringExtra("seriname"));
		// The fourth cell (index 3) opens sub-series 1004; the ids run on from 1001.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent player = shadowOf(fairy).getNextStartedActivity();
		assertEquals(DiscoverFairySeriPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1004, player.getLongExtra("subseriesid", 0));

		// The first load-more fetches the second page and raises the count from 10 to 12.
		footer(list).performClick();
		StandIn.until(() -> series(list) == 12);
		footer(list).performClick();
		// This toast is checked at once, with no wait, after the last page came back short.
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(12, series(list));
	}

	private static int series(XListView list) {
		// The wrapped adapter counts only the series, without the pull header and the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View footer(XListView list) {
		// The last adapter position is the footer, so getView returns the footer view itself, and
		// a click on it triggers load-more.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The row shown at that position (the pull header is position 0), laid out in the list. */
	private static View row(XListView list, int position) {
		// An exact 480 × 4000 measure gives the list room to lay out several rows; without a
		// layout, getChildAt returns nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position, not from the adapter's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
