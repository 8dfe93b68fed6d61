/*
 * onInterceptTouchEvent watches each gesture and takes the rest of it once the finger has moved
 * down more than the touch slop while the inner view cannot scroll up. onTouchEvent then sizes the
 * header to half the drag distance. On release it either opens the header at the threshold and
 * calls the listener, or closes it. The pulling and refreshing flags carry this state between the
 * two methods.
 */
package cc.zuv.android.wspace.widget.expandlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout holding a refresh header above an inner view. Dragging down while the inner
 * view is scrolled to its top opens the header; releasing past the threshold calls onRefresh,
 * and the header stays open until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T adapterView;
	private final TextView header;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean pulling;
	private boolean refreshing;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels; e.g. at density 2 this is 120 px, so the finger must drag more than 240
		// px.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The header starts at height 0, so it is hidden.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		adapterView = createAdapterView(context);
		addView(adapterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the inner view; called once from the constructor. */
	protected abstract T createAdapterView(Context context);

	public T getAdapterView() {
		return adapterView;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// canScrollVertically(-1) false means the inner view is at its top; no new pull starts
			// while a refresh is open.
			if (!refreshing && ev.getY() - startY > touchSlop && !adapterView.canScrollVertically(-1)) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		int height = (int) ((ev.getY() - startY) / 2);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (height > threshold) {
				refreshing = true;
				setHeaderHeight(threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		// Dragging back above the start point gives a negative height, which is clamped to 0.
		height = Math.max(0, height);
		// The label reads loading while refreshing, release-to-refresh past the threshold, and
		// pull-down otherwise.
		header.setText(refreshing ? "正在加载..." : height > threshold ? "松开刷新数据" : "下拉刷新");
		header.getLayoutParams().height = height;
		header.requestLayout();
	}
}
