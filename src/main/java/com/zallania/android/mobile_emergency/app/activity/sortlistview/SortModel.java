package com.zallania.android.mobile_emergency.app.activity.sortlistview;

/**
 * An entry of a letter-indexed list; PinyinComparator orders by its sort letter.
 */
public class SortModel {

	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}
}
