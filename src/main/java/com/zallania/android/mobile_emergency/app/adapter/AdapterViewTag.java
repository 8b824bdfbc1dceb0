/*
 * Caches a row's child views in a SparseArray stored as the row view's tag, so each id costs one
 * findViewById per row view and later calls reuse the stored view.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder,只是作为Adapter的辅助类，大多数情况下不会对其修改。
 * 用于减少findViewById的次数，增加效率 只针对ListView和GridView里有用
 * 
 */
public class AdapterViewTag {
	/**
	 * get ViewHolder
	 * @param view convertview
	 * @param id resid
	 * @return view.tag
	 */
	public static <T extends View> T get(View view, int id) {
		// The row's tag must be null or a SparseArray set here; any other tag object makes this
		// cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
