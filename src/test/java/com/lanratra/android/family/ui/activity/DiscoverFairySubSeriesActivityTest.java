/*
 * Opens the "more" screen of a series with the same extras the fairy-tale list sends, checks that
 * all six sub-series of series 1 are listed, and taps the last one to start the player with its
 * id. It then opens an unknown series 99. An empty grid is also the state before loading, so the
 * test waits for the loading dialog to close before it checks that the grid is empty.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A series' "more" screen shows all its sub-series and opens one; a series the server does not hold
 * leaves the grid empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFairySubSeriesActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void allSubSeriesOfASeriesAndNoneOfAnUnknownOne() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		DiscoverFairySubSeriesActivity screen = open(1, "经典童话");
		GridView grid = (GridView) screen.findViewById(R.id.gv_sub_series);
		// Six sub-series, where the fairy-tale list row shows only four.
		StandIn.until(() -> grid.getCount() == 6);
		assertEquals("经典童话", ((TextView) screen.findViewById(R.id.label_tv_title)).getText().toString());
		// A layout is needed before the grid's cells can be read by index.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		assertEquals("白雪公主", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_sub_seri_title)).getText().toString());
		assertEquals("共3集", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_sub_seri_episode_num)).getText().toString());

		// Index 5 opens sub-series 1006; ids count up from 1001 in grid order.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent player = shadowOf(screen).getNextStartedActivity();
		assertEquals(DiscoverFairySeriPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1006, player.getLongExtra("subseriesid", 0));

		DiscoverFairySubSeriesActivity unknown = open(99, "童话故事");
		// Waits for the loading dialog to close, because the grid is empty before the reply
		// arrives as well as after it.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((GridView) unknown.findViewById(R.id.gv_sub_series)).getCount());
	}

	/** The screen as the fairy-tale list's "more" opens it. */
	private static DiscoverFairySubSeriesActivity open(long seriesid, String seriname) {
		// The series id is a long extra and the name a string, matching what the fairy-tale list's
		// "more" puts in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverFairySubSeriesActivity.class);
		intent.putExtra("seriesid", seriesid);
		intent.putExtra("seriname", seriname);
		return Robolectric.buildActivity(DiscoverFairySubSeriesActivity.class, intent).setup().get();
	}
}
