package cc.zuv.android.wspace.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch handling for a PhotoView: a tap is reported to the OnPhotoTapListener, a long press goes
 * to the view's long-click listener, two fingers zoom the image (up to 3x) and one finger pans it
 * while zoomed. The image is fitted to the view through the view's image matrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/** x and y are the tapped point as fractions of the drawable's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;

	private final ImageView view;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private final Matrix matrix = new Matrix();
	private float scale = 1;
	private OnPhotoTapListener tapListener;

	public PhotoViewAttacher(ImageView imageView) {
		view = imageView;
		Context context = view.getContext();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (tapListener != null) {
					RectF rect = getDisplayRect();
					tapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				view.performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener l) {
		tapListener = l;
	}

	/** Fits the current drawable into the view, centred, and drops any zoom. */
	public void update() {
		scale = 1;
		matrix.reset();
		Drawable d = view.getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		view.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((event.getPointerCount() > 1 || scale > 1) && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaler.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}

	/** Keeps the zoomed image over the view (centred along an axis where it is smaller) and shows it. */
	private void apply() {
		RectF r = getDisplayRect();
		int w = view.getWidth();
		int h = view.getHeight();
		float dx = r.width() < w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() < h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		view.setImageMatrix(matrix);
	}

	/** The drawable's bounds on the view, or the view's own bounds when there is no drawable. */
	private RectF getDisplayRect() {
		Drawable d = view.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return new RectF(0, 0, view.getWidth(), view.getHeight());
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}
}
