package cc.zuv.android.wspace.widget.gesturepass;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureContentViewTest {

	private final List<String> calls = new ArrayList<String>();

	private final GestureDrawline.GestureCallBack callBack = new GestureDrawline.GestureCallBack() {

		@Override
		public void onCodeInput(String code) {
			calls.add(code);
		}

		@Override
		public void onCheckedSuccess() {
			calls.add("success");
		}

		@Override
		public void onCheckedFailure() {
			calls.add("failure");
		}
	};

	@Test
	public void setupReportsTheDrawnNodesInOrder() {
		GestureContentView view = layOut(false, "");

		draw(view, 1, 2, 3, 6);
		draw(view, 5, 4, 5, 7);

		assertEquals(Arrays.asList("1236", "547"), calls);
	}

	@Test
	public void verifyChecksTheDrawnNodesAgainstTheGesture() {
		GestureContentView view = layOut(true, "1236");

		draw(view, 1, 5, 9);
		draw(view, 1, 2, 3, 6);

		assertEquals(Arrays.asList("failure", "success"), calls);
	}

	/**
	 * A 300 x 300 grid: cells of 100 px, each node centred in its cell.
	 */
	private GestureContentView layOut(boolean isVerify, String gesture) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		GestureContentView view = new GestureContentView(app, isVerify, gesture, callBack,
				android.R.drawable.radiobutton_off_background, android.R.drawable.radiobutton_on_background,
				android.R.drawable.ic_delete);
		FrameLayout parent = new FrameLayout(app);
		view.setParentView(parent);
		int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		parent.measure(spec, spec);
		parent.layout(0, 0, 300, 300);
		assertEquals(300, view.getWidth());
		assertEquals(300, view.getHeight());
		return view;
	}

	/**
	 * Presses on the first node, moves through the gap to each next node's centre and lifts there.
	 */
	private void draw(View view, int... nodes) {
		long downTime = SystemClock.uptimeMillis();
		float x = centre((nodes[0] - 1) % 3);
		float y = centre((nodes[0] - 1) / 3);
		touch(view, downTime, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i < nodes.length; i++) {
			float nextX = centre((nodes[i] - 1) % 3);
			float nextY = centre((nodes[i] - 1) / 3);
			touch(view, downTime, MotionEvent.ACTION_MOVE, (x + nextX) / 2, (y + nextY) / 2);
			x = nextX;
			y = nextY;
			touch(view, downTime, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(view, downTime, MotionEvent.ACTION_UP, x, y);
	}

	private static float centre(int cell) {
		return cell * 100 + 50;
	}

	private static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
