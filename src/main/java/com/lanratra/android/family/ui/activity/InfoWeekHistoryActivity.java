/*
 * Shows the school weeks of one term in a three-column grid and opens a day view for the week the
 * user taps. prev must run before find, because it creates the items list and adapter that find
 * attaches to the grid. rend sets up the title bar and calls loadDatas. In debug mode loadDatas
 * builds the weeks locally from DateUtil; otherwise getTermWeeks fetches them from the server and
 * fills the adapter in its callback. The from extra (default 1) picks the title text, which status
 * each week carries and which activity a tap opens.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoWeekHistoryAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoWeekItem;
import com.lanratra.android.family.response.NsmSchoolWeeks;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoWeekHistoryActivity extends UBaseActivity {

	private static final Logger logger = LoggerFactory.getLogger(InfoWeekHistoryActivity.class);

	/**
	 * Used only to pad the last grid row with empty cells, so the item count becomes a multiple of
	 * three.
	 */
	private static final int GRID_COLUMNS = 3;
	private InfoWeekHistoryAdapter adapter;
	private GridView gv_weeks;
	private TextView tv_nocontent;
	private List<InfoWeekItem> items;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private User m_user;
	/**
	 * A value of 1 selects the teaching-plan path (teachplanstatus, InfoCurrTodayActivity); any
	 * other value selects the cook path (cookstatus, InfoRepTodayActivity, title 历史菜谱).
	 */
	private int from = 1;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_history);

		Intent intent = getIntent();
		if (intent != null) {
			from = intent.getIntExtra("from", 1);
		}
		items = new ArrayList<InfoWeekItem>();

		adapter = new InfoWeekHistoryAdapter(InfoWeekHistoryActivity.this, items);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getCurrentUser();
	}

	@Override
	public void destroy() {
		logger.info("destroy");
	}

	@Override
	public void find() {
		gv_weeks = (GridView) findViewById(R.id.gv_weeks);
		gv_weeks.setAdapter(adapter);
		tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
	}

	@Override
	public void bind() {
		gv_weeks.setOnItemClickListener(new Listener());
	}

	@Override
	public void rend() {
		showTitleBar(true);
		// Each call creates its own Listener; the class keeps no state, so separate instances
		// behave the same.
		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
		loadDatas();
	}

	@Override
	public void post() {

	}

	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// Cleared first so that a second load does not append onto the weeks from an earlier load.
		adapter.clearItems();
		if (m_application.isDebugMode()) {
			Calendar calendar = Calendar.getInstance(Locale.CHINESE);
			Map<String, String[]> weeks = DateUtil.getWeeksOfYear1(calendar.get(Calendar.YEAR));
			int start = 1;
			int end = 1;
			// Calendar.MONTH counts from zero, hence the +1. January to June takes the first half
			// of the year's weeks and July to December takes the second half.
			if ((calendar.get(Calendar.MONTH) + 1) <= 6) {// 上学期
				if (from == 1) {
					setCenterTitle(calendar.get(Calendar.YEAR) + "学年上学期");
				} else {
					setCenterTitle("历史菜谱");
				}
				start = 1;
				// With 52 weeks the first half is weeks 1..26.
				end = weeks.size() / 2;
			} else {// 下学期
				if (from == 1) {
					setCenterTitle(calendar.get(Calendar.YEAR) + "学年下学期");
				} else {
					setCenterTitle("历史菜谱");
				}
				// Both parities give size/2 + 1. For example, 52 weeks gives 27..52 and 53 weeks
				// gives 27..53.
				if ((weeks.size() % 2) == 0) {
					start = (weeks.size() / 2) + 1;
				} else {
					start = (weeks.size() / 2) + 1;
				}
				end = weeks.size();
			}

			for (int i = start; i <= end; i++) {
				// Keys are week numbers as strings. Each value holds day strings whose text before
				// the first dot is parsed as the year and whose text after it goes into the
				// duration.
				String[] days = weeks.get(String.valueOf(i));
				InfoWeekItem week = new InfoWeekItem();
				week.setWeekorder(i);
				week.setTitle(String.valueOf(i));
				String startDateYear = days[0].substring(0, days[0].indexOf("."));
				String startDate = days[0].substring(days[0].indexOf(".") + 1);
				// The duration spans from the first day's text after the dot to the last day's
				// text after the dot.
				String endDate = days[days.length - 1].substring(days[days.length - 1].indexOf(".") + 1);
				week.setDuration(startDate + "-" + endDate);
				week.setYear(Integer.parseInt(startDateYear));
				adapter.addItem(week);
			}
		} else {
			getTermWeeks();
		}
	}

	/**
	 * 获取学期周
	 */
	private void getTermWeeks() {

		UIProgressUtil.showProgress(this, true);

		logger.info("getTermWeeks");
		// Falls back to school 0 and class 0 when no user is stored.
		long schoolId = m_user != null ? m_user.getLastSchoolId() : 0;
		long classId = m_user != null ? m_user.getLastClassId() : 0;
		// The school id sits in the path and the class id is sent as a query parameter.
		String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/termweeks";
		SmartParams params = new SmartParams();
		params.put("classid", classId);

		m_smartclient.get(url, params, new SmartCallback<NsmSchoolWeeks>() {
			@Override
			public void onFailure(int statusCode, String message) {

				UIProgressUtil.cancelProgress();

				tv_nocontent.setVisibility(View.VISIBLE);
				gv_weeks.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, NsmSchoolWeeks result) {
				UIProgressUtil.cancelProgress();
				// Only a non-empty termweeks list shows the grid. A null result, missing data or
				// an empty list shows the no-content text, just as onFailure does.
				if (result != null && result.getData() != null && result.getData().getTermweeks() != null && !result.getData().getTermweeks().isEmpty()) {
					tv_nocontent.setVisibility(View.GONE);
					gv_weeks.setVisibility(View.VISIBLE);
					List<NsmSchoolWeeks.WeekItem> weeks = result.getData().getTermweeks();
					int addItemNum = 0;
					// pad the last grid row with empty cells
					if ((weeks.size() % GRID_COLUMNS) != 0) {
						// For example, 14 weeks gives 14 % 3 = 2, so 3 - 2 = 1 placeholder is
						// appended. 15 weeks appends none.
						addItemNum = GRID_COLUMNS - (weeks.size() % GRID_COLUMNS);
					}
					for (NsmSchoolWeeks.WeekItem week : weeks) {
						InfoWeekItem weekItem = new InfoWeekItem();
						weekItem.setTitle(String.valueOf(week.getTermweek()));
						weekItem.setWeekorder(week.getTermweek());
						weekItem.setYear(week.getYearofweek());
						weekItem.setDuration(DateUtil.formateDate(week.getStarttime(), "M.d") + "-" + DateUtil.formateDate(week.getEndtime(), "M.d"));
						weekItem.setStartTime(week.getStarttime());
						weekItem.setEndTime(week.getEndtime());
						weekItem.setStatus(from == 1 ? week.getTeachplanstatus() : week.getCookstatus());
						adapter.addItem(weekItem);
					}
					if (addItemNum > 0) {
						for (int i = 0; i < addItemNum; i++) {
							// Null entries are passed to the adapter unchanged and act as the
							// padding cells.
							adapter.addItem(null);
						}
					}
					if (from == 1) {
						NsmSchoolWeeks.Data data = result.getData();
						// Any term value other than "second" is shown as 上.
						String termHalf = "second".equals(data.getTerm()) ? "下" : "上";
						setCenterTitle(data.getYear() + "学年" + termHalf + "学期");
					} else {
						setCenterTitle("历史菜谱");
					}
					// Refreshes the grid once, after all weeks and placeholders have been added.
					adapter.notifyDataSetChanged();
				} else {
					tv_nocontent.setVisibility(View.VISIBLE);
					gv_weeks.setVisibility(View.GONE);
				}
			}
		}, NsmSchoolWeeks.class);
	}

	/**
	 * 内部事件监听器
	 */
	private class Listener implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only views tagged under both ids are acted on. The title tag must parse as an int
			// and the duration tag must be a Long, or the parse or the cast throws.
			if (view != null && view.getTag(R.id.tv_title) != null && view.getTag(R.id.tv_duration) != null) {
				int weekOrder = Integer.parseInt(view.getTag(R.id.tv_title).toString());
				long fouseDate = (Long) view.getTag(R.id.tv_duration);
				logger.info("fouseDate=" + fouseDate);
				logger.info("选择了第" + weekOrder + "周");
				// Both targets receive the same extras, and this screen then finishes, so back
				// does not return to it.
				if (from == 1) {
					Intent intent = new Intent(InfoWeekHistoryActivity.this, InfoCurrTodayActivity.class);
					intent.putExtra("focuseDate", fouseDate);
					intent.putExtra("weekOrder", weekOrder);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(InfoWeekHistoryActivity.this, InfoRepTodayActivity.class);
					intent.putExtra("focuseDate", fouseDate);
					intent.putExtra("weekOrder", weekOrder);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The back icon and the back text on the title bar both close the screen.
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt:
				InfoWeekHistoryActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
