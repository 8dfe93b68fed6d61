/*
 * Submits feedback through ProfileSettingFeedBackActivity after a logon and reads back what the
 * store kept in its suggestions rows for user 1. An empty field and a whitespace-only field give
 * two different toasts and keep the screen open. Only written text is sent, with the app type, OS
 * type, version code and an empty photo list.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanratra.android.common.StandIn;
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
 * J26: an empty or blank feedback is refused on the screen; a written one reaches the stand-in with
 * the app's type and version, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingFeedBackActivityTest {

	private final StandIn standIn = new StandIn();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void feedbackIsCheckedThenKept() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ProfileSettingFeedBackActivity screen = Robolectric.setupActivity(ProfileSettingFeedBackActivity.class);
		EditText text = (EditText) screen.findViewById(R.id.et_feedback_send);

		screen.findViewById(R.id.bt_feedback_send).performClick();
		assertEquals("请填写反馈意见再提交！", ShadowToast.getTextOfLatestToast());
		// Three spaces are a separate case from an empty field.
		text.setText("   ");
		screen.findViewById(R.id.bt_feedback_send).performClick();
		assertEquals("请填写有效内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		text.setText("希望能看到每周的食谱");
		screen.findViewById(R.id.bt_feedback_send).performClick();
		// The send is asynchronous; waiting for the screen to finish comes before reading the
		// toast and the store.
		StandIn.until(screen::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> kept = standIn.backend.store().where("suggestions", "userid", 1);
		// A single row shows the two refused attempts kept nothing.
		assertEquals(1, kept.size());
		assertEquals("希望能看到每周的食谱", Store.str(kept.get(0), "contents"));
		assertEquals("parent", Store.str(kept.get(0), "apptype"));
		assertEquals("android", Store.str(kept.get(0), "ostype"));
		// The version code sent equals what the application reports.
		assertEquals(((MyKidApplication) RuntimeEnvironment.getApplication()).getAppVerCode(),
				Store.num(kept.get(0), "appvercode"));
		assertTrue(kept.get(0).getAsJsonArray("photofiles").isEmpty());
	}
}
