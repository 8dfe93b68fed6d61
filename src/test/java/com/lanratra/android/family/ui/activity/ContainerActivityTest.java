/*
 * Tests that drive ContainerActivity under Robolectric after a StandIn logon. setUp resets the
 * static exit flag, logs on, and only then builds the activity, so it starts with a user in place.
 * Each test taps tabs, posts EventBus events or sends key presses, then checks which fragment is
 * shown, the tab icons, the tip dots and the intents the activity started. The helpers look up
 * fragments by class in the support fragment manager and read the feed through its header wrapper.
 * tearDown waits for the latest dialog to close before it destroys the activity and stops StandIn.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanratra.android.common.EventIdRender;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventCacheTopicChangeReq;
import com.lanratra.android.common.event.EventCacheTopicChangeRes;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.event.EventPushTopic;
import com.lanratra.android.common.event.EventUserLogoutReq;
import com.lanratra.android.common.persist.CacheTopic;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.ui.fragment.FragmentDiscover;
import com.lanratra.android.family.ui.fragment.FragmentGroup;
import com.lanratra.android.family.ui.fragment.FragmentInform;
import com.lanratra.android.family.ui.fragment.FragmentProfile;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J10 and J32: the four tabs, their dots and the activity poster; back twice to leave; the class
 * ring tab's "+" and pages, and a new post on top of its feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	/**
	 * Each test instance gets its own StandIn, which tearDown stops.
	 */
	private final StandIn standIn = new StandIn();
	private ActivityController<ContainerActivity> screen;
	private ContainerActivity container;
	private MyKidApplication app;

	@Before
	public void setUp() {
		// isExit is static, so it outlives each activity. Resetting it here keeps one test's back
		// presses from carrying into the next test.
		ContainerActivity.isExit = false;
		// A result code of 1 is the success the suite expects. The logon comes before setup so the
		// container finds a user when it starts.
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so the tabs and first
		// fragment exist when the tests begin.
		screen = Robolectric.buildActivity(ContainerActivity.class).setup();
		container = screen.get();
	}

	@After
	public void tearDown() {
		// A dialog still showing when the activity is destroyed would leak into the next test, so
		// the teardown waits for it to close first.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		screen.destroy();
		standIn.stop();
	}

	@Test
	public void tabsDotsAndThePoster() {
		assertTrue(shown(FragmentGroup.class));
		assertEquals(R.drawable.ic_tab_group_pressed, icon(R.id.btn_tab_bottom_group));
		// The poster appears only after its data loads, so the test waits for it to become visible
		// before clicking it.
		View poster = container.findViewById(R.id.float_id);
		StandIn.until(() -> poster.getVisibility() == View.VISIBLE);
		poster.performClick();
		Intent web = shadowOf(container).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), web.getComponent().getClassName());
		assertEquals("亲子手工大赛", web.getStringExtra("WEBVIEW.TITLE"));
		// The page URL is the backend base URL joined with the file path, so it follows whatever
		// port StandIn is serving on.
		assertEquals(standIn.backend.baseUrl() + "/file/files/activity-1.html", web.getStringExtra("WEBVIEW.URL"));

		// tabs and fragments are parallel arrays. Entry i is a tab button and the fragment it
		// should show.
		int[] tabs = { R.id.id_tab_bottom_inform, R.id.id_tab_bottom_discover, R.id.id_tab_bottom_profile };
		Class<?>[] fragments = { FragmentInform.class, FragmentDiscover.class, FragmentProfile.class };
		for (int i = 0; i < tabs.length; i++) {
			tap(tabs[i]);
			assertTrue(shown(fragments[i]));
			assertFalse(shown(FragmentGroup.class));
			// The poster belongs to the class-ring tab alone, so every other tab must hide it.
			assertEquals(View.GONE, poster.getVisibility());
		}
		assertEquals(R.drawable.ic_tab_profile_pressed, icon(R.id.btn_tab_bottom_profile));
		// icon() compares the resource a drawable was created from, so a pressed or normal state
		// shows up as a different id.
		assertEquals(R.drawable.ic_tab_group_normal, icon(R.id.btn_tab_bottom_group));

		View topicDot = container.findViewById(R.id.iv_tip);
		// A topic push that arrives while another tab is open raises the dot on the group tab.
		// Opening that tab clears the dot and brings back the poster.
		EventBus.getDefault().post(new EventPushTopic());
		assertEquals(View.VISIBLE, topicDot.getVisibility());
		tap(R.id.id_tab_bottom_group);
		assertEquals(View.GONE, topicDot.getVisibility());
		assertTrue(shown(FragmentGroup.class));
		assertEquals(View.VISIBLE, poster.getVisibility());

		View messageDot = container.findViewById(R.id.iv_tip_discover);
		MessageItem message = new MessageItem();
		message.setType((byte) 1);
		// A received message of type 1 raises the discover dot, and posting EventNotifyUI("1")
		// clears it again.
		EventBus.getDefault().post(new EventMessageReceive(message));
		assertEquals(View.VISIBLE, messageDot.getVisibility());
		EventBus.getDefault().post(new EventNotifyUI("1"));
		assertEquals(View.GONE, messageDot.getVisibility());
	}

	@Test
	public void aRecreatedContainerKeepsOneFragmentATab() {
		tap(R.id.id_tab_bottom_inform);
		// On recreation the fragment manager restores the old fragments. Idling the looper lets
		// the restore finish before any fragments are counted.
		screen.recreate();
		container = screen.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one of each fragment type means the restored fragments are reused and not added
		// a second time.
		assertEquals(1, count(FragmentGroup.class));
		assertTrue(shown(FragmentGroup.class));
		tap(R.id.id_tab_bottom_inform);
		assertEquals(1, count(FragmentInform.class));
		assertTrue(shown(FragmentInform.class));
		assertFalse(shown(FragmentGroup.class));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		back();
		// The first press only shows the toast and starts the two-second window.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Idling for 2100 ms, just past two seconds, closes the window. The next press then counts
		// as a first press again and does not finish the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertFalse(container.isFinishing());
		back();
		// This third press comes right after the second, inside a new window, so the activity
		// finishes.
		assertTrue(container.isFinishing());
		EventUserLogoutReq logout = standIn.await(EventUserLogoutReq.class);
		// Leaving this way asks for a logout request whose isLogout is false.
		assertFalse(logout.isLogout());
	}

	@Test
	public void theClassRingTabOpensThePickerAndShowsANewPostOnTop() {
		View group = fragment(FragmentGroup.class).getView();
		// The image stored here stands for a leftover choice. The "+" button must clear the list
		// before it opens the picker.
		app.addSysImg("/sdcard/DCIM/old.jpg");
		group.findViewById(R.id.main_title_bar_right_txt).performClick();
		assertTrue(app.getSysImgsChoosed().isEmpty());
		assertEquals(ClassRingCameraAlbumActivity.class.getName(),
				shadowOf(container).getNextStartedActivity().getComponent().getClassName());

		ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
		// The title container's first child holds the two page tabs: child 0 selects page 0 and
		// child 1 selects page 1.
		ViewGroup twin = (ViewGroup) ((ViewGroup) group.findViewById(R.id.container_title)).getChildAt(0);
		twin.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		twin.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		ListView feed = (ListView) group.findViewById(R.id.xlv_classring_share);
		// The test waits for the first row to load, so the new post has an existing row to appear
		// above.
		StandIn.until(() -> first(feed) != null);
		CacheTopic topic = new CacheTopic();
		topic.setCreateDate(System.currentTimeMillis());
		topic.setGroupId(app.getCurrentUser().getLastGroupId());
		// A fresh event id, together with the current group id, ties the posted topic to this
		// user's feed.
		topic.setEventId(EventIdRender.render());
		topic.setHolderId(1);
		topic.setTopicContent("新的一条");
		topic.setTopicPhotos(new ArrayList<String>());
		EventCacheTopicChangeReq req = new EventCacheTopicChangeReq();
		req.setTopic(topic);
		EventBus.getDefault().post(req);
		assertEquals(1, standIn.await(EventCacheTopicChangeRes.class).getResultCode());
		// The top row must show the new text and also no longer be flagged as cached. That flag
		// clears once the saved version has replaced the local one.
		StandIn.until(() -> "新的一条".equals(first(feed).getContents()) && !first(feed).isIscache());
	}

	/** A tab tapped; its fragment transaction runs on the main looper. */
	private void tap(int id) {
		container.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// The test sends a down event followed by an up event, as a real key press does, so the
		// activity sees the back press whichever of the two it handles.
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the first fragment of the given class in the manager, or null when none has been
	 * added.
	 */
	private Fragment fragment(Class<?> type) {
		for (Fragment fragment : container.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Counts every added fragment of the type. After a recreate, a count above 1 would mean a
	 * duplicated tab.
	 */
	private long count(Class<?> type) {
		return container.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count();
	}

	private boolean shown(Class<?> type) {
		Fragment fragment = fragment(type);
		// Tab switching hides fragments and does not remove them, so "shown" means added and not
		// hidden.
		return fragment != null && fragment.isAdded() && !fragment.isHidden();
	}

	private int icon(int id) {
		return shadowOf(((ImageButton) container.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static GroupShareItem first(ListView feed) {
		// The feed is wrapped because of its header and footer, so the test reads from the wrapped
		// adapter. It returns null while that adapter is empty, which lets until() poll for the
		// first row.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) feed.getAdapter();
		return adapter.getWrappedAdapter().getCount() == 0 ? null
				: (GroupShareItem) adapter.getWrappedAdapter().getItem(0);
	}
}
