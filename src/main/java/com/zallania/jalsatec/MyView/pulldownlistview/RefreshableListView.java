/*
 * Extends ListView with a pull-down-to-refresh header. Construction inflates and adds the header,
 * then hides it after the first layout by giving the list a top padding of minus the header's
 * measured height. Scroll callbacks record the first visible index, the item counts and the first
 * child's top, and onTouchEvent reads these on ACTION_DOWN to decide whether a drag may start a
 * refresh. Dragging shrinks the negative padding to reveal the header, and releasing past the
 * header height shows the whole header and calls the listener. The caller ends the refresh with
 * onRefreshComplete.
 */
package com.zallania.jalsatec.MyView.pulldownlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

/**
 *
 * 可下拉刷新LIstView
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Static, so every instance shares these values; initView resets both to -1, and
	 * onScrollStateChanged stores the list's scroll offsets here when scrolling stops.
	 */
	public static int scrollX=-1;
	public static int scrollY=-1;
    // 拉动Y偏移量
	private int offsetY;
    // 拉动开始Y起点
    private int startY;
    // Header View
    private View headerView;
    // Header View高
    private int headerHeight;
    private ProgressBar headerProgress;
    /**
     * Switches between 0 and 1: STATE_PREPARED sets it to 1, and STATE_PULLING or STATE_REFRESHING
     * set it back to 0; no animation is driven from it.
     */
    private int rotateTime;
    // 第一个可见Item的索引
    private int firstItemIndex;
    private int visibleItemCount;
    private int totalItemCount;
    // 第一个Item的顶部位置
    private int firstItemTopPadding;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_REFRESHING = 3;
    private boolean isRefreshable;
    // 当ListView滚动停止时为TRUE
    private boolean isScrollIdle;
    private boolean isLoadable;
    private boolean isRefreshEnabled;
    private boolean isLoadEnabled;
    private OnRefreshListener onRefreshListener;
    
    private void initView(Context context) {
    	scrollX=-1;
		scrollY=-1;
        headerView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header, this, false);
        headerProgress = (ProgressBar)
                headerView.findViewById(R.id.pull_to_refresh_progress);
        // Posted so the header has been measured before its height is read; until this runs,
        // headerHeight is 0.
        post(new Runnable(){

					@Override
					public void run() {
						 headerHeight = headerView.getMeasuredHeight();
				         setViewPadding(-headerHeight, 0);
					}
        	
        });
        addHeaderView(headerView);
        setOnScrollListener(this);
    }
    /**
     * Pads the list itself, not the header, so a negative top pushes the header above the visible
     * area.
     */
    private void setViewPadding(int top, int bottom) {
        setPadding(headerView.getPaddingLeft(), top,
                headerView.getPaddingRight(), bottom);
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // getChildAt counts on-screen children, so the first child is read only when
        // firstVisibleItem is 0, which is the case the refresh check uses; a null result keeps the
        // old value.
        View firstItem = getChildAt(firstVisibleItem);
        if (firstItem != null) {
            firstItemTopPadding = firstItem.getTop();
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrollIdle = (scrollState == OnScrollListener.SCROLL_STATE_IDLE);
        if(scrollState== OnScrollListener.SCROLL_STATE_IDLE){
        	scrollX=this.getScrollX();
        	Log.i("devlog", "scrollX:"+scrollX);
        	scrollY=this.getScrollY();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRefreshable = false;
                // A refresh may only start at the top of the list with the header fully hidden;
                // otherwise load mode is chosen when the last item is visible and scrolling is
                // idle.
                if (isRefreshEnabled && firstItemIndex == 0
                        && firstItemTopPadding ==
                        -headerHeight) {
                    // 进入下拉刷新模式
                    isRefreshable = true;
                } else if (isLoadEnabled && isScrollIdle &&
                        firstItemIndex + visibleItemCount == totalItemCount) {
                    // 进入加载更多数据模式
                    isLoadable = true;
                }
                startY = (int) (event.getY());
                offsetY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // With headerHeight 100, a 40 px drag gives top padding -60 and STATE_PULLING; a
                // 120 px drag gives +20 and STATE_PREPARED.
                offsetY = (int) (event.getY()) - startY;
                if (isRefreshEnabled && isRefreshable && offsetY > 0) {
                    setViewPadding(-headerHeight + offsetY, 0);
                    if (offsetY >= headerHeight) {
                        // 进入刷新模式
                        setCurrentState(STATE_PREPARED);
                    } else {
                        // 正在下拉
                        setCurrentState(STATE_PULLING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRefreshEnabled && isRefreshable && offsetY > 0) {
                    // A release at exactly headerHeight cancels, even though ACTION_MOVE already
                    // marked the pull as prepared; above that, padding 0 shows the whole header.
                    if (offsetY <= headerHeight) {
                        // 取消刷新
                        setViewPadding(-headerHeight, 0);
                        setCurrentState(STATE_NORMAL);
                    } else {
                        // 进入刷新
                        setViewPadding(0, 0);
                        setCurrentState(STATE_REFRESHING);
                        // onRefreshListener must be set by this point, or this call throws a
                        // NullPointerException.
                        onRefreshListener.onRefreshing();
                    }
                }
                // Cleared only after setCurrentState above, which needs isRefreshable to still be
                // true to show the progress bar.
                isRefreshable = false;
                isLoadable = false;
                break;
        }
        // Always passes the event on to ListView, so normal scrolling keeps working during the
        // pull.
        return super.onTouchEvent(event);
    }
    @SuppressLint("NewApi") private void setCurrentState(int state) {
        switch (state) {
            case STATE_NORMAL:
                headerProgress.setVisibility(GONE);
                break;
            case STATE_PULLING:
                if(isRefreshEnabled && isRefreshable){
                    if (rotateTime == 1) {
                    	rotateTime--;//不做动画
                    }
                }
                break;
            case STATE_PREPARED:
                if(isRefreshEnabled && isRefreshable){
                    if (rotateTime == 0) {
                    	rotateTime++;//不做动画
                    }
                }
                break;
            case STATE_REFRESHING:
                if (isRefreshEnabled && isRefreshable) {
                    headerProgress.setVisibility(VISIBLE);
                    if (rotateTime == 1) {
                    	rotateTime--;//不做动画
                    }
                } else if (isLoadEnabled && isLoadable){
                	
                }
                break;
        }
    }
    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // Hides the header and its progress bar again; call this once the work started by
        // onRefreshing is done.
        setViewPadding(-headerHeight, 0);
        setCurrentState(STATE_NORMAL);
    }
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }
    /**
     * Both flags start false, so no pull or load gesture is recognised until this is called.
     */
    public void setEnables(boolean isRefreshEnabled, boolean
            isLoadEnabled) {
        this.isRefreshEnabled = isRefreshEnabled;
        this.isLoadEnabled = isLoadEnabled;
    }
    public RefreshableListView(Context context) {
        super(context);
        initView(context);
    }
    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    public void setOnRefreshListener(OnRefreshListener
            onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
    /**
     * onRefreshing is called from ACTION_UP when a pull goes past the header height.
     */
    public interface OnRefreshListener {
        public void onRefreshing();
        public void onLoading();
    }

}
