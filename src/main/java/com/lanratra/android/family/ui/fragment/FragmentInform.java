/*
 * Builds a list screen of information cards: latest notice, today's cookbook, today's teaching
 * plan when the school shows it, latest growth task, latest courseware and the newest stored
 * attendance record. onCreateView picks the card tags and seeds an adapter with placeholder
 * values. loadDatas then fills each tag: five cards come from separate asynchronous HTTP GETs and
 * attendance comes from a local database query. Reloads happen on resume, on pull-to-refresh and
 * on EventBus events. Tapping a card opens a detail activity, and for an unread notice it also
 * posts a read receipt to the server.
 */
package com.lanratra.android.family.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventNotifySelectBobyRefreshUI;
import com.lanratra.android.common.event.EventPushAttend;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.common.persist.PushAttend;
import com.lanratra.android.common.persist.School;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmCurrToday;
import com.lanratra.android.family.response.NsmRepsToday;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.ui.activity.InfoCurrTodayActivity;
import com.lanratra.android.family.ui.activity.InfoEduDetailActivity;
import com.lanratra.android.family.ui.activity.InfoNoticeCourseWareDetailActivity;
import com.lanratra.android.family.ui.activity.InfoNoticeDetailActivity;
import com.lanratra.android.family.ui.activity.InfoRepTodayActivity;
import com.lanratra.android.family.ui.activity.InfoSearchActivity;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Fragment that drives the adapter; every loader writes only its own tag, so the loaders can
 * finish in any order.
 */
public class FragmentInform extends UBaseFragment implements IConfig
{

    private static final Logger logger = LoggerFactory.getLogger(FragmentInform.class);
    //
    private int year;
    /**
     * Day of week, week of year and year are computed once in onCreate and sent with the teaching
     * plan and cookbook requests.
     */
    private int day;
    private int week;
    /**
     * The application supplies the server URL, the current user, the school list, the database
     * helper and the unread cache.
     */
    private MyKidApplication m_application;
    private User m_user;
    /**
     * Card tags handed to the adapter, added in a fixed order; TAG_CURRS is left out when the
     * school hides teaching plans.
     */
    private List<Integer> tags;
    /**
     * Current data per tag; it starts with empty response objects and a null attendance entry, and
     * the loaders pass new values to adapter.addItem.
     */
    private SparseArray<Object> itemmap;
    private InfoAdapter adapter;
    private SmartClient m_smartclient;
    private XListView lv_list_info;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The date values for the requests come from this one Calendar, built with the China
        // locale.
        Calendar cal_today = Calendar.getInstance(Locale.CHINA);
        this.year = DateUtil.getYear(cal_today);
        this.day = DateUtil.getDayOfWeek(cal_today);
        this.week = DateUtil.getWeekOfYear(cal_today);
        logger.info(this.year + "," + this.week + "," + this.day);
        // Registration lets the three onEventMainThread handlers below receive events; onDestroy
        // unregisters to balance it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        logger.info("onCreateView");
        View messageLayout = inflater.inflate(R.layout.fragment_layout_inform1, container, false);
        this.lv_list_info = (XListView) messageLayout.findViewById(R.id.lv_list_info);
        // Only pull-to-refresh is enabled, so onLoadMore is never needed.
        this.lv_list_info.setPullLoadEnable(false);
        this.lv_list_info.setPullRefreshEnable(true);
        //
        m_application = (MyKidApplication) getActivity().getApplication();
        m_user = m_application.getCurrentUser();
        // Teaching plans are shown by default, so with no logged-in user the plan card stays in
        // the list.
        boolean isShowTeachPlan = true;
        //学校不显示教学计划时就不显示今日课程
        if (m_user != null)
        {
            // The school is looked up by the user's last school id; a missing school hides the
            // plan card the same way as a false flag.
            School school = m_application.getSchool(m_user.getLastSchoolId());
            if (school != null && school.isShowTeachPlan())
            {
                isShowTeachPlan = true;
            }
            else
            {
                isShowTeachPlan = false;
            }
        }
        m_smartclient = new SmartClient(m_application);
        //
        this.tags = new ArrayList<Integer>();
        // With plans shown there are six tags in this order: notices, recipes, courses, growth
        // tasks, courseware, attendance.
        this.tags.add(InfoAdapter.TAG_NOTICES);
        this.tags.add(InfoAdapter.TAG_RESPS);
        if (isShowTeachPlan)
        {
            this.tags.add(InfoAdapter.TAG_CURRS);
        }
        this.tags.add(InfoAdapter.TAG_EDU);
        this.tags.add(InfoAdapter.TAG_COURSEWARE);
        //考勤
        this.tags.add(InfoAdapter.TAG_ATTEND);
        //
        this.itemmap = new SparseArray<Object>();
        // The growth task and courseware cards reuse the notice response type because they come
        // from the same notices endpoint.
        this.itemmap.put(InfoAdapter.TAG_NOTICES, new NsmUsersLastNotice());
        if (isShowTeachPlan)
        {
            this.itemmap.put(InfoAdapter.TAG_CURRS, new NsmCurrToday());
        }
        this.itemmap.put(InfoAdapter.TAG_RESPS, new NsmRepsToday());
        this.itemmap.put(InfoAdapter.TAG_EDU, new NsmUsersLastNotice());
        this.itemmap.put(InfoAdapter.TAG_COURSEWARE, new NsmUsersLastNotice());
        //考勤
        this.itemmap.put(InfoAdapter.TAG_ATTEND, null);
        this.adapter = new InfoAdapter(getActivity(), m_application, this.tags, this.itemmap);

        lv_list_info.setAdapter(adapter);
        return messageLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        logger.info("onResume");
        // Runs on every resume, including the first time the view appears, so the cards refetch
        // whenever the user returns to the screen.
        loadDatas();
    }

    /**  事件通知*/
    public void onEventMainThread(EventPushInform res)
    {
        // A pushed notice reloads every card, not only the notice card.
        loadDatas();
    }

    /**  事件通知*/
    public void onEventMainThread(EventNotifySelectBobyRefreshUI res)
    {
        loadDatas();
    }

    /**  事件通知*/
    public void onEventMainThread(EventPushAttend res)
    {
        // A pushed attendance record only needs the local query, so the network requests are
        // skipped.
        proc_getLastAttend();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        init();
        setCenterTitle(R.string.info_title_notice);
        // Each wiring call creates its own stateless Listener; the title-bar button reaches
        // proc_search through onClick.
        setRightImage(android.R.drawable.ic_menu_search, new Listener());

        this.lv_list_info.setOnItemClickListener(new Listener());
        this.lv_list_info.setXListViewListener(new Listener());
    }

    /**  加载各数据 */
    private void loadDatas()
    {
        /*** 加载首页数据 Begin **/
        logger.info("loadDatas");
        // Each call starts its own request and returns at once, so the results reach the adapter
        // later and in any order.
        getLastNotice();
        getTodayCurrs();
        getTodayReps();
        getEdu();
        getCourseware();
        proc_getLastAttend();
        /*** 加载首页数据 End **/

        lv_list_info.stopLoadMore();
        lv_list_info.stopRefresh();
        lv_list_info.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
    * 获取最新公告及提醒
    */
    private void getLastNotice()
    {
        // getEdu and getCourseware also show the progress indicator, and each callback below
        // cancels it on success and on failure.
        UIProgressUtil.showProgress(getActivity(), true);
        String url = m_application.getApisServerURL() + "/nsm/users/" + m_application.getCurrentUserId() + "/notices/";
        // params
        SmartParams params = new SmartParams();
        // The type "normal" picks ordinary notices; page 0 with size 1 asks for just the newest
        // one.
        params.put("type", "normal");
        params.put("pagenum", 0);
        params.put("pagesize", 1);

        m_smartclient.get(url, params, new SmartCallback<NsmUsersLastNotice>() {

            @Override
            public void onFailure(int statusCode, String responseText)
            {

                UIProgressUtil.cancelProgress();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersLastNotice result)
            {
                UIProgressUtil.cancelProgress();
                // An empty or partial response returns early, so the card keeps whatever value it
                // already had.
                if ((result == null) || (result.getData() == null) || (result.getData().getNotices() == null)
                        || (result.getData().getNotices().isEmpty()))
                    return;
                adapter.addItem(InfoAdapter.TAG_NOTICES, result);
                adapter.notifyDataSetChanged();
            }

        }, NsmUsersLastNotice.class);

    }

    /**
    * 得到今日课程
    */
    private void getTodayCurrs()
    {
        // Without a user there is no school or class id to ask for, so the card is left as it is.
        if (m_application.getCurrentUser() == null)
            return;
        long schoolId = m_application.getCurrentUser().getLastSchoolId();
        long classId = m_application.getCurrentUser().getLastClassId();

        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/teachplans/";
        // params
        SmartParams params = new SmartParams();
        // The plan is asked for one class and one day, for example classid 12, year, week 23 and
        // day 3, using the values set in onCreate.
        params.put("classid", classId);
        params.put("year", this.year);
        params.put("week", this.week);
        params.put("day", this.day);

        m_smartclient.get(url, params, new SmartCallback<NsmCurrToday>() {

            // Failures are ignored and the card keeps its previous content.
            @Override
            public void onFailure(int statusCode, String responseText)
            {

            }

            @Override
            public void onSuccess(int statusCode, NsmCurrToday result)
            {
                if ((result == null) || (result.getData() == null) || (result.getData().getTeachplans() == null)
                        || (result.getData().getTeachplans().isEmpty()))
                    return;
                adapter.addItem(InfoAdapter.TAG_CURRS, result);
                adapter.notifyDataSetChanged();
            }

        }, NsmCurrToday.class);

    }

    /**
    * 今日菜谱
    */
    private void getTodayReps()
    {
        if (m_application.getCurrentUser() == null)
            return;
        long schoolId = m_application.getCurrentUser().getLastSchoolId();

        // Cookbooks are per school, so unlike the teaching plan request no class id is sent.
        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolId + "/cookbooks/";
        // params
        SmartParams params = new SmartParams();
        params.put("year", this.year);
        params.put("week", this.week);
        params.put("day", this.day);

        m_smartclient.get(url, params, new SmartCallback<NsmRepsToday>() {

            @Override
            public void onFailure(int statusCode, String responseText)
            {

            }

            @Override
            public void onSuccess(int statusCode, NsmRepsToday result)
            {
                // The card updates only when the dinings list has at least one entry.
                if ((result == null) || (result.getData() == null) || (result.getData().getDinings() == null)
                        || (result.getData().getDinings().isEmpty()))
                    return;
                adapter.addItem(InfoAdapter.TAG_RESPS, result);
                adapter.notifyDataSetChanged();
            }

        }, NsmRepsToday.class);
    }

    /**
    * 获取成长任务
    */
    private void getEdu()
    {
        UIProgressUtil.showProgress(getActivity(), true);
        String url = m_application.getApisServerURL() + "/nsm/users/" + m_application.getCurrentUserId() + "/notices/";
        // params
        SmartParams params = new SmartParams();
        // Same endpoint as getLastNotice; the type "game" picks growth tasks.
        params.put("type", "game");
        params.put("pagenum", 0);
        params.put("pagesize", 1);

        m_smartclient.get(url, params, new SmartCallback<NsmUsersLastNotice>() {

            @Override
            public void onFailure(int statusCode, String responseText)
            {

                UIProgressUtil.cancelProgress();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersLastNotice result)
            {
                UIProgressUtil.cancelProgress();
                if ((result == null) || (result.getData() == null) || (result.getData().getNotices() == null)
                        || (result.getData().getNotices().isEmpty()))
                    return;
                // The result is stored under TAG_EDU, so the notice card holding the same response
                // type is not overwritten.
                adapter.addItem(InfoAdapter.TAG_EDU, result);
                adapter.notifyDataSetChanged();
            }

        }, NsmUsersLastNotice.class);

    }

    /**
    * 获取课件信息
    */
    private void getCourseware()
    {
        UIProgressUtil.showProgress(getActivity(), true);
        String url = m_application.getApisServerURL() + "/nsm/users/" + m_application.getCurrentUserId() + "/notices/";
        // params
        SmartParams params = new SmartParams();
        // Same endpoint again; the type "courseware" picks courseware notices.
        params.put("type", "courseware");
        params.put("pagenum", 0);
        params.put("pagesize", 1);

        m_smartclient.get(url, params, new SmartCallback<NsmUsersLastNotice>() {

            @Override
            public void onFailure(int statusCode, String responseText)
            {

                UIProgressUtil.cancelProgress();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersLastNotice result)
            {
                UIProgressUtil.cancelProgress();
                if ((result == null) || (result.getData() == null) || (result.getData().getNotices() == null)
                        || (result.getData().getNotices().isEmpty()))
                    return;
                adapter.addItem(InfoAdapter.TAG_COURSEWARE, result);
                adapter.notifyDataSetChanged();
            }

        }, NsmUsersLastNotice.class);

    }

    /**  获取最后一次的考勤信息 */
    private void proc_getLastAttend()
    {
        // 最后一次的考勤信息
        String where = "holderId=" + m_application.getCurrentUserId();
        String orderBy = "createDate DESC";
        // Offset 0 and count 1 together with the descending createDate order give just the newest
        // record.
        String limit = "0,1";
        List<PushAttend> attends = m_application.getDbHelper().findAllByWhere(PushAttend.class, where, orderBy, limit);
        if (attends == null || attends.isEmpty())
        {
            // A null entry is stored when there is no record, so an older attendance card is
            // cleared instead of kept.
            adapter.addItem(InfoAdapter.TAG_ATTEND, null);
        }
        else
        {
            adapter.addItem(InfoAdapter.TAG_ATTEND, attends.get(0));
        }
        // This runs on the main thread from both loadDatas and the attendance event, so the
        // adapter can be notified directly.
        adapter.notifyDataSetChanged();
    }

    /**  放大镜 */
    private void proc_search()
    {
        startActivity(new Intent(getActivity(), InfoSearchActivity.class));
    }

    /*** 查看公告栏内容 */
    private void show_noticeDetail(View view)
    {

        logger.info("进入公告栏");
        InfoNoticeItem notice = null;
        // The row view carries the InfoNoticeItem under the tv_info_summary key; when it is
        // missing, the detail activity gets a null "notice".
        if (view != null && view.getTag(R.id.tv_info_summary) != null)
        {
            notice = (InfoNoticeItem) view.getTag(R.id.tv_info_summary);
            // The receipt is posted only for unread items, so a second tap sends no request.
            if (!notice.isReaded()) //如果未读，就标记已读
            {
                proc_notice_state(notice.getInfoId());
            }
        }
        Intent intent = new Intent(getActivity(), InfoNoticeDetailActivity.class);
        Bundle data = new Bundle();
        // The item is placed inside a Bundle under "notice", and that Bundle goes into the intent
        // under "data"; the detail activities must read it in the same nested way.
        data.putSerializable("notice", notice);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /*** 查看成长任务 */
    private void show_eduDetail(View view)
    {

        logger.info("查看成长任务");
        InfoNoticeItem item = null;
        if (view != null && view.getTag(R.id.tv_info_summary) != null)
        {
            item = (InfoNoticeItem) view.getTag(R.id.tv_info_summary);
            if (!item.isReaded()) //如果未读，就标记已读
            {
                proc_notice_state(item.getInfoId());
            }
        }
        Intent intent_edu = new Intent(getActivity(), InfoEduDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("notice", item);
        intent_edu.putExtra("data", data);
        startActivity(intent_edu);
    }

    /**  查看课件详情 */
    private void show_courseWareDetail(View view)
    {
        logger.info("查看课件详情");
        NsmUsersLastNotice.ResultItem resultItem = null;
        // Courseware rows use the ll_courseware1 key and hold a NsmUsersLastNotice.ResultItem, not
        // an InfoNoticeItem, so the read flag and id getters are different.
        if (view != null && view.getTag(R.id.ll_courseware1) != null)
        {
            resultItem = (NsmUsersLastNotice.ResultItem) view.getTag(R.id.ll_courseware1);
            if (!resultItem.isIsread()) //如果未读，就标记已读
            {
                proc_notice_state(resultItem.getNoticeid());
            }
        }
        Intent intent_ware = new Intent(getActivity(), InfoNoticeCourseWareDetailActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("notice", resultItem);
        intent_ware.putExtra("data", data);
        startActivity(intent_ware);
    }

    /*** 今日课程 */
    private void show_currsDetail(View view)
    {

        logger.info("进入课程计划");
        // The course and cookbook detail screens get no extras and load their own data.
        startActivity(new Intent(getActivity(), InfoCurrTodayActivity.class));
    }

    /*** 今日食谱 */
    private void show_respsDetail(View view)
    {

        logger.info("进入今日菜谱");
        startActivity(new Intent(getActivity(), InfoRepTodayActivity.class));
    }

    /**  已阅 */
    private void proc_notice_state(final long noticeId)
    {
        // Uses the current user's id from the User object, while the loaders take getCurrentUserId
        // from the application.
        long userId = m_application.getCurrentUser().getUserId();
        String url = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/" + noticeId + "/receipts";
        SmartParams params = new SmartParams();
        // The read time is sent as epoch milliseconds, together with an empty receipt text.
        params.put("readtime", System.currentTimeMillis());
        params.put("receipt", "");

        m_smartclient.post(url, params, new SmartCallback<Result>() {

            @Override
            public void onFailure(int statusCode, String responseText)
            {
                // The server's response text is shown to the user as it is.
                Toast.makeText(getActivity(), responseText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Result result)
            {
                logger.info("公告" + noticeId + "已阅");
                // 更新未读公告缓存
                m_application.initCacheInformNoticeUnread(0, (int) noticeId);
            }

        }, Result.class);
    }

    /**
     * One handler type for the title-bar click, row taps and pull events; it holds no state of its
     * own and calls the fragment's methods.
     */
    class Listener implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener
    {

        @Override
        public void onClick(View v)
        {
            // Only the title bar's right element starts a search; any other view id is ignored.
            switch (v.getId())
            {
                case R.id.main_title_bar_right_txt:
                    proc_search();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            if (view != null && view.getTag() != null)
            {
                // The row's plain tag must hold integer text such as the value of TAG_NOTICES; any
                // other text makes parseInt throw NumberFormatException.
                int viewTag = Integer.parseInt(view.getTag().toString());
                logger.info("viewTag=" + viewTag);
                // TAG_ATTEND falls to the default branch, so tapping the attendance card does
                // nothing.
                switch (viewTag)
                {
                    case InfoAdapter.TAG_NOTICES:
                        show_noticeDetail(view);
                        break;
                    case InfoAdapter.TAG_CURRS:
                        show_currsDetail(view);
                        break;

                    case InfoAdapter.TAG_RESPS:
                        show_respsDetail(view);
                        break;
                    case InfoAdapter.TAG_EDU:
                        show_eduDetail(view);
                        break;
                    case InfoAdapter.TAG_COURSEWARE:
                        show_courseWareDetail(view);
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onRefresh()
        {
            // Pull-to-refresh reruns the same full reload used by onResume.
            loadDatas();
        }

        /**
         * Left empty because pull-to-load is turned off in onCreateView.
         */
        @Override
        public void onLoadMore()
        {
        }
    }

}
