/*
 * Shows contacts for every class the user's babies belong to as an expandable pull-to-refresh
 * list. Group 0 holds the teachers of all those classes merged without repeats, and each later
 * group holds one class's family contacts, with classes sorted by name. A pull posts one update
 * request per baby on EventBus, and each successful response rebuilds the whole list. Child taps
 * open DiscoverChatActivity only when the screen was launched with from equal to 1. prev creates
 * the adapter and registers on the bus, find attaches the adapter, rend loads the data, and
 * destroy unregisters.
 */
package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.expandlist.PullToRefreshBase;
import cc.zuv.android.wspace.widget.expandlist.PullToRefreshExpandableListView;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventContactManUpdateReq;
import com.lanratra.android.common.event.EventContactManUpdateRes;
import com.lanratra.android.common.persist.Baby;
import com.lanratra.android.common.persist.Clazz;
import com.lanratra.android.common.persist.ContactItem;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverAddrAdapter2;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.util.StringUtil;
import com.lanratra.android.family.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverAddressActivity2 extends UBaseActivity implements
		IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(DiscoverAddressActivity2.class);

	/**
	 * The single instance in the field below handles the group, child, item and refresh callbacks;
	 * the title-bar buttons get new instances in rend.
	 */
	class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,
			ExpandableListView.OnGroupClickListener, PullToRefreshBase.OnRefreshListener,
			ExpandableListView.OnChildClickListener {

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

		/**
		 * Same rule as the child click below: a contact with user id 0 gets a prompt, and any
		 * other contact opens the chat and closes this screen.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {
				ContactItem contact = (ContactItem) obj;
				if (contact.getUserId() != 0) {
					Intent intent_chat = new Intent(ViewStack.instance()
							.currentActivity(), DiscoverChatActivity.class);
					intent_chat.putExtra("otherID", contact.getUserId());
					intent_chat.putExtra("otherName", contact.getUserDisplay());
					startActivity(intent_chat);
					finish();
				} else {
					Toast.makeText(ViewStack.instance().currentActivity(),
							"请选择联系人", Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			// Returning true consumes the click on group 0, so the teacher group that showDatas
			// expands stays open; every other group returns false and toggles as usual.
			return (groupPosition == 0) ? true : false;// 第一组不能收缩
		}

		@Override
		public void onRefresh() {
			// 刷新数据
			logger.info("刷新数据");
			if (m_user == null) {
				lv_contact.onRefreshComplete();
			} else {
				// One request per baby: with two babies, two requests go out, and each successful
				// response triggers a full rebuild in onEventMainThread.
				List<Baby> babies = m_application.getBabies(m_user.getUserId());
				// With no babies nothing is posted, so the pull is closed here.
				if (babies == null || babies.isEmpty()) {
					lv_contact.onRefreshComplete();
				} else {
					// 刷新每个孩子所在groupId的通讯录人员信息
					for (Baby baby : babies) {
						logger.info("刷新groupId为" + baby.getGroupId()
								+ "的通讯录数据");
						EventContactManUpdateReq req = new EventContactManUpdateReq(
								baby.getGroupId(), m_user.getUserId());
						EventBus.getDefault().post(req);
					}
				}
			}
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (from == 1) {
				// contactsList, the list given to the adapter in prev, is indexed by group and
				// then by child, so it must be filled in the same order as the groups.
				ContactItem contact = contactsList.get(groupPosition).get(childPosition);
				if (contact != null) {
					if (contact.getUserId() != 0) {
						Intent intent_chat = new Intent(ViewStack.instance()
								.currentActivity(), DiscoverChatActivity.class);
						intent_chat.putExtra("otherID", contact.getUserId());
						intent_chat.putExtra("otherName",
								contact.getUserDisplay());
						startActivity(intent_chat);
						finish();
					} else {
						Toast.makeText(ViewStack.instance().currentActivity(),
								"请选择联系人", Toast.LENGTH_SHORT).show();
					}

				}
				// True marks the click as handled; false, when from isn't 1, leaves the click to
				// the list's default handling.
				return true;
			}else {
				return false;
			}
		}
	}

	private MyKidApplication m_application;
	private User m_user;
	private PullToRefreshExpandableListView lv_contact;
	private List<Clazz> clazzList;
	/**
	 * One inner list per group, parallel to clazzList; index 0 holds the teachers.
	 */
	private List<List<ContactItem>> contactsList;
	private DiscoverAddrAdapter2 adapter;

	private int from = 1;// 由哪个activity启动而来

	/**
	 * Shared by every registration in bind.
	 */
	private Listener listener = new Listener();

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_discover_address2);
		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();
		// Without the extra, from becomes 0, so onChildClick returns false and no item listener is
		// registered.
		from = getIntent().getIntExtra("from", 0);
		clazzList = new ArrayList<Clazz>();
		contactsList = new ArrayList<List<ContactItem>>();
		adapter = new DiscoverAddrAdapter2(this, m_application,
				clazzList, contactsList, from);
		EventBus.getDefault().register(this);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setLeftImage(R.drawable.ic_main_title_back, new Listener());
		setLeftTitle(getString(R.string.label_action_mainbar_back),
				new Listener());
		setCenterTitle(R.string.discover_address);
		loadDatas();
	}

	private void loadDatas() {
		logger.info("loadDatas");
		// In debug mode nothing is loaded and the list keeps whatever it already shows.
		if (!m_application.isDebugMode()) {
			showDatas();
		}
	}

	/**
	 * Orders contacts by userLetter using String.compareTo; a null or empty letter is overwritten
	 * with "" on the item itself, so those contacts sort ahead of the rest, e.g. "" before "A"
	 * before "B".
	 */
	private Comparator<ContactItem> comparator = new Comparator<ContactItem>() {

		@Override
		public int compare(ContactItem lhs, ContactItem rhs) {
			if (StringUtil.isNullOrEmpty(lhs.getUserLetter())) {
				lhs.setUserLetter("");
			}
			if (StringUtil.isNullOrEmpty(rhs.getUserLetter())) {
				rhs.setUserLetter("");
			}
			return lhs.getUserLetter().compareTo(rhs.getUserLetter());
		}
	};

	private void showDatas() {
		if (m_user == null) {
			Toast.makeText(this, "当前登录用户为空,请重新登录", Toast.LENGTH_SHORT)
					.show();
			// Closing the pull here also covers a refresh that arrives while no user is set.
			lv_contact.onRefreshComplete();
			UIProgressUtil.cancelProgress();
		} else {
			UIProgressUtil.showProgress(this, true);
			List<Baby> babies = m_application.getBabies(m_user.getUserId());
			// With no babies the progress is cancelled, but the groups from the previous load stay
			// on screen.
			if (babies == null || babies.isEmpty()) {
				Toast.makeText(this, "当前用户不在任何班级", Toast.LENGTH_SHORT).show();
				UIProgressUtil.cancelProgress();
			} else {
				// Groups and children are cleared together so the two parallel lists stay aligned
				// for onChildClick.
				adapter.clearClazz();
				adapter.clearContacts();
				// 老师联系人
				List<ContactItem> contacts_teacher = new ArrayList<ContactItem>();
				// A blank Clazz heads group 0 and is added even when no teacher remains, so group
				// 0 always exists for the later expandGroup(0).
				Clazz clazz_tag = new Clazz();
				adapter.addClazz(clazz_tag);
				for (Baby baby : babies) {
					List<ContactItem> contacts_t = m_application
							.getContactList(m_user.getUserId(),
									baby.getGroupId(), USER_ROLE_TEACHER);
					if (contacts_t != null && !contacts_t.isEmpty()) {
						// 同步班级,只需加入一次老师联系人
						for (ContactItem contactItem : contacts_t) {
							// Because of the contains check, a teacher found through several
							// babies' groups is kept only once; nulls and the user's own entry are
							// dropped.
							if (contactItem != null
									&& !contacts_teacher.contains(contactItem)
									&& contactItem.getUserId() != m_user
											.getUserId()) {
								contacts_teacher.add(contactItem);
							}
						}
					}
				}
				logger.info("t'size=" + contacts_teacher.size());
				Collections.sort(contacts_teacher, comparator);
				adapter.addContacts(contacts_teacher);
				// 按班级分组的家长联系人
				List<Clazz> clazzes = new ArrayList<Clazz>();
				// Babies whose Clazz copies compare equal collapse into one group; the first baby
				// always adds one, so clazzes is never empty after this loop.
				for (Baby baby : babies) {
					logger.info("groupId=" + baby.getGroupId());
					Clazz clazz = new Clazz();
					clazz.setClassName(baby.getClassName());
					clazz.setClassId(baby.getClassId());
					clazz.setGroupId(baby.getGroupId());
					if (!clazzes.contains(clazz)) {
						clazzes.add(clazz);
					}
				}
				if (!clazzes.isEmpty()) {
					// 对班级按名称进行排序
					Collections.sort(clazzes, new Comparator<Clazz>() {

						@Override
						public int compare(Clazz lhs, Clazz rhs) {
							if (StringUtil.isNullOrEmpty(lhs.getClassName())) {
								lhs.setClassName("");
							}
							if (StringUtil.isNullOrEmpty(rhs.getClassName())) {
								rhs.setClassName("");
							}
							return lhs.getClassName().compareTo(
									rhs.getClassName());
						}
					});
					for (Clazz clazz : clazzes) {
						List<ContactItem> contacts_p = m_application
								.getContactList(m_user.getUserId(),
										clazz.getGroupId(), USER_ROLE_FAMILY);
						List<ContactItem> contacts_p_temp = new ArrayList<ContactItem>();
						if (contacts_p != null && !contacts_p.isEmpty()) {
							for (ContactItem item : contacts_p) {
								if (item != null
										&& !contacts_p_temp.contains(item)
										&& item.getUserId() != m_user
												.getUserId()) {
									contacts_p_temp.add(item);
								}
							}
						}
						// A class left with no family contacts after filtering gets no group, so a
						// group is only ever added together with its children.
						if (!contacts_p_temp.isEmpty()) {
							Collections.sort(contacts_p_temp, comparator);
							adapter.addClazz(clazz);
							adapter.addContacts(contacts_p_temp);
						}
					}
					// Group 0 exists even without teachers, so expanding index 0 after the notify
					// is valid; the pull closes only on this path.
					adapter.notifyDataSetChanged();
					// 展开第一组
					lv_contact.getAdapterView().expandGroup(0);
					// 刷新结束
					lv_contact.onRefreshComplete();
					UIProgressUtil.cancelProgress();
				}
			}
		}
	}

	@Override
	public void post() {
	}

	@Override
	public void find() {
		// getAdapterView exposes the wrapped ExpandableListView; the adapter, the group indicator
		// and the click listeners go on it, while the refresh listener goes on the wrapper.
		lv_contact = (PullToRefreshExpandableListView) findViewById(R.id.lv_contact);
		// 去掉默认分组的指示器（箭头）
		lv_contact.getAdapterView().setGroupIndicator(null);
		lv_contact.getAdapterView().setAdapter(adapter);
	}

	@Override
	public void bind() {
		lv_contact.getAdapterView().setOnGroupClickListener(listener);
		lv_contact.getAdapterView().setOnChildClickListener(listener);
		lv_contact.setOnRefreshListener(listener);
		if (from == 1) {
			lv_contact.getAdapterView().setOnItemClickListener(listener);
		}
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventContactManUpdateRes res) {
		// Each successful response rebuilds every group; a failure only closes the pull and keeps
		// the current list.
		if (res.getResultCode() == 1) {
			logger.info("数据刷新成功");
			loadDatas();
		} else {
			lv_contact.onRefreshComplete();
		}
	}
}
