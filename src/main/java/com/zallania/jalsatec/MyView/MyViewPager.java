package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off through the static noScroll, which
 * MyTouchImageView sets while a zoomed picture is being panned.
 */
public class MyViewPager extends ViewPager {
	public static boolean noScroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(arg0);
	}
}
