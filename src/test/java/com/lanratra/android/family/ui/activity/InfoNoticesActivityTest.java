/*
 * Covers the notice list fed by a push. After logon and service start, one notice is saved only in
 * the local database as an earlier push, and another is added to the store so that the service
 * posts an EventPushInform for it. A tap on the new one stores a receipt, lowers the unread count
 * and starts the detail, whose right text leads to the history. A tap on the locally saved one
 * ends in a toast alone.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.common.persist.PushInform;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * A notice pushed to me is listed unread; a tap posts its receipt, lowers the unread count and
 * opens the fetched detail, whose clock leads to the history. A stored notice the server no
 * longer holds only tells so.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoNoticesActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aPushedNoticeIsReadInDetailAndAMissingOneOnlyTellsSo() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		standIn.startService();
		// Saved before the push and dated an hour back, so the list holds both notices and the
		// unread count is 2 once the push arrives.
		app.getDbHelper().save(new PushInform(11, "陈静", "", 111, 999, "旧通知", "已撤回的通知", 0, "",
				System.currentTimeMillis() - 3600000, 1));
		Store store = standIn.backend.store();
		// Store.num reads the "noticeid" field of the added record; the id is used later to find
		// its receipts.
		int noticeId = Store.num(store.addNotice(1, 11, "normal", "明天停水", "明天上午停水，请自带饮用水。", List.of(111),
				List.of("coc-a.jpg"), List.of()), "noticeid");
		// Blocks until the service posts the push event, so the unread count is read only after
		// the push has been handled.
		standIn.await(EventPushInform.class);
		assertEquals(2, app.getCacheInformUnread(0));

		InfoNoticesActivity screen = Robolectric.buildActivity(InfoNoticesActivity.class,
				new Intent(app, InfoNoticesActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_history);
		assertEquals(4, list.getCount());
		// Position 1 holds the pushed notice and position 2 the saved one, as the two taps below
		// rely on.
		View fresh = list.getAdapter().getView(1, null, list);
		assertEquals("明天停水", ((TextView) fresh.findViewById(R.id.tv_info_item_title)).getText().toString());

		list.performItemClick(fresh, 1, 0);
		// The detail start and the drop to one unread can land in either order after the tap, so
		// both are awaited together.
		StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null && app.getCacheInformUnread(0) == 1);
		// A receipt row for this notice must name user id 1, the account logged on above.
		assertTrue(store.where("receipts", "noticeid", noticeId).stream().anyMatch(r -> Store.num(r, "userid") == 1));
		InfoNoticeDetailActivity detail = Robolectric.buildActivity(InfoNoticeDetailActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("明天停水", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("陈静", ((TextView) detail.findViewById(R.id.tv_info_from)).getText().toString());
		assertEquals("明天上午停水，请自带饮用水。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_imgs)).getChildCount());
		// The right text opens the notice history and finishes the detail.
		detail.findViewById(R.id.main_title_bar_right_txt).performClick();
		assertEquals(InfoNoticesHistoryNewActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.isFinishing());

		// The saved notice is asked for and reported missing: nothing starts, and the unread count
		// stays at 1, so only the fetched notice lowered it.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 1);
		StandIn.until(() -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, app.getCacheInformUnread(0));
	}
}
