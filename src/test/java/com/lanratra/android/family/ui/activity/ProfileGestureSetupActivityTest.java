/*
 * Exercises the gesture lock from the settings toggle through ProfileGestureSetupActivity.
 * Settings is kept as a controller so it can be paused and resumed around the setup screen; its
 * toggle and change button are only seen updated after a resume. Gestures are drawn with
 * StandIn.draw as point numbers on the GestureContentView inside gesture_container. The saved
 * gesture is those numbers joined as digits.
 */
package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.zuv.android.wspace.widget.gesturepass.GestureContentView;

import com.lanratra.android.common.StandIn;
import com.lanratra.android.common.persist.User;
import com.lanratra.android.family.R;
import com.lanratra.android.family.application.MyKidApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J24: switching the gesture lock on asks for a gesture; leaving without one switches it off again.
 * A gesture of fewer than four points or a second one unlike the first is refused; two alike are
 * saved and the lock stays on until switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGestureSetupActivityTest {

	private final StandIn standIn = new StandIn();
	private final MyKidApplication app = (MyKidApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void aGestureDrawnTwiceSwitchesTheLockOn() {
		assertEquals(1, standIn.logon("13800000001", "123456").getResultCode());
		ActivityController<ProfileSettingActivity> settings = Robolectric.buildActivity(ProfileSettingActivity.class).setup();
		ToggleButton toggle = (ToggleButton) settings.get().findViewById(R.id.tb_setting_usegesture);
		View change = settings.get().findViewById(R.id.bt_seting_changegestures);
		assertFalse(toggle.isChecked());
		assertEquals(View.GONE, change.getVisibility());

		toggle.performClick();
		assertEquals(ProfileGestureSetupActivity.class.getName(),
				shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
		settings.pause().resume();
		// The first toggle click only started the setup screen. With no gesture saved, the resume
		// shows the toggle off again.
		assertFalse(toggle.isChecked());

		toggle.performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused while the setup screen built from its intent is in front.
		settings.pause();
		ProfileGestureSetupActivity setup = Robolectric.buildActivity(ProfileGestureSetupActivity.class, intent).setup().get();
		// The grid is taken as the first child of the container, not found by id.
		GestureContentView grid = (GestureContentView) ((FrameLayout) setup.findViewById(R.id.gesture_container)).getChildAt(0);
		TextView info = (TextView) setup.findViewById(R.id.text_user_info);
		// Three points are under the minimum of four, so this drawing is refused and nothing is
		// kept.
		StandIn.draw(grid, 1, 2, 3);
		assertEquals("最少链接4个点, 请重新输入", info.getText().toString());
		// The four points 1, 2, 3, 6 are taken as the first drawing, and the prompt asks for it
		// again.
		StandIn.draw(grid, 1, 2, 3, 6);
		assertEquals("请再次绘制手势密码", info.getText().toString());
		// 1, 5, 9, 8 differs from 1, 2, 3, 6, so it is refused. The first drawing is still kept,
		// because the next attempt matches it without being drawn as a new first.
		StandIn.draw(grid, 1, 5, 9, 8);
		assertEquals("与上一次绘制不一致，请重新绘制", info.getText().toString());
		StandIn.draw(grid, 1, 2, 3, 6);
		assertTrue(setup.isFinishing());
		User user = app.getCurrentUser();
		// The four points 1, 2, 3, 6 are stored as "1236".
		assertEquals("1236", user.getUserGesture());
		assertTrue(user.isUseGesture());

		settings.resume();
		assertTrue(toggle.isChecked());
		assertEquals(View.VISIBLE, change.getVisibility());
		assertTrue(app.getCurrentUser().isUseGesture());
		// Switching off clears the flag at once and hides the change button.
		toggle.performClick();
		assertFalse(app.getCurrentUser().isUseGesture());
		assertEquals(View.GONE, change.getVisibility());
	}

}
