package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The group list's SlideListView2: all groups are shown at once, with no page-by-page loading,
 * so it only adds the sliding rows to a plain ListView.
 */
public class DisableLoadMoreSlideListView extends SlideListView2 {

	public DisableLoadMoreSlideListView(Context context) {
		super(context);
	}

	public DisableLoadMoreSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableLoadMoreSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
