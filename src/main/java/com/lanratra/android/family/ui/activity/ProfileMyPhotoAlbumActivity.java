/*
 * Shows a user's photo album as a paged pull-to-refresh list. The list sits under a header with
 * the user's avatar and display name, taken from the launching intent's userid, groupid, userlogo
 * and displayname extras. rend builds the header and adapter and then requests page 0. onRefresh
 * restarts at page 0 without the cache, and onLoadMore asks for the next page. Each page comes
 * from the albums endpoint through SmartClient. The callback replaces the adapter's rows for page
 * 0 or appends them for later pages, then turns load-more off once the pages cover the reported
 * total.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.android.wspace.widget.xlistview.XListView;
import cc.zuv.lang.StringUtils;

import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.common.smarthttp.SmartParams;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.ProFileMyPhotoAlbumAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupShare;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileMyPhotoAlbumActivity extends UBaseActivity implements XListView.IXListViewListener {

	private static final Logger logger = LoggerFactory.getLogger(ProfileMyPhotoAlbumActivity.class);

	private Context context = this;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private List<GroupShareItem> list;
	private ProFileMyPhotoAlbumAdapter adapter;
	private XListView xlv_photoalbum;

	/**
	 * Zero-based page index. It is advanced before a load-more request and stepped back if that
	 * request fails.
	 */
	private int pagenum = 0;
	private int pagesize = 5;
	/**
	 * Starts true. After the first pull-to-refresh sets it false, every later load, load-more
	 * included, skips the cache as well.
	 */
	private boolean useCache = true;

	private long totalcount;

	private PorterShapeImageView psimg_headportrait_profile;
	private TextView tv_profile_name;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Both ids default to 0 when the intent lacks them, and they are sent unchanged with every
	 * page request.
	 */
	private long userid = 0;
	private long groupid = 0;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_photoalbum);

		// 实例化 app
		m_application = (MyKidApplication) this.getApplication();
		// smartclient
		m_smartclient = new SmartClient(m_application);

		userid = getIntent().getLongExtra("userid", 0);
		groupid = getIntent().getLongExtra("groupid", 0);

	}

	@Override
	public void find() {
		xlv_photoalbum = (XListView) this.findViewById(R.id.xlv_photoalbum);
		xlv_photoalbum.setPullLoadEnable(true);

	}

	@Override
	public void bind() {
		xlv_photoalbum.setXListViewListener(this);

	}

	@Override
	public void rend() {
		this.setCenterTitle(R.string.photoalbum);
		this.setLeftImage(R.drawable.ic_main_title_back);
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back),
				listener);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logon_userlogo)
				.showImageForEmptyUri(R.drawable.ic_logon_userlogo)
				.showImageOnFail(R.drawable.ic_logon_userlogo)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// The header is inflated against a throwaway ListView parent without attaching to it,
		// which gives it list-style layout params. It is then added as the list header.
		View view = this.getLayoutInflater().inflate(
				R.layout.include_upperpart_profile, new ListView(this), false);
		psimg_headportrait_profile = (PorterShapeImageView) view
				.findViewById(R.id.psimg_headportrait_profile);
		tv_profile_name = (TextView) view.findViewById(R.id.tv_profile_name);

		String userlogo = getIntent().getStringExtra("userlogo");
		String image_uri = !StringUtils.NotEmpty(userlogo) ? "drawable://"
				+ R.drawable.ic_logon_userlogo : m_application.getFileURL(
				userlogo, 1);
		imageLoader.displayImage(image_uri, psimg_headportrait_profile, options);

		tv_profile_name.setText(getIntent().getStringExtra("displayname"));
		xlv_photoalbum.addHeaderView(view);

		// adapter
		list = new ArrayList<GroupShareItem>();
		adapter = new ProFileMyPhotoAlbumAdapter(context, list, m_application);
		xlv_photoalbum.setAdapter(adapter);

		// 第一次加载数据
		fristLoadData();

	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				ProfileMyPhotoAlbumActivity.this.finish();
				break;
			}
		}
	};

	private void fristLoadData() {
		UIProgressUtil.showProgress(this);
		pagenum = 0;
		this.loadData(useCache);
	}

	private void loadData(boolean useCache) {
		// debug mode
		if (m_application.isDebugMode()) {
			UIProgressUtil.cancelProgress();
			return;
		}

		UIProgressUtil.showProgress(this);

		String url = m_application.getApisServerURL() + "/coc/albums";

		SmartParams params = new SmartParams();
		params.put("userid", userid);
		params.put("groupid", groupid);
		params.put("pagenum", String.valueOf(pagenum));
		params.put("pagesize", String.valueOf(pagesize));
		m_smartclient.get(url, params, new SmartCallback<GroupShare>() {
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("GroupShare failure : " + statusCode + "," + message);
				// 停止进度条
				UIProgressUtil.cancelProgress();
				xlv_photoalbum.stopRefresh();
				xlv_photoalbum.stopLoadMore();
				// the failed page is asked for again at the next load-more
				if (pagenum > 0) {
					pagenum--;
				}
			}

			@Override
			public void onSuccess(int statusCode, GroupShare result) {
				if (result.getData() != null
						&& result.getData().getTopics() != null) {
					// The list field now holds only this page, not the whole album; the adapter
					// keeps the accumulated rows.
					list = result.getData().getTopics();
					totalcount = result.getData().getTotalcnt();

					if (pagenum > 0) {
						adapter.addList(list);
					} else {
						adapter.setList(list);
					}
					adapter.notifyDataSetChanged();

					// 停止进度条
					UIProgressUtil.cancelProgress();
					xlv_photoalbum.stopRefresh();
					xlv_photoalbum.stopLoadMore();
					xlv_photoalbum.setRefreshTime(DateUtil
							.formatDateDT(System.currentTimeMillis()));

					// 设置没有更多数据
					if ((pagenum + 1) * pagesize >= totalcount) {
						xlv_photoalbum.setPullLoadEnable(false);
					}

				}

				// 停止进度条
				UIProgressUtil.cancelProgress();
			}
		}, GroupShare.class, useCache);

	}

	@Override
	public void onRefresh() {
		// Refresh drops the cache for this and every later load and restarts at page 0, so the
		// callback replaces the rows instead of appending.
		useCache = false;
		pagenum = 0;
		loadData(useCache);

		// 刷新后重新允许加载更多
		xlv_photoalbum.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; a failure steps it back.
		pagenum = pagenum + 1;
		this.loadData(useCache);
	}

}
