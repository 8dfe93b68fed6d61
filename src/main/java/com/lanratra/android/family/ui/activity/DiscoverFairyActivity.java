/*
 * Shows a fairy-tale discovery screen with a poster carousel on top and a pull-to-refresh,
 * pull-to-load list of story series, where each row holds a grid of sub-series. rend builds the
 * row adapter and sends two independent GET requests: loadPosters fills the carousel and
 * loadStories fetches page 0. loadStories appends each page to the shared adapter and resets
 * totalCount, which onLoadMore compares with the row count to decide whether to ask for the next
 * page. onRefresh clears the adapter and restarts at page 0. One Listener instance handles back,
 * "more", grid taps and pull events, and opens the sub-series list or the player screen.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmBookStories;
import com.lanratra.android.family.response.NsmBookStories.Series;
import com.lanratra.android.family.response.NsmBookStories.SubSeri;
import com.lanratra.android.family.response.StoryPostersLasest;
import com.lanratra.android.family.response.StoryPostersLasest.Item;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发现==童话
 */
public class DiscoverFairyActivity extends UBaseActivity implements IConfig {
	final static private Logger logger = LoggerFactory.getLogger(DiscoverFairyActivity.class);

	/**
	 * Sent as pagesize on every series request, and also the threshold loadStories uses to tell a
	 * full page from a short last page.
	 */
	private static final int DEAFULT_PAGESIZE = 10;// DEFAULT_PAGE_SIZE
	/**
	 * Row grids show at most this many sub-series; longer lists are cut, and the "more" button is
	 * shown.
	 */
	private static final int DEFAULT_MAX_GV_SIZE = 4;// 默认最大gridview数据

	/**
	 * Row count the list is expected to reach, reset after each successful non-empty page. It
	 * starts at 0, so a pull-up before the first page arrives only shows the no-more toast.
	 */
	private int totalCount = 0;
	/**
	 * Zero-based index of the last requested page; onLoadMore pre-increments it and onRefresh
	 * resets it to 0.
	 */
	private int currentPage = 0;
	private Listener listener;
	private ImageIndicatorView indicate_view;// 广告横幅栏
	private TextView tv_nocontent;
	private XListView lv_fairy;// 童话故事列表

	private ZuvAdapter<Series> adapter;
	private List<Series> items;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private DisplayImageOptions options;// 图片加载选项

	/**
	 * The listener exists before any lifecycle callback, so bind and rend can hand the same
	 * instance to their views.
	 */
	public DiscoverFairyActivity() {
		listener = new Listener();
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_discover_fairy_series);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);

		// Shared by every grid cell: the default background shows while loading, for an empty URI
		// and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_story_default)
				.showImageForEmptyUri(R.drawable.bg_story_default).showImageOnFail(R.drawable.bg_story_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void bind() {
		// Needs lv_fairy, which find looks up, so find must have run before bind.
		lv_fairy.setXListViewListener(listener);// 设置回调事件
	}

	@Override
	public void destroy() {

	}

	@Override
	public void find() {
		indicate_view = (ImageIndicatorView) findViewById(R.id.indicate_view);
		lv_fairy = (XListView) findViewById(R.id.lv_fairy);

		lv_fairy.setPullLoadEnable(true);
		lv_fairy.setPullRefreshEnable(true);

		tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {

		this.showTitleBar(true);

		this.setLeftImage(R.drawable.ic_main_title_back, this.listener);
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back), this.listener);
		this.setCenterTitle(R.string.discover_fairy_story);

		items = new ArrayList<>();
		// Each row binds one Series: its name, a "more" button tagged with the series, and a new
		// grid adapter over its first sub-series.
		adapter = new ZuvAdapter<Series>(this, items, R.layout.activity_discover_fairy_series_item) {

			@Override
			public void convert(ZuvViewHolder holder, final Series item, int position) {

				// A series with no sub-series shows its name alone, with no grid and no "more"
				// button, in place of what a recycled row held.
				if (item == null || item.getSubseries() == null || item.getSubseries().isEmpty()) {
					holder.setText(R.id.tv_seri, item == null ? "" : item.getSeriesname());
					holder.getView(R.id.tv_seri_more).setVisibility(View.GONE);
					holder.setGridViewAdapter(R.id.gv_sub_series, null);
					return;
				}

				holder.setText(R.id.tv_seri, item.getSeriesname());
				final View view_more = holder.getView(R.id.tv_seri_more);
				
				// Listener.onClick reads this tag to learn which series the button belongs to; it
				// is set again on every bind because row views are reused.
				view_more.setTag(item);
				view_more.setOnClickListener(listener);

				List<SubSeri> list = item.getSubseries();
				// Example: 6 sub-series gives a grid of items 0..3 and a visible "more" button,
				// while 4 or fewer show in full with the button hidden.
				if (list.size() > DEFAULT_MAX_GV_SIZE) {
					// subList is a view backed by the series' own list.
					list = list.subList(0, DEFAULT_MAX_GV_SIZE);
					view_more.setVisibility(View.VISIBLE);
				} else {
					view_more.setVisibility(View.GONE);
				}

				// A new grid adapter is built on every row bind, so a reused grid never keeps
				// cells from another series.
				ZuvAdapter<SubSeri> gv_adapter = new ZuvAdapter<SubSeri>(DiscoverFairyActivity.this, list,
						R.layout.activity_discover_fairy_series_sub_item) {

					@Override
					public void convert(ZuvViewHolder helper, SubSeri item, int position) {

						// Covers use the file URL of thumbfile; sub-series without one load a
						// fixed drawable URI.
						helper.setImageResource(R.id.iv_cover,
								!StringUtil.isNullOrEmpty(item.getThumbfile())
										? m_application.getFileURL(item.getThumbfile(), 0)
										: "drawable://2130837567",
								options);// 显示默认图片

						helper.setText(R.id.tv_sub_seri_title, item.getSubseriesname());
						// Episode label, e.g. a warecnt of 12 reads 共12集.
						helper.setText(R.id.tv_sub_seri_episode_num, "共" + item.getWarecnt() + "集");
					}

				};

				// Grid taps go to Listener.onItemClick, which reads the SubSeri from the grid by
				// position.
				holder.setViewOnItemClickListener(R.id.gv_sub_series, listener);
				holder.setGridViewAdapter(R.id.gv_sub_series, gv_adapter);
			}

		};

		lv_fairy.setAdapter(adapter);

		// Posters and the first series page load independently, so a failure of one leaves the
		// other untouched.
		loadPosters();
		loadStories(currentPage);
	}

	/* begin-query poster of stories by lasest */
	private void loadPosters() {

		String url = m_application.getApisServerURL() + "/book/storys/posters/latest";

		m_smartclient.get(url, new SmartCallback<StoryPostersLasest>() {

			@Override
			public void onSuccess(int statusCode, StoryPostersLasest result) {

				// Missing or empty posters hide the carousel and skip autoplay.
				if (result == null || result.getData() == null || result.getData().getPosters() == null
						|| result.getData().getPosters().isEmpty()) {
					indicate_view.setVisibility(View.GONE);
					return;
				}
				
				final List<Item> list = result.getData().getPosters();
				
				for (Item item : list) {
					String photofile = item.getPhotofile();
					String photourl = m_application.getFileURL(photofile);
					logger.info("file=" + photofile + ",url=" + photourl);

					// init image view
					ImageView content = new ImageView(ViewStack.instance().currentActivity());
					content.setScaleType(ImageView.ScaleType.FIT_XY);

					if (!StringUtil.isNullOrEmpty(photofile))
						ImageLoader.getInstance().displayImage(photourl, content);
					
					indicate_view.addViewItem(content);
				}
				
				indicate_view.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

					@Override
					public void OnItemClick(View view, int position) {

						// position indexes the same list the views were added from, in the same
						// order.
						Item item = list.get(position);
						if (item != null) {
							String title = item.getTitle();
							String weburl = item.getWeburl();

							// open new webpage viewer
							Intent intent = new Intent(DiscoverFairyActivity.this, WebViewer.class);
							intent.putExtra(WebViewer.TITLE, title);
							intent.putExtra(WebViewer.URL, weburl);
							startActivity(intent);
						}
					}
				});

				indicate_view.setVisibility(View.VISIBLE);
				indicate_view.show();
				
				// 开始轮播广播
		        AutoPlayManager autoBrocastManager = new AutoPlayManager(indicate_view);
		        autoBrocastManager.setBroadcastEnable(true);
		        autoBrocastManager.setBroadCastTimes(5);
		        autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
		        autoBrocastManager.loop();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// A poster failure is only logged, and the carousel keeps whatever visibility the
				// layout gave it.
				logger.error("failure : " + statusCode + "," + message);
			}
		}, StoryPostersLasest.class, false);
	}

	/* begin-query stories by pagenum,pagesize */
	private void loadStories(final int pagenum) {

		// Every series request shows the progress dialog, and both callbacks cancel it first.
		UIProgressUtil.showProgress(this, true);

		String url = this.m_application.getApisServerURL() + "/book/storys/series";

		SmartParams params = new SmartParams();
		// Pages are zero-based: the first load and each refresh send 0.
		params.put("pagenum", pagenum);
		params.put("pagesize", DEAFULT_PAGESIZE);

		this.m_smartclient.get(url, params, new SmartCallback<NsmBookStories>() {

			@Override
			public void onFailure(int statusCode, String message) {
				
				UIProgressUtil.cancelProgress();
				// the failed page is asked for again at the next pull-up
				if (pagenum > 0 && pagenum == currentPage)
					currentPage--;
				lv_fairy.stopLoadMore();
				lv_fairy.stopRefresh();

				// A failed request swaps the list for the no-content text.
				tv_nocontent.setVisibility(View.VISIBLE);
				lv_fairy.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, NsmBookStories result) {
				UIProgressUtil.cancelProgress();

				lv_fairy.stopLoadMore();
				lv_fairy.stopRefresh();
				if (result == null || result.getData() == null || result.getData().getStoryseries() == null
						|| result.getData().getStoryseries().isEmpty()) {
					tv_nocontent.setVisibility(View.VISIBLE);
					lv_fairy.setVisibility(View.GONE);
					return;
				}

				tv_nocontent.setVisibility(View.GONE);
				lv_fairy.setVisibility(View.VISIBLE);

				// This local list shadows the items field; rows reach the screen only through
				// adapter.add. Example with page size 10: one full page of 10 gives totalCount
				// 0+10+1 = 11, so a pull-up asks for page 1, and if that brings 3 rows, totalCount
				// becomes 10+3+0 = 13 and the next pull-up stops with the toast.
				List<Series> items = result.getData().getStoryseries();
				// A full page means the server may hold more, so the total is kept one past the loaded rows.
				totalCount = adapter.getCount() + items.size() + (items.size() < DEAFULT_PAGESIZE ? 0 : 1);

				// The adapter count in the line above is read before these adds, so it counts only
				// earlier pages.
				for (Series item : items) {
					adapter.add(item);
				}

				adapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just added; for page 0 that is row 0.
				if (adapter.getCount() > 0) {
					lv_fairy.setSelection(adapter.getCount() - items.size());// default focus item by
																			// earliestly-index
				}

				lv_fairy.stopLoadMore();
				lv_fairy.stopRefresh();
			}
		}, NsmBookStories.class);

	}
	

	/**
	 * Serves the title-bar back views, every row's "more" button, every sub-series grid and the
	 * list's pull events.
	 */
	private class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,  XListView.IXListViewListener  {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Both the back image and the back text close the screen.
				case R.id.main_title_bar_left_btn:
				case R.id.main_title_bar_left_txt:
					DiscoverFairyActivity.this.finish();
					break;
	
				case R.id.tv_seri_more:{
					Object obj = v.getTag();
					if(obj != null){
						Series series = (Series)obj;
						proc_show_more(series);
					}else{
						Toast.makeText(ViewStack.instance().currentActivity(), "查看的系列不存在", Toast.LENGTH_SHORT).show();
					}
				}break;
	
				default:
					break;
	
			}
	
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the player screen with the tapped sub-series' id under the key subseriesid.
			Object obj = parent.getItemAtPosition(position);
			if(obj != null){
				SubSeri series = (SubSeri)obj;
				
				Intent intent = new Intent(ViewStack.instance().currentActivity(), DiscoverFairySeriPlayerActivity.class);
				intent.putExtra("subseriesid", series.getSubseriesid());
				DiscoverFairyActivity.this.startActivity(intent);
			}
		}

		@Override
		public void onLoadMore() {
			// Equality means the last loaded page came back short of the page size.
			if (adapter.getCount() >= totalCount) {
				Toast.makeText(ViewStack.instance().currentActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
				lv_fairy.stopLoadMore();
				lv_fairy.stopRefresh();
				return;
			}
			// Pre-increment sends the page after the last one requested; loadStories steps it back
			// if that request fails.
			loadStories(++currentPage);// 加载更多

		}

		@Override
		public void onRefresh() {
			lv_fairy.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			
			// The list is cleared before the request, so it stays empty until page 0 arrives, and
			// on failure the no-content text replaces it.
			adapter.clear();
			currentPage = 0;
			loadStories(currentPage);
		}
	}
	
	private void proc_show_more(Series series){
		
		// A series id of zero or less is rejected before the sub-series screen opens.
		if(series.getSeriesid() <=0){
			Toast.makeText(this, "当前查看的系列不存在", Toast.LENGTH_SHORT).show();
			return ;
		}
		Intent intent = new Intent(ViewStack.instance().currentActivity(), DiscoverFairySubSeriesActivity.class);
		intent.putExtra("seriesid", series.getSeriesid());
		// Falls back to the title 童话故事 when the series has no name.
		intent.putExtra("seriname", StringUtil.isNullOrEmpty(series.getSeriesname())?"童话故事":series.getSeriesname());
		startActivity(intent);
	}
}
