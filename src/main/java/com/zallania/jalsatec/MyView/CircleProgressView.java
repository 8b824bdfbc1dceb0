package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to maxProgress (the video
 * recorder uses milliseconds out of 30 s).
 */
public class CircleProgressView extends View {
	private int progress = 0;
	private int maxProgress = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// called from the recording timer thread as well
		postInvalidate();
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 15f);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.argb(80, 255, 255, 255));
		canvas.drawArc(oval, 0, 360, false, paint);
		if (maxProgress > 0) {
			paint.setColor(Color.RED);
			float sweep = 360f * Math.min(progress, maxProgress) / maxProgress;
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}
}
