/*
 * Adds a header whose inner layout's height follows the finger and a footer with a hint line, both
 * made in the constructor. onTouchEvent tracks vertical moves by raw Y: at the top of the list
 * they resize the header, at its end they add to a pull-up distance, and on release either can
 * start a refresh or a load once past the 60dp threshold. refreshing and loading stay set until
 * stopRefresh or stopLoadMore, which keeps a second call to the listener from starting meanwhile.
 */
package cc.zuv.android.wspace.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer, both built in code.
 * Pulling the first row down past a threshold and releasing calls onRefresh; pulling up at the
 * end of the list, or tapping the footer, calls onLoadMore while loading is enabled.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float DRAG_RATIO = 1.8f;

	private IXListViewListener listener;
	private final LinearLayout headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final LinearLayout footer;
	private final TextView footerHint;
	/**
	 * 60dp in pixels; both the header height and the pull-up distance are measured against it.
	 */
	private final int threshold;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private boolean footerAdded;
	/**
	 * -1 means no move is being tracked.
	 */
	private float lastY = -1;
	private float pullUp;
	private float headerHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		int pad = (int) (8 * density);

		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		headerTime.setVisibility(View.GONE);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		headerContent.setPadding(0, 0, 0, pad);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		// A height of zero hides the header until a pull sets it.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footerHint = new TextView(context);
		footerHint.setText("查看更多");
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setPadding(pad, pad * 2, pad, pad * 2);
		footerHint.setVisibility(View.GONE);
		footer = new LinearLayout(context);
		footer.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the first adapter is set.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		footerHint.setText("查看更多");
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText("查看更多");
		}
	}

	/** Shows the time of the last refresh under the header hint. */
	public void setRefreshTime(String time) {
		headerTime.setText("上次更新时间：" + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose down event went elsewhere starts from its first seen position.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// At the top, the header takes the move while it is open or the finger goes down; at
			// the drag ratio of 1.8 a 90px drag raises it by 50px, and pushing up shrinks it
			// again.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight(headerHeight + dy / DRAG_RATIO);
				// Keeps the first row in view while the header resizes.
				setSelection(0);
			} else if (pullLoadEnable && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				// dy is negative when pulling up, so the distance grows.
				pullUp -= dy;
				footerHint.setText(loading ? "正在加载..." : pullUp > threshold ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerHeight > threshold) {
				refreshing = true;
				// The header parks at the threshold height while the refresh runs.
				setHeaderHeight(threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			} else if (headerHeight > threshold) {
				setHeaderHeight(threshold);
			}
			if (pullUp > threshold) {
				startLoadMore();
			} else if (!loading) {
				footerHint.setText("查看更多");
			}
			// Reset so the next gesture measures its own pull-up.
			pullUp = 0;
			break;
		}
		// The list still scrolls and handles clicks from the same events.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guarded so a tap and a pull, or repeated pulls, start only one load until stopLoadMore.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(float height) {
		// Clamped at zero; the hint then picks its text by whether a refresh is running and
		// whether the threshold is passed.
		headerHeight = Math.max(0, height);
		headerHint.setText(refreshing ? "正在加载..." : headerHeight > threshold ? "松开刷新数据" : "下拉刷新");
		headerContent.getLayoutParams().height = (int) headerHeight;
		headerContent.requestLayout();
	}
}
