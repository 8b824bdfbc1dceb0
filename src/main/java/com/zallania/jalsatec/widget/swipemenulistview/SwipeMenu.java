package com.zallania.jalsatec.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one row's swipe menu, left to right. */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
