package com.zallania.jalsatec.handler;

import static org.junit.Assert.assertEquals;

import com.zallania.android.mobile_emergency.app.entity.AlertGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The organisation's alert groups are listed by name, letters with accents sorted as their plain letter (CharacterParser). */
@RunWith(RobolectricTestRunner.class)
public class AlertGroupOrderTest {

	@Test
	public void alertGroupsSortByNameIgnoringCaseAndAccents() {
		List<AlertGroup> groups = new ArrayList<>();
		for (String name : new String[] { "Zeta wing", "Évacuation team", "alpha floor", "Delta" }) {
			AlertGroup g = new AlertGroup();
			g.setAlertGroupName(name);
			groups.add(g);
		}
		MsgHandler.shellsort(groups, groups.size());
		List<String> names = new ArrayList<>();
		for (AlertGroup g : groups) {
			names.add(g.getAlertGroupName());
		}
		assertEquals(List.of("alpha floor", "Delta", "Évacuation team", "Zeta wing"), names);
	}
}
