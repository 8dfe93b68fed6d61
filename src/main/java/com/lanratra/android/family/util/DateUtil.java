package com.lanratra.android.family.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date formatting and the year/week/day numbers sent to the server. Those numbers follow the
 * rules the server resolves them with: week = WEEK_OF_YEAR of Calendar.getInstance(Locale.CHINA),
 * year = the year that week belongs to, day = 1 (Monday) to 7 (Sunday).
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	public static String formateDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * List time relative to now: "刚刚" under a minute (or in the future), "N分钟前" under an hour,
	 * "N小时前" earlier today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd HH:mm". The context is not needed.
	 */
	public static String getDate(Context context, long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (isSameDay(today, then)) {
			return diff / HOUR + "小时前";
		}
		int thisYear = today.get(Calendar.YEAR);
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(today, then)) {
			return "昨天 " + formateDate(time, "HH:mm");
		}
		if (thisYear == then.get(Calendar.YEAR)) {
			return formateDate(time, "MM-dd HH:mm");
		}
		return formateDate(time, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy.MM.dd", the ends of a date range. */
	public static String formatDateD(long time) {
		return formateDate(time, "yyyy.MM.dd");
	}

	/** "yyyy-MM-dd HH:mm", a notice's time on its detail screen. */
	public static String formatDateDM(long time) {
		return formateDate(time, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd", a date without time. */
	public static String formatDateDN(long time) {
		return formateDate(time, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm:ss", a list's last refresh. */
	public static String formatDateDT(long time) {
		return formateDate(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** "MM月dd日", month and day. */
	public static String formatDateMD(long time) {
		return formateDate(time, "MM月dd日");
	}

	/**
	 * Today at the given "HH:mm:ss" (or "HH:mm") local time, in epoch ms.
	 */
	public static long getCurrentYMD(String time) {
		String[] parts = time.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The year of the day's week, as getWeekOfYear numbers it: the calendar year, except for the
	 * last days of December that fall in the next year's week 1. With the week and the day it
	 * names one date.
	 */
	public static int getYear(Calendar calendar) {
		Calendar china = chinaCalendar(calendar.getTimeZone());
		china.setTimeInMillis(calendar.getTimeInMillis());
		return china.getWeekYear();
	}

	public static int getYear(long time) {
		return toCalendar(time).get(Calendar.YEAR);
	}

	/** 1 (January) to 12. */
	public static int getMonth(long time) {
		return toCalendar(time).get(Calendar.MONTH) + 1;
	}

	/** Day of the month. */
	public static int getDay(long time) {
		return toCalendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Week of the year under China's Calendar rules whatever the given calendar's own week rules:
	 * weeks start on Sunday and week 1 is the week holding 1 January, so the days of late December
	 * in that week are in week 1 too.
	 */
	public static int getWeekOfYear(Calendar calendar) {
		Calendar china = chinaCalendar(calendar.getTimeZone());
		china.setTimeInMillis(calendar.getTimeInMillis());
		return china.get(Calendar.WEEK_OF_YEAR);
	}

	/** 1 (Monday) to 7 (Sunday). */
	public static int getDayOfWeek(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/**
	 * The Monday-to-Sunday week holding the calendar's date. [0] holds its seven dates as
	 * "yyyy年MM月dd日" and [1] the matching "M.d" labels, Monday first. The calendar is not
	 * changed.
	 */
	public static List<String[]> getWeekDateByCalendar(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.add(Calendar.DAY_OF_MONTH, 1 - getDayOfWeek(calendar));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		SimpleDateFormat labelFormat = new SimpleDateFormat("M.d", Locale.CHINA);
		dateFormat.setTimeZone(calendar.getTimeZone());
		labelFormat.setTimeZone(calendar.getTimeZone());
		String[] dates = new String[7];
		String[] labels = new String[7];
		for (int i = 0; i < 7; i++) {
			dates[i] = dateFormat.format(day.getTime());
			labels[i] = labelFormat.format(day.getTime());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		List<String[]> list = new ArrayList<String[]>();
		list.add(dates);
		list.add(labels);
		return list;
	}

	/**
	 * The weeks of a year numbered as getWeekOfYear does: week number ("1", "2", …) to its seven
	 * days as "yyyy.M.d", Sunday first, in week order. Week 1 may start in the previous December;
	 * the days at the end of December that belong to the next year's week 1 are left out.
	 */
	public static Map<String, String[]> getWeeksOfYear1(int year) {
		Map<String, String[]> weeks = new LinkedHashMap<String, String[]>();
		Calendar day = chinaCalendar(TimeZone.getDefault());
		day.clear();
		day.set(year, Calendar.JANUARY, 1);
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d", Locale.CHINA);
		while (true) {
			int week = day.get(Calendar.WEEK_OF_YEAR);
			if (week == 1 && day.get(Calendar.MONTH) == Calendar.DECEMBER && day.get(Calendar.YEAR) == year) {
				break;
			}
			String[] days = new String[7];
			for (int i = 0; i < 7; i++) {
				days[i] = format.format(day.getTime());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			weeks.put(String.valueOf(week), days);
			if (day.get(Calendar.YEAR) > year) {
				break;
			}
		}
		return weeks;
	}

	/**
	 * The week rules of Calendar.getInstance(Locale.CHINA) on the JDK the server runs (Sunday
	 * first, one day in the first week), set explicitly so the device's locale data cannot change
	 * them.
	 */
	private static Calendar chinaCalendar(TimeZone zone) {
		Calendar calendar = new GregorianCalendar(zone, Locale.CHINA);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setMinimalDaysInFirstWeek(1);
		return calendar;
	}

	private static Calendar toCalendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar;
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
