/*
 * Tests that open ContainerActivity on each tab and check it against rows seeded in, or read back
 * from, the StandIn backend store. Most tests call open() to log on and wait for the class-ring
 * feed. Some tests then start MyKidService so that server pushes reach the app, and some change
 * store rows before the screen reads them. List helpers go through the header wrapper: wrapped,
 * item and topics work on data positions, shown() reads the rows that are laid out, and row()
 * makes a fresh row from the adapter. failLoadMore points the stored API base at an unreachable
 * address for a single footer click, then restores it.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.IConfig;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventNotifySelectBaby;
import com.lanratra.android.common.event.EventPushAttend;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.InfoAdapter;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.GroupFavoriteItem;
import com.lanratra.android.family.persist.GroupShareItem;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.service.MyKidService;
import com.lanratra.android.family.ui.fragment.FragmentDiscover;
import com.lanratra.android.family.ui.fragment.FragmentGroup;
import com.lanratra.android.family.ui.fragment.FragmentProfile;
import com.lanratra.android.family.util.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.Store;

/**
 * Each tab opened in the container shows its data from the stand-in: the class ring's feed of the
 * chosen child's class (J29), its flowers and unread tip, and the favourites, each asking again
 * for a page whose load-more failed; the daily board, also with no user stored; the discover
 * posters and grid; the profile and its buttons (J22); the discover and profile views made again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerTabsTest {

	private final StandIn standIn = new StandIn();
	/**
	 * The application and the backend store are shared with the code under test. Tests seed the
	 * store and read it back to check what the app sent.
	 */
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
	private final Store store = standIn.backend.store();
	/**
	 * screen and service stay null until open() or startService() runs, so tearDown checks each
	 * before tearing it down.
	 */
	private ActivityController<ContainerActivity> screen;
	private ContainerActivity container;
	private ServiceController<MyKidService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (screen != null) {
			// setup() left the activity resumed, so it is paused and stopped before it is
			// destroyed.
			screen.pause().stop().destroy();
		}
		standIn.stop();
	}

	@Test
	public void theChosenChildsClassFeedPagesByFiveAndRefreshes() {
		open();
		ListView feed = (ListView) container.findViewById(R.id.xlv_classring_share);
		// The feed first shows a single topic, fewer than one page, so the load-more hint in the
		// footer is hidden.
		assertEquals(Arrays.asList(507L), topics(feed));
		assertEquals(View.GONE, footerHint(feed).getVisibility());

		EventBus.getDefault().post(new EventNotifySelectBaby());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择孩子", shadowOf(dialog).getTitle().toString());
		assertEquals(2, dialog.getListView().getCount());
		assertEquals("张小明", dialog.getListView().getItemAtPosition(0));
		// The child chooser cannot be cancelled, so the user must pick one of the two children.
		assertFalse(shadowOf(dialog).isCancelable());
		shadowOf(dialog).clickOnItem(0);
		assertFalse(dialog.isShowing());
		// Choosing the first child switches the current baby, class and group to that child's ids,
		// and the feed reloads for group 111.
		assertEquals(201, app.getCurrentUser().getLastBabyId());
		assertEquals(31, app.getCurrentUser().getLastClassId());
		assertEquals(111, app.getCurrentUser().getLastGroupId());
		// The feed shows five topics, a full first page, so more may follow and the footer hint
		// stays visible.
		StandIn.until(() -> topics(feed).equals(Arrays.asList(506L, 505L, 504L, 503L, 502L)));
		assertEquals(View.VISIBLE, footerHint(feed).getVisibility());

		// failLoadMore first checks that a failed page leaves the rows as they were. The footer is
		// then clicked again for the real request.
		failLoadMore(feed);
		footer(feed).performClick();
		// The second page brings only topic 501, so the list grows to six rows. That page has
		// fewer than five rows, so the hint is hidden.
		StandIn.until(() -> topics(feed).size() == 6);
		assertEquals(501L, (long) topics(feed).get(5));
		assertEquals(View.GONE, footerHint(feed).getVisibility());

		StandIn.pull(feed);
		// A pull-to-refresh replaces the list with the first page again instead of appending, so
		// the count drops back from 6 to 5.
		StandIn.until(() -> topics(feed).size() == 5);
		assertEquals(View.VISIBLE, footerHint(feed).getVisibility());
	}

	@Test
	public void aFlowerGivenOnAFeedRowReachesTheStandIn() {
		open();
		ListView feed = (ListView) container.findViewById(R.id.xlv_classring_share);
		TextView flowers = (TextView) shown(feed, 0).findViewById(R.id.tv_greatcout_public);
		assertEquals("0", flowers.getText().toString());
		flowers.performClick();
		StandIn.until(() -> "1".equals(text(shown(feed, 0), R.id.tv_greatcout_public)));
		// The backend must hold a flower row for topic 507 from user 1. Its flowerid must match
		// the id the row keeps as its own flower.
		JsonObject flower = store.find("flowers", "topicid", 507);
		assertEquals(1, Store.num(flower, "userid"));
		assertEquals(Store.num(flower, "flowerid"), ((GroupShareItem) item(feed, 0)).getMyflowerid());
	}

	@Test
	public void theTipOfUnreadCommentsAndFlowersOpensTheNewMessages() throws IOException {
		open();
		// The service must be running so that pushes from another user's actions reach the app.
		startService();
		// The token is issued for user 3, so the comment and flower count as another user's
		// activity on this user's topics.
		String token = store.issueToken(3);
		assertTrue(StandIn.post("/apis/coc/topics/502/comments", token, "contents=" + URLEncoder.encode("真棒", "UTF-8"))
				.contains("\"code\":0"));
		assertTrue(StandIn.post("/apis/coc/topics/505/flowers", token, "").contains("\"code\":0"));
		TextView tip = (TextView) container.findViewById(R.id.tv_classring_newmsg);
		// One comment and one flower make two unread items on the tip.
		StandIn.until(() -> "2条未读信息".equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, tip.getVisibility());

		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		Intent intent = shadowOf(container).getNextStartedActivity();
		assertEquals(ClassRingNewMessageActivity.class.getName(), intent.getComponent().getClassName());
		// Clicking the tip hides it and opens the new-message screen with four grid columns.
		assertEquals(4, intent.getIntExtra("numColumns", 0));
	}

	@Test
	public void theFavouritesComeByWeekAndAPhotoOpensItsWeek() {
		open();
		ViewGroup title = (ViewGroup) fragment(FragmentGroup.class).getView().findViewById(R.id.container_title);
		((ViewGroup) title.getChildAt(0)).getChildAt(1).performClick();
		ListView favourites = (ListView) container.findViewById(R.id.xlv_classring_favorites);
		StandIn.until(() -> wrapped(favourites).getCount() == 5);

		// Each favourites row is one week, with that week's photos in its own grid.
		GridView week = (GridView) shown(favourites, 0).findViewById(R.id.gv_images_private);
		assertEquals(2, week.getCount());
		week.performItemClick(week.getChildAt(1), 1, 1);
		Intent intent = shadowOf(container).getNextStartedActivity();
		assertEquals(ClassRingFavoritesImagesViewerActivity.class.getName(), intent.getComponent().getClassName());
		// The clicked grid position is passed on, and so is the whole week item. Its photo list
		// starts with 617 and then 616.
		assertEquals(1, intent.getIntExtra("position", 0));
		GroupFavoriteItem item = (GroupFavoriteItem) intent.getSerializableExtra("groupFavoriteItem");
		assertEquals(617, item.getPhotos().get(0).getPhotoid());
		assertEquals(616, item.getPhotos().get(1).getPhotoid());

		failLoadMore(favourites);
		footer(favourites).performClick();
		StandIn.until(() -> wrapped(favourites).getCount() == 6);
	}

	@Test
	public void theDailyBoardShowsTheNewestOfEachReadsAnUnreadNoticeAndTellsAnArrival() {
		open();
		long now = System.currentTimeMillis();
		String today = LocalDate.now().toString();
		// Today's class-32 plans are removed so that only the two lessons inserted below decide
		// the lesson row.
		store.rows("teachplans").removeIf(p -> Store.num(p, "classid") == 32 && Store.str(p, "date").equals(today));
		// Taking now as t, this lesson runs from t−10 min to t+20 min, so it is in progress. The
		// next one runs from t+30 min to t+60 min, so it is the next lesson.
		store.insert("teachplans", lesson(today, now - 600000, now + 1200000, "语言", "古诗《咏鹅》"));
		store.insert("teachplans", lesson(today, now + 1800000, now + 3600000, "科学", "会变的影子"));
		// The service is started before the tab opens so the notice and attendance pushes arrive
		// while the board is shown.
		startService();
		tap(R.id.id_tab_bottom_inform);
		ListView board = (ListView) container.findViewById(R.id.lv_list_info);
		StandIn.until(() -> "缴费提醒".equals(text(row(board, 0), R.id.tv_info_title)));
		// The notice is added to group 112 through the store. The test then waits for the push
		// event and for the board to put the notice on top.
		int noticeId = Store.num(store.addNotice(1, 12, "normal", "明天停水", "明天上午停水，请自带饮用水。", Arrays.asList(112),
				new ArrayList<String>(), new ArrayList<Integer>()), "noticeid");
		standIn.await(EventPushInform.class);
		StandIn.until(() -> "明天停水".equals(text(shown(board, 0), R.id.tv_info_title))
				&& !ShadowDialog.getLatestDialog().isShowing());

		View notice = shown(board, 0);
		// A new unread notice shows its unread count, here 1, on the row's tip.
		assertEquals("1", text(notice, R.id.iv_info_tip_icon));
		assertEquals("明天上午停水，请自带饮用水。", text(notice, R.id.tv_info_summary));
		assertEquals(View.VISIBLE, notice.findViewById(R.id.iv_info_tip_icon).getVisibility());
		JsonObject meal = nextMeal(today);
		View meals = row(board, 1);
		assertEquals(Store.str(meal, "diningname"), text(meals, R.id.tv_resp_info));
		LinearLayout tiles = (LinearLayout) meals.findViewById(R.id.ll_img);
		// The meal row shows at most three food tiles. The first tile matches the meal nextMeal
		// picks the same way.
		assertEquals(Math.min(3, meal.getAsJsonArray("foods").size()), tiles.getChildCount());
		assertEquals(Store.str(meal.getAsJsonArray("foods").get(0).getAsJsonObject(), "foodname"),
				text(tiles.getChildAt(0), R.id.tv_name));
		View lessons = row(board, 2);
		assertEquals("进行中", text(lessons, R.id.tv_curr_item_state1));
		assertEquals("语言(古诗《咏鹅》)", text(lessons, R.id.tv_curr_item_name1));
		assertEquals("下一节课", text(lessons, R.id.tv_curr_item_state2));
		assertEquals("科学(会变的影子)", text(lessons, R.id.tv_curr_item_name2));
		assertEquals("亲子游戏：传球", text(row(board, 3), R.id.tv_edu_title));
		assertEquals("数字歌", text(row(board, 4), R.id.tv_courseware1));
		assertEquals("数一数", text(row(board, 4), R.id.tv_courseware2));

		// List position 1 is data position 0, because the list header takes position 0.
		board.performItemClick(notice, 1, 0);
		// Opening the notice drops the cached unread count to 0 and stores a receipt for user 1 on
		// the backend.
		StandIn.until(() -> app.getCacheInformUnread(0) == 0);
		assertTrue(store.where("receipts", "noticeid", noticeId).stream().anyMatch(r -> Store.num(r, "userid") == 1));
		Intent intent = shadowOf(container).getNextStartedActivity();
		assertEquals(InfoNoticeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(noticeId, ((InfoNoticeItem) intent.getBundleExtra("data").getSerializable("notice")).getInfoId());

		store.queueAttend(1, 11, 1, 202, true);
		standIn.await(EventPushAttend.class);
		// The attendance push fills row 5 with an arrival summary for the child named in the row
		// title.
		StandIn.until(() -> text(row(board, 5), R.id.tv_info_summary).endsWith("已到校"));
		assertEquals("您的小孩（张小红）", text(row(board, 5), R.id.tv_info_title));
	}

	@Test
	public void theDiscoverPostersAndGridOpenTheirScreens() {
		open();
		tap(R.id.id_tab_bottom_discover);
		ImageIndicatorView banner = (ImageIndicatorView) container.findViewById(R.id.indicate_view);
		// The banner stays hidden until its posters load, so the test waits for it to become
		// visible.
		StandIn.until(() -> banner.getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(container).getNextStartedActivity();
		assertEquals(WebViewer.class.getName(), web.getComponent().getClassName());
		assertEquals("绘本阅读月", web.getStringExtra("WEBVIEW.TITLE"));
		assertEquals(standIn.backend.baseUrl() + "/file/files/ad-2.html", web.getStringExtra("WEBVIEW.URL"));

		GridView grid = (GridView) container.findViewById(R.id.gv_discover);
		assertEquals(6, grid.getCount());
		Class<?>[] opens = { DiscoverAddressActivity2.class, DiscoverMessActivity.class, DiscoverFairyActivity.class };
		for (int i = 0; i < opens.length; i++) {
			// performItemClick gets the same value for the view, position and id, so grid items 0
			// to 2 each open their own screen.
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(opens[i].getName(), shadowOf(container).getNextStartedActivity().getComponent().getClassName());
		}
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// Grid item 3 starts no activity.
		assertNull(shadowOf(container).getNextStartedActivity());
	}

	@Test
	public void theProfileShowsMeAndMyChildAndOpensTheButtonsScreens() {
		// The head image is set before open() so the profile loads it. The loop below waits until
		// ImageLoader's disk cache holds a file for that image URL.
		store.user(1).addProperty("headfile", "coc-a.jpg");
		open();
		tap(R.id.id_tab_bottom_profile);
		View view = fragment(FragmentProfile.class).getView();
		assertEquals("张小红的爸爸", text(view, R.id.tv_profile_name));
		assertEquals("120", text(view, R.id.tv_profile_integral));
		assertEquals("爸爸", text(view, R.id.tv_profile_relation));
		assertEquals("张小红", text(view, R.id.tv_profile_mychild));
		assertTrue(view.findViewById(R.id.rl_profile_relation).isEnabled());
		StandIn.until(() -> {
			File file = ImageLoader.getInstance().getDiskCache().get(app.getFileURL("coc-a.jpg", 1));
			return file != null && file.exists();
		});

		view.findViewById(R.id.bt_profile_myphotoalbum).performClick();
		Intent album = shadowOf(container).getNextStartedActivity();
		assertEquals(ProfileMyPhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The album screen receives the user's id, group, logo and display name as extras.
		assertEquals(1, album.getLongExtra("userid", 0));
		assertEquals(112, album.getLongExtra("groupid", 0));
		assertEquals("coc-a.jpg", album.getStringExtra("userlogo"));
		assertEquals("张小红的爸爸", album.getStringExtra("displayname"));
		view.findViewById(R.id.bt_profile_invitation).performClick();
		assertEquals(ProfileInviteChooseRelationActivity.class.getName(),
				shadowOf(container).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.bt_profile_setting).performClick();
		assertEquals(ProfileSettingActivity.class.getName(),
				shadowOf(container).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDiscoverAndProfileViewsAreMadeAgainOnAnAttach() {
		open();
		tap(R.id.id_tab_bottom_discover);
		tap(R.id.id_tab_bottom_profile);
		for (Class<?> type : Arrays.asList(FragmentDiscover.class, FragmentProfile.class)) {
			Fragment tab = fragment(type);
			// commitNow runs each transaction at once, so detaching and then attaching rebuilds
			// the fragment's view before the checks.
			container.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
			container.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
			// After a fresh attach the fragment must still be registered on EventBus, and its
			// rebuilt view must show the same data.
			assertTrue(EventBus.getDefault().isRegistered(tab));
		}
		assertEquals(6, ((GridView) fragment(FragmentDiscover.class).getView().findViewById(R.id.gv_discover)).getCount());
		assertEquals("张小红的爸爸", text(fragment(FragmentProfile.class).getView(), R.id.tv_profile_name));
	}

	@Test
	public void withNoUserStoredTheBoardLoadsAndTheChildChoiceShowsNothing() {
		// No logon happens first, so the container starts with no user stored.
		screen = Robolectric.buildActivity(ContainerActivity.class).setup();
		container = screen.get();
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		EventBus.getDefault().post(new EventNotifySelectBaby());
		// With no user, selecting a baby opens no chooser. The latest alert dialog is still the
		// one shown before the event.
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
		tap(R.id.id_tab_bottom_inform);
		EventBus.getDefault().post(new EventPushAttend());
		ListView board = (ListView) container.findViewById(R.id.lv_list_info);
		// The board still builds its six rows. Position 6 has no entry in the item map, and no
		// subscriber threw during event delivery.
		assertEquals(6, wrapped(board).getCount());
		assertNull(((InfoAdapter) wrapped(board)).getItemmap().get(6));
		assertTrue(standIn.events.stream().noneMatch(e -> e instanceof SubscriberExceptionEvent));
	}

	/** A load-more that fails, as with no network, leaves the list as it was. */
	private void failLoadMore(ListView list) {
		SharedPreferences prefs = app.getSharedPreferences(IConfig.SHARE_PREF_FILENAME, Context.MODE_PRIVATE);
		String apis = prefs.getString(IConfig.SHARE_PREF_PARAM_APIS, null);
		// commit() writes the preference right away, so the next request built reads the
		// unreachable base.
		prefs.edit().putString(IConfig.SHARE_PREF_PARAM_APIS, "http://127.0.0.1:1/apis").commit();
		int count = wrapped(list).getCount();
		footer(list).performClick();
		// The hint goes back to its idle text once the failed request ends. That is the signal to
		// restore the real base.
		StandIn.until(() -> "查看更多".equals(((TextView) footerHint(list)).getText().toString()));
		// The saved base is restored before the method returns, so the caller's next footer click
		// reaches StandIn again.
		prefs.edit().putString(IConfig.SHARE_PREF_PARAM_APIS, apis).commit();
		assertEquals(count, wrapped(list).getCount());
	}

	/** Logs on and opens the container on its class-ring tab, once the feed has loaded. */
	private void open() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		screen = Robolectric.buildActivity(ContainerActivity.class).setup();
		container = screen.get();
		// The loading dialog closes once the first feed load ends.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The push service as the start-up broadcast starts it. */
	private void startService() {
		// The intent carries the action the start-up broadcast uses. startCommand(0, 1) passes no
		// flags and a start id of 1.
		service = Robolectric.buildService(MyKidService.class,
				new Intent("com.lanratra.android.family.action.message", null, app, MyKidService.class)).create()
				.startCommand(0, 1);
	}

	/** A tab tapped; its fragment transaction runs on the main looper. */
	private void tap(int id) {
		container.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment fragment(Class<?> type) {
		// Returns the first fragment of the given class, or null when none has been added.
		for (Fragment fragment : container.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	private static ListAdapter wrapped(ListView list) {
		// The wrapped adapter leaves out the header and footer, so counts and positions here refer
		// to data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static Object item(ListView list, int position) {
		return wrapped(list).getItem(position);
	}

	/** The row the list has laid out for that position of its data. */
	private static View shown(ListView list, int position) {
		// Child index = header count + data position − first visible position. For example, one
		// header, data position 0 and first visible 0 give child 1. getChildAt returns null when
		// that row is not laid out.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** A row as the list's adapter makes it for that position of its data. */
	private static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a new row, so this works even for
		// rows that are scrolled off screen.
		return wrapped(list).getView(position, null, list);
	}

	private static List<Long> topics(ListView feed) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < wrapped(feed).getCount(); i++) {
			// Only GroupShareItem rows count as topics. Any other row type in the data is skipped.
			if (item(feed, i) instanceof GroupShareItem) {
				ids.add(((GroupShareItem) item(feed, i)).getTopicid());
			}
		}
		return ids;
	}

	private static View footer(ListView list) {
		// The last position of the header-wrapped adapter is the footer. HeaderViewListAdapter
		// returns the footer view the list holds, so clicks act on the live footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static View footerHint(ListView list) {
		// The footer's first child is the hint whose text and visibility show the load-more state.
		return ((ViewGroup) footer(list)).getChildAt(0);
	}

	/**
	 * Builds a class-32 teaching-plan row for the given date, with start and end times in epoch
	 * milliseconds and fixed activity, photo and remarks values.
	 */
	private static JsonObject lesson(String date, long start, long end, String subject, String chapter) {
		JsonObject lesson = new JsonObject();
		lesson.addProperty("classid", 32);
		lesson.addProperty("date", date);
		lesson.addProperty("starttime", start);
		lesson.addProperty("endtime", end);
		lesson.addProperty("activity", "集体教学");
		lesson.addProperty("subjectname", subject);
		lesson.addProperty("bookchapter", chapter);
		lesson.addProperty("bookphoto", "coc-a.jpg");
		lesson.addProperty("remarks", "");
		return lesson;
	}

	/** Today's first meal not over yet, or the last one. */
	private JsonObject nextMeal(String today) {
		// Takes today's meals for school 1, sorts them by start time and returns the first whose
		// end, converted by DateUtil.getCurrentYMD, is still after now. When all have ended it
		// returns the last one.
		List<JsonObject> meals = new ArrayList<JsonObject>();
		for (JsonObject meal : store.where("cookbooks", "schoolid", 1)) {
			if (Store.str(meal, "date").equals(today)) {
				meals.add(meal);
			}
		}
		meals.sort(Comparator.comparing(meal -> Store.str(meal, "starttime")));
		for (JsonObject meal : meals) {
			if (DateUtil.getCurrentYMD(Store.str(meal, "endtime")) > System.currentTimeMillis()) {
				return meal;
			}
		}
		return meals.get(meals.size() - 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
