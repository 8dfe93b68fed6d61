/*
 * Lists the latest message of each conversation for the current user, newest first, and opens a
 * chat screen when a row is tapped. prev builds the adapter and registers with EventBus, and
 * destroy unregisters it. loadDatas rebuilds the list from scratch and is called from rend,
 * onResume, pull-to-refresh and every EventMessageReceive event. In debug mode, two fixed sample
 * rows take the place of the stored data. Tapping a row that has unread messages posts
 * EventMessageReadedClear for that user before DiscoverChatActivity is started with the other
 * user's id and display name.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventMessageReadedClear;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.MessageLast;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.MyKidConfig;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverMessesHistoryAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverMessActivity extends UBaseActivity implements MyKidConfig, IConfig {

	private static final Logger logger = LoggerFactory.getLogger(DiscoverMessActivity.class);

	/** 应用 */
	private MyKidApplication m_application;
	private User m_user;

	private XListView lv_mess;

	private TextView tv_nocontent;

	private List<MessageLast> m_lastlist;

	private List<MessageLast> items;
	private DiscoverMessesHistoryAdapter adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		init(R.layout.activity_discover_mess);

		m_application = (MyKidApplication) this.getApplication();
		// Read once in prev; when it is null, the non-debug branch of loadDatas adds no rows.
		m_user = m_application.getCurrentUser();

		items = new ArrayList<>();
		adapter = new DiscoverMessesHistoryAdapter(m_application, items);

		// Registration is what lets onEventMainThread receive EventMessageReceive; the matching
		// unregister happens in destroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void find() {
		lv_mess = (XListView) this.findViewById(R.id.lv_mess);
		lv_mess.setAdapter(adapter);
		// Only pull-to-refresh is enabled here, and its onRefresh simply reruns loadDatas.
		lv_mess.setPullLoadEnable(false);
		lv_mess.setPullRefreshEnable(true);

		tv_nocontent = (TextView) this.findViewById(R.id.tv_nocontent);
	}

	@Override
	public void bind() {
		lv_mess.setOnItemClickListener(new Listener());
		lv_mess.setXListViewListener(new Listener());
	}

	@Override
	public void rend() {
		// 头部标题栏
		this.showTitleBar(true);
		this.setLeftImage(R.drawable.ic_main_title_back, new Listener());
		this.setLeftTitle(this.getString(R.string.label_action_mainbar_back), new Listener());
		this.setCenterTitle(R.string.discover_mess);
		this.setRightImage(R.drawable.ic_main_title_add, new Listener());

		loadDatas();
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
		// 注销
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logger.info("onResume");
		loadDatas();
	}

	/** 载入数据 */
	private void loadDatas() {
		logger.info("loadDatas");

		// Clearing before every load keeps repeated calls from resume, refresh and incoming events
		// from duplicating rows.
		adapter.clearItems();

		// Stopping both indicators ends any running pull animation whenever data is reloaded, and
		// the refresh time records the moment of this reload.
		lv_mess.stopLoadMore();
		lv_mess.stopRefresh();
		lv_mess.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

		// Debug mode adds one unread text entry and one read audio entry with fixed user ids,
		// instead of reading stored messages.
		if (m_application.isDebugMode()) {
			{
				MessageLast item = new MessageLast();
				item.setId(1);
				item.setHolderId(m_application.getCurrentUserId());
				item.setUserId(234L);
				item.setComed(true);
				item.setData("模拟数据1");
				item.setType(MESSAGE_TYPE_TEXT);
				item.setTime(System.currentTimeMillis());
				item.setUnreadNum(2);
				adapter.addItem(item);
			}

			{
				MessageLast item = new MessageLast();
				item.setId(2);
				item.setHolderId(m_application.getCurrentUserId());
				item.setUserId(235L);
				item.setComed(true);
				item.setData("");
				item.setType(MESSAGE_TYPE_AUDIO);
				item.setTime(System.currentTimeMillis());
				item.setUnreadNum(0);
				adapter.addItem(item);
			}
		} else {
			if (m_user != null) {
				// Rows come from the stored last-message list for this user; an empty or null list
				// switches to the no-content view.
				m_lastlist = m_application.getMessageLastList(m_user.getUserId());
				if (m_lastlist != null && !m_lastlist.isEmpty()) {

					tv_nocontent.setVisibility(View.GONE);
					lv_mess.setVisibility(View.VISIBLE);

					// 只显示类型为 1 和 2 的消息
					for (MessageLast messLast : m_lastlist) {
						if (messLast.getType() == MESSAGE_TYPE_AUDIO || messLast.getType() == MESSAGE_TYPE_TEXT) {
							adapter.addItem(messLast);
						}
					}

				} else {
					tv_nocontent.setVisibility(View.VISIBLE);
					lv_mess.setVisibility(View.GONE);
				}
			}
		}

		if (adapter.getCount() != 0) {
			// 按照日期逆序排列
			Collections.sort(adapter.getItems(), new Comparator<MessageLast>() {
				@Override
				public int compare(MessageLast lhs, MessageLast rhs) {
					long diff = rhs.getTime() - lhs.getTime();
					return diff > 0 ? 1 : diff == 0 ? 0 : -1;
				}
			});
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * EventBus delivers this on the main thread for each received message, so the views can be
	 * rebuilt directly.
	 */
	public void onEventMainThread(EventMessageReceive res) {
		loadDatas();
	}

	class Listener implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			if (null != obj) {

				MessageLast messlast = (MessageLast) obj;
				logger.info("messlast:" + messlast);
				int unreadnum = messlast.getUnreadNum();
				// The clear event is posted only when the row has unread messages, keyed by the
				// other user's id.
				if (unreadnum > 0) {
					EventMessageReadedClear event = new EventMessageReadedClear();
					event.setUserId(messlast.getUserId());
					EventBus.getDefault().post(event);
				}

				long otherID = messlast.getUserId();
				// Default display name, kept when the contact lookup in the current user's last
				// group returns null.
				String otherName = "无名";

				ContactItem contactItem = m_application.getContactItem(m_user.getUserId(), m_user.getLastGroupId(), otherID, true);
				if (contactItem != null) {
					otherName = contactItem.getUserDisplay();
				}

				logger.info("otherID=" + otherID + ",otherName=" + otherName);

				// The chat screen gets the other party's id and display name as extras.
				Intent intent = new Intent(DiscoverMessActivity.this, DiscoverChatActivity.class);
				intent.putExtra("otherID", otherID);
				intent.putExtra("otherName", otherName);
				startActivity(intent);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				// 返回
				DiscoverMessActivity.this.finish();
			}
				break;
			// Opens DiscoverAddressActivity2 with from set to 1.
			case R.id.main_title_bar_right_txt: {
				// 添加
				Intent intent = new Intent(ViewStack.instance().currentActivity(), DiscoverAddressActivity2.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRefresh() {
			logger.info("onRefresh");
			// 刷新
			loadDatas();
		}

		@Override
		public void onLoadMore() {
			logger.info("onLoadMore");
		}

	};

}
