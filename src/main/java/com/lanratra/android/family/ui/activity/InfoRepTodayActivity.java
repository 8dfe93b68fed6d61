/*
 * Shows one week of a school's meals, one day at a time, for the current user's last school. The
 * methods are expected to run as prev, find, bind, then rend: prev builds the adapter that find
 * gives to the list, and bind attaches listeners to the views that find looked up. rend picks the
 * week from the focuseDate extra or from today, tags each day tile with its date, year, week and
 * day number, and highlights today. A tile tap parses that tag into the shared time, year, week
 * and dayOfWeek fields, highlights the tile and calls loadDatas. loadDatas then fills the list
 * with fixed samples in debug mode, or calls getTodayReps, which fetches that day's meals from the
 * server.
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
import com.lanratra.android.family.adapter.InfoRepsAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoRepImageItem;
import com.lanratra.android.family.persist.InfoRepsItem;
import com.lanratra.android.family.response.NsmRepsToday;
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

public class InfoRepTodayActivity extends UBaseActivity {
    private static final Logger logger = LoggerFactory.getLogger(InfoRepTodayActivity.class);

    /**
     * Highlight codes for switchWeekDay, numbered 0 for Sunday to 6 for Saturday so they equal
     * Calendar.DAY_OF_WEEK minus one; the tile tags set in rend use a separate 1 to 7 numbering
     * with Monday as 1.
     */
    private static final int WEEK_SUNDAY = 0;
    private static final int WEEK_MONDAY = 1;
    private static final int WEEK_TUESDAY = 2;
    private static final int WEEK_WEDNESDAY = 3;
    private static final int WEEK_THURSDAY = 4;
    private static final int WEEK_FRIDAY = 5;
    private static final int WEEK_SATURDAY = 6;

    private MyKidApplication m_application;
    private SmartClient m_smartclient;

    /**
     * Milliseconds of the selected day; getTodayReps sends it as the only request parameter, and a
     * value of zero or less makes it refuse to load.
     */
    private long time;
    /**
     * Set in rend and replaced on each tile tap from the tag's second, third and fourth
     * comma-separated parts; here they are only logged and passed on to getTodayReps.
     */
    private int year;
    private int week;
    private int dayOfWeek;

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

    private TextView tv_date;

    private XListView lv_today;
    private InfoRepsAdapter adapter;
    private List<InfoRepsItem> items;

    private User m_user;

    private Listener listener;

    private TextView tv_nocontent;

    /**
     * Week number from the launching intent, used only in the title; it stays 0 when no extra is
     * given.
     */
    private int weekOrder = 0;
    private String title = "";

    /**
     * Epoch milliseconds of the day to open on; 0, the default when the extra is missing, means
     * the current week and the "本周" title.
     */
    private long focuseDate;
    /**
     * Keeps loadDatas from starting a second request while one is in flight; every exit path of
     * getTodayReps and its callbacks sets it back to false.
     */
    private boolean isLoading = false;

    /**
     * The listener is built here, before prev and bind run, so that bind can attach the same
     * instance to every tile, the title bar buttons and the list.
     */
    public InfoRepTodayActivity() {
        this.listener = new Listener();
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        // The adapter is created at the end of this method and handed to the list in find, so this
        // method has to run before find.
        init(R.layout.activity_reps_list);
        m_application = (MyKidApplication) this.getApplication();
        m_user = m_application.getCurrentUser();
        m_smartclient = new SmartClient(m_application);

        Intent intent = this.getIntent();
        if (intent != null) {
            focuseDate = intent.getLongExtra("focuseDate", 0);
            weekOrder = intent.getIntExtra("weekOrder", 0);
        }
        logger.info("focuseDate=" + focuseDate + ",weekOrder=" + weekOrder);

        items = new ArrayList<InfoRepsItem>();
        // The adapter is given the same list object held in items; the final argument 4 is passed
        // through as-is.
        adapter = new InfoRepsAdapter(this, m_application, items, 4);
    }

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
        // Only pull-to-refresh is on; onLoadMore is empty because each day is loaded as a single
        // page.
        lv_today.setPullLoadEnable(false);
        lv_today.setPullRefreshEnable(true);
    }

    @Override
    public void destroy() {
        logger.info("destroy");
    }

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

        // Each tile is assumed to contain its own tv_week_day and tv_month_day children, so the
        // same ids are looked up inside each tile instead of across the whole layout.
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
        // adapter must already exist at this point, which holds only if prev ran first.
        lv_today.setAdapter(adapter);

        tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
    }

    @Override
    public void post() {
    }

    @Override
    public void rend() {
        // Empties the list before the week is rebuilt, so rows from an earlier week are not shown
        // while the new day loads.
        adapter.clearItems();
        adapter.notifyDataSetChanged();

        // With no focuseDate the calendar stays at the current moment, so the strip shows the week
        // that holds today.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        if (focuseDate > 0) {
            calendar.setTime(new Date(focuseDate));
            // For example, weekOrder 3 gives the title "第3周".
            title = "第" + weekOrder + "周";
        } else {
            title = "本周";
        }

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
        // WEEK_* codes; a Wednesday gives 4 - 1 = 3, which is WEEK_WEDNESDAY.
        int week_day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String date = DateUtil.formateDate(calendar.getTimeInMillis(), "MM月dd日");
        switchWeekDay(date, week_day);

        // These fields start out as the opened day, so the first loadDatas call below fetches that
        // day before any tile is tapped.
        this.time = calendar.getTimeInMillis();
        this.year = DateUtil.getYear(calendar);
        this.week = DateUtil.getWeekOfYear(calendar);
        this.dayOfWeek = DateUtil.getDayOfWeek(calendar);
        logger.info(year + "," + week + "," + dayOfWeek);
        // The first array gives the full dates that go into the tile tags and the second gives the
        // labels shown on the tiles; both are read Monday first at index 0 and Sunday last at
        // index 6.
        List<String[]> list = DateUtil.getWeekDateByCalendar(calendar);
        String dates[] = list.get(0);
        String solDates[] = list.get(1);

        // Each tag reads "<date>,<year>,<week>,<n>" with n from 1 for Monday to 7 for Sunday;
        // onClick parses the leading date into time and the three numbers into year, week and
        // dayOfWeek, so for week 12 the Wednesday tile ends in ",12,3".
        ll_monday.setTag(dates[0] + "," + year + "," + week + "," + 1);
        tv_monday_week.setText(R.string.info_title_monday);
        tv_monday_day.setText(solDates[0]);

        ll_tuesday.setTag(dates[1] + "," + year + "," + week + "," + 2);
        tv_tuesday_week.setText(R.string.info_title_tuesday);
        tv_tuesday_day.setText(solDates[1]);

        ll_wednesday.setTag(dates[2] + "," + year + "," + week + "," + 3);
        tv_wednesday_week.setText(R.string.info_title_wednesday);
        tv_wednesday_day.setText(solDates[2]);

        ll_thursday.setTag(dates[3] + "," + year + "," + week + "," + 4);
        tv_thursday_week.setText(R.string.info_title_thursday);
        tv_thursday_day.setText(solDates[3]);

        ll_friday.setTag(dates[4] + "," + year + "," + week + "," + 5);
        tv_friday_week.setText(R.string.info_title_friday);
        tv_friday_day.setText(solDates[4]);

        ll_saturday.setTag(dates[5] + "," + year + "," + week + "," + 6);
        tv_saturday_week.setText(R.string.info_title_saturday);
        tv_saturday_day.setText(solDates[5]);

        ll_sunday.setTag(dates[6] + "," + year + "," + week + "," + 7);
        tv_sunday_week.setText(R.string.info_title_sunday);
        tv_sunday_day.setText(solDates[6]);

        tv_title.setText(title);
        // Loads the opened day at the end, once time, year, week and dayOfWeek have been set
        // above.
        loadDatas();
    }

    /**
     * Handles taps and pull gestures for the whole screen through one shared instance, writing the
     * selection straight into the outer activity's fields.
     */
    class Listener implements View.OnClickListener, XListView.IXListViewListener {

        @Override
        public void onClick(View v) {
            // Only the seven day tiles get a tag in rend, so for the back and history buttons this
            // is expected to be null and the selection fields keep their values.
            String date = (String) v.getTag();
            logger.info("选择的日期为：" + date);
            if (date != null) {
                try {
                    // DateFormat.parse(String) reads only as much text as the pattern matches and
                    // ignores the rest, so the ",year,week,n" suffix of the tag does not stop the
                    // date from being parsed; when parsing fails, time keeps its old value and the
                    // numeric parts are still read.
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
                    InfoRepTodayActivity.this.time = formater.parse(date).getTime();
                    logger.info("time=" + time);
                } catch (ParseException e) {
                    logger.error(e.getMessage(), e);
                }
                // Index 0 is the date text; indexes 1 to 3 are year, week and the Monday-based day
                // number written by rend.
                String[] d_w_dw = date.split(",");
                InfoRepTodayActivity.this.year = Integer.parseInt(d_w_dw[1]);
                InfoRepTodayActivity.this.week = Integer.parseInt(d_w_dw[2]);
                InfoRepTodayActivity.this.dayOfWeek = Integer.parseInt(d_w_dw[3]);
                logger.info(year + "," + week + "," + dayOfWeek);
            }
            // Built from time after any tag update, so the header shows the tapped day's month and
            // day.
            String showDate = DateUtil.formateDate(time, "MM月dd日");
            switch (v.getId()) {
            case R.id.ll_left:
                InfoRepTodayActivity.this.finish();
                break;
            // Opens the week history screen with from set to 2 and closes this one, so going back
            // from history does not come back here.
            case R.id.main_title_bar_right_btn:
                Intent intent = new Intent(InfoRepTodayActivity.this, InfoWeekHistoryActivity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
                InfoRepTodayActivity.this.finish();
                break;
            case R.id.ll_monday:
                // The tile's highlight uses the Sunday-based WEEK_* code, while the request uses
                // the Monday-based dayOfWeek parsed above; both point to the same tapped day.
                switchWeekDay(showDate, WEEK_MONDAY);
                loadDatas();
                break;
            case R.id.ll_tuesday:
                switchWeekDay(showDate, WEEK_TUESDAY);
                loadDatas();
                break;
            case R.id.ll_wednesday:
                switchWeekDay(showDate, WEEK_WEDNESDAY);
                loadDatas();
                break;
            case R.id.ll_thursday:
                switchWeekDay(showDate, WEEK_THURSDAY);
                loadDatas();
                break;
            case R.id.ll_friday:
                switchWeekDay(showDate, WEEK_FRIDAY);
                loadDatas();
                break;
            case R.id.ll_saturday:
                switchWeekDay(showDate, WEEK_SATURDAY);
                loadDatas();
                break;
            case R.id.ll_sunday:
                switchWeekDay(showDate, WEEK_SUNDAY);
                loadDatas();
                break;
            default:
                break;
            }
        }

        @Override
        public void onRefresh() {
            // Empties the adapter's backing list before loading; getTodayReps rebuilds it once the
            // server replies.
            adapter.getItems().clear();
            loadDatas();
        }

        @Override
        public void onLoadMore() {
        }
    }

    /**
     * Loads the rows for the selected day: fixed sample meals in debug mode, otherwise a server
     * request through getTodayReps, skipped when one is already running. In both cases the pull
     * indicators are stopped and the refresh time is stamped straight away, without waiting for
     * the request.
     */
    private void loadDatas() {
        // Debug mode never calls the server and always appends the same three sample meals,
        // whatever day is selected.
        if (m_application.isDebugMode()) {
            InfoRepsItem item1 = new InfoRepsItem();
            item1.setRepTitle("今日早餐");
            item1.setRepTime("8:00");
            List<InfoRepImageItem> imgs1 = new ArrayList<InfoRepImageItem>();
            imgs1.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "雪花饼干"));
            imgs1.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "香酥蛋糕"));
            imgs1.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司"));
            item1.setImgs(imgs1);

            InfoRepsItem item2 = new InfoRepsItem();
            item2.setRepTitle("今日午餐");
            item2.setRepTime("11:30");
            List<InfoRepImageItem> imgs2 = new ArrayList<InfoRepImageItem>();
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "雪花饼干"));
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "香酥蛋糕"));
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司"));
            // Seven images here against three and four in the other samples, so rows with
            // different image counts can be seen.
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司1"));
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司1"));
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司1"));
            imgs2.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司1"));
            item2.setImgs(imgs2);

            InfoRepsItem item3 = new InfoRepsItem();
            item3.setRepTitle("下午茶点");
            item3.setRepTime("");
            List<InfoRepImageItem> imgs3 = new ArrayList<InfoRepImageItem>();
            imgs3.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "雪花饼干"));
            imgs3.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "香酥蛋糕"));
            imgs3.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司"));
            imgs3.add(new InfoRepImageItem(R.drawable.icon_rep_default, "", "", "蛋糕起司1"));
            item3.setImgs(imgs3);

            adapter.addItem(item1);
            adapter.addItem(item2);
            adapter.addItem(item3);
        } else {
            // A call made while a request is running does nothing except reset the pull indicators
            // below.
            if (!isLoading) {
                logger.info("加载" + year + "年第" + week + "周第" + dayOfWeek + "天的数据");
                // Set before the call, so a tap during the request cannot start another one;
                // getTodayReps clears it again when it rejects its input or when the request ends.
                isLoading = true;
                getTodayReps(year, week, dayOfWeek);
            }
        }
        // The request runs in the background, so these calls end the pull animation before any
        // result arrives.
        lv_today.stopLoadMore();
        lv_today.stopRefresh();
        lv_today.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Writes "date<TAB>weekday" into the header and marks one tile with the selected background
     * and red text, resetting the rest to no background and white text. curr_week_day takes the
     * Sunday-based WEEK_* codes; any other value writes only the date and a tab and leaves the
     * tiles as they are.
     */
    private void switchWeekDay(String date, int curr_week_day) {
        // For example, date "03月05日" with WEEK_FRIDAY gives "03月05日\t周五".
        StringBuffer sb = new StringBuffer();
        sb.append(date + "\t");
        int sel_color = Color.RED;
        int regular_color = Color.WHITE;
        // Each case sets all seven tiles, so the result depends only on the code passed in and not
        // on which tile was highlighted before.
        switch (curr_week_day) {
        case WEEK_SUNDAY:
            sb.append("周日");
            ll_sunday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_sunday_week.setTextColor(sel_color);
            tv_sunday_day.setTextColor(sel_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_MONDAY:
            sb.append("周一");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_monday_week.setTextColor(sel_color);
            tv_monday_day.setTextColor(sel_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_TUESDAY:
            sb.append("周二");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_tuesday_week.setTextColor(sel_color);
            tv_tuesday_day.setTextColor(sel_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_WEDNESDAY:
            sb.append("周三");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_wednesday_week.setTextColor(sel_color);
            tv_wednesday_day.setTextColor(sel_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_THURSDAY:
            sb.append("周四");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_thursday_week.setTextColor(sel_color);
            tv_thursday_day.setTextColor(sel_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_FRIDAY:
            sb.append("周五");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_friday_week.setTextColor(sel_color);
            tv_friday_day.setTextColor(sel_color);

            ll_saturday.setBackgroundDrawable(null);
            tv_saturday_week.setTextColor(regular_color);
            tv_saturday_day.setTextColor(regular_color);
            break;
        case WEEK_SATURDAY:
            sb.append("周六");

            ll_sunday.setBackgroundDrawable(null);
            tv_sunday_week.setTextColor(regular_color);
            tv_sunday_day.setTextColor(regular_color);

            ll_monday.setBackgroundDrawable(null);
            tv_monday_week.setTextColor(regular_color);
            tv_monday_day.setTextColor(regular_color);

            ll_tuesday.setBackgroundDrawable(null);
            tv_tuesday_week.setTextColor(regular_color);
            tv_tuesday_day.setTextColor(regular_color);

            ll_wednesday.setBackgroundDrawable(null);
            tv_wednesday_week.setTextColor(regular_color);
            tv_wednesday_day.setTextColor(regular_color);

            ll_thursday.setBackgroundDrawable(null);
            tv_thursday_week.setTextColor(regular_color);
            tv_thursday_day.setTextColor(regular_color);

            ll_friday.setBackgroundDrawable(null);
            tv_friday_week.setTextColor(regular_color);
            tv_friday_day.setTextColor(regular_color);

            ll_saturday.setBackgroundResource(R.drawable.icon_curri_plan);
            tv_saturday_week.setTextColor(sel_color);
            tv_saturday_day.setTextColor(sel_color);

            ll_sunday.setBackgroundDrawable(null);

            ll_monday.setBackgroundDrawable(null);

            ll_tuesday.setBackgroundDrawable(null);

            ll_wednesday.setBackgroundDrawable(null);

            ll_thursday.setBackgroundDrawable(null);

            ll_friday.setBackgroundDrawable(null);

            ll_saturday.setBackgroundResource(R.drawable.icon_curri_plan);
            break;
        }
        // Written after the switch so that the weekday label added by whichever case ran is part
        // of the header.
        tv_date.setText(sb.toString());
    }

    /**
     * Fetches the cooks for the selected day from the school's days endpoint and rebuilds the list
     * from the returned dinings, or shows the no-content text when the call fails or returns
     * nothing. Only time is sent to the server; the year, week and day arguments are not part of
     * the request.
     */
    private void getTodayReps(int year, int week, int day) {
        // Needs a logged-in user with a last school id above zero and a time above zero; otherwise
        // it shows a toast and releases isLoading so later taps can load again.
        if (m_user == null || (m_user != null && m_user.getLastSchoolId() <= 0) || (m_user != null && time <= 0)) {
            Toast.makeText(this, "参数不合法", Toast.LENGTH_SHORT).show();
            isLoading = false;
            return;
        }
        // Every callback below cancels this progress view, on success and on failure alike.
        UIProgressUtil.showProgress(InfoRepTodayActivity.this, true);
        // Read from the application's current user again rather than from m_user, which prev took
        // from the same getCurrentUser call.
        long schoolId = m_application.getCurrentUser().getLastSchoolId();
        // The school id is part of the path, for example school 42 gives "<api
        // root>/nsm/schools/42/cooks/days".
        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/cooks/days";
        SmartParams params = new SmartParams();
        // The selected day as epoch milliseconds, taken from the field, not from the method's
        // arguments.
        params.put("time", time);
        m_smartclient.get(url, params, new SmartCallback<NsmRepsToday>() {
            @Override
            public void onFailure(int statusCode, String message) {
                UIProgressUtil.cancelProgress();
                tv_nocontent.setVisibility(View.VISIBLE);
                lv_today.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, NsmRepsToday result) {
                UIProgressUtil.cancelProgress();
                isLoading = false;
                // The result counts as empty unless every level down to a non-empty dinings list
                // is present; an empty response shows the no-content text without clearing the old
                // rows.
                if (result != null && result.getData() != null && result.getData().getDinings() != null && !result.getData().getDinings().isEmpty()) {
                    // Cleared again here, since debug loading or an earlier response may have
                    // filled the adapter after onRefresh or rend emptied it.
                    adapter.clearItems();
                    tv_nocontent.setVisibility(View.GONE);
                    lv_today.setVisibility(View.VISIBLE);
                    // Each dining becomes one row titled by its name and start time, with one
                    // image entry for each food.
                    List<NsmRepsToday.RepItem> reps = result.getData().getDinings();
                    for (NsmRepsToday.RepItem item : reps) {
                        InfoRepsItem listItem = new InfoRepsItem();
                        listItem.setRepTitle(item.getDiningname());
                        listItem.setRepTime(item.getStarttime());
                        List<NsmRepsToday.FoodItem> foods = item.getFoods();
                        List<InfoRepImageItem> imgs = new ArrayList<InfoRepImageItem>();
                        // A dining with no foods still gets a row, with an empty image list.
                        if (foods != null && !foods.isEmpty()) {
                            for (NsmRepsToday.FoodItem food : foods) {
                                // Every image starts with the default drawable and an empty second
                                // field, and carries the food's file name and name.
                                InfoRepImageItem img = new InfoRepImageItem(R.drawable.icon_rep_default, "", food.getFilename(), food.getFoodname());
                                imgs.add(img);
                            }
                        }
                        listItem.setImgs(imgs);
                        adapter.addItem(listItem);
                    }
                    // One notify for the whole rebuilt list once all rows have been added, instead
                    // of one per row.
                    adapter.notifyDataSetChanged();
                } else {
                    tv_nocontent.setVisibility(View.VISIBLE);
                    lv_today.setVisibility(View.GONE);
                }
            }
        }, NsmRepsToday.class);
    }

}
