package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView whose rows slide sideways to uncover action buttons. A row hides its buttons with a
 * negative left/right padding (on the row or on its first child); sliding scrolls that view by up
 * to that padding. One row is open at a time; a tap anywhere, or scrollBack(), closes it.
 */
public class SlideListView2 extends ListView {
	/** rows do not slide */
	public static final int MOD_FORBID = 0;
	/** rows slide left, uncovering the right side */
	public static final int MOD_LEFT = 1;
	/** rows slide right, uncovering the left side */
	public static final int MOD_RIGHT = 2;
	/** rows slide both ways */
	public static final int MOD_BOTH = 3;

	private int mode = MOD_FORBID;
	private final Scroller scroller;
	private final int touchSlop;

	private View slideView;
	private int leftLength = 0;
	private int rightLength = 0;
	private int downX;
	private int downY;
	private boolean isSliding = false;
	private boolean isOpen = false;

	public SlideListView2(Context context) {
		this(context, null);
	}

	public SlideListView2(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SlideListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void initSlideMode(int mode) {
		this.mode = mode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == MOD_FORBID) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isOpen) {
				// a touch while a row is open only closes it
				scrollBack();
				return false;
			}
			if (!scroller.isFinished()) {
				return false;
			}
			downX = x;
			downY = y;
			isSliding = false;
			slideView = null;
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View itemView = getChildAt(position - getFirstVisiblePosition());
				slideView = findSlideView(itemView);
				if (slideView != null) {
					leftLength = Math.max(0, -slideView.getPaddingLeft());
					rightLength = Math.max(0, -slideView.getPaddingRight());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (slideView == null) {
				break;
			}
			int dx = downX - x;
			if (!isSliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(y - downY)) {
				isSliding = true;
				// stop the list from treating the gesture as a click or long click
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (isSliding) {
				slideView.scrollTo(clamp(dx), 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isSliding) {
				isSliding = false;
				int scrollX = slideView.getScrollX();
				if (scrollX > 0 && rightLength > 0 && scrollX > rightLength / 2) {
					smoothScroll(scrollX, rightLength);
					isOpen = true;
				} else if (scrollX < 0 && leftLength > 0 && -scrollX > leftLength / 2) {
					smoothScroll(scrollX, -leftLength);
					isOpen = true;
				} else {
					smoothScroll(scrollX, 0);
					isOpen = false;
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int clamp(int dx) {
		int max = (mode == MOD_LEFT || mode == MOD_BOTH) ? rightLength : 0;
		int min = (mode == MOD_RIGHT || mode == MOD_BOTH) ? -leftLength : 0;
		return Math.max(min, Math.min(max, dx));
	}

	private static View findSlideView(View itemView) {
		if (itemView == null) {
			return null;
		}
		if (itemView.getPaddingRight() < 0 || itemView.getPaddingLeft() < 0) {
			return itemView;
		}
		if (itemView instanceof ViewGroup && ((ViewGroup) itemView).getChildCount() > 0) {
			View child = ((ViewGroup) itemView).getChildAt(0);
			if (child.getPaddingRight() < 0 || child.getPaddingLeft() < 0) {
				return child;
			}
		}
		return itemView;
	}

	private void smoothScroll(int from, int to) {
		scroller.startScroll(from, 0, to - from, 0, Math.abs(to - from) + 100);
		postInvalidate();
	}

	/** Slides the open row back. */
	public void scrollBack() {
		if (slideView != null && slideView.getScrollX() != 0) {
			smoothScroll(slideView.getScrollX(), 0);
		}
		isOpen = false;
	}

	@Override
	public void computeScroll() {
		if (slideView != null && scroller.computeScrollOffset()) {
			slideView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
