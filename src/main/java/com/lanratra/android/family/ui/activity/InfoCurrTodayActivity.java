/*
 * Shows a one-week class timetable screen: a strip of seven day cells lets the user pick a day,
 * and the list below shows that day's teaching-plan entries fetched from the server. Setup runs in
 * three steps. prev reads the jump target from the Intent and builds the adapter and HTTP client.
 * find looks up views and attaches that adapter, so prev must run first. bind wires the click and
 * pull-to-refresh listeners. rend picks the focus day, labels each cell, tags it with a
 * comma-separated record and starts the first load. A day click parses that tag back into the
 * shared fields time, year, week and dayOfWeek, then redraws the highlight and reloads through
 * loadDatas.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoCurrsAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoCurrItem;
import com.lanratra.android.family.response.NsmCurrToday;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在校页面-课表
 * 本周课表
 */
public class InfoCurrTodayActivity extends UBaseActivity {
	private final static Logger logger = LoggerFactory.getLogger(InfoCurrTodayActivity.class);

	/**
	 * One instance handles both the view clicks and the XListView pull events, so every click path
	 * goes through Listener.onClick.
	 */
	private Listener listener = new Listener();
	
	/**
	 * Epoch milliseconds of the day to focus when another screen opens this one; 0 (also the
	 * default when the extra is missing) means use the current date.
	 */
	private long focuseDate = 0;//跳转时聚焦的日期时间
	/**
	 * Only used to build the title text, and only when focuseDate is positive.
	 */
	private int weekOrder = 0;//跳转时需要显示的周序号
	private String title = "";
	
	private View ll_left;
	private TextView tv_title;
	private ImageView main_title_bar_right_btn;
	private View ll_sunday;
	private View ll_monday;
	private View ll_tuesday;
	private View ll_wednesday;
	private View ll_thursday;
	private View ll_friday;
	private View ll_saturday;
	
	//week day
	private TextView tv_sunday_week;
	private TextView tv_sunday_day;
	private TextView tv_monday_week;
	private TextView tv_monday_day;
	private TextView tv_tuesday_week;
	private TextView tv_tuesday_day;
	private TextView tv_wednesday_week;
	private TextView tv_wednesday_day;
	private TextView tv_thursday_week;
	private TextView tv_thursday_day;
	private TextView tv_friday_week;
	private TextView tv_friday_day;
	private TextView tv_saturday_week;
	private TextView tv_saturday_day;
	
	
	/**
	 * Shows the selected day as "MM月dd日", a tab, then the weekday name, built in switchWeekDay.
	 */
	private TextView tv_date;
	
	/**
	 * The list is shown when the server returns at least one plan; tv_nocontent takes its place
	 * otherwise or on failure.
	 */
	private XListView lv_today;
	private TextView tv_nocontent;
	
	private InfoCurrsAdapter adapter;
	/**
	 * Backing list handed to the adapter in prev; refresh clears it through adapter.getItems().
	 */
	private List<InfoCurrItem> items;
	
	/**
	 * Set to true right before a server request and reset in both HTTP callbacks; while true,
	 * loadDatas does not issue another request.
	 */
	private boolean isLoading = false;
	private MyKidApplication m_application;
	private User m_user;
	private SmartClient m_smartclient;
	
	/**
	 * Epoch milliseconds of the selected day, sent as the "time" request parameter; it must be
	 * positive or getTodayCurrs refuses to load.
	 */
	private long time;//now是点击的日历上的日期时间
	private int year;//now年
	/**
	 * Set by rend from DateUtil and later overwritten from the clicked cell's tag, where it is 1
	 * for Monday through 7 for Sunday; in the code here it is only logged.
	 */
	private int week;//now周
	private int dayOfWeek;//now星期

	/**
	 * These indices equal Calendar.DAY_OF_WEEK minus 1 (Calendar counts Sunday as 1), which is how
	 * rend maps a date to a case in switchWeekDay.
	 */
	private final static int WEEK_SUNDAY = 0;
	private final static int WEEK_MONDAY = 1;
	private final static int WEEK_TUESDAY = 2;
	private final static int WEEK_WEDNESDAY = 3;
	private final static int WEEK_THURSDAY = 4;
	private final static int WEEK_FRIDAY = 5;
	private final static int WEEK_SATURDAY = 6;
	
	/**
	 * Must run before find, since find attaches the adapter created here.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_today_list);
		
		Intent intent = getIntent();
		if (intent != null){
			// Both extras fall back to 0 when missing, which makes rend treat the screen as "this
			// week".
			focuseDate = intent.getLongExtra("focuseDate", 0);
			weekOrder = intent.getIntExtra("weekOrder", 0);
		}
		logger.info("focuseDate=" + focuseDate + ",weekOrder=" + weekOrder);
		
		items = new ArrayList<InfoCurrItem>();
		adapter = new InfoCurrsAdapter(this, items);
		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();
		// One client is kept for the activity's lifetime and reused by every request from
		// getTodayCurrs.
		m_smartclient = new SmartClient(m_application);
	}

	/**
	 * Each day cell uses the same child ids, so the weekday and date labels are looked up inside
	 * each cell rather than in the whole layout.
	 */
	@Override
	public void find() {
		ll_left = findViewById(R.id.ll_left);
		tv_title = (TextView) findViewById(R.id.main_title_bar_left_txt2);
		main_title_bar_right_btn = (ImageView) findViewById(R.id.main_title_bar_right_btn);
		
		ll_sunday = findViewById(R.id.ll_sunday);
		ll_monday = findViewById(R.id.ll_monday);
		ll_tuesday = findViewById(R.id.ll_tuesday);
		ll_wednesday = findViewById(R.id.ll_wednesday);
		ll_thursday = findViewById(R.id.ll_thursday);
		ll_friday = findViewById(R.id.ll_friday);
		ll_saturday = findViewById(R.id.ll_saturday);
		
		tv_sunday_week = (TextView) ll_sunday.findViewById(R.id.tv_week_day);
		tv_sunday_day = (TextView) ll_sunday.findViewById(R.id.tv_month_day);
		tv_monday_week = (TextView) ll_monday.findViewById(R.id.tv_week_day);
		tv_monday_day = (TextView) ll_monday.findViewById(R.id.tv_month_day);
		tv_tuesday_week = (TextView) ll_tuesday.findViewById(R.id.tv_week_day);
		tv_tuesday_day = (TextView) ll_tuesday.findViewById(R.id.tv_month_day);
		tv_wednesday_week = (TextView) ll_wednesday.findViewById(R.id.tv_week_day);
		tv_wednesday_day = (TextView) ll_wednesday.findViewById(R.id.tv_month_day);
		tv_thursday_week = (TextView) ll_thursday.findViewById(R.id.tv_week_day);
		tv_thursday_day = (TextView) ll_thursday.findViewById(R.id.tv_month_day);
		tv_friday_week = (TextView) ll_friday.findViewById(R.id.tv_week_day);
		tv_friday_day = (TextView) ll_friday.findViewById(R.id.tv_month_day);
		tv_saturday_week = (TextView) ll_saturday.findViewById(R.id.tv_week_day);
		tv_saturday_day = (TextView) ll_saturday.findViewById(R.id.tv_month_day);
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		lv_today = (XListView) findViewById(R.id.lv_today);
		// Attaching the adapter here requires that prev has already created it.
		lv_today.setAdapter(adapter);
		tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
	}

	/**
	 * Needs the views found in find; the title text view gets no listener.
	 */
	@Override
	public void bind() {
		ll_left.setOnClickListener(listener);
		main_title_bar_right_btn.setOnClickListener(listener);
		ll_monday.setOnClickListener(listener);
		ll_tuesday.setOnClickListener(listener);
		ll_wednesday.setOnClickListener(listener);
		ll_thursday.setOnClickListener(listener);
		ll_friday.setOnClickListener(listener);
		ll_saturday.setOnClickListener(listener);
		ll_sunday.setOnClickListener(listener);
		
		lv_today.setXListViewListener(listener);
		// Load-more is disabled, which is why onLoadMore is empty; only pull-to-refresh reaches
		// the listener.
		lv_today.setPullLoadEnable(false);
		lv_today.setPullRefreshEnable(true);
	}

	/**
	 * Nothing is posted after binding; loading starts from rend.
	 */
	@Override
	public void post() {
		
	}

	/**
	 * The annotation silences the warning caused by reading Calendar.DAY_OF_WEEK through the
	 * instance instead of the class.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void rend() {
		//clear
		adapter.clearItems();
		// Clearing and notifying first keeps rows from an earlier render off screen until the new
		// load finishes.
		adapter.notifyDataSetChanged();
		
		// Starts at the current time; a positive focuseDate then moves the calendar to the jump
		// target so all labels and tags follow that date.
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		if (focuseDate > 0){//跳转
			calendar.setTime(new Date(focuseDate));
			// For example weekOrder 3 gives the title 第3周; weekOrder is not checked, so 0 would
			// show 第0周.
			title = "第" + weekOrder + "周";
		}else{
			title = "本周";
		}
		// Example: for a Wednesday DAY_OF_WEEK is 4, so week_day is 3 = WEEK_WEDNESDAY and that
		// cell is highlighted.
		int week_day = calendar.get(calendar.DAY_OF_WEEK) - 1;
		String date = DateUtil.formateDate(calendar.getTimeInMillis(), "MM月dd日");
		this.switchWeekDay(date, week_day);
		
		// Stored so the first load asks for the focus day itself, before any cell is clicked.
		time = calendar.getTimeInMillis();
		
		// year and week are written into every cell tag below, so a click keeps reporting the week
		// computed here.
		year = DateUtil.getYear(calendar);
		week = DateUtil.getWeekOfYear(calendar);
		dayOfWeek = DateUtil.getDayOfWeek(calendar);
		logger.info(year + "," + week + "," + dayOfWeek);
		//计算周几对应的日期时间
		List<String[]> list = DateUtil.getWeekDateByCalendar(calendar);
		// The first array holds the text parsed back into a date on click; the second holds the
		// short date shown under each weekday name. Index 0 is used for Monday and 6 for Sunday.
		String[] d = list.get(0);
		// Both arrays need at least seven entries; the code below reads indices 0 through 6.
		String[] dw = list.get(1);
		
		// Tag format is date,year,week,n with n from 1 (Monday) to 7 (Sunday). With year Y and
		// week W, Tuesday's tag is d[1],Y,W,2. onClick splits on commas, so d[i] must itself
		// contain no comma.
		ll_monday.setTag(d[0] + "," + year + "," + week + ",1");
		tv_monday_week.setText(R.string.info_title_monday);
		tv_monday_day.setText(dw[0]);
		ll_tuesday.setTag(d[1] + "," + year + "," + week + ",2");
		tv_tuesday_week.setText(R.string.info_title_tuesday);
		tv_tuesday_day.setText(dw[1]);
		ll_wednesday.setTag(d[2] + "," + year + "," + week + ",3");
		tv_wednesday_week.setText(R.string.info_title_wednesday);
		tv_wednesday_day.setText(dw[2]);
		ll_thursday.setTag(d[3] + "," + year + "," + week + ",4");
		tv_thursday_week.setText(R.string.info_title_thursday);
		tv_thursday_day.setText(dw[3]);
		ll_friday.setTag(d[4] + "," + year + "," + week + ",5");
		tv_friday_week.setText(R.string.info_title_friday);
		tv_friday_day.setText(dw[4]);
		ll_saturday.setTag(d[5] + "," + year + "," + week + ",6");
		tv_saturday_week.setText(R.string.info_title_saturday);
		tv_saturday_day.setText(dw[5]);
		ll_sunday.setTag(d[6] + "," + year + "," + week + ",7");
		tv_sunday_week.setText(R.string.info_title_sunday);
		tv_sunday_day.setText(dw[6]);
		
		// Title is set last, after the week labels, then the focus day's data is requested.
		tv_title.setText(title);
		this.loadDatas();
	}

	/**
	 * Only logs; requests already sent are not cancelled here.
	 */
	@Override
	public void destroy() {
		logger.info("destroy");
	}

	
	/**
	 * Fills the list for the day held in time, with local sample rows in debug mode or through
	 * getTodayCurrs. In both cases it ends the pull-to-refresh indicator at once, without waiting
	 * for the server reply.
	 */
	private void loadDatas(){
		// Debug mode never calls the server, so the selected day has no effect on what is shown.
		if (m_application.isDebugMode()){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			// Only the hour is set; minutes and seconds stay as they are now. With the hour steps
			// below, the sample rows run 8→10, 11→12 and 17→18 o'clock.
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			InfoCurrItem info1 = new InfoCurrItem();
			info1.setStartTime(calendar.getTimeInMillis());
			calendar.add(Calendar.HOUR_OF_DAY, 2);
			info1.setEndTime(calendar.getTimeInMillis());
			info1.setActivityName("晨间活动");
			info1.setSubjName("早操");
			info1.setSubjChapter("");
			InfoCurrItem info2 = new InfoCurrItem();
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			info2.setStartTime(calendar.getTimeInMillis());
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			info2.setEndTime(calendar.getTimeInMillis());
			info2.setActivityName("主题教学");
			info2.setSubjName("美术");
			info2.setSubjChapter("第一章：秋天的叶子");
			InfoCurrItem info3 = new InfoCurrItem();
			// 12 plus 5 hours makes the third sample start at 17 o'clock and end at 18.
			calendar.add(Calendar.HOUR_OF_DAY, 5);
			info3.setStartTime(calendar.getTimeInMillis());
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			info3.setEndTime(calendar.getTimeInMillis());
			info3.setActivityName("放学");
			info3.setSubjName("美术");
			info3.setSubjChapter("第一章：秋天的叶子");
			// Sample rows are added to whatever the adapter already holds; rend and onRefresh
			// clear it before calling here.
			adapter.addItem(info1);
			adapter.addItem(info2);
			adapter.addItem(info3);
		}else{
			// A second call while a request is pending is dropped, so repeated day clicks do not
			// start parallel requests.
			if (!isLoading){
				logger.info("加载" + year + "年第" + week + "周第" + dayOfWeek + "天的数据");
				// The flag is set before the request so that a callback clearing it can never run
				// before it is set.
				isLoading = true;
				this.getTodayCurrs();
			}
		}
		
		// Runs right after the request is issued, so the refresh header closes before the reply
		// arrives; the list updates later in the callback.
		lv_today.stopLoadMore();  
		lv_today.stopRefresh();
		lv_today.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}
	
	
	/**
	 * Highlights one of the seven day cells and writes the date label. curr_week_day uses the
	 * WEEK_ constants, 0 for Sunday to 6 for Saturday. The chosen cell gets the plan background
	 * and red text, every other cell gets no background and white text.
	 */
	private void switchWeekDay(String date, int curr_week_day){
		// Result is the given date, a tab, then the weekday name, e.g. "03月05日\t周三" for
		// WEEK_WEDNESDAY.
		StringBuffer sb = new StringBuffer();
		sb.append(date + "\t");
		
		int focuseColor = Color.RED;
		int unfocuseColor = Color.WHITE;
		
		// Every case resets all seven cells, not just the previous one, so no earlier highlight
		// state needs to be tracked.
		switch (curr_week_day) {
		case WEEK_SUNDAY:
			sb.append("周日");
			//sunday
			ll_sunday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_sunday_week.setTextColor(focuseColor);
			tv_sunday_day.setTextColor(focuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_MONDAY:
			sb.append("周一");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_monday_week.setTextColor(focuseColor);
			tv_monday_day.setTextColor(focuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_TUESDAY:
			sb.append("周二");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_tuesday_week.setTextColor(focuseColor);
			tv_tuesday_day.setTextColor(focuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_WEDNESDAY:
			sb.append("周三");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_wednesday_week.setTextColor(focuseColor);
			tv_wednesday_day.setTextColor(focuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_THURSDAY:
			sb.append("周四");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_thursday_week.setTextColor(focuseColor);
			tv_thursday_day.setTextColor(focuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_FRIDAY:
			sb.append("周五");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_friday_week.setTextColor(focuseColor);
			tv_friday_day.setTextColor(focuseColor);
			//saturday
			ll_saturday.setBackgroundDrawable(null);
			tv_saturday_week.setTextColor(unfocuseColor);
			tv_saturday_day.setTextColor(unfocuseColor);
			break;
		case WEEK_SATURDAY:
			sb.append("周六");
			//sunday
			ll_sunday.setBackgroundDrawable(null);
			tv_sunday_week.setTextColor(unfocuseColor);
			tv_sunday_day.setTextColor(unfocuseColor);
			//monday
			ll_monday.setBackgroundDrawable(null);
			tv_monday_week.setTextColor(unfocuseColor);
			tv_monday_day.setTextColor(unfocuseColor);
			//tuesday
			ll_tuesday.setBackgroundDrawable(null);
			tv_tuesday_week.setTextColor(unfocuseColor);
			tv_tuesday_day.setTextColor(unfocuseColor);
			//wednesday
			ll_wednesday.setBackgroundDrawable(null);
			tv_wednesday_week.setTextColor(unfocuseColor);
			tv_wednesday_day.setTextColor(unfocuseColor);
			//thursday
			ll_thursday.setBackgroundDrawable(null);
			tv_thursday_week.setTextColor(unfocuseColor);
			tv_thursday_day.setTextColor(unfocuseColor);
			//friday
			ll_friday.setBackgroundDrawable(null);
			tv_friday_week.setTextColor(unfocuseColor);
			tv_friday_day.setTextColor(unfocuseColor);
			//saturday
			ll_saturday.setBackgroundResource(R.drawable.icon_curri_plan);
			tv_saturday_week.setTextColor(focuseColor);
			tv_saturday_day.setTextColor(focuseColor);
			
			// Setting all backgrounds again repeats what this case already did above and leaves
			// the same result.
			ll_sunday.setBackgroundDrawable(null);
			ll_monday.setBackgroundDrawable(null);
			ll_tuesday.setBackgroundDrawable(null);
			ll_wednesday.setBackgroundDrawable(null);
			ll_thursday.setBackgroundDrawable(null);
			ll_friday.setBackgroundDrawable(null);
			ll_saturday.setBackgroundResource(R.drawable.icon_curri_plan);
			break;
		// A value outside 0–6 leaves all highlights as they were and shows only the date followed
		// by a tab.
		default:
			break;
		}
		
		// The label is written after the switch so it always reflects the day just chosen.
		tv_date.setText(sb.toString());
	}
	
	
	/**
	 * Requests the plans for the day in time and replaces the list with them. It needs a user with
	 * positive last school id and class id and a positive time; otherwise it only shows a toast.
	 */
	private void getTodayCurrs() {
		if (m_user != null && m_user.getLastSchoolId() > 0 
				&& m_user.getLastClassId() > 0 
				&& time > 0){
			UIProgressUtil.showProgress(this, true);
			// The ids are read again from the application's current user at call time rather than
			// from m_user.
			long schoolId = m_application.getCurrentUser().getLastSchoolId();
			long classId = m_application.getCurrentUser().getLastClassId();
			// The school id goes into the path; the class and day go into the query parameters
			// below.
			String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/teachplans/days";
			SmartParams params = new SmartParams();
			params.put("classid", classId);
			params.put("time", time);
			// Asks the server for the single day's view rather than the whole week.
			params.put("viewtype", "dayofweek");
			// The response body is read into NsmCurrToday, passed as the last argument.
			m_smartclient.get(url, params, new SmartCallback<NsmCurrToday>(){

				@Override
				public void onSuccess(int statusCode, NsmCurrToday result) {
					UIProgressUtil.cancelProgress();
					isLoading = false;
					// A null result, null data or empty plan list all take the "no content" branch
					// below.
					if (result != null && result.getData() != null && !result.getData().getTeachplans().isEmpty()) {
						tv_nocontent.setVisibility(View.GONE);
						lv_today.setVisibility(View.VISIBLE);
						// Clearing here, only once data has arrived, keeps the earlier rows until
						// they are replaced.
						adapter.clearItems();
						List<NsmCurrToday.Item> currs = result.getData().getTeachplans();
						// Copies each plan field by field into the adapter's item type; rows keep
						// the server's order.
						for (NsmCurrToday.Item item : currs) {
							InfoCurrItem curr = new InfoCurrItem();
							curr.setStartTime(item.getStarttime());
							curr.setEndTime(item.getEndtime());
							curr.setActivityName(item.getActivity());
							curr.setSubjName(item.getSubjectname());
							curr.setSubjChapter(item.getBookchapter());
							curr.setRemarks(item.getRemarks());
							adapter.addItem(curr);
						}
						adapter.notifyDataSetChanged();
					}else{
						tv_nocontent.setVisibility(View.VISIBLE);
						lv_today.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(int statusCode, String message) {
					UIProgressUtil.cancelProgress();
					tv_nocontent.setVisibility(View.VISIBLE);
					lv_today.setVisibility(View.GONE);
					isLoading = false;
				}
				
			}, NsmCurrToday.class);
		}else{
			// No request is sent on this path, so the list and notice stay as they were.
			Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * listener
	 */
	class Listener implements View.OnClickListener, XListView.IXListViewListener{

		/**
		 * Each click first reads the clicked view's tag, then acts on its id. A day cell's tag
		 * updates time, year, week and dayOfWeek before the highlight and reload. A view with no
		 * tag leaves those fields as they were.
		 */
		@Override
		public void onClick(View v) {
			//time只能是点击的星期dayOfWeek，year，week需要使用点击星期对应的
			String date = (String) v.getTag();
			logger.info("选择的日期为：" + date);
			if (date != null){
				// The pattern reads only the leading date text of the tag; DateFormat.parse stops
				// after a match and ignores the trailing ",year,week,n" part.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
				try {
					time = sdf.parse(date).getTime();
					logger.info("time=" + time);
				} catch (ParseException e) {
					// On a parse error time keeps its previous value, so the reload asks for the
					// previously selected day.
					logger.error(e.getMessage(), e);
				}
				// Fields 1 to 3 are year, week and the 1 (Monday) to 7 (Sunday) day number that
				// rend wrote into the tag.
				String[] d_w_dw = date.split(",");
				year = Integer.parseInt(d_w_dw[1]);
				week = Integer.parseInt(d_w_dw[2]);
				dayOfWeek = Integer.parseInt(d_w_dw[3]);
				logger.info(year + "," + week + "," + dayOfWeek);
			}
			// Computed for every click, including back and the title button, but only the day
			// cases use it.
			String showDate = DateUtil.formateDate(time, "MM月dd日");
			
			// Day cases pass the WEEK_ constant for the cell itself, not the 1–7 number from the
			// tag, because switchWeekDay expects 0 for Sunday.
			switch (v.getId()) {
			case R.id.ll_left:
				InfoCurrTodayActivity.this.finish();
				break;
			// Opens the week history screen with from=1 and closes this one, so going back does
			// not return here.
			case R.id.main_title_bar_right_btn:
				Intent intent = new Intent(InfoCurrTodayActivity.this, InfoWeekHistoryActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
				InfoCurrTodayActivity.this.finish();
				break;
			// Each day case redraws the highlight before loading, so the label changes even when a
			// request is already pending and the load is skipped.
			case R.id.ll_monday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_MONDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_tuesday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_TUESDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_wednesday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_WEDNESDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_thursday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_THURSDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_friday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_FRIDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_saturday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_SATURDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
			case R.id.ll_sunday:
				InfoCurrTodayActivity.this.switchWeekDay(showDate, WEEK_SUNDAY);
				InfoCurrTodayActivity.this.loadDatas();
				break;
				
			default:
				break;
			}
		}

		/**
		 * Pull-to-refresh reloads the day held in time, which is the last clicked or rendered day.
		 */
		@Override
		public void onRefresh() {
			// The backing list is emptied without notifying the adapter, so the old rows remain
			// drawn until the reply triggers notifyDataSetChanged.
			adapter.getItems().clear();
			InfoCurrTodayActivity.this.loadDatas();
		}

		/**
		 * Pull-load is disabled in bind, so the list does not call this.
		 */
		@Override
		public void onLoadMore() {
			
		}
		
	}


}
