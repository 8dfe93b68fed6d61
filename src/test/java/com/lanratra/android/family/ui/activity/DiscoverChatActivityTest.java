package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.MessageItem;
import com.lanratra.android.family.R;
import com.lanratra.android.family.adapter.DiscoverChatAdapter;
import com.lanratra.android.family.application.MyKidApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * A text typed in the chat is stored at once, shown as sending, and reaches the teacher's push
 * queue on the stand-in. A recorded voice is uploaded and sent the same way, and a received one
 * plays to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverChatActivityTest {

	private final StandIn standIn = new StandIn();
	/**
	 * Kept in a field so tearDown can destroy it; it stays null in the cancel test, which never
	 * builds the chat screen.
	 */
	private ActivityController<DiscoverChatActivity> screen;

	@After
	public void tearDown() {
		if (screen != null) {
			screen.destroy();
		}
		// The microphone source lives in static shadow state, so it is cleared here or the Hum
		// would carry into the next test.
		ShadowAudioRecord.clearSource();
		standIn.stop();
	}

	@Test
	public void aTextIsStoredAndSentToTheTeacher() {
		// Everything below needs a logged-on session, so a result code other than 1 stops the test
		// here.
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DiscoverChatActivity.class);
		// The peer id must be a long extra; the same 11 reappears as the second key of
		// getMessageList and as the push queue that is checked.
		intent.putExtra("otherID", 11L);
		intent.putExtra("otherName", "陈静");
		screen = Robolectric.buildActivity(DiscoverChatActivity.class, intent).setup();
		DiscoverChatActivity chat = screen.get();
		DiscoverChatAdapter adapter = (DiscoverChatAdapter) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();

		((EditText) chat.findViewById(R.id.et_content)).setText("老师好");
		// The checks right after the click run without waiting, so the adapter entry, the sending
		// list and the local store must all be filled synchronously by the click.
		chat.findViewById(R.id.bt_send).performClick();

		assertEquals(1, adapter.getCount());
		assertEquals(1, adapter.getMessesSend().size());
		List<MessageItem> stored = app.getMessageList(1, 11);
		assertEquals(1, stored.size());
		assertEquals("老师好", stored.get(0).getData());
		// isComed false marks the stored message as outgoing rather than received.
		assertFalse(stored.get(0).isComed());

		Store store = standIn.backend.store();
		// The send runs off the main thread, so the test polls until user 11's queue holds a push
		// with obj 0 and the typed text.
		StandIn.until(() -> store.pushes(11).stream()
				.anyMatch(p -> Store.num(p, "obj") == 0 && "老师好".equals(Store.str(p, "data"))));
		// The sending list empties only once the server has answered; the failed list is checked
		// after that wait, when the send is over.
		StandIn.until(() -> adapter.getMessesSend().isEmpty());
		assertTrue(adapter.getMessesFail().isEmpty());
	}

	@Test
	public void aVoiceIsRecordedUploadedAndSentAndTheAnswerPlays() throws IOException, InterruptedException {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();
		// The service is started in this test only, because this test also receives an answer
		// through the push channel.
		standIn.startService();
		Intent intent = new Intent(app, DiscoverChatActivity.class);
		intent.putExtra("otherID", 11L);
		intent.putExtra("otherName", "陈静");
		screen = Robolectric.buildActivity(DiscoverChatActivity.class, intent).setup();
		DiscoverChatActivity chat = screen.get();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);

		chat.findViewById(R.id.bt_voice).performClick();
		// Robolectric records the dialog the voice button starts for a result instead of launching
		// it, so the test builds that dialog itself from the recorded intent.
		ShadowActivity.IntentForResult voice = shadowOf(chat).getNextStartedActivityForResult();
		// Set before the dialog is built so that its recording reads from the Hum instead of
		// Robolectric's silent source.
		ShadowAudioRecord.setSource(new Hum());
		DiscoverChatVoiceDialogActivity dialog = Robolectric.buildActivity(DiscoverChatVoiceDialogActivity.class,
				voice.intent).setup().get();
		View speak = dialog.findViewById(R.id.iv_speak);
		touch(dialog, speak, MotionEvent.ACTION_DOWN);
		// Held past the two seconds a voice needs.
		Thread.sleep(2300);
		touch(dialog, speak, MotionEvent.ACTION_UP);
		// Releasing after a long enough hold closes the dialog with a result whose fileName extra
		// names the local recording.
		assertTrue(dialog.isFinishing());
		Intent recorded = shadowOf(dialog).getResultIntent();
		String fileName = recorded.getStringExtra("fileName");
		// Hands the dialog's result back to the chat screen with the original request intent, as
		// the system would on return.
		shadowOf(chat).receiveResult(voice.intent, shadowOf(dialog).getResultCode(), recorded);

		Store store = standIn.backend.store();
		StandIn.until(() -> !store.pushes(11).isEmpty());
		JsonObject sent = store.pushes(11).get(0);
		// The push is checked field by field: type 2, extra "2", and a data value that names a
		// stored file whose bytes equal the local recording.
		assertEquals(2, Store.num(sent, "type"));
		assertEquals("2", Store.str(sent, "extra"));
		assertArrayEquals(Files.readAllBytes(Paths.get(fileName)), store.file(Store.str(sent, "data")));
		MessageItem stored = app.getMessageList(1, 11).get(0);
		// The local message keeps the server-side file name, not the local path.
		assertEquals(Store.str(sent, "data"), stored.getData());
		assertEquals("2", stored.getExtra());

		// The answer reuses the uploaded file, so playing it needs no second upload.
		JsonObject answer = new JsonObject();
		answer.addProperty("messageid", 1);
		answer.addProperty("type", 2);
		answer.addProperty("data", Store.str(sent, "data"));
		answer.addProperty("extra", "2");
		// queuePush(1, 0, 11, 111, answer) queues the answer for user 1 from user 11, the same
		// argument order the message-list test's chat helper uses.
		store.queuePush(1, 0, 11, 111, answer);
		// Two rows are expected: the voice that was sent and the answer.
		StandIn.until(() -> list.getAdapter().getCount() == 2);
		List<Short> played = new ArrayList<Short>();
		AtomicReference<Thread> player = new AtomicReference<Thread>();
		// Decodes each written buffer as little-endian 16-bit PCM: for example, bytes 0x10, 0xFF
		// give 0x10 | (-1 << 8) = -240. The listener also records which thread wrote the data.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2) {
				played.add((short) (data[i] & 0xff | data[i + 1] << 8));
			}
			player.set(Thread.currentThread());
		});
		// A click on the first row starts playback on a separate thread, and only that thread's
		// data reaches the listener.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The player's thread ends after playOverStop, once all the sound has been written.
		StandIn.until(() -> player.get() != null && !player.get().isAlive());
		// 2 × 8000 samples is two seconds at the Hum's rate of 8 samples per millisecond, the
		// length a recording needs to be sent.
		assertTrue(played.size() >= 2 * 8000);
		// The Hum's amplitude is 8000, so a sample above 1000 shows that real sound was played
		// rather than silence.
		assertTrue(played.stream().anyMatch(sample -> Math.abs(sample) > 1000));
	}

	@Test
	public void aTapAfterACancelledVoiceSendsNothing() throws InterruptedException {
		ShadowAudioRecord.setSource(new Hum());
		// Built without an intent, because this test only uses the dialog itself.
		DiscoverChatVoiceDialogActivity dialog = Robolectric.buildActivity(DiscoverChatVoiceDialogActivity.class).setup().get();
		touch(dialog, dialog.findViewById(R.id.iv_speak), MotionEvent.ACTION_DOWN);
		Thread.sleep(2300);
		// the window laid out with the cancel button the press has shown
		View root = dialog.getWindow().getDecorView();
		// Lays the window out again after the press has shown the cancel button; otherwise that
		// button has zero size, and touch would aim at its corner.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		// Releasing over the cancel button shows the toast instead of returning a recording.
		touch(dialog, dialog.findViewById(R.id.tv_cancle), MotionEvent.ACTION_UP);
		assertEquals("取消了消息发送", ShadowToast.getTextOfLatestToast());

		// a tap beside the speak button
		touch(dialog, 1, 1, MotionEvent.ACTION_DOWN);
		// A second press and release away from the speak button, after the cancel, must neither
		// close the dialog nor set a result.
		touch(dialog, 1, 1, MotionEvent.ACTION_UP);
		assertFalse(dialog.isFinishing());
		assertNull(shadowOf(dialog).getResultIntent());
	}

	/** A touch at the middle of that view, as the window passes it to the screen. */
	private static void touch(Activity activity, View view, int action) {
		int[] at = new int[2];
		// Window coordinates plus half the view's width and height give its centre, for example
		// (100, 300) + (40, 40) = (140, 340).
		view.getLocationInWindow(at);
		touch(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, action);
	}

	private static void touch(Activity activity, float x, float y, int action) {
		// Down time and event time are the same moment, so each event looks like a fresh press to
		// the receiver.
		long now = SystemClock.uptimeMillis();
		// The event goes through the activity, so the window's touch routing picks the target
		// view, just as a real touch would.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Robolectric's microphone gives silence at once; this one hums in real time. */
	private static class Hum implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Wall-clock time of the first read, the zero point of the playback clock.
		 */
		private long start;
		/**
		 * Count of samples produced so far, used both as the sine phase and as the clock.
		 */
		private long samples;

		@Override
		public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
			// The clock starts on the first read, not when the object is built.
			if (samples == 0) {
				start = System.currentTimeMillis();
			}
			for (int i = 0; i < size; i++) {
				// A sine of amplitude 8000 whose period is 2π·3, about 19 samples.
				pcm[offset + i] = (short) (8000 * Math.sin(samples++ / 3.0));
			}
			try {
				// Sleeps until the wall clock reaches start plus samples/8 ms, which paces output
				// at 8000 samples per second; for example, after 1600 samples a read returns no
				// earlier than 200 ms after start. The max(0, …) avoids a negative sleep when
				// reads fall behind.
				Thread.sleep(Math.max(0, start + samples / 8 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// The method declares no checked exception, so an interruption is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			// Every read fills the whole requested size.
			return size;
		}
	}
}
