package com.lanratra.android.family.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;

import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.common.event.EventPushTopic;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.common.persist.MessageLast;
import com.lanratra.android.common.smarthttp.SmartCallback;
import com.lanratra.android.common.smarthttp.SmartClient;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.response.MopsActivitysLasest;
import com.lanratra.android.family.ui.fragment.FragmentDiscover;
import com.lanratra.android.family.ui.fragment.FragmentGroup;
import com.lanratra.android.family.ui.fragment.FragmentInform;
import com.lanratra.android.family.ui.fragment.FragmentProfile;
import com.lanratra.android.family.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerActivity extends UViewRenderFragmentActivity implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ContainerActivity.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private DisplayImageOptions options;
	private View tab_btn_group, tab_btn_discover;
	private LinearLayout tab_btn_inform, tab_btn_profile;
	private ImageView iv_tip;
	private ImageView iv_tip_discover;
	private ImageView iv_floatview;
	private boolean showPoster = false;
	private int currentTab = 0;

	private FragmentGroup frag_group;
	private FragmentInform frag_inform;
	private FragmentDiscover frag_discover;
	private FragmentProfile frag_profile;

	@Override
	public void prev(Bundle savedInstanceState) {
		logger.info("prev");
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_container);
		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);
		// After the process was killed, the manager restores the tabs' fragments; they are found
		// again by their tags, so none is added a second time.
		frag_group = (FragmentGroup) getSupportFragmentManager().findFragmentByTag("group");
		frag_inform = (FragmentInform) getSupportFragmentManager().findFragmentByTag("inform");
		frag_discover = (FragmentDiscover) getSupportFragmentManager().findFragmentByTag("discover");
		frag_profile = (FragmentProfile) getSupportFragmentManager().findFragmentByTag("profile");
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_float_view)
				.showImageForEmptyUri(R.drawable.ic_float_view).showImageOnFail(R.drawable.ic_float_view)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Registered here and unregistered in destroy. The onEventMainThread handlers below
		// receive their events on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		tab_btn_group = findViewById(R.id.id_tab_bottom_group);
		tab_btn_inform = (LinearLayout) findViewById(R.id.id_tab_bottom_inform);
		tab_btn_discover = findViewById(R.id.id_tab_bottom_discover);
		tab_btn_profile = (LinearLayout) findViewById(R.id.id_tab_bottom_profile);
		iv_tip = (ImageView) findViewById(R.id.iv_tip);
		iv_tip_discover = (ImageView) findViewById(R.id.iv_tip_discover);

		// Sums unread counts across all conversations; for example, 2 + 0 + 3 = 5 turns the
		// discover tip on. Nothing here ever turns it off.
		Map<Long, MessageLast> lastMesses = m_application.getMessageLastMap();
		if (lastMesses != null && !lastMesses.isEmpty()) {
			int sum_unread = 0;
			Iterator<MessageLast> iter = lastMesses.values().iterator();
			while (iter.hasNext()) {
				MessageLast last = iter.next();
				sum_unread += last.getUnreadNum();
			}
			if (sum_unread > 0) {
				iv_tip_discover.setVisibility(View.VISIBLE);
			}
		}

		iv_floatview = (ImageView) findViewById(R.id.float_id);
	}

	@Override
	public void bind() {
		tab_btn_group.setOnClickListener(listener);
		tab_btn_inform.setOnClickListener(listener);
		tab_btn_discover.setOnClickListener(listener);
		tab_btn_profile.setOnClickListener(listener);
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
		// The group tab is the start tab. The poster fetch begins only after all views are found
		// and bound.
		setTabSelection(0);
		initAdposter();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_tab_bottom_group:
				iv_tip.setVisibility(View.GONE);
				setTabSelection(0);
				// The poster float view is shown only on the group tab.
				showFloatView(true);
				break;
			case R.id.id_tab_bottom_inform:
				setTabSelection(1);
				showFloatView(false);
				break;
			case R.id.id_tab_bottom_discover:
				setTabSelection(2);
				showFloatView(false);
				break;
			case R.id.id_tab_bottom_profile:
				setTabSelection(3);
				showFloatView(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets every tab button to normal, hides every created fragment, then marks and shows the
	 * chosen one, all in a single commit. Each fragment is created on first selection and
	 * afterwards only hidden or shown, so its state is kept between switches. An index outside
	 * 0..3 leaves every fragment hidden.
	 */
	private void setTabSelection(int index) {
		currentTab = index;
		// 重置按钮
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// 先隐藏掉所有的Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 选中群组tab时，改变控件的图片和文字颜色
			((ImageButton) tab_btn_group.findViewById(R.id.btn_tab_bottom_group))
					.setImageResource(R.drawable.ic_tab_group_pressed);
			((TextView) tab_btn_group.findViewById(R.id.label_tv_group_title))
					.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
			if (frag_group == null) {
				frag_group = new FragmentGroup();
				transaction.add(R.id.id_content, frag_group, "group");
			} else {
				transaction.show(frag_group);
			}
			break;
		case 1:
			((ImageButton) tab_btn_inform.findViewById(R.id.btn_tab_bottom_inform))
					.setImageResource(R.drawable.ic_tab_inform_pressed);
			((TextView) tab_btn_inform.findViewById(R.id.label_tv_inform_title)).setTextColor(
					getResources().getColor(R.color.tab_nav_bar_title_pressed));
			if (frag_inform == null) {
				frag_inform = new FragmentInform();
				transaction.add(R.id.id_content, frag_inform, "inform");
			} else {
				transaction.show(frag_inform);
			}
			break;
		case 2:
			((ImageButton) tab_btn_discover.findViewById(R.id.btn_tab_bottom_discover))
					.setImageResource(R.drawable.ic_tab_discover_pressed);
			((TextView) tab_btn_discover.findViewById(R.id.label_tv_discover_title)).setTextColor(
					getResources().getColor(R.color.tab_nav_bar_title_pressed));
			if (frag_discover == null) {
				frag_discover = new FragmentDiscover();
				transaction.add(R.id.id_content, frag_discover, "discover");
			} else {
				transaction.show(frag_discover);
			}
			break;
		case 3:
			// 选中个人tab时，改变控件的图片和文字颜色
			((ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile))
					.setImageResource(R.drawable.ic_tab_profile_pressed);
			((TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title))
					.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
			if (frag_profile == null) {
				// 如果frag_profile为空，则创建一个并添加到界面上
				frag_profile = new FragmentProfile();
				transaction.add(R.id.id_content, frag_profile, "profile");
			} else {
				// 如果frag_profile不为空，则直接将它显示出来
				transaction.show(frag_profile);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Tabs never opened have no fragment yet, so they are skipped.
		if (frag_group != null)
			transaction.hide(frag_group);
		if (frag_inform != null)
			transaction.hide(frag_inform);
		if (frag_discover != null)
			transaction.hide(frag_discover);
		if (frag_profile != null)
			transaction.hide(frag_profile);
	}

	private void resetBtn() {
		((ImageButton) tab_btn_group.findViewById(R.id.btn_tab_bottom_group))
				.setImageResource(R.drawable.ic_tab_group_normal);
		((TextView) tab_btn_group.findViewById(R.id.label_tv_group_title))
				.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));

		((ImageButton) tab_btn_inform.findViewById(R.id.btn_tab_bottom_inform))
				.setImageResource(R.drawable.ic_tab_inform_normal);
		((TextView) tab_btn_inform.findViewById(R.id.label_tv_inform_title))
				.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));

		((ImageButton) tab_btn_discover.findViewById(R.id.btn_tab_bottom_discover))
				.setImageResource(R.drawable.ic_tab_discover_normal);
		((TextView) tab_btn_discover.findViewById(R.id.label_tv_discover_title))
				.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));

		((ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile))
				.setImageResource(R.drawable.ic_tab_profile_normal);
		((TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title))
				.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
	}

	/**
	 * Static, so it is shared by every instance of this activity. It stays true for two seconds
	 * after a first back press.
	 */
	static boolean isExit = false;
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press arms the exit and shows a hint. A second press within 2000 ms posts
		// a logout request and closes the application. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				EventBus.getDefault().post(new EventUserLogoutReq(false));
				ViewStack.closeApplication();
			}
		}
		return false;
	}

	// new topic
	public void onEventMainThread(EventPushTopic pushtopic) {
		logger.info("new topic publish");
		// Marks new topics on the group tab. It is cleared by tapping that tab or by an
		// EventNotifyUI carrying "2".
		iv_tip.setVisibility(View.VISIBLE);
	}

	// new inform
	public void onEventMainThread(EventPushInform pushinform) {
		logger.info("new inform publish");
	}

	// 清除界面上的提示标记
	public void onEventMainThread(EventNotifyUI event) {
		if (null != event && !StringUtil.isNullOrEmpty(event.getMessage())) {
			// "2" clears the group tab tip and "1" clears the discover tip; any other message is
			// ignored.
			if (CLEAR_UNREAD_TOPIC_TIP.equals(event.getMessage())) {
				iv_tip.setVisibility(View.GONE);
			} else if (CLEAR_UNREAD_MESS_TIP.equals(event.getMessage())) {
				iv_tip_discover.setVisibility(View.GONE);
			}
		}
	}

	// 收到聊天消息推送
	public void onEventMainThread(EventMessageReceive res) {
		logger.info("new mess");
		// Type 9 messages never raise the discover tip.
		if (res != null && res.getMessage() != null && res.getMessage().getType() != MESSAGE_TYPE_PUBLIC) {
			iv_tip_discover.setVisibility(View.VISIBLE);
		}
	}

	private void showFloatView(boolean visible) {
		// Does nothing until a poster has loaded, so switching tabs before then never shows an
		// empty float view.
		if (iv_floatview != null && showPoster) {
			iv_floatview.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void initAdposter() {
		// 获取最新的运营活动
		StringBuilder sb = new StringBuilder();
		sb.append(m_application.getApisServerURL());
		sb.append("/mops/activitys/latest");
		String url = sb.toString();
		m_smartclient.get(url, new SmartCallback<MopsActivitysLasest>() {
			@Override
			public void onSuccess(int statusCode, MopsActivitysLasest result) {
				if (null != result && result.getData() != null && null != result.getData().getActivitys()
						&& result.getData().getActivitys().size() > 0) {
					// Only the first activity in the list is used.
					MopsActivitysLasest.Item item = result.getData().getActivitys().get(0);
					String photofile = item.getPhotofile();
					String photourl = m_application.getFileURL(photofile);
					logger.info("file=" + photofile + ",url=" + photourl);
					final String title = item.getTitle();
					final String weburl = item.getWeburl();

					ImageLoader.getInstance().displayImage(photourl, iv_floatview, options);
					// showPoster must be set first, because showFloatView does nothing while it is
					// false. The poster shows only while the group tab is chosen.
					showPoster = true;
					showFloatView(currentTab == 0);

					// Title and URL are captured per result, and a later success replaces this
					// click handler.
					iv_floatview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ContainerActivity.this, WebViewer.class);
							intent.putExtra(WebViewer.TITLE, title);
							intent.putExtra(WebViewer.URL, weburl);
							startActivity(intent);
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// On failure the float view is left untouched and no retry is made.
				logger.error("failure : " + statusCode + "," + message);
			}
		}, MopsActivitysLasest.class, false);
	}
}
