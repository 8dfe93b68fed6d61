/*
 * Follows an incoming chat message end to end. After a logon and the service start through
 * StandIn, user 2 posts a message to user 1 over HTTP. The test then waits for EventMessageReceive
 * and reads what MainerApplication stored.
 */
package com.lanratra.android.family.service;

import static org.junit.Assert.assertEquals;


import com.google.gson.JsonParser;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.application.MainerApplication;
import com.lanratra.android.common.event.EventMessageReceive;
import com.lanratra.android.common.persist.MessageItem;

import java.io.IOException;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyKidServiceTest {

	private final StandIn standIn = new StandIn();
	private final MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aChatMessageIsStoredAndAnnounced() throws IOException {
		// The logon must succeed, with result code 1, before the service is started.
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		standIn.startService();

		// Sent as user 2, using a token the backend's store issues for that id; the text is
		// URL-encoded as UTF-8 form data.
		String answer = StandIn.post("/apis/im/messages", standIn.backend.store().issueToken(2),
				"touserid=1&type=1&data=" + URLEncoder.encode("你好", "UTF-8") + "&extra=&eventid=e1");
		// The backend's own answer uses code 0 for an accepted post, unlike the result code 1
		// carried by the events.
		assertEquals(0, JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt());

		MessageItem item = standIn.await(EventMessageReceive.class).getMessage();
		assertEquals(2, item.getUserId());
		assertEquals("你好", item.getData());
		assertEquals(1, app.getMessageList(1, 2).size());
		// The map of last messages is keyed by the other user's id as a Long, hence 2L.
		assertEquals(1, app.getMessageLastMap().get(2L).getUnreadNum());
	}
}
