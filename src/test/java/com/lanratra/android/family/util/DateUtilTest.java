/*
 * Checks DateUtil's year, week and day numbers around the turn from 2015 to 2016, and that a
 * China-locale Calendar set from those numbers lands on the same day. Days are numbered Monday 1
 * to Sunday 7. Weeks start on Sunday and belong to the year in which they end. The tests also
 * check that the week's date strings run Monday to Sunday across the year change.
 */
package com.lanratra.android.family.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The year, week and day numbers shared with the server (api.md 1e) around the 2015/2016 year
 * boundary: Thursday 2015-12-31 and Sunday 2016-01-03.
 */
public class DateUtilTest {

	/**
	 * Calendar months are 0-based, hence month - 1. clear() first drops every field of the current
	 * time, so only the given date and 12:00:00 remain.
	 */
	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, dayOfMonth, 12, 0, 0);
		return calendar;
	}

	@Test
	public void yearWeekAndDayAtTheYearBoundary() {
		// Saturday 26 Dec is day 6 of week 52 of 2015. Sunday 27 Dec opens the Sunday-based week
		// that holds 1 Jan, so it counts as week 1 of 2016 with day number 7. Sunday 3 Jan
		// likewise opens week 2.
		assertArrayEquals(new int[] { 2015, 52, 6 }, numbers(day(2015, 12, 26)));
		assertArrayEquals(new int[] { 2016, 1, 7 }, numbers(day(2015, 12, 27)));
		assertArrayEquals(new int[] { 2016, 1, 4 }, numbers(day(2015, 12, 31)));
		assertArrayEquals(new int[] { 2016, 2, 7 }, numbers(day(2016, 1, 3)));
		// Switching this calendar to Monday-first weeks with at least 4 days in week 1 must not
		// change the numbers, so DateUtil's result here does not follow the calendar's own week
		// settings.
		Calendar iso = day(2016, 1, 3);
		iso.setFirstDayOfWeek(Calendar.MONDAY);
		iso.setMinimalDaysInFirstWeek(4);
		assertArrayEquals(new int[] { 2016, 2, 7 }, numbers(iso));
	}

	/** The server's rule (api.md 1e) turns the numbers back into the same day. */
	@Test
	public void theServerResolvesTheNumbersToTheSameDay() {
		// Covers every day from 20 Dec 2015 to 10 Jan 2016, both included, since the loop stops
		// before 11 Jan.
		for (Calendar d = day(2015, 12, 20); d.before(day(2016, 1, 11)); d.add(Calendar.DAY_OF_MONTH, 1)) {
			int[] n = numbers(d);
			Calendar server = Calendar.getInstance(Locale.CHINA);
			server.clear();
			server.set(Calendar.YEAR, n[0]);
			server.set(Calendar.WEEK_OF_YEAR, n[1]);
			// Maps day numbers to Calendar constants. Day 7 becomes SUNDAY, which is 1, and every
			// other day shifts up one; for example Thursday, day 4, becomes 5, which is THURSDAY.
			// The check compares only the day of the year.
			server.set(Calendar.DAY_OF_WEEK, n[2] == 7 ? Calendar.SUNDAY : n[2] + 1);
			assertEquals(d.get(Calendar.DAY_OF_YEAR), server.get(Calendar.DAY_OF_YEAR));
		}
	}

	private static int[] numbers(Calendar calendar) {
		return new int[] { DateUtil.getYear(calendar), DateUtil.getWeekOfYear(calendar), DateUtil.getDayOfWeek(calendar) };
	}

	@Test
	public void weekDatesRunMondayToSundayAcrossTheYearBoundary() {
		// Thursday 31 Dec gets week 1 and Sunday 3 Jan gets week 2 from numbers(), yet both fall
		// in this Monday 28 Dec to Sunday 3 Jan list of dates.
		String[] dates = { "2015年12月28日", "2015年12月29日", "2015年12月30日", "2015年12月31日", "2016年01月01日", "2016年01月02日", "2016年01月03日" };
		List<String[]> fromThursday = DateUtil.getWeekDateByCalendar(day(2015, 12, 31));
		List<String[]> fromSunday = DateUtil.getWeekDateByCalendar(day(2016, 1, 3));
		assertArrayEquals(dates, fromThursday.get(0));
		assertArrayEquals(dates, fromSunday.get(0));
		// Only the length of the second list is checked: seven entries, one per day.
		assertEquals(7, fromSunday.get(1).length);
	}
}
