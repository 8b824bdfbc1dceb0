package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round upload/download progress (0 to 100): a ring filled clockwise from the top with the
 * percentage written in the middle.
 */
public class RoundProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		this.progress = progress > max ? max : progress;
		// progress arrives from transfer threads too
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(3f, size / 12f);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = size / 2f - stroke / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.argb(120, 255, 255, 255));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(size / 4f);
		String text = progress + "%";
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
