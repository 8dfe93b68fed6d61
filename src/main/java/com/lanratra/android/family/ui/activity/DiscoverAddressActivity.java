/*
 * Shows the logged-in user's class contacts as one pull-to-refresh list: a teacher section, then a
 * family section, each headed by a placeholder item whose user id is 0. Rows come from the
 * application's contact lists for the user's last group. A pull posts an EventContactManUpdateReq
 * on EventBus, and a successful response reloads the rows. Tapping a real contact opens
 * DiscoverChatActivity and closes this screen, but only when the screen was launched with from
 * equal to 1. prev builds the adapter and registers on the bus, find attaches the adapter, rend
 * loads the rows, and destroy unregisters.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventContactManUpdateReq;
import com.lanratra.android.common.event.EventContactManUpdateRes;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverAddrAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.DateUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverAddressActivity extends UBaseActivity implements
		IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(DiscoverAddressActivity.class);

	/**
	 * One class serves as title-bar click, item click and pull listener; each registration creates
	 * a new instance, and every instance reads the enclosing activity's fields, since the class
	 * keeps no state of its own.
	 */
	class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,XListView.IXListViewListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_btn:
			case R.id.main_title_bar_left_txt: {
				finish();
				break;
			}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {
				ContactItem contact = (ContactItem) obj;
				// Section headers built by showDatas carry user id 0, so a tap on a header only
				// shows a prompt; the debug list's null separator is already skipped by the null
				// check above.
				if (contact.getUserId() != 0) {
					Intent intent_chat = new Intent(ViewStack.instance()
							.currentActivity(), DiscoverChatActivity.class);
					intent_chat.putExtra("otherID", contact.getUserId());
					intent_chat.putExtra("otherName", contact.getUserDisplay());
					startActivity(intent_chat);
					// Finishing after starting the chat removes this list from the back stack, so
					// going back from the chat skips it.
					finish();
				} else {
					Toast.makeText(ViewStack.instance().currentActivity(),
							"请选择联系人", Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public void onLoadMore() {
			// Pull-up loading is switched off in find, so this only logs.
			logger.info("onLoadMore");
		}

		@Override
		public void onRefresh() {
			// 刷新数据
			if (m_user != null) {
				// The refresh is asynchronous: the list is rebuilt only when onEventMainThread
				// receives a response with result code 1. With no logged-in user nothing is
				// posted and the pull ends here.
				EventContactManUpdateReq req = new EventContactManUpdateReq(
						m_user.getLastGroupId(), m_user.getUserId());
				EventBus.getDefault().post(req);
			} else {
				// Without a user no request is posted and no response will come back, so the pull
				// indicator has to be stopped here.
				lv_contact.stopRefresh();
			}
		}
	}

	private MyKidApplication m_application;
	private User m_user;
	private XListView lv_contact;
	/**
	 * Given to the adapter in prev; this class never touches it afterwards, and rows are added and
	 * cleared through the adapter.
	 */
	private List<ContactItem> contacts;
	private DiscoverAddrAdapter adapter;
	private TextView tv_nocontent;

	private int from = 1;// 由哪个activity启动而来

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_discover_address);
		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();
		// This replaces the field's initial 1: without a "from" extra the value becomes 0, and
		// bind then registers no item click listener.
		from = getIntent().getIntExtra("from", 0);
		contacts = new ArrayList<ContactItem>();
		// The adapter is built here, before find attaches it to the list view, so prev has to run
		// before find.
		adapter = new DiscoverAddrAdapter(this, m_application, contacts, from);
		EventBus.getDefault().register(this);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back),
				new Listener());
		setCenterTitle(R.string.discover_address);
		// loadDatas uses lv_contact, so find must have run before rend.
		loadDatas();
	}

	private void loadDatas() {
		logger.info("loadDatas");
		// Debug mode adds fixed sample rows: three teachers, a null entry, then four family
		// members, with no id-0 headers and no clearing of earlier rows.
		if (m_application.isDebugMode()) {
			ContactItem t1 = new ContactItem();
			t1.setId(1);
			t1.setUserAccount("t111");
			t1.setUserDisplay("周小美");
			t1.setUserId(111);
			t1.setUserLogoURL("");
			t1.setUserMobile("10000");
			t1.setUserRole(USER_ROLE_TEACHER);
			ContactItem t2 = new ContactItem();
			t2.setId(2);
			t2.setUserAccount("t112");
			t2.setUserDisplay("李小明");
			t2.setUserId(112);
			t2.setUserLogoURL("");
			t2.setUserMobile("10000");
			t2.setUserRole(USER_ROLE_TEACHER);
			ContactItem t3 = new ContactItem();
			t3.setId(3);
			t3.setUserAccount("t113");
			t3.setUserDisplay("王富贵");
			t3.setUserId(113);
			t3.setUserLogoURL("");
			t3.setUserMobile("10000");
			t3.setUserRole(USER_ROLE_TEACHER);

			adapter.addItem(t1);
			adapter.addItem(t2);
			adapter.addItem(t3);

			ContactItem p1 = new ContactItem();
			p1.setId(4);
			p1.setUserAccount("p211");
			p1.setUserDisplay("张三");
			p1.setUserId(211);
			p1.setUserLogoURL("");
			p1.setUserMobile("10000");
			p1.setUserRole(USER_ROLE_FAMILY);
			ContactItem p2 = new ContactItem();
			p2.setId(5);
			p2.setUserAccount("p212");
			p2.setUserDisplay("李四");
			p2.setUserId(212);
			p2.setUserLogoURL("");
			p2.setUserMobile("10000");
			p2.setUserRole(USER_ROLE_FAMILY);
			ContactItem p3 = new ContactItem();
			p3.setId(6);
			p3.setUserAccount("p213");
			p3.setUserDisplay("王五");
			p3.setUserId(213);
			p3.setUserLogoURL("");
			p3.setUserMobile("10000");
			p3.setUserRole(USER_ROLE_FAMILY);
			ContactItem p4 = new ContactItem();
			p4.setId(7);
			p4.setUserAccount("p214");
			p4.setUserDisplay("小明");
			p4.setUserId(214);
			p4.setUserLogoURL("");
			p4.setUserMobile("10000");
			p4.setUserRole(USER_ROLE_FAMILY);

			adapter.addItem(null);
			adapter.addItem(p1);
			adapter.addItem(p2);
			adapter.addItem(p3);
			adapter.addItem(p4);
			adapter.notifyDataSetChanged();
		} else {
			showDatas();
		}
		// 刷新后处理
		lv_contact.stopLoadMore();
		lv_contact.stopRefresh();
		lv_contact.setRefreshTime(DateUtil.formateDate(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	private void showDatas() {
		// Without a user the toast is the only effect; existing rows and view visibility stay as
		// they were.
		if (m_user == null) {
			Toast.makeText(this, "当前登录用户为空,请重新登录", Toast.LENGTH_SHORT)
					.show();
		} else {
			UIProgressUtil.showProgress(this, true);
			List<ContactItem> contacts_t = m_application.getContactList(
					m_user.getUserId(), m_user.getLastGroupId(),
					USER_ROLE_TEACHER);
			List<ContactItem> contacts_p = m_application.getContactList(
					m_user.getUserId(), m_user.getLastGroupId(),
					USER_ROLE_FAMILY);
			// The empty view appears only when both roles are null or empty; in that case the
			// adapter is hidden, not cleared.
			if ((contacts_p == null || contacts_p.isEmpty())
					&& (contacts_t == null || contacts_t.isEmpty())) {
				UIProgressUtil.cancelProgress();
				lv_contact.setVisibility(View.GONE);
				tv_nocontent.setVisibility(View.VISIBLE);
			} else {
				lv_contact.setVisibility(View.VISIBLE);
				tv_nocontent.setVisibility(View.GONE);
				// Clearing before adding lets a refresh rebuild the rows instead of appending
				// duplicates.
				adapter.clearItems();
				if (contacts_t != null && !contacts_t.isEmpty()) {
					ContactItem t_title = new ContactItem();
					t_title.setUserId(0);
					t_title.setUserRole(USER_ROLE_TEACHER);
					adapter.addItem(t_title);
					for (ContactItem conta : contacts_t) {
						// The logged-in user is left out of their own contacts; for example, a
						// teacher with id 111 sees every teacher row except 111.
						if (conta.getUserId() != m_user.getUserId()) {
							adapter.addItem(conta);
						}
					}
				}
				// The family section follows the same pattern, so when only one role has contacts,
				// only that section and its header appear.
				if (contacts_p != null && !contacts_p.isEmpty()) {
					ContactItem p_title = new ContactItem();
					p_title.setUserId(0);
					p_title.setUserRole(USER_ROLE_FAMILY);
					adapter.addItem(p_title);
					for (ContactItem conta : contacts_p) {
						if (conta.getUserId() != m_user.getUserId()) {
							adapter.addItem(conta);
						}
					}
				}
				adapter.notifyDataSetChanged();
				logger.info("size=" + adapter.getCount());
				UIProgressUtil.cancelProgress();
			}
		}
	}

	@Override
	public void post() {
	}

	@Override
	public void find() {
		lv_contact = (XListView) findViewById(R.id.lv_contact);
		lv_contact.setAdapter(adapter);
		lv_contact.setPullLoadEnable(false);
		lv_contact.setPullRefreshEnable(true);
		tv_nocontent = (TextView) findViewById(R.id.tv_nocontent);
	}

	@Override
	public void bind() {
		lv_contact.setXListViewListener(new Listener());
		// With any other from value, taps on rows do nothing and the list is read-only.
		if (from == 1) {
			lv_contact.setOnItemClickListener(new Listener());
		}
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		// Pairs with the registration in prev; without it the bus would keep delivering responses
		// to this finished activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this on the main thread. Any result code other than 1 leaves the list
	 * unchanged and ends the pull.
	 */
	public void onEventMainThread(EventContactManUpdateRes res) {
		// On success loadDatas rebuilds every row from the application's contact data and also
		// ends the pull.
		if (res.getResultCode() == 1) {
			logger.info("数据刷新成功");
			loadDatas();
		} else {
			lv_contact.stopRefresh();
		}
	}
}
