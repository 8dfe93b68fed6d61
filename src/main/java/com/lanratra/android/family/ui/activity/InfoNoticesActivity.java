/*
 * Lists the current user's unread type-0 push notices from the local database in pages of five, on
 * an XListView with pull-to-refresh and load-more. onResume and onRefresh clear the adapter and
 * load from offset 0, while onLoadMore continues from the adapter's current count. The isLoadFinsh
 * flag guards load-more against starting a new page before the previous one has finished. Tapping
 * a row reports it as read when needed, fetches the full notice from the server and opens
 * InfoNoticeDetailActivity with it. In debug mode four fixed sample notices are added instead of
 * querying the database.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.persist.PushInform;
import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoNoticesHistoryAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.response.NsmUsersNotice;
import com.lanratra.android.family.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoNoticesActivity extends UBaseActivity implements IConfig {

    private static final Logger         logger             = LoggerFactory.getLogger(InfoNoticesActivity.class);

    /**
     * Rows per page; offsets grow by this amount, so the third page starts at offset 10.
     */
    private static final int            DEFAULT_PAGE_SIZE  = 5;

    private XListView                   lv_history;
    private InfoNoticesHistoryAdapter   adapter;
    /**
     * The list handed to the adapter in prev. The debug branch of loadDatas appends to it
     * directly, while the database path goes through adapter.addItem.
     */
    private List<InfoNoticeItem>        items;
    /**
     * Starts false, is set true only at the end of proc_noticelist, and is cleared by onLoadMore
     * before it loads. A load-more before the first database page completes therefore only shows a
     * toast.
     */
    private boolean                     isLoadFinsh        = false;                                          //确定“上拉加载”信号
    private MyKidApplication            m_application;
    private SmartClient                 m_smartclient;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_info_notices_history);
        items = new ArrayList<InfoNoticeItem>();
        adapter = new InfoNoticesHistoryAdapter(this, items);
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);
    }

    @Override
    public void find() {
        lv_history = (XListView) findViewById(R.id.lv_history);
        // The adapter already exists because prev creates it, so the list can be bound while views
        // are looked up.
        lv_history.setAdapter(adapter);
        lv_history.setPullLoadEnable(true);
        lv_history.setPullRefreshEnable(true);
    }

    @Override
    public void rend() {
        showTitleBar(true);
        // Listener keeps no state, so each new instance here behaves the same as a shared one
        // would.
        setLeftImage(R.drawable.ic_main_title_back, new Listener());
        setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
        setCenterTitle(R.string.info_title_notice);

    }

    @Override
    public void bind() {
        lv_history.setOnItemClickListener(new Listener());
        lv_history.setXListViewListener(new Listener());
    }

    @Override
    public void post() {

    }

    @Override
    public void destroy() {
        logger.info("destroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first means each return to this screen rebuilds the list from page one instead
        // of appending duplicate rows.
        adapter.clearItems();
        loadDatas(0, DEFAULT_PAGE_SIZE);
    }

    /**
     * 加载数据
     * @param pagenum
     * @param pagesize
     */
    private void loadDatas(int pagenum, int pagesize) {
        if (m_application.isDebugMode()) {
            items.add(new InfoNoticeItem(1, 1, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<NsmUsersLastNotice.PhotoItem>(), false, System
                    .currentTimeMillis()));
            items.add(new InfoNoticeItem(2, 2, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<NsmUsersLastNotice.PhotoItem>(), true, System
                    .currentTimeMillis()));
            items.add(new InfoNoticeItem(3, 3, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<NsmUsersLastNotice.PhotoItem>(), true, System
                    .currentTimeMillis()));
            items.add(new InfoNoticeItem(4, 4, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<NsmUsersLastNotice.PhotoItem>(), true, System
                    .currentTimeMillis()));
        } else {
            // The database query runs on the calling thread, so by the time the refresh and
            // load-more indicators are stopped below, the rows are already in the adapter.
            proc_noticelist(pagenum, pagesize);
        }
        lv_history.stopRefresh();
        lv_history.stopLoadMore();
        // 设置刷新时间
        lv_history.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 处理"通知面板"
     */
    private void proc_noticelist(int startIndex, int pageSize) {
        // Filters to notices held by the current user that are unread and of type 0.
        String where = "holderId=" + m_application.getCurrentUserId() + " and readed=0 and type=0";
        String orderBy = "createDate desc";
        // Database limit of the form "offset,count": startIndex 5 and pageSize 5 give "5,5", the
        // sixth to tenth rows in newest-first order.
        String limit = startIndex + "," + pageSize;
        List<PushInform> results = m_application.getDbHelper().findAllByWhere(PushInform.class, where, orderBy, limit);
        // An empty page shows a toast and still notifies the adapter, so a list cleared by a
        // refresh redraws as empty.
        if (results == null || results.isEmpty()) {
            Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        } else {
            for (PushInform info : results) {
                // Push records carry no photos, so an empty photo list is passed, and the content
                // text fills both content arguments.
                InfoNoticeItem notice = new InfoNoticeItem(info.getId(), info.getInfromId(), info.getTitle(), info.getFromUserName(), info.getContent(), info.getContent(),
                        new ArrayList<NsmUsersLastNotice.PhotoItem>(), info.isReaded(), info.getCreateDate());
                adapter.addItem(notice);
            }
            adapter.notifyDataSetChanged();
            // Scrolls to the first newly added row: with 5 rows already shown and 5 loaded,
            // getCount is 10 and position 5 is selected.
            lv_history.setSelection(adapter.getCount() - results.size()); //定位到刷新前位置
        }
        isLoadFinsh = true;
    }

    private void proc_notice(long noticeId) { //处理"获取通知"，并跳转到详情
        // The request URL combines the user's last school id with the notice id; the empty
        // parameters add nothing to it.
        long schoolid = m_application.getCurrentUser().getLastSchoolId();
        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid + "/notices/" + noticeId;
        SmartParams params = new SmartParams();
        m_smartclient.get(url, params, new SmartCallback<NsmUsersNotice>() {

            @Override
            public void onFailure(int statusCode, String message) {
                Toast.makeText(InfoNoticesActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersNotice result) {
                // The detail screen opens only when both the result and its data are present;
                // otherwise the tap ends silently.
                if (null != result && null != result.getData()) {
                    NsmUsersNotice.Data data = result.getData();
                    // The notice is wrapped as a Serializable InfoNoticeItem under "notice" in a
                    // bundle stored as "data", the keys InfoNoticeDetailActivity reads in prev.
                    InfoNoticeItem noticeItem = new InfoNoticeItem(data.getNoticeid(), data.getTitle(), data.getSenderdisplayname(), data.getContents(), data.getContents(), data.getPhotos(),
                            data.isIsread(), data.getCreatetime());
                    Intent intent = new Intent(InfoNoticesActivity.this, InfoNoticeDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notice", noticeItem);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                }
            }
        }, NsmUsersNotice.class);
    }

    /**
     * Posts a read receipt carrying the current time as readtime and an empty receipt text.
     */
    private void proc_notice_state(long noticeId) { //"设置为已阅"
        long userId = m_application.getCurrentUser().getUserId();
        String url = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/" + noticeId + "/receipts";
        SmartParams params = new SmartParams();
        params.put("readtime", System.currentTimeMillis());
        params.put("receipt", "");
        m_smartclient.post(url, params, new SmartCallback<Result>() {

            @Override
            public void onFailure(int statusCode, String message) {
                // The toast is shown on whichever activity ViewStack reports as current when the
                // failure arrives.
                Toast.makeText(ViewStack.instance().currentActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Result result) {
                logger.info("公告" + noticeId + "已阅");
                // Refreshes the application's unread-notice cache for this id as soon as the
                // receipt succeeds.
                m_application.initCacheInformNoticeUnread(0, (int) noticeId); //立即刷新缓存
            }

        }, Result.class);
    }

    class Listener implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_btn:
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.info("onItemClick");
            // The notice is read from the row view's tag under R.id.tv_info_summary. A row with no
            // such tag does nothing.
            InfoNoticeItem notice = (InfoNoticeItem) view.getTag(R.id.tv_info_summary);
            if (null != notice) {
                // The receipt and the fetch are both started here without waiting on each other,
                // so the detail screen can open before the receipt completes.
                if (!notice.isReaded()) { //未读状态，异步上报系统，获知已阅
                    proc_notice_state(notice.getInfoId());
                }
                proc_notice(notice.getInfoId());
            }
        }

        @Override
        public void onLoadMore() {
            logger.info("onLoadMore");
            // Only one load-more runs at a time; a second pull while the flag is false only shows
            // a toast.
            if (isLoadFinsh) {
                isLoadFinsh = false;
                // The next page starts at the number of rows already in the adapter, so pages
                // follow on without gaps or overlap.
                loadDatas(adapter.getCount(), DEFAULT_PAGE_SIZE);
            } else {
                Toast.makeText(InfoNoticesActivity.this, "上次加载正在进行", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRefresh() {
            logger.info("onRefresh");
            // A refresh resets paging by clearing the rows and loading from offset 0.
            adapter.clearItems();
            loadDatas(0, DEFAULT_PAGE_SIZE);
        }
    }
}
