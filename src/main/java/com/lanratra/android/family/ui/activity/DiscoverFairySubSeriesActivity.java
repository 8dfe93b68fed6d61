/*
 * Shows the sub-series of one story series in a grid and opens a player screen for the tapped
 * sub-series. prev reads the series name and id from the launching intent and builds the image
 * options. find creates the adapter over the items list. rend sets the title and calls loadDatas,
 * which fetches the sub-series from the API and refills the adapter. So rend relies on prev and
 * find having run first, since it reads seriname and the adapter they set. One Listener instance
 * serves both the grid taps and the title-bar back controls.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.common.ui.adapter.ZuvAdapter;
import com.lanratra.android.common.ui.adapter.ZuvViewHolder;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.NsmSubSeries;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFairySubSeriesActivity extends UBaseActivity {

	/**
	 * Backing list handed to the adapter in find; after that, loadDatas changes the contents only
	 * through the adapter's clear and add calls.
	 */
	private List<NsmSubSeries.Item> items;
	private ZuvAdapter<NsmSubSeries.Item> adapter;

	private Listener listener = new Listener();

	/** 应用 */
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private DisplayImageOptions options;

	private String seriname;
	/**
	 * Stays 0 when the intent has no seriesid extra; loadDatas then sends no request and the grid
	 * stays empty.
	 */
	private long seriesid;

	private GridView gv_sub_series;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_discover_fairy_sub_series);

		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);

		// 加载图片配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_story_default)
				.showImageForEmptyUri(R.drawable.bg_story_default).showImageOnFail(R.drawable.bg_story_default).cacheInMemory(true).cacheOnDisk(true).build();

		Intent intent = getIntent();
		if (intent != null) {
			seriname = intent.getStringExtra("seriname");
			seriesid = intent.getLongExtra("seriesid", 0);
		}
	}

	@Override
	public void find() {
		gv_sub_series = (GridView) this.findViewById(R.id.gv_sub_series);

		items = new ArrayList<>();
		// Each cell shows a cover, the sub-series name and the episode count; for example, a
		// warecnt of 12 renders as 共12集. A non-empty thumbfile is turned into a URL by getFileURL;
		// otherwise the fixed drawable URI string is passed. The options also fall back to
		// bg_story_default while loading or on failure.
		adapter = new ZuvAdapter<NsmSubSeries.Item>(ViewStack.instance().currentActivity(), items, R.layout.activity_discover_fairy_subseries_item) {
			@Override
			public void convert(ZuvViewHolder helper, NsmSubSeries.Item item, int position) {
				// 无封面时使用默认图片资源
				helper.setImageResource(R.id.iv_cover,
						!StringUtil.isNullOrEmpty(item.getThumbfile()) ? m_application.getFileURL(item.getThumbfile(), 0) : "drawable://2130837567",
						options);
				helper.setText(R.id.tv_sub_seri_title, item.getSubseriesname());
				helper.setText(R.id.tv_sub_seri_episode_num, "共" + item.getWarecnt() + "集");

			}
		};
		gv_sub_series.setAdapter(adapter);
	}

	@Override
	public void bind() {
		gv_sub_series.setOnItemClickListener(listener);
	}

	@Override
	public void rend() {
		// 头部标题栏
		this.showTitleBar(true);
		this.setLeftImage(R.drawable.ic_main_title_back, listener);
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back), listener);
		this.setCenterTitle(seriname);

		loadDatas();

	}

	private void loadDatas() {
		// A non-positive id skips the request entirely, so no progress indicator is shown.
		if (seriesid > 0) {
			UIProgressUtil.showProgress(this, true);
			String url = m_application.getApisServerURL() + "/book/storys/subseries";

			SmartParams params = new SmartParams();
			params.put("seriesid", seriesid);

			m_smartclient.get(url, params, new SmartCallback<NsmSubSeries>() {
				@Override
				public void onFailure(int statusCode, String errmsg) {
					// On failure only the progress indicator is dismissed, and the grid keeps
					// whatever it already showed.
					UIProgressUtil.cancelProgress();
				}

				@Override
				public void onSuccess(int statusCode, NsmSubSeries result) {
					UIProgressUtil.cancelProgress();
					// A null result or an empty list leaves the current items untouched rather
					// than clearing them.
					if (result != null && result.getData() != null && result.getData().getSubseries() != null && !result.getData().getSubseries().isEmpty()) {

						// Clearing first means a repeated load replaces the cells instead of
						// appending duplicates. The single notifyDataSetChanged after the loop
						// redraws once for the whole batch.
						adapter.clear();
						List<NsmSubSeries.Item> seriesList = result.getData().getSubseries();
						for (NsmSubSeries.Item item : seriesList) {
							adapter.add(item);
						}
						adapter.notifyDataSetChanged();

					}
				}
			}, NsmSubSeries.class);
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
	}

	private class Listener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped item reaches the player activity only through its subseriesid extra.
			Object obj = parent.getItemAtPosition(position);
			if (null != obj) {

				NsmSubSeries.Item subSeri = (NsmSubSeries.Item) obj;
				Intent intent = new Intent(ViewStack.instance().currentActivity(), DiscoverFairySeriPlayerActivity.class);
				intent.putExtra("subseriesid", subSeri.getSubseriesid());
				startActivity(intent);

			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back arrow and the back text both finish this activity.
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				// 返回
				DiscoverFairySubSeriesActivity.this.finish();
			}
				break;
			default:
				break;
			}
		}

	}

}
