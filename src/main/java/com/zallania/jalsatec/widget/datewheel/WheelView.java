package com.zallania.jalsatec.widget.datewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows VISIBLE_ITEMS rows of text, drags and flings, and always comes to
 * rest with one item in the centre row, which is the current item. The centre row can carry a
 * highlight drawable.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	/** Told when the centred item changes. */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private List<String> items = new ArrayList<String>();
	private int currentItem = 0;
	private boolean cyclic = false;
	private Drawable centerSelectDrawable;
	private OnWheelChangedListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private int itemHeight;
	/** scroll offset in pixels relative to currentItem centred; positive moves items up */
	private int offset = 0;
	private float lastY;
	private int lastScrollerY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2.2f);
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerSelectDrawable = drawable;
		invalidate();
	}

	public void setItems(List<String> items) {
		this.items = items;
		if (currentItem >= items.size()) {
			currentItem = Math.max(0, items.size() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (items.isEmpty()) {
			return;
		}
		index = normalize(index);
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			if (listener != null) {
				listener.onChanged(this, old, currentItem);
			}
		}
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getCurrentText() {
		return items.isEmpty() ? "" : items.get(currentItem);
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		this.listener = listener;
	}

	private int normalize(int index) {
		int n = items.size();
		if (cyclic) {
			return ((index % n) + n) % n;
		}
		return Math.max(0, Math.min(n - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
		int width = resolveSize((int) paint.measureText("00000") + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		if (centerSelectDrawable != null) {
			centerSelectDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerSelectDrawable.draw(canvas);
		}
		if (items.isEmpty()) {
			return;
		}
		int shift = offset / itemHeight;
		int rest = offset % itemHeight;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + shift + i;
			if (!cyclic && (index < 0 || index >= items.size())) {
				continue;
			}
			index = normalize(index);
			float y = centerY + i * itemHeight - rest;
			float distance = Math.abs(y - centerY) / (itemHeight * (half + 0.5f));
			int alpha = (int) (255 * Math.max(0.15f, 1 - distance));
			paint.setColor(i == 0 && rest < itemHeight / 2 ? Color.BLACK : Color.DKGRAY);
			paint.setAlpha(alpha);
			canvas.drawText(items.get(index), getWidth() / 2f,
					y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastY - event.getY()));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollerY = 0;
			scroller.fling(0, 0, 0, -velocity, 0, 0, -itemHeight * items.size(), itemHeight * items.size());
			// land exactly on an item
			int target = scroller.getFinalY() + offset;
			int snapped = Math.round((float) target / itemHeight) * itemHeight;
			scroller.setFinalY(snapped - offset);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	private void scrollBy(int dy) {
		offset += dy;
		int steps = offset / itemHeight;
		if (steps != 0) {
			int newItem = currentItem + steps;
			if (!cyclic) {
				int clamped = Math.max(0, Math.min(items.size() - 1, newItem));
				if (clamped != newItem) {
					steps = clamped - currentItem;
					offset = steps * itemHeight;
					newItem = clamped;
				}
			}
			offset -= steps * itemHeight;
			int old = currentItem;
			currentItem = normalize(newItem);
			if (old != currentItem && listener != null) {
				listener.onChanged(this, old, currentItem);
			}
		}
		if (!cyclic) {
			// no drag past either end
			if (currentItem == 0 && offset < 0) {
				offset = 0;
			}
			if (currentItem == items.size() - 1 && offset > 0) {
				offset = 0;
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished() && offset != 0) {
				// settle on the nearest item
				scrollBy(offset > itemHeight / 2 ? itemHeight - offset
						: offset < -itemHeight / 2 ? -itemHeight - offset : -offset);
			}
			invalidate();
		}
	}
}
