/*
 * Lets ImageView draw normally into an offscreen layer, then erases that layer outside a circle
 * that is recomputed on each size change.
 */
package cc.zuv.android.wspace.widget.imagemask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn through a round mask: everything outside the largest centred circle is cleared.
 */
public class PorterShapeImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mask = new Path();

	public PorterShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// DST_OUT removes whatever lies under the painted shape.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// Inverse fill makes the painted area everything outside the circle.
		mask.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mask.reset();
		// A 200x100 view gives a circle at (100, 50) with radius 50.
		mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Erasing inside a separate layer clears only this view's pixels, not the parent's drawing
		// behind it.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(mask, maskPaint);
		canvas.restoreToCount(save);
	}
}
