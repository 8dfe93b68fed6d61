package com.lanratra.android.family.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
		assertFalse(toggle.isChecked());

		toggle.performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		settings.pause();
		ProfileGestureSetupActivity setup = Robolectric.buildActivity(ProfileGestureSetupActivity.class, intent).setup().get();
		GestureContentView grid = (GestureContentView) ((FrameLayout) setup.findViewById(R.id.gesture_container)).getChildAt(0);
		TextView info = (TextView) setup.findViewById(R.id.text_user_info);
		draw(grid, 1, 2, 3);
		assertEquals("最少链接4个点, 请重新输入", info.getText().toString());
		draw(grid, 1, 2, 3, 6);
		assertEquals("请再次绘制手势密码", info.getText().toString());
		draw(grid, 1, 5, 9, 8);
		assertEquals("与上一次绘制不一致，请重新绘制", info.getText().toString());
		draw(grid, 1, 2, 3, 6);
		assertTrue(setup.isFinishing());
		User user = app.getUser_2();
		assertEquals("1236", user.getUserGesture());
		assertTrue(user.isUseGesture());

		settings.resume();
		assertTrue(toggle.isChecked());
		assertEquals(View.VISIBLE, change.getVisibility());
		assertTrue(app.getUser_2().isUseGesture());
		toggle.performClick();
		assertFalse(app.getUser_2().isUseGesture());
		assertEquals(View.GONE, change.getVisibility());
	}

	/** Presses on the first node, moves through the gap to each next node's centre and lifts there. */
	private static void draw(GestureContentView grid, int... nodes) {
		int cell = grid.getWidth() / 3;
		assertTrue(cell > 0);
		long downTime = SystemClock.uptimeMillis();
		float x = centre(cell, (nodes[0] - 1) % 3);
		float y = centre(cell, (nodes[0] - 1) / 3);
		touch(grid, downTime, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i < nodes.length; i++) {
			float nextX = centre(cell, (nodes[i] - 1) % 3);
			float nextY = centre(cell, (nodes[i] - 1) / 3);
			touch(grid, downTime, MotionEvent.ACTION_MOVE, (x + nextX) / 2, (y + nextY) / 2);
			x = nextX;
			y = nextY;
			touch(grid, downTime, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(grid, downTime, MotionEvent.ACTION_UP, x, y);
	}

	private static float centre(int cell, int index) {
		return index * cell + cell / 2f;
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
