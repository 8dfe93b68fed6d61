/*
 * Checks the paged notice history. Fourteen notices are added to the store for the logged-on
 * account, the first load fills the list, load-more adds one item, and a further tap reports
 * nothing left. A tap on the newest entry then stores its receipt, starts the detail with that
 * item in the "data" bundle and finishes the history.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;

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
 * The notice history loads 20 a page, load-more brings the second and then says there is no
 * more; a tap posts the receipt and opens the detail in place of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoNoticesHistoryNewActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void twoPagesLoadAndATapOpensTheDetail() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		Store store = standIn.backend.store();
		for (int i = 1; i <= 14; i++) {
			store.addNotice(1, 12, "normal", "通知" + i, "内容" + i, List.of(112), List.of(), List.of());
		}

		InfoNoticesHistoryNewActivity screen = Robolectric.buildActivity(InfoNoticesHistoryNewActivity.class,
				new Intent(app, InfoNoticesHistoryNewActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_history);
		// The count of 22 after the first load, and 23 after the next, marks a full first page
		// followed by a second page of a single item.
		StandIn.until(() -> list.getCount() == 22);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		StandIn.until(() -> list.getCount() == 23);
		// Position 21 is that single second-page item; its id is checked as the store assigns it.
		assertEquals(401, ((InfoNoticeItem) list.getItemAtPosition(21)).getInfoId());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// This toast is asserted straight after the click with no wait, unlike the loads above.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// Position 1 holds the last notice added, so the list runs newest first.
		InfoNoticeItem newest = (InfoNoticeItem) list.getItemAtPosition(1);
		assertEquals("通知14", newest.getTitle());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The receipt and the detail start are both awaited, since either can finish first.
		StandIn.until(() -> shadowOf(screen).peekNextStartedActivity() != null
				&& !store.where("receipts", "noticeid", (int) newest.getInfoId()).isEmpty());
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfoNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the item under "notice" inside the "data" bundle, the same layout the
		// courseware detail test builds by hand.
		assertEquals(newest.getInfoId(), ((InfoNoticeItem) detail.getBundleExtra("data").get("notice")).getInfoId());
		assertTrue(screen.isFinishing());
	}
}
