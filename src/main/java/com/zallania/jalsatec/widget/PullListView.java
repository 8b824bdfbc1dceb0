/*
 * A ListView that lets vertical overscroll run up to 100 density-independent pixels. The limit is
 * converted to physical pixels once at construction. Every overScrollBy call then uses it instead
 * of the caller's vertical limit.
 */
package com.zallania.jalsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class PullListView extends ListView {
	// 控制弹性范围
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
	private Context mContext; 
	private int mMaxYOverscrollDistance;
	
	public PullListView(Context context) { 
        super(context); 
        mContext = context; 
        initPullListView();
    } 
  
    public PullListView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        mContext = context; 
        initPullListView();
    } 
  
    public PullListView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle); 
        mContext = context; 
        initPullListView();
    } 
  
    private void initPullListView(){
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics(); 
        final float density = metrics.density; 
  
        // Example: density 2.0 gives 200 px and 1.5 gives 150 px; the cast drops any fraction.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }
  
    @Override 
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, 
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) { 
    	
        // The horizontal limit passes through unchanged; only maxOverScrollY is replaced.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 
                maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    } 
}
