/*
 * Checks parent-child game notices. The first test pushes a game, waits for its inform, opens its
 * detail from the newest game, goes to the history through the title-bar button, and taps the game
 * there. That tap must clear the unread count at once and reopen the detail in place of the
 * history. The second test adds ten games and drops the session token before the second page, so
 * the first load-more fails and the next one succeeds.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventPushInform;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;
import com.lanratra.android.family.persist.InfoNoticeItem;
import com.lanratra.android.family.response.NsmUsersLastNotice;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The board's newest parent-child game opens in detail; its clock leads to the game history,
 * where a tap marks the game's pushed inform read and opens that game in place of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoEduDetailActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void theNewestGameOpensAndItsHistoryOpensItAgain() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		standIn.startService();
		// One photo is attached, which becomes the single image on the detail screen.
		standIn.backend.store().addNotice(1, 11, "game", "亲子游戏：木头人", "说完口令一起定住不动。", List.of(111),
				List.of("coc-c.png"), List.of());
		// Waits for the push inform to arrive before the unread count of category 5 is read.
		standIn.await(EventPushInform.class);
		assertEquals(1, app.getCacheInformUnread(5));

		NsmUsersLastNotice.ResultItem game = StandIn.newest("game");
		// The card is built from the newest game as the board would pass it; the contents fill
		// both text fields.
		InfoNoticeItem card = new InfoNoticeItem(game.getNoticeid(), game.getTitle(), game.getSenderdisplayname(),
				game.getContents(), game.getContents(), game.getPhotos(), game.isIsread(), game.getCreatetime());
		Intent intent = new Intent(app, InfoEduDetailActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("notice", card);
		// The screen reads the notice from a bundle nested under the "data" extra.
		intent.putExtra("data", data);
		InfoEduDetailActivity detail = Robolectric.buildActivity(InfoEduDetailActivity.class, intent).setup().get();
		assertEquals("亲子游戏：木头人", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("陈静", ((TextView) detail.findViewById(R.id.tv_info_from)).getText().toString());
		assertEquals("说完口令一起定住不动。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_imgs)).getChildCount());

		detail.findViewById(R.id.main_title_bar_right_txt).performClick();
		// The clock button closes the detail as it opens the history.
		assertTrue(detail.isFinishing());
		InfoNoticesHistoryEdusActivity history = Robolectric.buildActivity(InfoNoticesHistoryEdusActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		StandIn.until(() -> list.getCount() == 5);
		// The last adapter position is the footer; a click on it with no further pages gives the
		// toast at once.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// The unread count drops synchronously with the tap, while the detail screen starts only
		// later, hence the wait below.
		assertEquals(0, app.getCacheInformUnread(5));
		StandIn.until(() -> shadowOf(history).peekNextStartedActivity() != null);
		Intent again = shadowOf(history).getNextStartedActivity();
		assertEquals(InfoEduDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(game.getNoticeid(), ((InfoNoticeItem) again.getBundleExtra("data").get("notice")).getInfoId());
		assertTrue(history.isFinishing());
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		for (int i = 1; i <= 10; i++) {
			standIn.backend.store().addNotice(1, 11, "game", "亲子游戏" + i, "", List.of(111), List.of(), List.of());
		}
		InfoNoticesHistoryEdusActivity history = Robolectric.buildActivity(InfoNoticesHistoryEdusActivity.class,
				new Intent(app, InfoNoticesHistoryEdusActivity.class)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		// Twelve rows after the first page, the footer included.
		StandIn.until(() -> list.getCount() == 12);
		// the session has ended on the server, so the second page fails once
		standIn.backend.store().dropToken(app.getToken());
		// The footer view is fetched again for each tap from the last adapter position.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// Polls until the failure toast shows, since the request fails off the main thread.
		StandIn.until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// The second tap asks for the same page again and adds two rows.
		StandIn.until(() -> list.getCount() == 14);
	}
}
