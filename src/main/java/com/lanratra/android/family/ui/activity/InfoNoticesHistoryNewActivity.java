/*
 * Shows the current user's notice history as a paged, pull-to-refresh list and opens a notice's
 * detail when a row is tapped. The lifecycle hooks set up the client and list, and rend builds the
 * adapter and requests the first page. After that, pulls go through the shared Listener, which
 * either refreshes from page 0 or asks for the next page. The paging state (currPage, totalPages,
 * isLoadFinsh) is written by the list callback and read by onLoadMore to decide whether another
 * request may start. Tapping a row sends a read receipt if the notice is unread, then fetches the
 * full notice and hands it to the detail screen.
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
import com.lanratra.android.common.response.Result;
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

/**
 * 公告 历史公告 Activity
 *
 */
public class InfoNoticesHistoryNewActivity extends UBaseActivity implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(InfoNoticesHistoryNewActivity.class);
	
	/**
	 * Page size sent with every list request and also used to turn the server's total count into a
	 * page count, so the two uses must stay equal.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;
	
	private List<InfoNoticeItem> items;
	private XListView lv_history;
	private ZuvAdapter<InfoNoticeItem> adapter;
	private MyKidApplication m_application;
	
	private int total =0;
	
	/**
	 * Number of pages received since the last refresh; because numbering starts at 0, it is also
	 * the page number the next load-more asks for.
	 */
	private int currPage = 0;
	
	/**
	 * Page count derived from the server's total on the last non-empty page; it stays 0 until
	 * then, which onLoadMore treats as nothing more to load.
	 */
	private int totalPages = 0;
	
	private SmartClient m_smartclient;
	
	/**
	 * Set false when load-more starts a request and back to true in either list callback, so only
	 * one load-more request runs at a time.
	 */
	private boolean isLoadFinsh = true;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_info_notices_history);
		
		// This list is the backing list handed to the adapter in rend, and the debug samples in
		// loadDatas are added to it directly.
		items = new ArrayList<InfoNoticeItem>();
		m_application = (MyKidApplication)getApplication();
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
        lv_history = (XListView) findViewById(R.id.lv_history);
        lv_history.setAdapter(adapter);
	    lv_history.setPullLoadEnable(true);
	    lv_history.setPullRefreshEnable(true);
	}
	
	@Override
	public void post() {
	}
	
	@Override
	public void rend() {
		showTitleBar(true);
		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new Listener());
		setCenterTitle(R.string.info_title_notice);
		
        // The adapter is built here over items and attached to the list; each row shows the title,
        // the summary and the creation time formatted by DateUtil.
        adapter = new ZuvAdapter<InfoNoticeItem>(ViewStack.instance().currentActivity(), items, R.layout.activity_info_notices_list_item) {
            @Override
            public void convert(ZuvViewHolder holder, InfoNoticeItem item, int position) {
                holder.setText(R.id.tv_info_item_title,item.getTitle());
                holder.setText(R.id.tv_info_item_summary,item.getSummary());
                holder.setText(R.id.tv_info_item_time,DateUtil.getDate(InfoNoticesHistoryNewActivity.this,item.getCreateTime()));
            }
        };
        lv_history.setAdapter(adapter);
        lv_history.setOnItemClickListener(new Listener());
        
        // Page numbering starts at 0, matching currPage after a refresh.
        loadDatas(0, DEFAULT_PAGE_SIZE);
	}
	
    /**
     * Load Datas
     */
    private void loadDatas(int pagenum,int pagesize) {
    	// In debug mode four fixed sample notices are appended straight to items and the server is
    	// not called; otherwise the page request is started asynchronously.
    	if (m_application.isDebugMode()) {
    		items.add(new InfoNoticeItem(1, 1L, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), false, System.currentTimeMillis()));
    		items.add(new InfoNoticeItem(2, 2L, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
    		items.add(new InfoNoticeItem(3, 3L, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
    		items.add(new InfoNoticeItem(4, 4L, "关于台风放假通知", "", "关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知,关于台风放假通知", "", new ArrayList<>(), true, System.currentTimeMillis()));
    	} else {
    		proc_noticelist(pagenum,pagesize);
    	}
    	// These run right after the request is started, not when it finishes, so the header and
    	// footer stop at once; the callbacks stop them again when the response arrives.
    	lv_history.stopRefresh();
        lv_history.stopLoadMore();
        lv_history.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
    }
	
    /**
     * 获取用户公告列表(分页)
     */
    private void proc_noticelist(int pagenum,int pagesize) {
		// The progress shown here is cancelled in both callbacks.
		UIProgressUtil.showProgress(this, true);
		
		long userId = m_application.getCurrentUserId();
		
		String url = String.format("%s/nsm/users/%s/notices/", m_application.getApisServerURL() , userId) ;
		SmartParams params = new SmartParams();
		params.put("type", "normal");
		params.put("pagenum", pagenum);
		params.put("pagesize", pagesize);
		
		m_smartclient.get(url, params , new SmartCallback<NsmUsersLastNotice>() {
			@Override
			public void onFailure(int statusCode, String message) {
				UIProgressUtil.cancelProgress();
				Toast.makeText(InfoNoticesHistoryNewActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				isLoadFinsh = true;
				lv_history.stopLoadMore();
				lv_history.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, NsmUsersLastNotice result) {
				UIProgressUtil.cancelProgress();
				lv_history.stopLoadMore();
				lv_history.stopRefresh();
				isLoadFinsh = true;
				// currPage advances on every successful response, even an empty one, so an empty
				// page still counts toward the currPage >= totalPages check in onLoadMore.
				currPage++;
				if (result != null) {
					if (result.getData() != null) {
						if (result.getData().getNotices() != null && !result.getData().getNotices().isEmpty()) {
							total = result.getData().getTotalcnt();
							// Ceiling division: a total of 45 gives 45 % 20 = 5, so 45 / 20 + 1 =
							// 3 pages; a total of 40 gives exactly 2.
							totalPages = total % DEFAULT_PAGE_SIZE == 0 ? total / DEFAULT_PAGE_SIZE : total / DEFAULT_PAGE_SIZE + 1;
							logger.info("totalPages=" + totalPages + ",totals=" + total + ",currPage=" + currPage);
							List<NsmUsersLastNotice.ResultItem> notices = result.getData().getNotices();
							for(NsmUsersLastNotice.ResultItem item : notices) {
								InfoNoticeItem notice = new InfoNoticeItem(item.getNoticeid(), item.getTitle(), item.getSenderdisplayname(), item.getContents(), item.getContents(), item.getPhotos(), item.isIsread(), item.getCreatetime());
								adapter.add(notice);
							}
							adapter.notifyDataSetChanged();
							// Scrolls to the first row of the page just added: with 20 old rows
							// and 20 new ones, the count is 40 and the selection is row 20.
							lv_history.setSelection(adapter.getCount() - notices.size());
							logger.info("adapter count=" + adapter.getCount());
						}
					}
				}
			}
		}, NsmUsersLastNotice.class , false);
    }
    
    /**
     * 获取公告详细信息
     */
    private void proc_notice(long noticeId) {
    	// The detail is fetched under the user's last school id, not the user id used for the
    	// list.
    	long schoolid = m_application.getCurrentUser().getLastSchoolId();
    	
    	String url = String.format("%s/nsm/schools/%s/notices/%s", m_application.getApisServerURL() , schoolid, noticeId) ;
		SmartParams params = new SmartParams();

		m_smartclient.get(url, params, new SmartCallback<NsmUsersNotice>() {
			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(InfoNoticesHistoryNewActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, NsmUsersNotice result) {
				if (result != null) {
					if (result.getData() != null) {
						NsmUsersNotice.Data data = result.getData();
						// The contents are passed for both the summary and the content arguments,
						// as in the list mapping.
						InfoNoticeItem noticeItem = new InfoNoticeItem(data.getNoticeid(), data.getTitle(), data.getSenderdisplayname(), data.getContents(), data.getContents(), data.getPhotos(), data.isIsread(), data.getCreatetime());
						Intent intent = new Intent(InfoNoticesHistoryNewActivity.this, InfoNoticeDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("notice", noticeItem);
						intent.putExtra("data", bundle);
						startActivity(intent);
						// This screen finishes once the detail screen is started, so the history
						// list is not kept beneath it.
						finish();
					}
				}
			}
		}, NsmUsersNotice.class);
    }

    /**
     * 更新公告收条
     */
    private void proc_notice_state(long noticeId) {
		long userId = m_application.getCurrentUser().getUserId();
		String url = String.format("%s/nsm/users/%s/notices/%s/receipts", m_application.getApisServerURL() , userId , noticeId) ;
		SmartParams params = new SmartParams();
		// The receipt records the current time in milliseconds as the read time, with an empty
		// receipt text.
		params.put("readtime", System.currentTimeMillis());
		params.put("receipt", "");
		
		m_smartclient.post(url, params , new SmartCallback<Result>() {
			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(ViewStack.instance().currentActivity(), message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("公告" + noticeId + "已阅");
				// On success the notice id, narrowed to int, is passed to the application to
				// update its unread push cache.
				m_application.initPushInformCacheUnread((int)noticeId);
			}
		}, Result.class);
    }
	
	/**
	 * One class serves the title-bar buttons, row taps and the list's pull callbacks; it holds no
	 * state, so each registration can use a new instance.
	 */
	class Listener implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
		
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

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			logger.info("onItemClick");
			Object obj = parent.getItemAtPosition(position);
			if(obj != null){
				InfoNoticeItem notice = (InfoNoticeItem)obj;
				// A receipt is sent only for unread notices; it and the detail request are
				// independent calls, and neither waits for the other.
				if (!notice.isReaded()) {
					proc_notice_state(notice.getInfoId());
				}
				proc_notice(notice.getInfoId());
			}
		}

		public void onLoadMore() {
			logger.info("onLoadMore");
			// There are no more pages when no count is known yet or every page has been received,
			// e.g. totalPages 3 after three responses; pull-to-load is then switched off until the
			// next refresh turns it back on.
			if(totalPages < 1 || currPage >= totalPages){
				Toast.makeText(InfoNoticesHistoryNewActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				lv_history.stopLoadMore();
				lv_history.stopRefresh();
				lv_history.setPullLoadEnable(false);
			}else{
				// A second pull while a request is pending only shows a toast.
				if(isLoadFinsh){
					isLoadFinsh = false;
					loadDatas(currPage, DEFAULT_PAGE_SIZE);
				}else{
					Toast.makeText(InfoNoticesHistoryNewActivity.this, "上次加载正在进行", Toast.LENGTH_SHORT).show();
				}
			}
		}

		public void onRefresh() {
			logger.info("onRefresh");
			lv_history.setPullLoadEnable(true);
			// Refresh resets the page counter and empties the adapter before asking for page 0
			// again, so the new first page is not appended after the old rows.
			currPage = 0;
			adapter.clear();
			loadDatas(0, DEFAULT_PAGE_SIZE);
		}
	}
}
