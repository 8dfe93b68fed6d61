package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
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
 * The week strip of the curriculum: a tap on another weekday asks for that day's lessons and
 * lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoCurrTodayActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aDayTapListsThatDaysLessons() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		InfoCurrTodayActivity screen = Robolectric.buildActivity(InfoCurrTodayActivity.class,
				new Intent(app, InfoCurrTodayActivity.class)).setup().get();
		// The screen loads today's lessons with a loading dialog, and the test waits for it to
		// close before tapping.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("本周", ((TextView) screen.findViewById(R.id.main_title_bar_left_txt2)).getText().toString());

		// Monday of the current week.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		// Despite its name, the flag is true whenever today is not Thursday. The test then taps
		// Thursday, or Tuesday on a Thursday, so the tapped day always differs from today: on a
		// Thursday, day = Monday + 1.
		boolean thursday = LocalDate.now().getDayOfWeek() != DayOfWeek.THURSDAY;
		LocalDate day = monday.plusDays(thursday ? 3 : 1);
		View tile = screen.findViewById(thursday ? R.id.ll_thursday : R.id.ll_tuesday);
		tile.performClick();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		TextView label = (TextView) tile.findViewById(R.id.tv_month_day);
		// The label is month.day without zero padding, for example 3.7; red marks the selected
		// tile.
		assertEquals(day.getMonthValue() + "." + day.getDayOfMonth(), label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());

		// Midnight of the tapped day in the device's time zone, in epoch milliseconds, the value
		// the request must send.
		long midnight = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Backend.Seen request = standIn.backend.seen().stream()
				.filter(s -> s.path().equals("/apis/nsm/schools/1/teachplans/days")).reduce((a, b) -> b).get();
		assertEquals(String.valueOf(midnight), request.params().get("time"));
		assertEquals("32", request.params().get("classid"));
		// The header is the MM月dd日 date, a tab, and the weekday name.
		assertEquals(DateUtil.formateDate(midnight, "MM月dd日") + "\t" + (thursday ? "周四" : "周二"),
				((TextView) screen.findViewById(R.id.tv_date)).getText().toString());

		List<JsonObject> lessons = new ArrayList<JsonObject>();
		// Only lessons of class 32 on that date, compared as the ISO yyyy-MM-dd string that
		// LocalDate.toString gives.
		for (JsonObject p : standIn.backend.store().where("teachplans", "classid", 32)) {
			if (Store.str(p, "date").equals(day.toString())) {
				lessons.add(p);
			}
		}
		// The rows are expected in start-time order.
		lessons.sort(Comparator.comparingLong(p -> Store.lng(p, "starttime")));
		ListView list = (ListView) screen.findViewById(R.id.lv_today);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(lessons.size(), rows.getWrappedAdapter().getCount());
		for (int i = 0; i < lessons.size(); i++) {
			// Rows are built straight from the wrapped adapter, so no layout is needed.
			View row = rows.getWrappedAdapter().getView(i, null, list);
			JsonObject p = lessons.get(i);
			assertEquals(DateUtil.formateDate(Store.lng(p, "starttime"), "HH:mm"), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
			assertEquals(Store.str(p, "activity") + ":" + Store.str(p, "subjectname"), ((TextView) row.findViewById(R.id.tv_right_title)).getText().toString());
			assertEquals(Store.str(p, "bookchapter"), ((TextView) row.findViewById(R.id.tv_right_content)).getText().toString());
		}
	}
}
