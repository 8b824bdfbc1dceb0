package com.zallania.jalsatec.widget.swipemenulistview;

/** Fills the menu that a SwipeMenuListView row uncovers when swiped left. */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
