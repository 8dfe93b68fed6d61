/*
 * Draws a 3x3 grid of circles, filling those whose digit 1-9 appears in the string given to
 * setPath and outlining the rest. setPath stores the string and invalidates, and onDraw rereads it
 * on each pass. Without a fixed size the view asks for a 30dp square.
 */
package cc.zuv.android.wspace.widget.gesturepass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 grid of dots showing a pattern: the nodes named in the code (digits 1-9, row by
 * row) are filled, the others outlined.
 */
public class GestureLockIndicator extends View {

	private static final int DOT_COLOR = 0xFF3A9BDC;
	private static final int EMPTY_COLOR = 0xFF999999;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mPath = "";

	public GestureLockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setPath(String code) {
		// Null becomes empty, so onDraw's search needs no check.
		mPath = code == null ? "" : code;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Cells are square, sized from the shorter side, and the grid is centred along the other
		// side.
		float cell = Math.min(width, height) / 3f;
		float left = getPaddingLeft() + (width - cell * 3) / 2;
		float top = getPaddingTop() + (height - cell * 3) / 2;
		float radius = cell * 0.3f;
		for (int i = 0; i < 9; i++) {
			// '1' + i is the char code of digit i+1, so i = 4 looks for '5', the centre node;
			// order and repeats in the path make no difference.
			boolean selected = mPath.indexOf('1' + i) >= 0;
			mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(selected ? DOT_COLOR : EMPTY_COLOR);
			canvas.drawCircle(left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell, radius, mPaint);
		}
	}
}
