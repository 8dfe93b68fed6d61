/*
 * Shows the current user's notice history five per page, in one large top slot plus a two-by-two
 * grid of smaller slots. rend asks for page index 0 through loadDatas, which fills the shared
 * items list either with sample notices in debug mode or from the server through proc_noticelist.
 * refreshData then copies that list into the slots and stores each notice as its slot's view tag.
 * Releasing the seek bar reloads the chosen page, and tapping a slot reads its tag back, sends a
 * read receipt for an unread notice and opens the detail screen. prev and find must run before
 * rend, since loading uses the application, client and views they set up.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoNoticesHistoryActivity extends UBaseActivity {

	private final static Logger logger = LoggerFactory.getLogger(InfoNoticesHistoryActivity.class);

	private RelativeLayout rl_info_item_top;

	private TextView tv_info_title, tv_info_summ, tv_info_from, tv_info_time;

	private ImageView iv_info_from_icon, iv_info_time_icon;

	/**
	 * The four grid slots share one item layout, so their inner text views are found inside each
	 * slot by the same ids.
	 */
	private View rl_lefttop;
	private View rl_righttop;
	private View rl_leftbottom;
	private View rl_rightbottom;

	private TextView tv_info_item_title_lefttop, tv_info_item_time_lefttop, tv_info_item_summary_lefttop;

	private TextView tv_info_item_title_righttop, tv_info_item_time_righttop, tv_info_item_summary_righttop;

	private TextView tv_info_item_title_leftbottom, tv_info_item_time_leftbottom, tv_info_item_summary_leftbottom;

	private TextView tv_info_item_title_rightbottom, tv_info_item_time_rightbottom,
			tv_info_item_summary_rightbottom;

	/**
	 * Its max is totalPages and its progress is the 1-based currPage; both are set at the end of
	 * each successful refreshData.
	 */
	private SeekBar seek_pager;

	private TextView tv_info_last, tv_info_next;

	/**
	 * Count of all notices reported by the server, or the sample list size in debug mode; only the
	 * server value feeds totalPages.
	 */
	private int total = 0;

	/**
	 * 1-based page on screen; the server's pagenum is currPage - 1, so page 3 is requested as
	 * pagenum 2.
	 */
	private int currPage = 1;

	/**
	 * Stays 0 until a server response with at least one notice arrives.
	 */
	private int totalPages = 0;

	/**
	 * One list reused for every page: it is cleared and refilled by the debug branch or by the
	 * server callback, then handed to refreshData.
	 */
	private List<InfoNoticeItem> items;

	private MyKidApplication m_application;

	private SmartClient m_smartclient;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		logger.info("prev");

		init(R.layout.activity_info_notices_list);

		items = new ArrayList<InfoNoticeItem>();

		m_application = (MyKidApplication) getApplication();
		// A single client serves both the notice list request and the read receipt request.
		m_smartclient = new SmartClient(m_application);

	}

	/**
	 * pagenum is a zero-based page index and pagesize the notices per page; the debug branch
	 * ignores both.
	 */
	private void loadDatas(int pagenum, int pagesize) {

		// In debug mode five sample notices replace the list and are shown, and total is set from
		// the list size, with no server request.
		if (m_application.isDebugMode()) {
			InfoNoticeItem i1 = new InfoNoticeItem();
			i1.setId(1);
			i1.setTitle("公告1");
			i1.setContent("公告1的内容摘要，公告1的内容摘要，公告1的内容摘要,公告1的内容摘要，公告1的内容摘要，公告1的内容摘要,公告1的内容摘要，公告1的内容摘要，公告1的内容摘要");
			i1.setFrom("张三");
			i1.setCreateTime(System.currentTimeMillis());
			i1.setSummary("aaaaaaa");
			List<NsmUsersLastNotice.PhotoItem> photos = new ArrayList<NsmUsersLastNotice.PhotoItem>();
			photos.add(new NsmUsersLastNotice.PhotoItem(
					"http://f.hiphotos.baidu.com/image/pic/item/f3d3572c11dfa9ec7745491660d0f703918fc14c.jpg"));
			photos.add(new NsmUsersLastNotice.PhotoItem(
					"http://f.hiphotos.baidu.com/image/pic/item/f3d3572c11dfa9ec7745491660d0f703918fc14c.jpg"));
			photos.add(new NsmUsersLastNotice.PhotoItem(
					"http://f.hiphotos.baidu.com/image/pic/item/f3d3572c11dfa9ec7745491660d0f703918fc14c.jpg"));
			i1.setImgs(photos);

			InfoNoticeItem i2 = new InfoNoticeItem();
			i2.setId(2);
			i2.setTitle("公告2");
			i2.setContent("公告2");
			i2.setFrom("李四");
			i2.setCreateTime(System.currentTimeMillis());
			i2.setSummary("公告2的内容摘要，公告2的内容摘要，公告2的内容摘要");

			InfoNoticeItem i3 = new InfoNoticeItem();
			i3.setId(3);
			i3.setTitle("公告3");
			i3.setContent("公告3");
			i3.setFrom("王五");
			i3.setCreateTime(System.currentTimeMillis());
			i3.setSummary("公告3的内容摘要，公告3的内容摘要，公告3的内容摘要");

			InfoNoticeItem i4 = new InfoNoticeItem();
			i4.setId(4);
			i4.setTitle("公告4");
			i4.setContent("公告4");
			i4.setFrom("小明");
			i4.setCreateTime(System.currentTimeMillis());
			i4.setSummary("公告4的内容摘要，公告4的内容摘要，公告4的内容摘要");

			InfoNoticeItem i5 = new InfoNoticeItem();
			i5.setId(5);
			i5.setTitle("公告5");
			i5.setContent("公告5");
			i5.setFrom("小李");
			i5.setCreateTime(System.currentTimeMillis());
			i5.setSummary("公告5的内容摘要，公告5的内容摘要，公告5的内容摘要");

			items.clear();
			items.add(i1);
			items.add(i2);
			items.add(i3);
			items.add(i4);
			items.add(i5);

			// totalPages is not touched here, so the seek bar max keeps whatever value it already
			// had.
			total = items.size();
			refreshData(items);

		} else {

			// The response arrives asynchronously; refreshData runs from its callback, not from
			// here.
			proc_noticelist(pagenum, pagesize);

		}

	}

	@Override
	public void find() {
		logger.info("find");

		rl_info_item_top = (RelativeLayout) findViewById(R.id.rl_info_notices_list_top);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_info_summ = (TextView) findViewById(R.id.tv_info_summ);
		tv_info_from = (TextView) findViewById(R.id.tv_info_from);
		tv_info_time = (TextView) findViewById(R.id.tv_info_time);

		iv_info_from_icon = (ImageView) findViewById(R.id.iv_info_from_icon);
		iv_info_time_icon = (ImageView) findViewById(R.id.iv_info_time_icon);

		rl_lefttop = findViewById(R.id.lefttop);
		// Only the top-left and bottom-right slots get this color; the other two keep the
		// background from the layout.
		rl_lefttop.setBackgroundColor(getResources().getColor(R.color.discover_item_bg1));
		rl_righttop = findViewById(R.id.righttop);
		rl_leftbottom = findViewById(R.id.lefbottom);
		rl_rightbottom = findViewById(R.id.rightbottom);
		rl_rightbottom.setBackgroundColor(getResources().getColor(R.color.discover_item_bg1));

		// Searching inside the slot, not the activity, is what tells apart the four views that
		// share the same id.
		tv_info_item_title_lefttop = (TextView) rl_lefttop.findViewById(R.id.tv_info_item_title);
		tv_info_item_summary_lefttop = (TextView) rl_lefttop.findViewById(R.id.tv_info_item_summary);
		tv_info_item_time_lefttop = (TextView) rl_lefttop.findViewById(R.id.tv_info_item_time);

		tv_info_item_title_righttop = (TextView) rl_righttop.findViewById(R.id.tv_info_item_title);
		tv_info_item_summary_righttop = (TextView) rl_righttop.findViewById(R.id.tv_info_item_summary);
		tv_info_item_time_righttop = (TextView) rl_righttop.findViewById(R.id.tv_info_item_time);

		tv_info_item_title_leftbottom = (TextView) rl_leftbottom.findViewById(R.id.tv_info_item_title);
		tv_info_item_summary_leftbottom = (TextView) rl_leftbottom.findViewById(R.id.tv_info_item_summary);
		tv_info_item_time_leftbottom = (TextView) rl_leftbottom.findViewById(R.id.tv_info_item_time);

		tv_info_item_title_rightbottom = (TextView) rl_rightbottom.findViewById(R.id.tv_info_item_title);
		tv_info_item_summary_rightbottom = (TextView) rl_rightbottom.findViewById(R.id.tv_info_item_summary);
		tv_info_item_time_rightbottom = (TextView) rl_rightbottom.findViewById(R.id.tv_info_item_time);

		seek_pager = (SeekBar) findViewById(R.id.seek_pager);
		tv_info_last = (TextView) findViewById(R.id.tv_info_last);
		tv_info_next = (TextView) findViewById(R.id.tv_info_next);

	}

	@Override
	public void bind() {
		logger.info("bind");

		// PageListener keeps no state of its own, so a separate instance per view behaves the same
		// as one shared instance.
		rl_info_item_top.setOnClickListener(new PageListener());
		rl_lefttop.setOnClickListener(new PageListener());
		rl_righttop.setOnClickListener(new PageListener());
		rl_leftbottom.setOnClickListener(new PageListener());
		rl_rightbottom.setOnClickListener(new PageListener());

		seek_pager.setOnSeekBarChangeListener(new PageListener());

	}

	@Override
	public void rend() {
		logger.info("rend");

		showTitleBar(true);
		// Clicks on the back image and back text reach onClick, whose first two cases call
		// proc_back.
		setLeftImage(R.drawable.ic_main_title_back, new PageListener());
		setLeftTitle(getString(R.string.label_action_mainbar_back), new PageListener());
		setCenterTitle(R.string.info_title_notice_title);

		// Page index 0 with size 5 matches the starting currPage of 1.
		loadDatas(0, 5);

	}

	@Override
	public void post() {
		logger.info("post");
	}

	@Override
	public void destroy() {
		logger.info("destroy");
	}

	/**
	 * Handles slot and title-bar clicks and seek bar events; of the seek bar callbacks only the
	 * release loads data, and the media player callback only logs.
	 */
	private class PageListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
			MediaPlayer.OnSeekCompleteListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.main_title_bar_left_btn: {
				proc_back();
			}
				break;
			case R.id.main_title_bar_left_txt: {
				proc_back();
			}
				break;
			case R.id.main_title_bar_right_txt: {

				proc_search();
			}
				break;

			case R.id.rl_info_notices_list_top:
			case R.id.lefttop:
			case R.id.righttop:
			case R.id.lefbottom:
			case R.id.rightbottom: {
				// refreshData clears the tag of every slot without a notice, so tapping an empty
				// slot opens nothing.
				if (v != null && v.getTag() != null) {
					InfoNoticeItem item = (InfoNoticeItem) v.getTag();

					proc_noticeDetail(item);
				}
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Dragging only logs; the page is loaded once the finger is lifted, in
			// onStopTrackingTouch.
			logger.info("onProgressChanged:" + progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			logger.info("onStartTrackingTouch");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			logger.info("onStopTrackingTouch");

			// Progress is read as the page number; 0 is raised to 1 because pages start at 1.
			// Example: release at 3 gives currPage 3 and loadDatas(2, 5).
			currPage = seekBar.getProgress();
			if (currPage == 0) {
				currPage = 1;
			}
			// The page label changes at once, before the response; refreshData writes it again on
			// success.
			tv_info_last.setText("第" + currPage + "页");

			loadDatas((currPage - 1), 5);

		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			logger.info("onSeekComplete");
		}

	}

	/**
	 * Sends a GET to the user's notices path with type "normal", pagenum and pagesize. The
	 * progress indicator stays up until either callback cancels it.
	 */
	private void proc_noticelist(int pagenum, int pagesize) {
		UIProgressUtil.showProgress(this, true);

		long userId = m_application.getCurrentUserId();
		String API_URL = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/";
		SmartParams params = new SmartParams();
		params.put("type", "normal");
		params.put("pagenum", pagenum);
		params.put("pagesize", pagesize);
		m_smartclient.get(API_URL, params, new SmartCallback<NsmUsersLastNotice>() {
			@Override
			public void onFailure(int statusCode, String message) {

				// On failure the slots keep their earlier text and tags; only the title, the icons
				// and the seek bar change.
				UIProgressUtil.cancelProgress();
				seek_pager.setEnabled(false);
				tv_info_title.setText("暂无公告");
				iv_info_from_icon.setVisibility(View.GONE);
				iv_info_time_icon.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, NsmUsersLastNotice result) {
				UIProgressUtil.cancelProgress();
				// Clearing before the checks means an empty or missing result also leaves the
				// shared list empty.
				items.clear();

				if (result != null && result.getData() != null && result.getData().getNotices() != null
						&& !result.getData().getNotices().isEmpty()) {
					// total is the server's count over all pages, not this page's length. Example:
					// 12 notices gives 12 % 5 = 2, so 12 / 5 + 1 = 3 pages; 10 gives exactly 2.
					total = result.getData().getTotalcnt();
					seek_pager.setEnabled(true);
					iv_info_from_icon.setVisibility(View.VISIBLE);
					iv_info_time_icon.setVisibility(View.VISIBLE);

					// five notices per page
					totalPages = total % 5 == 0 ? total / 5 : total / 5 + 1;
					logger.info("totalPages=" + totalPages);
					logger.info("items.size=" + items.size());
					List<NsmUsersLastNotice.ResultItem> notices = result.getData().getNotices();

					for (NsmUsersLastNotice.ResultItem resultItem : notices) {
						// Each server notice becomes a list item; the contents value is passed for
						// two of the constructor's arguments.
						InfoNoticeItem item = new InfoNoticeItem(resultItem.getNoticeid(),
								resultItem.getTitle(), resultItem.getSenderdisplayname(),
								resultItem.getContents(), resultItem.getContents(), resultItem.getPhotos(),
								resultItem.isIsread(), resultItem.getCreatetime());

						items.add(item);
					}

					// Always true here, since the outer check required a non-empty notice list and
					// each notice adds one item.
					if (!items.isEmpty()) {
						refreshData(items);
					}

				} else {

					// An empty or missing notice list is shown the same way as a failed request:
					// seek bar disabled, placeholder title, icons hidden. No slot opens a notice of
					// an earlier page.
					seek_pager.setEnabled(false);
					// The top slot is cleared too, so tapping the placeholder title does nothing.
					for (View slot : new View[] { rl_info_item_top, rl_lefttop, rl_righttop, rl_leftbottom, rl_rightbottom })
						slot.setTag(null);

					tv_info_title.setText("暂无公告");
					iv_info_from_icon.setVisibility(View.GONE);
					iv_info_time_icon.setVisibility(View.GONE);
				}
			}
		}, NsmUsersLastNotice.class, false);
	}

	/**
	 * Posts a read receipt for one notice with the current time as readtime and an empty receipt
	 * value. Callers do not wait for it: a failure shows the server message in a toast and a
	 * success only logs.
	 */
	private void proc_notice_state(final long noticeId) {
		long userId = m_application.getCurrentUser().getUserId();
		String API_URL = m_application.getApisServerURL() + "/nsm/users/" + userId + "/notices/" + noticeId
				+ "/receipts";

		SmartParams params = new SmartParams();
		params.put("readtime", System.currentTimeMillis());
		params.put("receipt", "");
		m_smartclient.post(API_URL, params, new SmartCallback<Result>() {
			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(InfoNoticesHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("公告" + noticeId + "已阅");
			}
		}, Result.class);
	}

	/**
	 * Element 0 goes to the top slot, the only slot with sender and time; elements 1 to 4 go to
	 * top-left, top-right, bottom-left and bottom-right. Slots past the list end get a null tag
	 * and empty text. Example: 3 items fill top, top-left and top-right and blank the bottom two.
	 * Only sizes 1 through 5 change the slots.
	 */
	private void refreshData(List<InfoNoticeItem> items) {

		// A null or empty list shows a toast and leaves the slots and the seek bar as they were.
		if (items != null && !items.isEmpty()) {
			if (items.size() == 5) {
				rl_info_item_top.setTag(items.get(0));
				tv_info_title.setText(items.get(0).getTitle());
				tv_info_summ.setText(items.get(0).getSummary());
				tv_info_from.setText(items.get(0).getFrom());
				tv_info_time.setText(DateUtil.getDate(this, items.get(0).getCreateTime()));

				rl_lefttop.setTag(items.get(1));
				tv_info_item_title_lefttop.setText(items.get(1).getTitle());
				tv_info_item_summary_lefttop.setText(items.get(1).getSummary());
				tv_info_item_time_lefttop.setText(DateUtil.getDate(this, items.get(1).getCreateTime()));

				rl_righttop.setTag(items.get(2));
				tv_info_item_title_righttop.setText(items.get(2).getTitle());
				tv_info_item_summary_righttop.setText(items.get(2).getSummary());
				tv_info_item_time_righttop.setText(DateUtil.getDate(this, items.get(2).getCreateTime()));

				rl_leftbottom.setTag(items.get(3));
				tv_info_item_title_leftbottom.setText(items.get(3).getTitle());
				tv_info_item_summary_leftbottom.setText(items.get(3).getSummary());
				tv_info_item_time_leftbottom.setText(DateUtil.getDate(this, items.get(3).getCreateTime()));

				rl_rightbottom.setTag(items.get(4));
				tv_info_item_title_rightbottom.setText(items.get(4).getTitle());
				tv_info_item_summary_rightbottom.setText(items.get(4).getSummary());
				tv_info_item_time_rightbottom.setText(DateUtil.getDate(this, items.get(4).getCreateTime()));
			}

			// The size branches are separate ifs, but at most one matches because each tests a
			// different exact size.
			if (items.size() == 4) {
				rl_info_item_top.setTag(items.get(0));
				tv_info_title.setText(items.get(0).getTitle());
				tv_info_summ.setText(items.get(0).getSummary());
				tv_info_from.setText(items.get(0).getFrom());
				tv_info_time.setText(DateUtil.getDate(this, items.get(0).getCreateTime()));

				rl_lefttop.setTag(items.get(1));
				tv_info_item_title_lefttop.setText(items.get(1).getTitle());
				tv_info_item_summary_lefttop.setText(items.get(1).getSummary());
				tv_info_item_time_lefttop.setText(DateUtil.getDate(this, items.get(1).getCreateTime()));

				rl_righttop.setTag(items.get(2));
				tv_info_item_title_righttop.setText(items.get(2).getTitle());
				tv_info_item_summary_righttop.setText(items.get(2).getSummary());
				tv_info_item_time_righttop.setText(DateUtil.getDate(this, items.get(2).getCreateTime()));

				rl_leftbottom.setTag(items.get(3));
				tv_info_item_title_leftbottom.setText(items.get(3).getTitle());
				tv_info_item_summary_leftbottom.setText(items.get(3).getSummary());
				tv_info_item_time_leftbottom.setText(DateUtil.getDate(this, items.get(3).getCreateTime()));

				rl_rightbottom.setTag(null);
				tv_info_item_title_rightbottom.setText("");
				tv_info_item_summary_rightbottom.setText("");
				tv_info_item_time_rightbottom.setText("");
			}

			if (items.size() == 3) {
				rl_info_item_top.setTag(items.get(0));
				tv_info_title.setText(items.get(0).getTitle());
				tv_info_summ.setText(items.get(0).getSummary());
				tv_info_from.setText(items.get(0).getFrom());
				tv_info_time.setText(DateUtil.getDate(this, items.get(0).getCreateTime()));

				rl_lefttop.setTag(items.get(1));
				tv_info_item_title_lefttop.setText(items.get(1).getTitle());
				tv_info_item_summary_lefttop.setText(items.get(1).getSummary());
				tv_info_item_time_lefttop.setText(DateUtil.getDate(this, items.get(1).getCreateTime()));

				rl_righttop.setTag(items.get(2));
				tv_info_item_title_righttop.setText(items.get(2).getTitle());
				tv_info_item_summary_righttop.setText(items.get(2).getSummary());
				tv_info_item_time_righttop.setText(DateUtil.getDate(this, items.get(2).getCreateTime()));

				rl_leftbottom.setTag(null);
				tv_info_item_title_leftbottom.setText("");
				tv_info_item_summary_leftbottom.setText("");
				tv_info_item_time_leftbottom.setText("");

				rl_rightbottom.setTag(null);
				tv_info_item_title_rightbottom.setText("");
				tv_info_item_summary_rightbottom.setText("");
				tv_info_item_time_rightbottom.setText("");
			}

			if (items.size() == 2) {
				rl_info_item_top.setTag(items.get(0));
				tv_info_title.setText(items.get(0).getTitle());
				tv_info_summ.setText(items.get(0).getSummary());
				tv_info_from.setText(items.get(0).getFrom());
				tv_info_time.setText(DateUtil.getDate(this, items.get(0).getCreateTime()));

				rl_lefttop.setTag(items.get(1));
				tv_info_item_title_lefttop.setText(items.get(1).getTitle());
				tv_info_item_summary_lefttop.setText(items.get(1).getSummary());
				tv_info_item_time_lefttop.setText(DateUtil.getDate(this, items.get(1).getCreateTime()));

				rl_righttop.setTag(null);
				tv_info_item_title_righttop.setText("");
				tv_info_item_summary_righttop.setText("");
				tv_info_item_time_righttop.setText("");

				rl_leftbottom.setTag(null);
				tv_info_item_title_leftbottom.setText("");
				tv_info_item_summary_leftbottom.setText("");
				tv_info_item_time_leftbottom.setText("");

				rl_rightbottom.setTag(null);
				tv_info_item_title_rightbottom.setText("");
				tv_info_item_summary_rightbottom.setText("");
				tv_info_item_time_rightbottom.setText("");
			}

			if (items.size() == 1) {
				rl_info_item_top.setTag(items.get(0));
				tv_info_title.setText(items.get(0).getTitle());
				tv_info_summ.setText(items.get(0).getSummary());
				tv_info_from.setText(items.get(0).getFrom());
				tv_info_time.setText(DateUtil.getDate(this, items.get(0).getCreateTime()));

				rl_lefttop.setTag(null);
				tv_info_item_title_lefttop.setText("");
				tv_info_item_summary_lefttop.setText("");
				tv_info_item_time_lefttop.setText("");

				rl_righttop.setTag(null);
				tv_info_item_title_righttop.setText("");
				tv_info_item_summary_righttop.setText("");
				tv_info_item_time_righttop.setText("");

				rl_leftbottom.setTag(null);
				tv_info_item_title_leftbottom.setText("");
				tv_info_item_summary_leftbottom.setText("");
				tv_info_item_time_leftbottom.setText("");

				rl_rightbottom.setTag(null);
				tv_info_item_title_rightbottom.setText("");
				tv_info_item_summary_rightbottom.setText("");
				tv_info_item_time_rightbottom.setText("");
			}

			logger.info("size=" + items.size());

			// Set after the slots so the seek bar and labels reflect the page that was just drawn.
			seek_pager.setMax(totalPages);
			seek_pager.setProgress(currPage);
			tv_info_last.setText("第" + currPage + "页");

			// The second label shows the page count, not the next page number.
			tv_info_next.setText("共" + totalPages + "页");

		} else {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Closes this screen and returns to whatever screen is below it.
	 */
	private void proc_back() {
		logger.info("proc_back");

		finish();
	}

	/**
	 * Opens the search screen on top of this one; this screen stays on the stack.
	 */
	private void proc_search() {
		logger.info("proc_search");

		Intent intent = new Intent(this, InfoSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Called only with a non-null notice taken from a slot tag.
	 */
	private void proc_noticeDetail(InfoNoticeItem notice) {
		logger.info("proc_noticeDetail:" + notice.getTitle());
		// The receipt goes out in the background and the detail screen opens without waiting for
		// it.
		if (!notice.isReaded()) {
			proc_notice_state(notice.getInfoId());
		}

		Intent intent = new Intent(this, InfoNoticeDetailActivity.class);

		Bundle data = new Bundle();

		// The notice travels as a Serializable under "notice" inside a Bundle stored as extra
		// "data", so the detail screen must unwrap both keys.
		data.putSerializable("notice", notice);
		intent.putExtra("data", data);
		startActivity(intent);
	}
}
