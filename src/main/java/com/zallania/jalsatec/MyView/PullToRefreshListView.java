/*
 * Extends a ListView with a header that refreshes the list, hidden by a negative top padding equal
 * to its own measured height. onTouchEvent moves that padding with a downward pull when row 0 is
 * visible and steps currentState from PULL_REFRESH to RELEASE_REFRESH and then REFRESHING.
 * onScrollStateChanged separately shows the header when scrolling stops at the top of a list too
 * long to fit on screen. Both paths call OnRefreshListener.onRefresh, and the caller must call
 * onRefreshComplete to hide the header and allow the next load. The header's colour depends on the
 * static Constants.mContext and Constants.isOffline.
 */
package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

public class PullToRefreshListView extends ListView implements
        AbsListView.OnScrollListener {
    /**
     * Static, so these offsets are shared by every instance and hold whichever list last became
     * idle.
     */
    public static int scrollX = -1;
    public static int scrollY = -1;
    ProgressBar header_progressbar;
    TextView tv_error;
    RelativeLayout header_content;
    private final int PULL_REFRESH = 0;// 下拉刷新的状态
    private final int RELEASE_REFRESH = 1;// 释放刷新的状态
    private final int REFRESHING = 2;// 正在刷新的状态
    private final int LOADING = 3;// 正在加载的状态
    /**
     * Finger Y at ACTION_DOWN; the pull distance is measured from it.
     */
    private int downY;// 按下时的Y值
    private View headerView;
    /**
     * Natural header height; a top padding of minus this value hides the header completely.
     */
    private int headerViewHeight;
    private int currentState = PULL_REFRESH;
    /**
     * Blocks further scroll-triggered loads until onRefreshComplete clears it.
     */
    private boolean isLoadingMore = false;
    boolean isEnableLoadMore=true;
    private boolean isRefreshing=false;
    float x1=0;
    float x2=0;
    float y1=0;
    float y2=0;

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Returns false when the first visible position is 0 and the last visible one is the final
     * item, meaning every item fits on screen. Example: count 10, first 0, last 9 gives false.
     */
    public static boolean listViewCanScroll(ListView listView){
        boolean canScroll;
        int count = listView.getCount();
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        canScroll = !((firstPos == 0) && (count == (lastPos+1)));
        return canScroll;
    }
    /**
     * 初始化头布局
     */
    private void init() {
        // The list is its own scroll listener; a caller that sets another one replaces it, and
        // onScrollStateChanged then no longer runs.
        this.setOnScrollListener(this);
        initHeaderView();
    }

    private void initHeaderView() {
        headerView = View.inflate(getContext(), R.layout.vw_header, null);
        // A zero measure spec is UNSPECIFIED, so the header reports its natural height before it
        // is attached.
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        header_progressbar = (ProgressBar) headerView.findViewById(R.id.header_progressbar);
        header_content = (RelativeLayout) headerView.findViewById(R.id.header_content);
        tv_error = (TextView) headerView.findViewById(R.id.tv_error);
        this.addHeaderView(headerView, null, true);
        this.setHeaderDividersEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The action is not masked, so multi-touch pointer actions fall to the default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // On release, a pull short of the full header snaps back hidden, while a full pull
                // shows the whole header, enters REFRESHING and notifies the listener. In
                // REFRESHING nothing changes.
                if (currentState == PULL_REFRESH) {
                    // 什么都不做
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                } else if (currentState == RELEASE_REFRESH) {
                    // 松开刷新
                    headerView.setPadding(0, 0, 0, 0);
                    currentState = REFRESHING;
                    refreshHeaderView();
                    // 回调
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentState == REFRESHING) {
                    // 什么都不做
                    break;
                }
                int moveY = (int) ev.getY();
                int offset = moveY - downY;
                // Example: with a 150 px header, pulling 200 px gives paddingTop 50, which reaches
                // RELEASE_REFRESH; pulling 100 px gives -50, which stays in PULL_REFRESH.
                int paddingTop = -headerViewHeight + offset;

                // The header follows the finger only for downward pulls while row 0 is visible;
                // returning true keeps the ListView from scrolling at the same time.
                if (paddingTop > -headerViewHeight && getFirstVisiblePosition() == 0) {
                    headerView.setPadding(0, paddingTop, 0, 0);
                    // 下拉刷新---》释放刷新
                    if (paddingTop >= 0 && currentState == PULL_REFRESH) {
                        currentState = RELEASE_REFRESH;
                        refreshHeaderView();
                    }
                    // 释放刷新--》下拉刷新
                    else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
                        currentState = PULL_REFRESH;
                        refreshHeaderView();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Upward moves, moves away from the top, and other actions are left to normal list
        // scrolling.
        return super.onTouchEvent(ev);
    }

    /**
     * Acts only on REFRESHING. It shows the progress bar, and shows the error text with the
     * alternate background only when the current context is ChatActivity or
     * InternalNoticeSendActivity and Constants.isOffline is set.
     */
    private void refreshHeaderView() {
        switch (currentState) {
            case REFRESHING:
                // 状态改为正在刷新
                header_progressbar.setVisibility(View.VISIBLE);
                if (Constants.mContext!=null&&(Constants.mContext instanceof ChatActivity||Constants.mContext instanceof InternalNoticeSendActivity)&&Constants.isOffline){
                    tv_error.setVisibility(View.VISIBLE);
                    header_content.setBackgroundColor(getResources().getColor(R.color.sience_state_color));
                }else{
                    tv_error.setVisibility(View.GONE);
                    header_content.setBackgroundColor(getResources().getColor(R.color.white_color));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a refresh from code, the same as a full pull released; it does nothing while already
     * REFRESHING.
     */
    public void loadingMoreData() {
        if (currentState != REFRESHING) {
            headerView.setPadding(0, 0, 0, 0);
            currentState = REFRESHING;
            refreshHeaderView();
            // 回调
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * 在执行完下拉刷新操作之后还原状态
     */
    public void onRefreshComplete() {
        // Resets both the pull state machine and the scroll-triggered loading flag, so either path
        // can fire again.
        isRefreshing=false;
        isLoadingMore = false;
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        currentState = PULL_REFRESH;
        header_progressbar.setVisibility(View.INVISIBLE);
        tv_error.setVisibility(View.GONE);
        header_content.setBackgroundColor(getResources().getColor(R.color.white_color));
        // When the current context is a ChatActivity with a live handler, a message with what=121
        // is posted to it 500 ms later.
        if (Constants.mContext!=null&&Constants.mContext instanceof ChatActivity&&ChatActivity.handler!=null){
            ChatActivity.handler.sendEmptyMessageDelayed(121,500);
        }
    }

    /**
     * 滚动时调用的方法
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("devtag","onScrollStateChanged scrollState="+scrollState +"isLoadingMore="+isLoadingMore);
        // The scroll offsets are recorded only when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollX=getScrollX();
            Log.i("devtag","scrollX:"+scrollX);
            scrollY=getScrollY();
        }



        boolean listViewCanScroll = listViewCanScroll(this);
        Log.i("devtag","listViewCanScroll="+listViewCanScroll);

        // The load fires when scrolling stops with row 0 visible, no load pending, content taller
        // than the screen and loading enabled. currentState is neither checked nor changed here,
        // so this path is separate from the pull state machine.
        if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0&&!isLoadingMore&&listViewCanScroll &&isEnableLoadMore) {
            isLoadingMore = true;
            headerView.setPadding(0, 0, 0, 0);
            header_progressbar.setVisibility(View.VISIBLE);
            if (Constants.mContext!=null&&(Constants.mContext instanceof ChatActivity||Constants.mContext instanceof InternalNoticeSendActivity)&&Constants.isOffline){
                tv_error.setVisibility(View.VISIBLE);
                header_content.setBackgroundColor(getResources().getColor(R.color.sience_state_color));
            }else{
                tv_error.setVisibility(View.GONE);
                header_content.setBackgroundColor(getResources().getColor(R.color.white_color));
            }
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Required by OnScrollListener; all the work is done in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * 下拉刷新的回调接口
     */
    public interface OnRefreshListener {

        public void onRefresh();
    }

    /**
     * May stay null; every call site checks it before calling onRefresh.
     */
    private OnRefreshListener listener;

    /**
     * 设置下拉刷新的监听
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Gates only the scroll-idle load; a pull gesture and loadingMoreData still call the listener
     * when this is false.
     */
    public void setLoadMoreEnable(boolean isEnableLoadMore){
        this.isEnableLoadMore=isEnableLoadMore;
    }

}
