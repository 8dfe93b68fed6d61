package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventNotifyUI;
import com.lanratra.android.common.event.EventPushTopicAttach;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.io.IOException;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A comment and a flower another parent gives on my topic and photo come by push, are listed
 * newest first and marked read, and open their topic or photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingNewMessageActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aCommentAndAFlowerAreListedReadAndOpened() throws IOException {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		standIn.startService();
		// A token issued for user 3 makes both posts come from a parent other than the logged-on
		// user 1.
		String token = standIn.backend.store().issueToken(3);
		assertTrue(StandIn.post("/apis/coc/topics/502/comments", token, "contents=" + URLEncoder.encode("真棒", "UTF-8")).contains("\"code\":0"));
		standIn.await(EventPushTopicAttach.class);
		// Clearing the events before the second post keeps the comment's push from answering the
		// second await.
		standIn.events.clear();
		assertTrue(StandIn.post("/apis/coc/photos/611/flowers", token, "").contains("\"code\":0"));
		standIn.await(EventPushTopicAttach.class);
		// Both pushes are counted as unread under kind 2.
		assertEquals(2, app.getCacheUnread((byte) 2));

		Intent intent = new Intent(app, ClassRingNewMessageActivity.class);
		intent.putExtra("numColumns", 3);
		ClassRingNewMessageActivity screen = Robolectric.buildActivity(ClassRingNewMessageActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_newmessage);

		// The flower came last, so it is row 0 and the comment is row 1.
		assertEquals(2, list.getAdapter().getCount());
		View flower = list.getAdapter().getView(0, null, list);
		View comment = list.getAdapter().getView(1, null, list);
		assertEquals("刘洋洋的妈妈", ((TextView) comment.findViewById(R.id.tv_newmessage_sendername)).getText().toString());
		assertEquals("真棒", ((TextView) comment.findViewById(R.id.tv_newmessage_sendcontent)).getText().toString());
		// A flower row carries no text, so its content view reads as an empty string.
		assertEquals("", ((TextView) flower.findViewById(R.id.tv_newmessage_sendcontent)).getText().toString());
		assertEquals(0, app.getCacheUnread((byte) 2));
		assertTrue(standIn.events.stream().anyMatch(e -> e instanceof EventNotifyUI && "2".equals(((EventNotifyUI) e).getMessage())));

		list.performItemClick(comment, 1, 1);
		Intent topic = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClassRingCommentActivity.class.getName(), topic.getComponent().getClassName());
		// These are the comment screen's type codes, as the other tests use them: 819 for a topic
		// and 1092 for a photo.
		assertEquals(819, topic.getIntExtra("commentphotostype", 0));
		assertEquals(502, topic.getLongExtra("topicid", 0));
		// The numColumns value given to this screen is passed on to the comment screen.
		assertEquals(3, topic.getIntExtra("numColumns", 0));
		list.performItemClick(flower, 0, 0);
		Intent photo = shadowOf(screen).getNextStartedActivity();
		assertEquals(1092, photo.getIntExtra("commentphotostype", 0));
		assertEquals(611, photo.getLongExtra("photoid", 0));
	}
}
