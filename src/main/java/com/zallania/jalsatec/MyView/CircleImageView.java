package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a shape: type 0 a circle with an optional border, type 1 a rounded
 * rectangle of roundRadius. setLeftArrow/setRightArrow turn it into a chat bubble: a rounded
 * rectangle with a small arrow on the left (received) or right (sent) side.
 */
public class CircleImageView extends ImageView {
	private static final int ARROW_NONE = 0;
	private static final int ARROW_LEFT = 1;
	private static final int ARROW_RIGHT = 2;

	private int type = 0;
	private int roundRadius = 10;
	private int arrow = ARROW_NONE;
	private int borderColor = Color.TRANSPARENT;
	private int borderWidth = 0;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	/** 0: circle, 1: rounded rectangle. */
	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setRoundRadius(int roundRadius) {
		this.roundRadius = roundRadius;
		invalidate();
	}

	public void setLeftArrow() {
		arrow = ARROW_LEFT;
		invalidate();
	}

	public void setRightArrow() {
		arrow = ARROW_RIGHT;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		clipPath.reset();
		if (arrow != ARROW_NONE) {
			float arrowWidth = Math.min(w, h) / 10f;
			float arrowTop = Math.min(h / 4f, 30f);
			if (arrow == ARROW_LEFT) {
				rect.set(arrowWidth, 0, w, h);
				clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
				clipPath.moveTo(arrowWidth, arrowTop);
				clipPath.lineTo(0, arrowTop + arrowWidth);
				clipPath.lineTo(arrowWidth, arrowTop + arrowWidth * 2);
			} else {
				rect.set(0, 0, w - arrowWidth, h);
				clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
				clipPath.moveTo(w - arrowWidth, arrowTop);
				clipPath.lineTo(w, arrowTop + arrowWidth);
				clipPath.lineTo(w - arrowWidth, arrowTop + arrowWidth * 2);
			}
			clipPath.close();
		} else if (type == 1) {
			rect.set(0, 0, w, h);
			clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
		} else {
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0 && arrow == ARROW_NONE) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			float half = borderWidth / 2f;
			if (type == 1) {
				rect.set(half, half, w - half, h - half);
				canvas.drawRoundRect(rect, roundRadius, roundRadius, borderPaint);
			} else {
				canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - half, borderPaint);
			}
		}
	}
}
