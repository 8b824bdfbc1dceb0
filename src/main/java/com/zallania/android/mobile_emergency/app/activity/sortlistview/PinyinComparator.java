/*
 * Orders SortModel items by their sort-letter string, putting "@" before every other value and "#"
 * after every other value.
 */
package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import java.util.Comparator;

/**
 * @category 用来对ListView中的数据根据ABCDEFG...进行排序
 */
public class PinyinComparator implements Comparator<SortModel> {
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@")|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			// Otherwise the order is plain String.compareTo, so "A" sorts before "B".
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
