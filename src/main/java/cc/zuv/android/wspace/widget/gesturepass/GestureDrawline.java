/*
 * Touch events drive it: a down cancels any pending clear and starts over, and each down or move
 * point goes through track(), which adds the node under the finger to mSelected and redraws. The
 * up turns mSelected into a digit code for finish(), which either reports the code or compares it
 * with the stored gesture, marking the nodes wrong on failure. The wrong look and the delayed
 * reset share mClearTask on a main-thread Handler, so a new touch or clear call cancels a pending
 * reset.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over the nodes of a {@link GestureContentView}: selects the nodes the finger passes (each
 * once), draws lines between them and reports the pattern when the finger is lifted.
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {

		/**
		 * Setup mode (or verify mode with no stored gesture): the pattern, one digit 1-9 per node.
		 */
		void onCodeInput(String code);

		void onCheckedSuccess();

		void onCheckedFailure();
	}

	private static final int LINE_COLOR = 0xFF3A9BDC;
	private static final int WRONG_COLOR = 0xFFC70C1E;

	private final List<ImageView> mNodes;
	private final boolean mIsVerify;
	private final String mGesture;
	private final GestureCallBack mCallBack;
	private final int mNormalRes;
	private final int mPressedRes;
	private final int mWrongRes;

	private final List<Integer> mSelected = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Bound to the main looper, so the delayed reset runs on the UI thread that owns the node
	 * views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mClearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	private boolean mTracking;
	private boolean mWrong;
	private float mMoveX;
	private float mMoveY;

	GestureDrawline(Context context, List<ImageView> nodes, boolean isVerify, String gesture, GestureCallBack callBack,
			int normalRes, int pressedRes, int wrongRes) {
		super(context);
		mNodes = nodes;
		mIsVerify = isVerify;
		mGesture = gesture;
		mCallBack = callBack;
		mNormalRes = normalRes;
		mPressedRes = pressedRes;
		mWrongRes = wrongRes;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacks(mClearTask);
			reset();
			mTracking = true;
			track(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves after a cancel or a finished gesture are ignored until the next down.
			if (mTracking) {
				track(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				mTracking = false;
				invalidate();
				// A touch that never crossed a node reports nothing.
				if (!mSelected.isEmpty()) {
					finish(getCode());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return true;
	}

	void clearDrawlineState(long delayMs) {
		mHandler.removeCallbacks(mClearTask);
		// Example: clearDrawlineState(1000) turns the selected nodes and lines to the wrong colour
		// and resets them one second later; 0 or less resets at once.
		if (delayMs > 0) {
			showWrong();
			mHandler.postDelayed(mClearTask, delayMs);
		} else {
			reset();
		}
	}

	/**
	 * Index (0-8) of the node whose bounds contain (x, y), or -1.
	 */
	int findNode(float x, float y) {
		for (int i = 0; i < mNodes.size(); i++) {
			View node = mNodes.get(i);
			// Node bounds are in the grid's coordinates; they match touch coordinates because
			// GestureContentView lays this view out from (0, 0) across the whole grid.
			if (x >= node.getLeft() && x < node.getRight() && y >= node.getTop() && y < node.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The selected nodes in order, numbered 1-9.
	 */
	String getCode() {
		StringBuilder code = new StringBuilder();
		for (int index : mSelected) {
			// Index 0 maps to '1' and 8 to '9'; e.g. selecting the top row left to right gives
			// 123.
			code.append((char) ('1' + index));
		}
		return code.toString();
	}

	private void track(float x, float y) {
		mMoveX = x;
		mMoveY = y;
		int index = findNode(x, y);
		// A node already selected is not added again, so the finger can pass back over it.
		if (index >= 0 && !mSelected.contains(index)) {
			mSelected.add(index);
			mNodes.get(index).setImageResource(mPressedRes);
		}
		invalidate();
	}

	private void finish(String code) {
		if (!mIsVerify || mGesture == null || mGesture.length() == 0) {
			mCallBack.onCodeInput(code);
		} else if (mGesture.equals(code)) {
			mCallBack.onCheckedSuccess();
		} else {
			showWrong();
			mCallBack.onCheckedFailure();
		}
	}

	private void showWrong() {
		mWrong = true;
		for (int index : mSelected) {
			mNodes.get(index).setImageResource(mWrongRes);
		}
		invalidate();
	}

	private void reset() {
		mSelected.clear();
		mTracking = false;
		mWrong = false;
		for (ImageView node : mNodes) {
			node.setImageResource(mNormalRes);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelected.isEmpty()) {
			return;
		}
		mPaint.setColor(mWrong ? WRONG_COLOR : LINE_COLOR);
		View prev = mNodes.get(mSelected.get(0));
		for (int i = 1; i < mSelected.size(); i++) {
			View node = mNodes.get(mSelected.get(i));
			canvas.drawLine(centerX(prev), centerY(prev), centerX(node), centerY(node), mPaint);
			prev = node;
		}
		// While the finger is down, a last line follows it from the newest node to the touch
		// point.
		if (mTracking) {
			canvas.drawLine(centerX(prev), centerY(prev), mMoveX, mMoveY, mPaint);
		}
	}

	private static float centerX(View node) {
		return (node.getLeft() + node.getRight()) / 2f;
	}

	private static float centerY(View node) {
		return (node.getTop() + node.getBottom()) / 2f;
	}
}
