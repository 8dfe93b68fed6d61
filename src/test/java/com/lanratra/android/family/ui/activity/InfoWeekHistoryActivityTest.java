/*
 * Covers the term-weeks grid reached from two screens. The first test reads the store's tenth term
 * week and runs openWeek for the curriculum (from 1) and the meals (from 2). Each run follows the
 * right button to the grid, checks its title and cells, taps week 10 and checks that the reopened
 * screen shows that week and requested it by the week's start time. The second test builds the
 * grid with no logon and expects the no-content view in place of the grid.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;
import stubs.Store;

/**
 * The term weeks, opened from the curriculum and from the meals by their right button: a grid of
 * the weeks, and a tap on one opens the screen it came from at that week.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWeekHistoryActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aWeekTapOpensTheCurriculumOrTheMealsOfThatWeek() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		List<JsonObject> weeks = standIn.backend.store().where("termweeks", "schoolid", 1);
		// Index 9 is the tenth term week, as the assertion confirms; its start and end times drive
		// the checks in openWeek.
		JsonObject next = weeks.get(9);
		assertEquals(10, Store.num(next, "termweek"));

		// The curriculum grid's title joins the week's year and term, with 下 for "second" and 上
		// for any other term value.
		String term = Store.num(next, "year") + "学年" + ("second".equals(Store.str(next, "term")) ? "下" : "上") + "学期";
		openWeek(InfoCurrTodayActivity.class, 1, term, next, "/apis/nsm/schools/1/teachplans/days");
		// The meals grid has a fixed title instead of the term.
		openWeek(InfoRepTodayActivity.class, 2, "历史菜谱", next, "/apis/nsm/schools/1/cooks/days");
	}

	@Test
	public void withNoStoredUserTheGridShowsNoContent() {
		// No logon happens in this test, so the grid has no user to load weeks for.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoWeekHistoryActivity.class);
		intent.putExtra("from", 1);
		InfoWeekHistoryActivity history = Robolectric.buildActivity(InfoWeekHistoryActivity.class, intent).setup().get();
		// The no-content view is awaited because the grid decides its visibility only after its
		// load attempt.
		StandIn.until(() -> history.findViewById(R.id.tv_nocontent).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.gv_weeks).getVisibility());
	}

	/** From the screen's right button to the grid, then a tap on the week back to the screen. */
	private void openWeek(Class<? extends Activity> screen, int from, String title, JsonObject week, String path) {
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// Each caller is built from a plain intent, and its loading dialog must close before its
		// button is used.
		Activity caller = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		caller.findViewById(R.id.main_title_bar_right_btn).performClick();
		// The right button finishes the caller and starts the grid, with "from" telling the grid
		// where to return.
		assertTrue(caller.isFinishing());
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(InfoWeekHistoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(from, intent.getIntExtra("from", 0));

		InfoWeekHistoryActivity history = Robolectric.buildActivity(InfoWeekHistoryActivity.class, intent).setup().get();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(title, ((TextView) history.findViewById(R.id.label_tv_title)).getText().toString());
		GridView grid = (GridView) history.findViewById(R.id.gv_weeks);
		// The adapter reports 21 entries, and the item at the last position, 20, is null.
		assertEquals(21, grid.getAdapter().getCount());
		assertNull(grid.getAdapter().getItem(20));
		// Cell 9 is week 10, the same week read from the store above.
		View cell = grid.getAdapter().getView(9, null, grid);
		assertEquals("10", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
		// The duration is the start and end formatted as "M.d" joined by a dash, so a week from
		// March 1 to March 7 reads "3.1-3.7".
		assertEquals(DateUtil.formateDate(Store.lng(week, "starttime"), "M.d") + "-" + DateUtil.formateDate(Store.lng(week, "endtime"), "M.d"),
				((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());
		// The tip shows on week 10's cell but is gone on the first cell.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_tip).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_tip).getVisibility());

		// Tapping week 10 finishes the grid and starts the screen named by "from".
		grid.performItemClick(cell, 9, 9);
		assertTrue(history.isFinishing());
		intent = shadowOf(history).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The reopened screen titles itself with week 10 and hides its no-content view, so that
		// week's data was found.
		assertEquals("第10周", ((TextView) shown.findViewById(R.id.main_title_bar_left_txt2)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.tv_nocontent).getVisibility());
		// The last request on the screen's path must carry the week's start time, not today's.
		Backend.Seen request = standIn.backend.seen().stream().filter(s -> s.path().equals(path)).reduce((a, b) -> b).get();
		assertEquals(String.valueOf(Store.lng(week, "starttime")), request.params().get("time"));
	}
}
