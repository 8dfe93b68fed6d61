package cc.zuv.android.wspace.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView that fits its image, reports taps with an OnPhotoTapListener and zooms with two
 * fingers; the touch handling is in PhotoViewAttacher.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		super(context);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.update();
	}
}
