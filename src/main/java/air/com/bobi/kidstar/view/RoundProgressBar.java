/*
 * A View that draws a grey ring with a blue arc on top whose sweep is proportional to progress,
 * starting at 12 o'clock and running clockwise. setProgress clamps the value and asks for a
 * redraw. onDraw sizes the ring to the shorter padded side and centres it in the padded area.
 */
package air.com.bobi.kidstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从顶部顺时针画出进度（0-100）
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private static final int RING_COLOR = Color.parseColor("#E5E5E5");
	private static final int PROGRESS_COLOR = Color.parseColor("#47C9F1");

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	/**
	 * Always between 0 and MAX, because setProgress clamps every value.
	 */
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置进度，超出 0-100 的取边界值
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate also works when called from a non-UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the largest square inside the padding; a zero or negative size (not yet
		// laid out, or padding too large) draws nothing.
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// 环宽为直径的十分之一
		float ringWidth = size / 10f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half the stroke width is taken off each side so the stroke stays inside the square: size
		// 200 gives ringWidth 20 and radius 90, and the stroke spans 80 to 100 from the centre.
		float radius = (size - ringWidth) / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(PROGRESS_COLOR);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A start angle of -90° is the top of the circle; progress 25 sweeps 360 × 25 / 100 = 90°.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}
