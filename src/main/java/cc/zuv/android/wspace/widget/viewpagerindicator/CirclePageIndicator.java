/*
 * Draws one circle per page of the pager given to setViewPager, filled white for the current page
 * and outlined light grey otherwise. A page-change listener updates the current index and redraws,
 * and the measured width grows with the adapter's page count.
 */
package cc.zuv.android.wspace.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, with the current page's circle filled.
 */
public class CirclePageIndicator extends View {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Four density-independent pixels; each circle takes a slot three radii wide.
	 */
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		fillPaint.setColor(0xFFFFFFFF);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(0xFFDDDDDD);
	}

	/** Follows the pager's page changes and moves it to the given page. */
	public void setViewPager(ViewPager viewPager, int initialPosition) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}
		});
		pager.setCurrentItem(initialPosition);
		// Stored directly as well, so the filled dot is right even when no page change is
		// reported.
		current = initialPosition;
		// The page count may have changed the wanted width.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		// Zero before a pager or adapter is set, so nothing is drawn.
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five pages at density 2: radius 8, slots of 24, so 121 pixels plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * radius * 3 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float step = radius * 3;
		// Centres the row: a width of 200 with five slots of 24 puts the first centre at 40 + 12 =
		// 52.
		float x = (getWidth() - count * step) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += step) {
			canvas.drawCircle(x, y, radius, i == current ? fillPaint : strokePaint);
		}
	}
}
