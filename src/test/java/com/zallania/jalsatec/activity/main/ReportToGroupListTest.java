package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * The report-to-group list: a report type of the fast alert screen that several groups take
 * opens it (FastAlertActivity passes the tip type with those groups); the user picks one group
 * and goes on to that group's tip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportToGroupListTest {

	Group wing;
	Group club;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		wing = StandInServer.state().createGroup(alice, "Science wing");
		club = StandInServer.state().createGroup(alice, "Sports club");
	}

	@After
	public void tearDown() throws Exception {
		MainActivityTest.signedOut();
	}

	/** The extras FastAlertActivity passes for a report type that both groups take. */
	Intent fromFastAlert(MainActivity main) {
		List<GroupEntity> groups = new ArrayList<GroupEntity>();
		for (Group g : new Group[] { wing, club }) {
			GroupEntity e = new GroupEntity();
			e.setGroupId(g.id);
			e.setNoticeGroupName(g.name);
			TipTypeEntity tip = new TipTypeEntity();
			tip.setTipName("Bullying");
			tip.setFilePath("bullying_" + g.id + ".tip");
			tip.setUrl("");
			e.setFastTipTypeEntity(tip);
			groups.add(e);
		}
		TipTypeEntity tipTypeEntity = new TipTypeEntity();
		tipTypeEntity.setTipName("Bullying");
		tipTypeEntity.setRevGroupList(groups);
		Intent intent = new Intent(main, ReportToGroupListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("tipTypeEntity", tipTypeEntity);
		intent.putExtras(bundle);
		return intent;
	}

	static View rowOf(ListView lv, String name) {
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tv_group_name);
			if (t != null && name.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void reportGoesOnToTheTipScreenOfThePickedGroup() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		ReportToGroupListActivity screen = Robolectric.buildActivity(ReportToGroupListActivity.class, fromFastAlert(main)).setup().get();
		View next = screen.findViewById(R.id.tv_send);
		assertFalse("Next waits for a group", next.isEnabled());
		ListView lv = (ListView) screen.findViewById(R.id.lv_groups);
		assertEquals("the groups sorted by name", "Science wing",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_group_name)).getText().toString());

		rowOf(lv, "Sports club").performClick();
		assertTrue(next.isEnabled());
		next.performClick();

		assertTrue(MainActivityTest.settleInTime(() -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent tip = shadowOf(screen).getNextStartedActivity();
		assertEquals(TipTypeActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals("Bullying", ((TipTypeEntity) tip.getSerializableExtra("tip")).getTipName());
		assertEquals("the tip is sent in the picked group", club.id, ChatActivity.groupEntity.getGroupId());
	}

	@Test
	public void tappingThePickedGroupAgainOrASearchWithoutMatchLeavesNothingToSend() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		ReportToGroupListActivity screen = Robolectric.buildActivity(ReportToGroupListActivity.class, fromFastAlert(main)).setup().get();
		View next = screen.findViewById(R.id.tv_send);
		ListView lv = (ListView) screen.findViewById(R.id.lv_groups);
		rowOf(lv, "Science wing").performClick();
		assertTrue(next.isEnabled());

		rowOf(lv, "Science wing").performClick();

		assertFalse("a second tap unpicks the group", next.isEnabled());

		((TextView) screen.findViewById(R.id.et_search_content)).setText("library");

		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_info).getVisibility());
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_search_groups)).getAdapter().getCount());
		((TextView) screen.findViewById(R.id.et_search_content)).setText("CLUB");
		assertEquals(View.GONE, screen.findViewById(R.id.tv_error_info).getVisibility());
		assertEquals(1, ((ListView) screen.findViewById(R.id.lv_search_groups)).getAdapter().getCount());
	}
}
