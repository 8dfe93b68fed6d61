package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.event.EventCacheTopicChangeReq;
import com.lanratra.android.common.event.EventCacheTopicChangeRes;
import com.lanratra.android.common.persist.CacheTopic;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Store;

/**
 * J38: a post with text and photos is handed to the application, which keeps it queued until the
 * stand-in has it, photos and all; the checks before sending, a failed send, and leaving with a
 * draft.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRingPostingActivityTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private final StandIn standIn = new StandIn();
	/**
	 * Holds the screen most recently built by open; tearDown destroys it.
	 */
	private ActivityController<ClassRingPostingActivity> screen;
	/**
	 * Stays null until the first open, which is the only call that logs on, so a second open in
	 * the same test reuses the session.
	 */
	private MyKidApplication app;

	@After
	public void tearDown() {
		// screen is still null if a test failed before calling open.
		if (screen != null) {
			screen.destroy();
		}
		standIn.stop();
	}

	@Test
	public void aPostWithTwoPhotosReachesTheGroup() throws Exception {
		ClassRingPostingActivity posting = open(picture("a.png", 40, 30), picture("b.png", 30, 40));
		// Two pictures give three cells; the extra one is the add cell, which the failed-post test
		// clicks at position 1.
		assertEquals(3, ((GridView) posting.findViewById(R.id.gv_posting)).getAdapter().getCount());
		((EditText) posting.findViewById(R.id.et_posting)).setText("春游的照片");
		posting.findViewById(R.id.main_title_bar_right_txt).performClick();

		assertEquals(ContainerActivity.class.getName(), shadowOf(posting).getNextStartedActivity().getComponent()
				.getClassName());
		// Sending finishes the screen and starts ContainerActivity at once. The upload completes
		// later, so the test then waits for the response event.
		assertTrue(posting.isFinishing());
		EventCacheTopicChangeRes res = standIn.await(EventCacheTopicChangeRes.class);
		assertEquals(1, res.getResultCode());
		Store store = standIn.backend.store();
		JsonObject topic = store.find("topics", "contents", "春游的照片");
		// The topic lands in group 112 for user 1; this test sets no last group on the user.
		assertEquals(112, Store.num(topic, "groupid"));
		assertEquals(1, Store.num(topic, "userid"));
		List<JsonObject> photos = store.where("photos", "topicid", Store.num(topic, "topicid"));
		assertEquals(2, photos.size());
		// The stored bytes are decoded with ImageIO, so the sizes show each picture arrived
		// unscaled and matched to its photo row: 40 by 30 first, then 30 wide.
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(store.file(Store.str(photos.get(0), "filename"))));
		assertEquals(40, first.getWidth());
		assertEquals(30, first.getHeight());
		assertEquals(30, ImageIO.read(new ByteArrayInputStream(store.file(Store.str(photos.get(1), "filename"))))
				.getWidth());
		// An empty queue for user 1 means the sent topic has left the application's cache.
		assertTrue(app.getCacheTopic(1).isEmpty());
	}

	@Test
	public void nothingOrMoreThanTwelvePhotosIsNotSent() throws Exception {
		ClassRingPostingActivity posting = open();
		TextView send = (TextView) posting.findViewById(R.id.main_title_bar_right_txt);
		send.performClick();
		// With no text and no pictures, the send is refused with a toast and the button stays
		// enabled.
		assertEquals("请添加帖子内容！", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isEnabled());

		for (int i = 0; i < 13; i++) {
			app.addSysImg(picture(i + ".png", 10, 10).getPath());
		}
		// Pausing and resuming lets the screen pick up the thirteen new pictures, one over the
		// limit of twelve.
		screen.pause().resume();
		send.performClick();
		assertEquals("照片超出最大限制 12张，请筛选后重发！", ShadowToast.getTextOfLatestToast());
		assertFalse(posting.isFinishing());
		// No EventCacheTopicChangeReq event means neither refused send was handed to the
		// application.
		assertFalse(standIn.events.stream().anyMatch(EventCacheTopicChangeReq.class::isInstance));
	}

	@Test
	public void aFailedPostStaysQueuedAndGoesWithTheNext() throws Exception {
		ClassRingPostingActivity posting = open(picture("a.png", 20, 20));
		String token = app.getToken();
		// Clearing the token makes the send fail, and the response carries code 1006.
		app.setToken(null, 0);
		((EditText) posting.findViewById(R.id.et_posting)).setText("第一条");
		// to the picker by the add cell and back
		((GridView) posting.findViewById(R.id.gv_posting)).performItemClick(null, 1, 0);
		screen.pause().stop().restart().resume();
		posting.findViewById(R.id.main_title_bar_right_txt).performClick();

		EventCacheTopicChangeRes res = standIn.await(EventCacheTopicChangeRes.class);
		assertEquals(1006, res.getResultCode());
		// the queued topic is the draft now: nothing of it comes back on the next posting screen
		assertTrue(app.getSysImgsChoosed().isEmpty());
		List<CacheTopic> queued = app.getCacheTopic(1);
		assertEquals(1, queued.size());
		assertEquals("第一条", queued.get(0).getTopicContent());
		// A submit count of 1 records the single attempt so far.
		assertEquals(1, queued.get(0).getSubmitNum());

		// The token is restored and the events cleared, so the next await sees only the response
		// to the second send.
		app.setToken(token, 0);
		standIn.events.clear();
		screen.pause().stop().destroy();
		posting = open();
		assertEquals("", ((EditText) posting.findViewById(R.id.et_posting)).getText().toString());
		((EditText) posting.findViewById(R.id.et_posting)).setText("第二条");
		posting.findViewById(R.id.main_title_bar_right_txt).performClick();

		// One successful response covers both: the queued first topic and the new second one both
		// reach the store.
		assertEquals(1, standIn.await(EventCacheTopicChangeRes.class).getResultCode());
		Store store = standIn.backend.store();
		JsonObject first = store.find("topics", "contents", "第一条");
		assertEquals(1, store.where("photos", "topicid", Store.num(first, "topicid")).size());
		// The second topic has the larger id, which shows the queued first topic went out before
		// it.
		assertTrue(Store.num(store.find("topics", "contents", "第二条"), "topicid") > Store.num(first, "topicid"));
		assertTrue(app.getCacheTopic(1).isEmpty());
	}

	@Test
	public void backWithADraftAsksAndStays() throws Exception {
		ClassRingPostingActivity posting = open(picture("a.png", 20, 20));
		EditText text = (EditText) posting.findViewById(R.id.et_posting);
		text.setText("草稿");
		// off to another app and back
		screen.pause().stop().restart().resume();
		assertEquals("草稿", text.getText().toString());
		// Back is sent as a down event followed by an up event, as a real key press arrives.
		posting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		posting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertFalse(posting.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出此次编辑？", ((TextView) dialog.findViewById(R.id.tv_exit_dialogcontent)).getText().toString());
		// Confirming the dialog drops the draft: the picks are emptied, postContent becomes null,
		// and ContainerActivity is started.
		dialog.findViewById(R.id.bt_exit_determine).performClick();
		assertTrue(app.getSysImgsChoosed().isEmpty());
		assertNull(app.postContent);
		Intent next = shadowOf(posting).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The posting screen as the picker opens it, with these pictures chosen, after a logon. */
	private ClassRingPostingActivity open(File... pictures) {
		// Only the first call logs on and fetches the application; later calls in the same test
		// reuse both.
		if (app == null) {
			assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
			app = (MyKidApplication) RuntimeEnvironment.getApplication();
		}
		app.clearSysImgs();
		for (File picture : pictures) {
			app.addSysImg(picture.getPath());
		}
		screen = Robolectric.buildActivity(ClassRingPostingActivity.class).setup();
		return screen.get();
	}

	private File picture(String name, int width, int height) throws Exception {
		// newFile throws if the name already exists in the folder, so each picture in a test needs
		// its own name.
		File file = folder.newFile(name);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red rises along x and green along y, so pixels differ across the image. For
				// example, at width 40 and x 20, red is 20*255/40 = 127 after integer division.
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8);
			}
		}
		ImageIO.write(image, "png", file);
		return file;
	}
}
