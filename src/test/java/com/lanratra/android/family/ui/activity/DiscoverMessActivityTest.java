package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventContactManUpdateRes;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages from a parent and a teacher arrive over the push channel; the conversation list shows
 * the newest first with their unread counts, and a tap reads one and opens its chat.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverMessActivityTest {

	private final StandIn standIn = new StandIn();
	private ActivityController<DiscoverMessActivity> screen;
	/**
	 * Counter for message ids: each chat call takes the next one, so the three pushes get ids 1, 2
	 * and 3.
	 */
	private int messageId;

	@After
	public void tearDown() {
		if (screen != null) {
			screen.destroy();
		}
		standIn.stop();
	}

	@Test
	public void newestFirstWithUnreadCountsAndATapReadsIt() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		// Waits until two contact updates have arrived before any message is sent, so that the
		// rows can show contact names.
		StandIn.until(() -> count(EventContactManUpdateRes.class) == 2);
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		standIn.startService();

		chat(2, 112, "你好");
		chat(2, 112, "在吗");
		// Waiting for both parent messages before the teacher's makes the teacher's message the
		// newest one, which fixes the row order checked below.
		StandIn.until(() -> count(EventMessageReceive.class) == 2);
		chat(11, 111, "明天放假");
		StandIn.until(() -> count(EventMessageReceive.class) == 3);

		screen = Robolectric.buildActivity(DiscoverMessActivity.class).setup();
		DiscoverMessActivity mess = screen.get();
		XListView list = (XListView) mess.findViewById(R.id.lv_mess);
		int first = list.getHeaderViewsCount();
		// Two conversation rows, one per sender, plus the list's header and footer views.
		assertEquals(first + 2 + list.getFooterViewsCount(), list.getCount());
		// The teacher (user 11) comes first, with one unread message.
		assertRow(list.getChildAt(first), "陈静", "1", "明天放假");
		// The parent (user 2) has two unread messages, and the row shows the later text.
		assertRow(list.getChildAt(first + 1), "李乐乐的妈妈", "2", "在吗");

		list.performItemClick(list.getChildAt(first + 1), first + 1, 1);

		// Only the tapped conversation's unread count drops to 0; the teacher's stays at 1.
		assertEquals(0, app.getMessageLastMap().get(2L).getUnreadNum());
		assertEquals(1, app.getMessageLastMap().get(11L).getUnreadNum());
		Intent opened = shadowOf(mess).getNextStartedActivity();
		assertEquals(DiscoverChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2L, opened.getLongExtra("otherID", 0));
		assertEquals("李乐乐的妈妈", opened.getStringExtra("otherName"));
	}

	/** A text from that user to user 1, as the stand-in queues it on POST /im/messages. */
	private void chat(int from, int groupId, String text) {
		JsonObject x = new JsonObject();
		// Type 1 with an empty extra is a plain text, unlike the voice pushes, which use type 2
		// and extra "2".
		x.addProperty("messageid", ++messageId);
		x.addProperty("type", 1);
		x.addProperty("data", text);
		x.addProperty("extra", "");
		// Queued for user 1 from the given sender and group; the 0 argument is passed as it
		// stands.
		standIn.backend.store().queuePush(1, 0, from, groupId, x);
	}

	private long count(Class<?> type) {
		// StandIn.events collects what has been posted so far, and the count is taken by type.
		return standIn.events.stream().filter(type::isInstance).count();
	}

	private static void assertRow(View row, String name, String unread, String text) {
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(unread, ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
		// The tip must also be visible, not just hold the right text.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_tip).getVisibility());
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_mess)).getText().toString());
	}
}
