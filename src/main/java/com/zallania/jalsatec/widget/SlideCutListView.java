/*
 * A ListView whose rows show or hide a per-row button (btn_click_person) on a horizontal swipe. A
 * click on the shown button reports the row position to DetailButtonListener.onDeleteClick.
 * dispatchTouchEvent records the down point, picks the target row and sets isSlide on a fast or
 * mostly horizontal move. onInterceptTouchEvent resets isSlide from the button's visibility.
 * onTouchEvent toggles the button once per gesture, using isObstruct as a latch that ACTION_UP
 * reopens.
 */
package com.zallania.jalsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class SlideCutListView extends ListView {
	private int slidePosition;
	private int preSlidePosition;

	private int downX;
	private int downY;
	private Scroller scroller;
	/**
	 * Compared against getScrollVelocity, which is in pixels per second.
	 */
	private static final int SNAP_VELOCITY = 600;
	private VelocityTracker velocityTracker;
	public boolean isSlide = false;
	private int mTouchSlop;
	public View itemView;
	public View preItemView;

	private DetailButtonListener mDetailButtonListener;
	/**
	 * True while the current gesture may still toggle the button; cleared after one toggle and
	 * reset on ACTION_UP.
	 */
	public boolean isObstruct=true;
	public interface DetailButtonListener {
		void onDeleteClick(int position);
	}

	public void setDetailButtonListener(DetailButtonListener l) {
		this.mDetailButtonListener = l;
	}



	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.e("sunzn", "dispatchTouchEvent ACTION_DOWN isSlide = " + isSlide);

			addVelocityTracker(ev);
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			slidePosition = pointToPosition(downX, downY);
			if (slidePosition == AdapterView.INVALID_POSITION) {

				// No row lies under the finger, so the target row is not changed; onTouchEvent
				// then falls back to normal list handling.
				return super.dispatchTouchEvent(ev);
			}
			// While the last row's button is open, that row stays the target wherever the finger
			// lands, so the next swipe closes it first.
			if (preItemView!=null&&preItemView.findViewById(R.id.btn_click_person).getVisibility() == View.VISIBLE) {
				  itemView = preItemView;  
				  slidePosition=preSlidePosition;
			} else {
				// The child index is the adapter position minus the first visible position; for
				// example, position 12 with 10 first visible is child 2.
				itemView = getChildAt(slidePosition - getFirstVisiblePosition());
				preItemView=itemView;
				preSlidePosition=slidePosition;
			}

			break;

		case MotionEvent.ACTION_UP:
			recycleVelocityTracker();
			isObstruct=true;
			break;
		case MotionEvent.ACTION_MOVE:

			int velocityX = getScrollVelocity();
			// Example: with a touch slop of 16 px, a move of 30 px across and 5 px down counts as
			// a slide even at low speed.
			if (Math.abs(velocityX) > SNAP_VELOCITY
					|| (Math.abs(ev.getX() - downX) > mTouchSlop && Math
							.abs(ev.getY() - downY) < mTouchSlop)) {
				isSlide = true;
				
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 8 is View.GONE. This runs inside super.dispatchTouchEvent, after the move step
			// above, so its result replaces the isSlide set there.
			if(itemView.findViewById(R.id.btn_click_person).getVisibility()==8){
				isSlide=false;
			}else{
				isSlide=true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a slide or a valid row, events go to normal list scrolling and clicks.
		if (!isSlide || slidePosition == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		addVelocityTracker(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			 Log.e("sunzn", "onTouchEvent ACTION_MOVE isSlide = " + isSlide);
				 if (isObstruct) {
					 if(itemView.findViewById(R.id.btn_click_person).getVisibility()==8){
						 isObstruct = false;
						 itemView.findViewById(R.id.btn_click_person).setVisibility(View.VISIBLE);
						 // slidePosition is read when the button is clicked, so the listener
						 // reports the field's value at that moment.
						 itemView.findViewById(R.id.btn_click_person).setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View view) {
								 if (mDetailButtonListener != null) {
									 mDetailButtonListener.onDeleteClick(slidePosition);
								 }
							 }
						 });
					 } else if (itemView.findViewById(R.id.btn_click_person).getVisibility() == View.VISIBLE) {
						 isObstruct = false;
						 isSlide = false;
						 itemView.findViewById(R.id.btn_click_person).setVisibility(View.GONE);
					 }
				 }

			break;
		case MotionEvent.ACTION_UP:
			isObstruct = true;
			recycleVelocityTracker();
			isSlide = false;

			break;
		}
		// Every event is consumed while a row slide is active, so the list does not scroll during
		// it.
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			postInvalidate();
			if (scroller.isFinished()) {
				if (mDetailButtonListener == null) {
					throw new NullPointerException(
							"RemoveListener is null, we should called setRemoveListener()");
				}
				itemView.scrollTo(0, 0);
			}
		}
	}

	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		// A unit of 1000 gives the velocity in pixels per second.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

}
