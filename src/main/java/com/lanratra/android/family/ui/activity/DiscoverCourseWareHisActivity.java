/*
 * Shows a paged, pull-to-refresh list of the current user's courseware notices fetched from the
 * API server. rend sets up the title bar and the adapter, then asks for page 0. Each request shows
 * a progress indicator and GETs the user's notices path with type, page number and page size.
 * Pull-up moves to the next page unless a load is in flight or the last page was reached, and
 * pull-down resets to page 0 and clears the rows. Answers for any page other than currentPage are
 * dropped, and in debug mode no request is sent.
 */
package com.lanratra.android.family.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;
import cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener;

import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverCoursewareHistAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.response.NsmUsersLastNotice.ResultItem;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverCourseWareHisActivity extends UBaseActivity implements MyKidConfig {
    private static final Logger logger = LoggerFactory.getLogger(DiscoverCourseWareHisActivity.class);
    /**
     * Used both as the request size and as the divisor for totalPage, so the page count matches
     * what is asked for.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    private MyKidApplication m_application;

    private DiscoverCoursewareHistAdapter adapter;
    /**
     * Starting list handed to the adapter; later rows are added through the adapter itself.
     */
    private List<ResultItem> notices;

    private XListView lv_courseware_his;
    private SmartClient m_smartclient;

    /**
     * currentPage is zero-based. isLoadFinsh stays false until the first response arrives and
     * while a refresh or load-more request is in flight.
     */
    private int currentPage = 0;
    /**
     * Stays 0 until a non-empty response arrives, so a pull-up before then reports that there is
     * no more data.
     */
    private int totalPage = 0;
    private boolean isLoadFinsh = false;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // rend uses the list view found in find, so find has to run before rend.
        init(R.layout.activity_doscover_courseware_his);
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);
    }

    @Override
    public void find() {
        lv_courseware_his = (XListView) findViewById(R.id.lv_courseware_his);
        lv_courseware_his.setPullLoadEnable(true);
        lv_courseware_his.setPullRefreshEnable(true);
    }

    @Override
    public void bind() {
        lv_courseware_his.setXListViewListener(new Listener());
    }

    @Override
    public void destroy() {
    }

    @Override
    public void post() {
    }

    @Override
    public void rend() {
        setLeftImage(R.drawable.ic_main_title_back, new Listener());
        setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
        setCenterTitle("历史课件");

        notices = new ArrayList<>();
        adapter = new DiscoverCoursewareHistAdapter(this, notices, m_application);

        lv_courseware_his.setAdapter(adapter);

        // Page 0 matches the initial currentPage, so this answer passes the stale-page check.
        loadDatas(0, DEFAULT_PAGE_SIZE);
    }

    /**
     * In debug mode nothing is requested and isLoadFinsh stays false, so every pull-up reports
     * that a load is still in progress.
     */
    private void loadDatas(int pagenum, int pagesize) {
        if (!m_application.isDebugMode()) {
            proc_noticelist(pagenum, pagesize);
        }
    }

    private void proc_noticelist(final int pagenum, int pagesize) {
        UIProgressUtil.showProgress(this, true);

        long userId = m_application.getCurrentUserId();
        String url = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/";

        SmartParams params = new SmartParams();
        params.put("type", "courseware");
        // Page numbers sent to the server are zero-based, the same as currentPage.
        params.put("pagenum", pagenum);
        params.put("pagesize", pagesize);

        m_smartclient.get(url, params, new SmartCallback<NsmUsersLastNotice>() {
            @Override
            public void onSuccess(int statusCode, NsmUsersLastNotice result) {
                // A page asked for before a refresh is dropped; the refresh's answer ends the load.
                if (pagenum != currentPage) {
                    return;
                }
                isLoadFinsh = true;
                UIProgressUtil.cancelProgress();
                lv_courseware_his.stopRefresh();
                lv_courseware_his.stopLoadMore();
                lv_courseware_his.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                // An empty or missing page still ends the load, but it leaves totalPage and the
                // rows unchanged.
                if (result != null && result.getData() != null && result.getData().getNotices() != null
                        && !result.getData().getNotices().isEmpty()) {
                    int totalSize = result.getData().getTotalcnt();
                    // Rounds up: 25 notices give 3 pages and 20 give 2.
                    totalPage = (totalSize % DEFAULT_PAGE_SIZE == 0 ? totalSize / DEFAULT_PAGE_SIZE : (totalSize / DEFAULT_PAGE_SIZE) + 1);
                    List<ResultItem> notices = result.getData().getNotices();
                    for (ResultItem item : notices) {
                        adapter.addItem(item);
                    }
                    logger.info("totalSize=" + totalSize);
                    logger.info("currentPage=" + currentPage);
                    logger.info("adpter count=" + adapter.getCount());
                    adapter.notifyDataSetChanged();
                    // Scrolls to the first row of the new page: with 20 rows after adding 10,
                    // index 10 is selected; for the first page it is index 0.
                    lv_courseware_his.setSelection(adapter.getCount() - notices.size() > 0 ? adapter.getCount() - notices.size() : 0);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (pagenum != currentPage) {
                    return;
                }
                // The failed page is asked for again at the next pull-up.
                if (currentPage > 0) {
                    currentPage--;
                }
                isLoadFinsh = true;
                UIProgressUtil.cancelProgress();
                lv_courseware_his.stopRefresh();
                lv_courseware_his.stopLoadMore();
                lv_courseware_his.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                Toast.makeText(DiscoverCourseWareHisActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }, NsmUsersLastNotice.class, false);
    }

    /**
     * One class serves both the list's pull events and the title bar clicks; rend and bind each
     * create their own instance.
     */
    private class Listener implements OnClickListener, IXListViewListener {

        @Override
        public void onLoadMore() {
            logger.info("onLoadMore");
            // The page is advanced first and the step is undone below if a load is still running.
            currentPage++;
            if (isLoadFinsh) {
                // Valid pages are 0 to totalPage-1; with totalPage 3, a move to page 3 reports
                // that there is no more data.
                if (currentPage <= totalPage - 1) {
                    isLoadFinsh = false;
                    loadDatas(currentPage, DEFAULT_PAGE_SIZE);
                } else {
                    Toast.makeText(DiscoverCourseWareHisActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    isLoadFinsh = true;
                    lv_courseware_his.stopRefresh();
                    lv_courseware_his.stopLoadMore();
                    lv_courseware_his.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                }
            } else {
                // Undoes the increment so the skipped page is asked for again on the next pull-up.
                currentPage--;
                Toast.makeText(DiscoverCourseWareHisActivity.this, "上次加载正在进行", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRefresh() {
            logger.info("onRefresh");
            // Refresh resets to page 0 and clears the rows before loading. It doesn't check
            // isLoadFinsh, and a pull-up waits for its answer.
            currentPage = 0;
            isLoadFinsh = false;
            adapter.clear();
            loadDatas(currentPage, DEFAULT_PAGE_SIZE);
        }

        @Override
        public void onClick(View v) {
            // Both the back image and the back text close the screen.
            switch (v.getId()) {
                case R.id.main_title_bar_left_btn:
                case R.id.main_title_bar_left_txt:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
