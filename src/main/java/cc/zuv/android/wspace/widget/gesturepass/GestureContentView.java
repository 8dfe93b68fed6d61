package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 grid of gesture nodes with a {@link GestureDrawline} on top that takes the touches.
 * The nodes are numbered 1 to 9 row by row.
 */
public class GestureContentView extends ViewGroup {

	private final List<ImageView> mNodes = new ArrayList<ImageView>();
	private final GestureDrawline mDrawline;

	/**
	 * @param isVerify true to check the drawn pattern against gesture, false to report it through onCodeInput
	 * @param normalRes drawable of a node that is not selected
	 * @param pressedRes drawable of a selected node
	 * @param wrongRes drawable of a selected node after a failure
	 */
	public GestureContentView(Context context, boolean isVerify, String gesture, GestureDrawline.GestureCallBack callBack,
			int normalRes, int pressedRes, int wrongRes) {
		super(context);
		for (int i = 0; i < 9; i++) {
			ImageView node = new ImageView(context);
			node.setImageResource(normalRes);
			mNodes.add(node);
			addView(node);
		}
		mDrawline = new GestureDrawline(context, mNodes, isVerify, gesture, callBack, normalRes, pressedRes, wrongRes);
		addView(mDrawline);
	}

	/**
	 * Adds this view to parent, centred.
	 */
	public void setParentView(FrameLayout parent) {
		parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	/**
	 * Clears the drawn pattern now (delayMs 0) or shows it in the wrong state and clears it after delayMs.
	 */
	public void clearDrawlineState(long delayMs) {
		mDrawline.clearDrawlineState(delayMs);
	}

	/**
	 * Square: the available width, or the screen width when unbounded, limited by a bounded height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
		}
		int nodeSpec = MeasureSpec.makeMeasureSpec(side / 3 * 2 / 3, MeasureSpec.EXACTLY);
		for (ImageView node : mNodes) {
			node.measure(nodeSpec, nodeSpec);
		}
		int fullSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		mDrawline.measure(fullSpec, fullSpec);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / 3;
		for (int i = 0; i < mNodes.size(); i++) {
			View node = mNodes.get(i);
			int left = (i % 3) * cell + (cell - node.getMeasuredWidth()) / 2;
			int top = (i / 3) * cell + (cell - node.getMeasuredHeight()) / 2;
			node.layout(left, top, left + node.getMeasuredWidth(), top + node.getMeasuredHeight());
		}
		mDrawline.layout(0, 0, r - l, b - t);
	}
}
