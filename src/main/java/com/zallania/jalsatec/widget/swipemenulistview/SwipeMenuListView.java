package com.zallania.jalsatec.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to uncover a menu of buttons built by the SwipeMenuCreator.
 * setAdapter wraps the given adapter so each row holds the adapter's view plus the menu to its
 * right. One row is open at a time; touching another row closes it. A menu button click goes to
 * the OnMenuItemClickListener with the row position and button index; unless it returns true the
 * row closes.
 */
public class SwipeMenuListView extends ListView {
	private static final int SNAP_DURATION = 250;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;

	private SwipeMenuLayout mTouchView;
	private float mDownX;
	private float mDownY;
	private int mDownScrollX;
	private boolean mSwiping = false;
	private boolean mIgnoreGesture = false;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof MenuAdapter) {
			((MenuAdapter) adapter).notifyChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mTouchView = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** True while a row's menu stands fully open. */
	public boolean isOpen() {
		return mTouchView != null && mTouchView.isMenuOpen();
	}

	/** True when the row under the event shows any part of its menu (open or being swiped). */
	public boolean isOpen(MotionEvent event) {
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		View view = getChildAt(position - getFirstVisiblePosition());
		return (position != INVALID_POSITION && view instanceof SwipeMenuLayout
				&& ((SwipeMenuLayout) view).getScrollX() != 0) || mSwiping;
	}

	/** Closes the open row's menu. */
	public void close() {
		if (mTouchView != null) {
			mTouchView.smoothClose();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mIgnoreGesture = handleDown(ev);
		}
		if (mIgnoreGesture) {
			// the gesture that closed another row's menu does nothing else
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mIgnoreGesture = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean handleDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		View view = getChildAt(position - getFirstVisiblePosition());
		SwipeMenuLayout touched = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
		if (mTouchView != null && mTouchView != touched && mTouchView.getScrollX() != 0) {
			mTouchView.smoothClose();
			mTouchView = null;
			return true;
		}
		mTouchView = touched;
		mDownScrollX = touched == null ? 0 : touched.getScrollX();
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchView != null
				&& mTouchView.hasMenu() && isHorizontalDrag(ev)) {
			// take a horizontal drag away from the row's own buttons
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mTouchView == null || !mTouchView.hasMenu()) {
				break;
			}
			if (!mSwiping && isHorizontalDrag(ev)) {
				mSwiping = true;
				// the gesture is no click, long click or scroll of the list
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mTouchView.swipeTo((int) (mDownScrollX + mDownX - ev.getX()));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				mSwiping = false;
				if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
					mTouchView.smoothOpen();
				} else {
					mTouchView.smoothClose();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public static interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** Row: the adapter's view with the menu laid out just past its right edge. */
	private class SwipeMenuLayout extends ViewGroup {
		private View mContentView;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu;
		private SwipeMenuCreator mBuiltBy;
		private int mPosition = INVALID_POSITION;
		private boolean mOpen = false;
		private final Scroller mScroller;

		SwipeMenuLayout(Context context) {
			super(context);
			mScroller = new Scroller(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(mMenuView);
		}

		void setContentView(View contentView) {
			if (mContentView == contentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			addView(contentView, 0);
		}

		View getContentView() {
			return mContentView;
		}

		void bind(int position) {
			if (position != mPosition) {
				// recycled for another row: start closed
				mScroller.forceFinished(true);
				scrollTo(0, 0);
				mOpen = false;
				if (this == mTouchView) {
					mTouchView = null;
				}
			}
			mPosition = position;
			if (mBuiltBy != mMenuCreator || mMenu == null) {
				buildMenu();
			}
		}

		private void buildMenu() {
			mBuiltBy = mMenuCreator;
			mMenuView.removeAllViews();
			mMenu = new SwipeMenu(getContext());
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				SwipeMenuItem item = mMenu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						if (!keepOpen) {
							smoothClose();
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		boolean hasMenu() {
			return getMenuWidth() > 0;
		}

		int getMenuWidth() {
			int width = 0;
			if (mMenu != null) {
				for (SwipeMenuItem item : mMenu.getMenuItems()) {
					width += item.getWidth();
				}
			}
			return width;
		}

		boolean isMenuOpen() {
			return mOpen;
		}

		void swipeTo(int x) {
			scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
		}

		void smoothOpen() {
			mOpen = true;
			mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, SNAP_DURATION);
			postInvalidate();
		}

		void smoothClose() {
			mOpen = false;
			mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SNAP_DURATION);
			postInvalidate();
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (mContentView != null) {
				measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
				height = mContentView.getMeasuredHeight();
			}
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (mContentView != null) {
				mContentView.layout(0, 0, width, height);
			}
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}

	/** Puts each of the wrapped adapter's views into a SwipeMenuLayout. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		private final android.database.DataSetObservable mObservable = new android.database.DataSetObservable();

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		void notifyChanged() {
			mObservable.notifyChanged();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
					: new SwipeMenuLayout(parent.getContext());
			View content = mAdapter.getView(position,
					convertView instanceof SwipeMenuLayout ? layout.getContentView() : null, layout);
			layout.setContentView(content);
			layout.bind(position);
			return layout;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
			mObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
			mObservable.unregisterObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
