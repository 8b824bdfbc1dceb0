package com.zallania.jalsatec.MyView.BubbleLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a speech bubble: a rounded rectangle in bubbleColor with an optional
 * stroke and a triangular arrow on one side. arrowPosition is the arrow's offset along that side
 * (from the left for TOP/BOTTOM, from the top for LEFT/RIGHT). The content is padded so it stays
 * inside the bubble body.
 */
public class BubbleLayout extends FrameLayout {
	private ArrowDirection arrowDirection = ArrowDirection.LEFT;
	private float arrowWidth;
	private float arrowHeight;
	private float arrowPosition;
	private float cornersRadius;
	private float strokeWidth = 0;
	private int bubbleColor = Color.WHITE;
	private int strokeColor = Color.GRAY;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF body = new RectF();
	private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;

	public BubbleLayout(Context context) {
		this(context, null);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		arrowWidth = dp(8);
		arrowHeight = dp(8);
		arrowPosition = dp(12);
		cornersRadius = 0;
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		basePaddingLeft = getPaddingLeft();
		basePaddingTop = getPaddingTop();
		basePaddingRight = getPaddingRight();
		basePaddingBottom = getPaddingBottom();
		setWillNotDraw(false);
		applyPadding();
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
		this.arrowDirection = arrowDirection;
		applyPadding();
		return this;
	}

	public BubbleLayout setArrowWidth(float arrowWidth) {
		this.arrowWidth = arrowWidth;
		applyPadding();
		return this;
	}

	public BubbleLayout setArrowHeight(float arrowHeight) {
		this.arrowHeight = arrowHeight;
		applyPadding();
		return this;
	}

	/** Drops the arrow: the layout becomes a plain rounded rectangle. */
	public BubbleLayout setNoneArrowWidth() {
		this.arrowWidth = 0;
		this.arrowHeight = 0;
		applyPadding();
		return this;
	}

	public BubbleLayout setArrowPosition(float arrowPosition) {
		this.arrowPosition = arrowPosition;
		invalidate();
		return this;
	}

	public BubbleLayout setCornersRadius(float cornersRadius) {
		this.cornersRadius = cornersRadius;
		invalidate();
		return this;
	}

	public BubbleLayout setBubbleColor(int bubbleColor) {
		this.bubbleColor = bubbleColor;
		invalidate();
		return this;
	}

	public BubbleLayout setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
		return this;
	}

	public BubbleLayout setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		applyPadding();
		return this;
	}

	private void applyPadding() {
		int s = (int) strokeWidth;
		int a = (int) arrowWidth;
		int l = basePaddingLeft + s, t = basePaddingTop + s, r = basePaddingRight + s, b = basePaddingBottom + s;
		switch (arrowDirection) {
		case LEFT:
			l += a;
			break;
		case RIGHT:
			r += a;
			break;
		case TOP:
			t += (int) arrowHeight;
			break;
		case BOTTOM:
			b += (int) arrowHeight;
			break;
		}
		super.setPadding(l, t, r, b);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		buildPath(getWidth(), getHeight());
		fillPaint.setColor(bubbleColor);
		canvas.drawPath(path, fillPaint);
		if (strokeWidth > 0) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		}
		super.dispatchDraw(canvas);
	}

	private void buildPath(int w, int h) {
		float half = strokeWidth / 2;
		body.set(half, half, w - half, h - half);
		boolean arrow = arrowWidth > 0 && arrowHeight > 0;
		// LEFT/RIGHT arrows are arrowWidth deep and arrowHeight tall; TOP/BOTTOM ones the other way
		if (arrow) {
			switch (arrowDirection) {
			case LEFT:
				body.left += arrowWidth;
				break;
			case RIGHT:
				body.right -= arrowWidth;
				break;
			case TOP:
				body.top += arrowHeight;
				break;
			case BOTTOM:
				body.bottom -= arrowHeight;
				break;
			}
		}
		path.reset();
		path.addRoundRect(body, cornersRadius, cornersRadius, Path.Direction.CW);
		if (!arrow) {
			return;
		}
		Path tip = new Path();
		switch (arrowDirection) {
		case LEFT: {
			float top = clamp(arrowPosition, body.top, body.bottom - arrowHeight);
			tip.moveTo(body.left + 1, top);
			tip.lineTo(half, top + arrowHeight / 2);
			tip.lineTo(body.left + 1, top + arrowHeight);
			break;
		}
		case RIGHT: {
			float top = clamp(arrowPosition, body.top, body.bottom - arrowHeight);
			tip.moveTo(body.right - 1, top);
			tip.lineTo(w - half, top + arrowHeight / 2);
			tip.lineTo(body.right - 1, top + arrowHeight);
			break;
		}
		case TOP: {
			float left = clamp(arrowPosition, body.left, body.right - arrowWidth);
			tip.moveTo(left, body.top + 1);
			tip.lineTo(left + arrowWidth / 2, half);
			tip.lineTo(left + arrowWidth, body.top + 1);
			break;
		}
		case BOTTOM: {
			float left = clamp(arrowPosition, body.left, body.right - arrowWidth);
			tip.moveTo(left, body.bottom - 1);
			tip.lineTo(left + arrowWidth / 2, h - half);
			tip.lineTo(left + arrowWidth, body.bottom - 1);
			break;
		}
		}
		tip.close();
		path.op(tip, Path.Op.UNION);
	}

	private static float clamp(float v, float min, float max) {
		return max < min ? min : Math.max(min, Math.min(max, v));
	}
}
