// Stand-in for the GifView library: shows the first frame of the GIF (or other image) resource it is
// given, scaled to the dimension set with setShowDimension.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	public enum GifImageType {
		/** Shown once decoded. */
		WAIT_FINISH
	}

	private Bitmap frame;
	private int showWidth = -1;
	private int showHeight = -1;
	private final Rect dst = new Rect();

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A resource id of 0 shows nothing. */
	public void setGifImage(int resId) {
		frame = resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId);
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	/** A single frame is always decoded in full before it is shown. */
	public void setGifImageType(GifImageType type) {
	}

	/** A single frame has no playback to stop. */
	public void stop() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth > 0 ? showWidth : (frame == null ? 0 : frame.getWidth());
		int h = showHeight > 0 ? showHeight : (frame == null ? 0 : frame.getHeight());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(frame, null, dst, null);
		}
	}
}
