/*
 * Holds a ViewPager filling the frame and a row of dots centred along the bottom. Pages collected
 * by addViewItem reach the pager only when show() builds one dot per page and a new adapter over
 * the list. The pager's page-selected callback and show() both run updateDots, which repaints the
 * dots and tells the change listener. AutoPlayManager turns pages through the package-private
 * count and index methods.
 */
package cc.zuv.android.wspace.widget.imageindicator;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Banner of images in a pager with one dot per image along the bottom. Add the images with
 * addViewItem, then call show().
 */
public class ImageIndicatorView extends FrameLayout {

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	public interface OnItemChangeListener {
		void onPosition(int position, int total);
	}

	private final ViewPager pager;
	private final LinearLayout dots;
	private final List<View> items = new ArrayList<View>();
	private OnItemClickListener clickListener;
	private OnItemChangeListener changeListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		int pad = dp(6);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	/** Appends a page; a tap on it reports the page's index to the click listener. */
	public void addViewItem(ImageView view) {
		// The index is fixed when the page is added, so a tap reports where the view was appended.
		final int position = items.size();
		items.add(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.OnItemClick(v, position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		clickListener = l;
	}

	public void setOnItemChangeListener(OnItemChangeListener l) {
		changeListener = l;
	}

	/** Puts the added pages into the pager and builds the dots, starting at the first page. */
	public void show() {
		// Dots are cleared first, so calling show() again after more adds doesn't duplicate them.
		dots.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The adapter adds the caller's own view instances rather than making new ones;
				// destroyItem takes them back out, so a page can be added again when it returns.
				View view = items.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Marks the pager's current page once the dots exist, before any swipe has been reported.
		updateDots(pager.getCurrentItem());
	}

	int getTotalCount() {
		return items.size();
	}

	int getCurrentIndex() {
		return pager.getCurrentItem();
	}

	/**
	 * Used with getTotalCount and getCurrentIndex by AutoPlayManager; a change of page fires
	 * onPageSelected, so the dots follow.
	 */
	void setCurrentIndex(int position) {
		pager.setCurrentItem(position);
	}

	private void updateDots(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			// The current dot is opaque white, the others half-transparent white; each dot gets a
			// fresh drawable.
			circle.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(circle);
		}
		if (changeListener != null) {
			// The listener hears every repaint, e.g. (2, 5) for the third of five pages.
			changeListener.onPosition(position, items.size());
		}
	}

	private int dp(int value) {
		// Truncates: 6dp at density 1.5 is 9 pixels, 3dp at density 1.5 is 4.
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
