package com.lanratra.android.family.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.persist.MessageLast;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.DiscoverIndexItem;
import com.lanratra.android.family.response.MopsAdpostersLasest;
import com.lanratra.android.family.ui.activity.DiscoverAddressActivity2;
import com.lanratra.android.family.ui.activity.DiscoverCourseWareHisActivity;
import com.lanratra.android.family.ui.activity.DiscoverFairyActivity;
import com.lanratra.android.family.ui.activity.DiscoverMessActivity;
import com.lanratra.android.family.ui.activity.InfoNoticesHistoryEdusActivity;
import com.lanratra.android.family.ui.activity.InfoNoticesHistoryNewActivity;
import com.lanratra.android.family.ui.activity.InfoWeekHistoryActivity;
import com.lanratra.android.family.ui.activity.WebViewer;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentDiscover extends UBaseFragment implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(FragmentDiscover.class);

	private MyKidApplication    m_application;

	private GridView            gv_discover;
	private DiscoverAdapter     adapter;
	private List<DiscoverIndexItem> items;
	private SmartClient         m_smartclient;
	private User                m_user;

	private ImageIndicatorView  autoImageIndicatorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.info("onCreateView");
		View newsLayout = inflater.inflate(R.layout.fragment_layout_discover, container, false);
		gv_discover = (GridView) newsLayout.findViewById(R.id.gv_discover);
		gv_discover.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
		m_application = (MyKidApplication) getActivity().getApplication();

		m_user = m_application.getCurrentUser();

		m_smartclient = new SmartClient(m_application);

		autoImageIndicatorView = (ImageIndicatorView) newsLayout.findViewById(R.id.indicate_view);
		autoImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

			@Override
			public void onPosition(int position, int totalCount) {
			}
		});

		autoImageIndicatorView.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

			@Override
			public void onPosition(int position, int totalCount) {
			}
		});

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		return newsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.info("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		init();

		setCenterTitle(getString(R.string.label_tv_discover));

		initView();
		items = new ArrayList<DiscoverIndexItem>();
		adapter = new DiscoverAdapter(getActivity(), items);

		gv_discover.setOnItemClickListener(new Listener());
		gv_discover.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		String url = m_application.getApisServerURL() + "/mops/adposters/latest";

		SmartCallback<MopsAdpostersLasest> callback = new SmartCallback<MopsAdpostersLasest>() {

			@Override
			public void onSuccess(int statusCode, final MopsAdpostersLasest result) {
				if (result == null || result.getData() == null || result.getData().getPosters() == null || result.getData().getPosters().size() <= 0) {
					return;
				}

				final List<MopsAdpostersLasest.Item> list = result.getData().getPosters();
				for (MopsAdpostersLasest.Item item : list) {
					String photofile = item.getPhotofile();
					String photourl = m_application.getFileURL(photofile);

					logger.info("file=" + photofile + ",url=" + photourl);

					ImageView content = new ImageView(getActivity());
					content.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.getInstance().displayImage(photourl, content);
					autoImageIndicatorView.addViewItem(content);
				}

				autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
					@Override
					public void OnItemClick(View view, int position) {
						MopsAdpostersLasest.Item item = list.get(position);
						if (item != null) {
							String title = item.getTitle();
							String weburl = item.getWeburl();
							Intent intent = new Intent(getActivity(), WebViewer.class);
							intent.putExtra(WebViewer.TITLE, title);
							intent.putExtra(WebViewer.URL, weburl);
							startActivity(intent);
						}
					}
				});
				
				autoImageIndicatorView.setVisibility(View.VISIBLE);
				autoImageIndicatorView.show();

				AutoPlayManager autoBrocastManager = new AutoPlayManager(autoImageIndicatorView);
				autoBrocastManager.setBroadcastEnable(true);
				autoBrocastManager.setBroadCastTimes(5);
				autoBrocastManager.setBroadcastTimeIntevel(3000L, 3000L);
				autoBrocastManager.loop();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("failure : " + statusCode + "," + message);
			}
		};

		m_smartclient.get(url, callback, MopsAdpostersLasest.class, false);
	}

	private void initData() {
		adapter.clear();

		DiscoverIndexItem addressItem = new DiscoverIndexItem(R.drawable.icon_discover_contact, R.string.discover_address);
		DiscoverIndexItem messItem = new DiscoverIndexItem(R.drawable.icon_discover_message, R.string.discover_mess);
		if (m_user != null) {
			List<MessageLast> lastMesses = m_application.getMessageLastList(m_user.getUserId());
			if (lastMesses != null && !lastMesses.isEmpty()) {
				int sum_unread = 0;
				for (MessageLast last : lastMesses) {
					sum_unread += last.getUnreadNum();
				}

				if (sum_unread > 0) {
					messItem.setExtra(String.valueOf(sum_unread));
				} else {
					EventBus.getDefault().post(new EventNotifyUI(CLEAR_UNREAD_MESS_TIP)); // 没有未读消息时通知界面
				}
			}
		}

		DiscoverIndexItem fairyItem = new DiscoverIndexItem(R.drawable.icon_discover_fairy, R.string.discover_fairy_story);

		// 空白格子图
		DiscoverIndexItem itemspace = new DiscoverIndexItem(R.drawable.bg_transparent, R.string.discover_empty);

		adapter.addItem(addressItem);
		adapter.addItem(messItem);
		adapter.addItem(fairyItem);
		adapter.addItem(itemspace);
		adapter.addItem(itemspace);
		adapter.addItem(itemspace);
		adapter.notifyDataSetChanged();
	}

	class Listener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			logger.info("pos=" + pos);
			if (view == null || view.getTag(R.id.iv_icon) == null) {
				return;
			}
			
			DiscoverIndexItem item = (DiscoverIndexItem) view.getTag(R.id.iv_icon);
			if (item == null) {
				return;
			}
			switch (item.getImgId()) {
			case R.drawable.icon_discover_contact:
				proc_address();
				break;
			case R.drawable.icon_discover_message:
				proc_mess();
				break;
			case R.drawable.icon_discover_game:
				proc_education();
				break;
			case R.drawable.icon_discover_fairy:
				proc_fairy();
				break;

			case R.drawable.icon_discover_his_notices:
				proc_his_notice();
				break;

			case R.drawable.icon_discover_his_reps:
				proc_his_reps();
				break;

			case R.drawable.icon_discover_his_currs:
				proc_his_currs();
				break;

			case R.drawable.icon_discover_his_ware:
				proc_his_wares();
				break;

			}
		}
	}

	private void proc_address() {
		logger.info("通讯录");

		startActivity(new Intent(getActivity(), DiscoverAddressActivity2.class));
	}

	private void proc_mess() {
		logger.info("消息");
		startActivity(new Intent(getActivity(), DiscoverMessActivity.class));
	}

	private void proc_fairy() {
		logger.info("童话故事");
		startActivity(new Intent(getActivity(), DiscoverFairyActivity.class));
	}

	private void proc_education() {
		logger.info("亲子游戏");

		Intent intent = new Intent(getActivity(), InfoNoticesHistoryEdusActivity.class);
		startActivity(intent);
	}

	private void proc_his_notice() {
		logger.info("历史公告");
		startActivity(new Intent(getActivity(), InfoNoticesHistoryNewActivity.class));
	}

	private void proc_his_reps() {
		logger.info("历史菜谱");
		Intent intent = new Intent(getActivity(), InfoWeekHistoryActivity.class);
		intent.putExtra("from", 2);
		startActivity(intent);
	}

	private void proc_his_currs() {
		logger.info("历史课程");
		Intent intent = new Intent(getActivity(), InfoWeekHistoryActivity.class);
		intent.putExtra("form", 1);
		startActivity(intent);
	}

	private void proc_his_wares() {
		logger.info("历史课件");
		Intent intent = new Intent(getActivity(), DiscoverCourseWareHisActivity.class);
		startActivity(intent);
	}

	// 接收到新消息后刷新
	public void onEventMainThread(EventMessageReceive res) {
		initData();
	}
}
