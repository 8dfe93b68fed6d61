/*
 * Opens the meals screen, waits for its loading dialog to close and taps the last day of this
 * week's strip. The tapped day's label must then show month.day in red, the last cooks/days
 * request must carry that day's local midnight in milliseconds, and the date line must name the
 * day. The list rows are compared with the store's cookbooks for that date, sorted by start time,
 * each with its foods in order.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoRepImageItem;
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
 * The week strip of the meals: a tap on another day asks for that day's meals and lists them with
 * their foods.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoRepTodayActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aDayTapListsThatDaysMeals() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		InfoRepTodayActivity screen = Robolectric.buildActivity(InfoRepTodayActivity.class,
				new Intent(app, InfoRepTodayActivity.class)).setup().get();
		// The screen shows a dialog while it loads, and the checks begin only once it has closed.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Gives this week's Monday under ISO weeks; on a Thursday, for example, that is three days
		// back.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		// `sunday` is true when today is not Sunday, and then Sunday (Monday plus 6) is tapped; on
		// a Sunday, Saturday (Monday plus 5) is tapped instead, so the tapped day always differs
		// from today.
		boolean sunday = LocalDate.now().getDayOfWeek() != DayOfWeek.SUNDAY;
		LocalDate day = monday.plusDays(sunday ? 6 : 5);
		View tile = screen.findViewById(sunday ? R.id.ll_sunday : R.id.ll_saturday);
		tile.performClick();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		TextView label = (TextView) tile.findViewById(R.id.tv_month_day);
		assertEquals(day.getMonthValue() + "." + day.getDayOfMonth(), label.getText().toString());
		// The selected day's label turns red.
		assertEquals(Color.RED, label.getCurrentTextColor());

		// The expected time parameter is the start of the tapped day in the system zone, as epoch
		// milliseconds.
		long midnight = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		Backend.Seen request = standIn.backend.seen().stream()
				.filter(s -> s.path().equals("/apis/nsm/schools/1/cooks/days")).reduce((a, b) -> b).get();
		assertEquals(String.valueOf(midnight), request.params().get("time"));
		// The date line is the day formatted as month and day, a tab, then the weekday name
		// matching the tapped tile.
		assertEquals(DateUtil.formateDate(midnight, "MM月dd日") + "\t" + (sunday ? "周日" : "周六"),
				((TextView) screen.findViewById(R.id.tv_date)).getText().toString());

		List<JsonObject> meals = new ArrayList<JsonObject>();
		for (JsonObject c : standIn.backend.store().where("cookbooks", "schoolid", 1)) {
			if (Store.str(c, "date").equals(day.toString())) {
				meals.add(c);
			}
		}
		// Start times are compared as strings; for zero-padded times of equal width, such as
		// "07:30" and "11:00", this is time order.
		meals.sort(Comparator.comparing(c -> Store.str(c, "starttime")));
		ListView list = (ListView) screen.findViewById(R.id.lv_today);
		// The ListView wraps its adapter in a HeaderViewListAdapter, and only the wrapped adapter
		// counts just the meal rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(meals.size(), rows.getCount());
		for (int i = 0; i < meals.size(); i++) {
			View row = rows.getView(i, null, list);
			JsonObject meal = meals.get(i);
			assertEquals(Store.str(meal, "diningname"), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
			// The row shows the first five characters of the start time, so "07:30:00" appears as
			// "07:30".
			assertEquals(Store.str(meal, "starttime").substring(0, 5), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
			ListAdapter foods = ((GridView) row.findViewById(R.id.gv_reps)).getAdapter();
			JsonArray menu = meal.getAsJsonArray("foods");
			assertEquals(menu.size(), foods.getCount());
			for (int k = 0; k < menu.size(); k++) {
				// Each food keeps the menu's order; its name becomes the image message and its
				// file name the image URL.
				InfoRepImageItem food = (InfoRepImageItem) foods.getItem(k);
				assertEquals(Store.str(menu.get(k).getAsJsonObject(), "foodname"), food.getImageMsg());
				assertEquals(Store.str(menu.get(k).getAsJsonObject(), "filename"), food.getImageurl());
			}
		}
	}
}
