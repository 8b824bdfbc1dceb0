package com.zallania.jalsatec.utils;

import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.jalsatec.entity.AlertEntity;

import java.util.Comparator;

/**
 * Orders alert entities by the spelling of their trimmed, lower-cased alert type, ascending.
 */
public class SortAlertTypeAsc implements Comparator<AlertEntity> {

	@Override
	public int compare(AlertEntity e1, AlertEntity e2) {
		String type1 = CharacterParser.getSelling(("" + e1.getAlertType()).trim().toLowerCase());
		String type2 = CharacterParser.getSelling(("" + e2.getAlertType()).trim().toLowerCase());
		return type1.compareTo(type2);
	}
}
