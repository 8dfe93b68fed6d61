package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/**
 * A sub-series' episodes; a tap asks the server for the video's header, then hands the video URL
 * to the device's player.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFairySeriPlayerActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void episodesAndATapPlaysTheVideo() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverFairySeriPlayerActivity.class);
		// The screen reads the sub-series id as a long extra.
		intent.putExtra("subseriesid", 1001L);
		DiscoverFairySeriPlayerActivity player = Robolectric.buildActivity(DiscoverFairySeriPlayerActivity.class, intent).setup().get();
		GridView grid = (GridView) player.findViewById(R.id.gv_episode);
		// Episodes load asynchronously, so the test polls until the grid holds three.
		StandIn.until(() -> grid.getCount() == 3);
		assertEquals("共3集", ((TextView) player.findViewById(R.id.tv_totals)).getText().toString());

		// The grid must be laid out before getChildAt returns its cells.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		assertEquals("白雪公主（中）", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_subseri_title)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Nothing starts synchronously with the tap, because the video header request has to come
		// back first.
		assertNull(shadowOf(player).peekNextStartedActivity());
		StandIn.until(() -> shadowOf(player).peekNextStartedActivity() != null);
		Intent play = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(standIn.backend.baseUrl() + "/file/videos/story-b.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
	}
}
