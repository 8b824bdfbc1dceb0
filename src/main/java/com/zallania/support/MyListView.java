/*
 * A ListView declaring the scroll-listener callbacks with empty bodies; the constructor only hands
 * the Context to ListView.
 */
package com.zallania.support;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyListView extends ListView implements AbsListView.OnScrollListener {


	public MyListView(Context context) {
		super(context);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
