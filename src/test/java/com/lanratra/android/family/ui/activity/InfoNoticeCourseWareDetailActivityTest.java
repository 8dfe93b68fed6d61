/*
 * Drives the courseware notice screens under Robolectric against the StandIn backend, after a
 * logon as the first parent account. The first test opens the detail for the newest courseware
 * notice and checks its two-video grid. It follows a play icon to a view intent, then follows the
 * title bar's right text to the history, plays a row's first video and asks for more. The second
 * test holds the store's lock so the first history page is still pending when load-more is tapped,
 * then ends the session so one later load fails, and checks that a retry still fills the list.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * The board's newest courseware notice shows its videos, and a play icon hands the checked video
 * URL to a player; its clock leads to the courseware history, whose rows play their videos too.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoNoticeCourseWareDetailActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own StandIn, and tearDown
	 * stops it.
	 */
	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Runs after every test, including one whose assertion failed, so nothing the StandIn
		// started outlives its test.
		standIn.stop();
	}

	@Test
	public void videosPlayFromTheDetailAndFromTheHistory() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		Intent intent = new Intent(app, InfoNoticeCourseWareDetailActivity.class);
		Bundle data = new Bundle();
		// The detail reads the notice from a nested Bundle under "data", so the Serializable goes
		// into that Bundle rather than straight into the intent.
		data.putSerializable("notice", StandIn.newest("courseware"));
		intent.putExtra("data", data);
		InfoNoticeCourseWareDetailActivity detail = Robolectric.buildActivity(InfoNoticeCourseWareDetailActivity.class,
				intent).setup().get();
		GridView grid = (GridView) detail.findViewById(R.id.gv_coursewares);
		assertEquals(2, grid.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh cell, so it can be checked without
		// the grid laying out; position 1 is the second of the two videos.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("数一数", ((TextView) cell.findViewById(R.id.tv_cpselected_chaptername)).getText().toString());

		cell.findViewById(R.id.img_cpselected_player).performClick();
		// The player may not start at once, so the test polls; peekNextStartedActivity leaves the
		// intent queued for getNextStartedActivity on the next line.
		StandIn.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertPlays(app.getVideoURL("cw-b.mp4"), shadowOf(detail).getNextStartedActivity());

		// The right text both finishes the detail and starts the history, whose intent builds the
		// next screen.
		detail.findViewById(R.id.main_title_bar_right_txt).performClick();
		assertTrue(detail.isFinishing());
		DiscoverCourseWareHisActivity history = Robolectric.buildActivity(DiscoverCourseWareHisActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_courseware_his);
		// The count reaches 4 only once the history has loaded; its last position is the load-more
		// entry that is clicked at the end.
		StandIn.until(() -> list.getCount() == 4);
		View row = list.getAdapter().getView(2, null, list);
		// A RecyclerView creates no child views until it is measured and laid out. The row
		// therefore gets an exact 480-pixel width and an unbounded height, then a layout at that
		// size; without this, getChildAt(0) below would return null.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		RecyclerView wares = (RecyclerView) row.findViewById(R.id.rcv_coursewarelist_list);
		assertEquals(2, wares.getAdapter().getItemCount());
		View first = wares.getChildAt(0);
		assertEquals("第一章 三原色", ((TextView) first.findViewById(R.id.tv_cpselected_chaptername)).getText().toString());
		first.findViewById(R.id.img_cpselected_player).performClick();
		// Unlike the grid cell above, the row's play click is read straight away, with no polling.
		assertPlays(app.getVideoURL("cw-a.mp4"), shadowOf(history).getNextStartedActivity());

		// Every courseware notice is already loaded, so a click on the last, load-more position
		// only raises the toast that there is no more data.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullRefusedDuringTheFirstLoadOrFailedSkipsNoPage() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		Store store = standIn.backend.store();
		// Nineteen more courseware notices for the same class make the history longer than one
		// page: 12 entries after the first load, 22 after the next.
		for (int i = 1; i <= 19; i++) {
			store.addNotice(1, 11, "courseware", "课件" + i, "", List.of(111), List.of(), List.of(461));
		}
		ListView list;
		synchronized (store) {
			// the stand-in answers nothing while the store is held, so the first page is still loading
			DiscoverCourseWareHisActivity history = Robolectric.buildActivity(DiscoverCourseWareHisActivity.class,
					new Intent(app, DiscoverCourseWareHisActivity.class)).setup().get();
			// The activity is built and load-more is tapped inside the block, so both happen
			// before any reply can arrive.
			list = (ListView) history.findViewById(R.id.lv_courseware_his);
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			// A tap while the first page is loading is refused with a toast and must not queue a
			// page.
			assertEquals("上次加载正在进行", ShadowToast.getTextOfLatestToast());
		}
		// Leaving the block releases the store, and the first page then brings the list to 12
		// entries.
		StandIn.until(() -> list.getCount() == 12);
		// the session has ended on the server, so the second page fails once
		store.dropToken(app.getToken());
		// This first load-more after the token is dropped fails, and the test waits for the
		// failure toast rather than for a count.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		StandIn.until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Reaching 22 on the second tap shows that the failed attempt did not move the page on, so
		// the retry brings the page that failed.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		StandIn.until(() -> list.getCount() == 22);
	}

	private static void assertPlays(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		assertEquals("video/*", intent.getType());
	}
}
