package com.zallania.jalsatec.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: a title on a background, width in pixels. */
public class SwipeMenuItem {
	private Context mContext;
	private String title;
	private Drawable background;
	private int titleSize;
	private int titleColor;
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(int resId) {
		title = mContext.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** In pixels; the list callers pass a TextView's getTextSize(). */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
