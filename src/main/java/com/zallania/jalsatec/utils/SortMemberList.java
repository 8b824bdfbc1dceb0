package com.zallania.jalsatec.utils;

import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.Comparator;

/**
 * Orders group members by user name, ascending and ignoring case. A null name compares as the
 * text "null".
 */
public class SortMemberList implements Comparator<UserEntity> {

	@Override
	public int compare(UserEntity u1, UserEntity u2) {
		String name1 = CharacterParser.getSelling("" + u1.getUserName()).trim().toLowerCase();
		String name2 = CharacterParser.getSelling("" + u2.getUserName()).trim().toLowerCase();
		return name1.compareTo(name2);
	}
}
