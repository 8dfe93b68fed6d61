package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverChatAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Store;

/**
 * A text typed in the chat is stored at once, shown as sending, and reaches the teacher's push
 * queue on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverChatActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aTextIsStoredAndSentToTheTeacher() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DiscoverChatActivity.class);
		intent.putExtra("otherID", 11L);
		intent.putExtra("otherName", "陈静");
		DiscoverChatActivity chat = Robolectric.buildActivity(DiscoverChatActivity.class, intent).setup().get();
		DiscoverChatAdapter adapter = (DiscoverChatAdapter) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();

		((EditText) chat.findViewById(R.id.et_content)).setText("老师好");
		chat.findViewById(R.id.bt_send).performClick();

		assertEquals(1, adapter.getCount());
		assertEquals(1, adapter.getMessesSend().size());
		List<MessageItem> stored = app.getMessageList(1, 11);
		assertEquals(1, stored.size());
		assertEquals("老师好", stored.get(0).getData());
		assertFalse(stored.get(0).isComed());

		Store store = standIn.backend.store();
		StandIn.until(() -> store.pushes(11).stream()
				.anyMatch(p -> Store.num(p, "obj") == 0 && "老师好".equals(Store.str(p, "data"))));
		StandIn.until(() -> adapter.getMessesSend().isEmpty());
		assertTrue(adapter.getMessesFail().isEmpty());
	}
}
