/*
 * Shows a user's notice history as a paged list that supports pull-to-refresh and pull-up loading,
 * and opens a notice's detail screen when a row is tapped. The lifecycle hooks set up the list and
 * its adapter, then request page 0. The shared Listener handles title-bar clicks, row taps and the
 * XListView pull gestures. Paging state is held in currentPage, totalPage and isLoadFinsh, which
 * the request callbacks update. A tap fetches the full notice by school and notice id, passes it
 * to InfoEduDetailActivity and closes this screen.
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
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.response.NsmUsersNotice;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoNoticesHistoryEdusActivity extends UBaseActivity implements IConfig {

    private static final Logger logger     = LoggerFactory.getLogger(InfoNoticesHistoryEdusActivity.class);

    /**
     * Built in rend over the same items list that debug mode fills directly; server results are
     * appended through adapter.add.
     */
    private ZuvAdapter<InfoNoticeItem> adapter;
    private XListView                  lv_history;

    private MyKidApplication           m_application;
    private SmartClient                m_smartclient;

    private List<InfoNoticeItem>       items;

    /**
     * Zero-based index of the page most recently asked for. It is raised before a pull-up load and
     * lowered again when that load is refused or fails.
     */
    private int                        currentPage;
    /**
     * Stays 0 until a response carries at least one notice, so a pull-up before then always counts
     * as having no more pages.
     */
    private int                        totalPage      = 0;
    private final static int           DEFAULT_PAGE_SIZE    = 10;
    /**
     * Gates pull-up loading so that only one page request runs at a time; it turns true whenever a
     * load for the current page ends.
     */
    private boolean                    isLoadFinsh    = false;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_info_notices_history);
        currentPage = 0;
        items = new ArrayList<InfoNoticeItem>();
        m_application = (MyKidApplication) getApplication();
        // One client serves both the list request and the single-notice request.
        m_smartclient = new SmartClient(m_application);
    }

    @Override
    public void bind() {
        lv_history.setOnItemClickListener(new Listener());
        lv_history.setXListViewListener(new Listener());
    }

    @Override
    public void destroy() {
        logger.info("destroy");
    }

    @Override
    public void find() {
        // find must run before bind and rend, since both use lv_history.
        lv_history = (XListView) findViewById(R.id.lv_history);
        lv_history.setPullLoadEnable(true);
        lv_history.setPullRefreshEnable(true);
    }

    @Override
    public void post() {}

    @Override
    public void rend() {
        showTitleBar(true);
        setLeftImage(R.drawable.ic_main_title_back, new Listener());
        setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
        setCenterTitle(R.string.info_title_notice_edu_list);
        // Each row shows the title, the summary and the creation time in month-day hour:minute
        // form.
        adapter = new ZuvAdapter<InfoNoticeItem>(ViewStack.instance().currentActivity(), items, R.layout.activity_info_notices_list_item) {
            public void convert(ZuvViewHolder viewHolder, InfoNoticeItem item, int position) {
                viewHolder.setText(R.id.tv_info_item_title, item.getTitle());
                viewHolder.setText(R.id.tv_info_item_summary, item.getSummary());
                viewHolder.setText(R.id.tv_info_item_time, DateUtil.formateDate(item.getCreateTime(), "MM-dd HH:mm"));
            }

        };
        lv_history.setAdapter(adapter);
        // The first page is requested as soon as the adapter is attached.
        loadDatas(0, DEFAULT_PAGE_SIZE);
    }

    class Listener implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_btn:
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            default:
                break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.info("onItemClick");
            InfoNoticeItem item = (InfoNoticeItem) parent.getItemAtPosition(position);
            // A null item, for example at a position with no data behind it, makes the tap do
            // nothing.
            if (item != null) {
                // The notice id is narrowed to int before it goes to the unread cache.
                m_application.initCacheUnread(STAT_MAP_KEY_INFORM_INSERT_CNT, (int) item.getInfoId());
                proc_notice(item.getInfoId());
            }
        }

        @Override
        public void onLoadMore() {
            logger.info("onLoadMore");
            currentPage++;
            // isLoadFinsh starts false and is only set true when a load ends. So a pull-up
            // before the first response arrives is refused here.
            if (isLoadFinsh) {
                // Pages are zero-based: with totalPage 3, pages 0 to 2 load, and a pull-up that
                // raises currentPage to 3 shows the no-more-data toast instead.
                if (currentPage <= totalPage - 1) {
                    isLoadFinsh = false;
                    loadDatas(currentPage, DEFAULT_PAGE_SIZE);
                } else {
                    Toast.makeText(InfoNoticesHistoryEdusActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    isLoadFinsh = true;
                    lv_history.stopRefresh();
                    lv_history.stopLoadMore();
                    lv_history.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                }
            } else {
                // the previous load is still running, so this page was not requested
                currentPage--;
                Toast.makeText(InfoNoticesHistoryEdusActivity.this, "上次加载正在进行", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRefresh() {
            logger.info("onRefresh");
            currentPage = 0;
            // a pull-up waits for the refreshed first page
            isLoadFinsh = false;
            // The old rows are cleared before page 0 is requested again, so the refreshed first
            // page does not pile onto them.
            adapter.clear();
            loadDatas(0, DEFAULT_PAGE_SIZE);
        }
    }

    private void loadDatas(int currpage, int pagesize) {
        // In debug mode no request is made. Four sample notices are appended to items, and the
        // load counts as finished at once, whatever page was asked for.
        if (m_application.isDebugMode()) {
            items.add(new InfoNoticeItem(1, 1, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), false, System.currentTimeMillis()));
            items.add(new InfoNoticeItem(2, 2, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
            items.add(new InfoNoticeItem(3, 3, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
            items.add(new InfoNoticeItem(4, 4, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
            isLoadFinsh = true;
            lv_history.stopRefresh();
        } else {
            proc_noticelist(currpage, pagesize);
        }
    }

    private void proc_noticelist(final int currpage, final int pagesize) {
        // The progress indicator is cancelled only in a callback whose page still matches
        // currentPage.
        UIProgressUtil.showProgress(InfoNoticesHistoryEdusActivity.this, true);
        long userId = m_application.getCurrentUserId();
        // The list is keyed by the current user's id and filtered with type "game", sending the
        // zero-based page number and page size as query parameters.
        String url = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/";
        SmartParams params = new SmartParams();
        params.put("type", "game");
        params.put("pagenum", currpage);
        params.put("pagesize", pagesize);
        m_smartclient.get(url, params, new SmartCallback<NsmUsersLastNotice>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failure for a page that is no longer current, for example one overtaken by a
                // refresh, leaves the state untouched.
                if (currpage != currentPage) {
                    return;
                }
                // the failed page is asked for again at the next pull-up
                if (currentPage > 0) {
                    currentPage--;
                }
                isLoadFinsh = true;
                UIProgressUtil.cancelProgress();
                lv_history.stopRefresh();
                lv_history.stopLoadMore();
                lv_history.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                Toast.makeText(InfoNoticesHistoryEdusActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersLastNotice response) {
                // a page asked for before a refresh is dropped; the refresh's answer ends the load
                if (currpage != currentPage) {
                    return;
                }
                isLoadFinsh = true;
                UIProgressUtil.cancelProgress();
                lv_history.stopRefresh();
                lv_history.stopLoadMore();
                lv_history.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                // If the response or its notice list is null or empty, the load still ends, but
                // totalPage and the rows stay as they were.
                if (response != null && response.getData() != null && response.getData().getNotices() != null && !response.getData().getNotices().isEmpty()) {
                    int totalCount = response.getData().getTotalcnt();
                    // This is a ceiling division by the page size: 23 notices give 23 / 10 + 1 = 3
                    // pages, and 20 notices give exactly 2.
                    totalPage = (totalCount) % DEFAULT_PAGE_SIZE == 0 ? (totalCount) / DEFAULT_PAGE_SIZE : (totalCount) / DEFAULT_PAGE_SIZE + 1;
                    List<NsmUsersLastNotice.ResultItem> notices = response.getData().getNotices();
                    InfoNoticeItem item;
                    for (NsmUsersLastNotice.ResultItem notice : notices) {
                        item = new InfoNoticeItem(notice.getNoticeid(), notice.getTitle(), notice.getSenderdisplayname(), notice.getContents(), notice.getContents(), notice.getPhotos(), notice.isIsread(), notice.getCreatetime());
                        adapter.add(item);
                    }
                    // The list is redrawn before the selection below. With 20 rows after 10 new
                    // ones, the selection lands on index 10; on the first page, 10 minus 10 gives
                    // 0.
                    adapter.notifyDataSetChanged();
                    // keep the first newly loaded item in view
                    lv_history.setSelection(adapter.getCount() - notices.size() > 0 ? adapter.getCount() - notices.size() : 0);
                }
            }
        }, NsmUsersLastNotice.class, false);
    }

    private void proc_notice(final long noticeid) {
        // The detail request is keyed by the user's last school id rather than the user id used
        // for the list.
        long schoolid = m_application.getCurrentUser().getLastSchoolId();
        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid + "/notices/" + noticeid;
        SmartParams params = new SmartParams();
        m_smartclient.get(url, params, new SmartCallback<NsmUsersNotice>() {
            @Override
            public void onFailure(int errCode, String errMsg) {
                Toast.makeText(InfoNoticesHistoryEdusActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, NsmUsersNotice response) {
                // A null response or null data leaves the user on the list with no message.
                if (response != null && response.getData() != null) {
                    NsmUsersNotice.Data data = response.getData();
                    InfoNoticeItem item = new InfoNoticeItem(data.getNoticeid(), data.getTitle(), data.getSenderdisplayname(), data.getContents(), data.getContents(), data.getPhotos(), data.isIsread(), data.getCreatetime());
                    Intent intent = new Intent(InfoNoticesHistoryEdusActivity.this, InfoEduDetailActivity.class);
                    Bundle args = new Bundle();
                    // The item travels as a Serializable under "notice", inside a bundle stored as
                    // the intent extra "data".
                    args.putSerializable("notice", item);
                    intent.putExtra("data", args);
                    startActivity(intent);
                    // The history screen closes once the detail screen starts.
                    finish();
                }
            }
        }, NsmUsersNotice.class);
    }

}
