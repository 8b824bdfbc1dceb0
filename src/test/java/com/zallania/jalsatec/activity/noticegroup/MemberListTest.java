package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.server.Group;
import standin.server.StandInServer;

/** The group's member list, reached from the details screen, shows the members the server lists. */
@RunWith(RobolectricTestRunner.class)
public class MemberListTest {

	/** Opens the details of a group of kate (creator) with leo and mia as members, then one of its lists. */
	private static MemberListActivity openList(int row) throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("kate", "Choir", g -> {
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("leo", "secret3"), Group.ROLE_MEMBER);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("mia", "secret4"), Group.ROLE_MEMBER);
		}));
		chat.findViewById(R.id.iv_group_details).performClick();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				AppHost.awaitStarted(chat, DetailsActivity.class)).setup().get();
		details.findViewById(row).performClick();
		Intent intent = AppHost.awaitStarted(details, MemberListActivity.class);
		assertNotNull(intent);
		return Robolectric.buildActivity(MemberListActivity.class, intent).setup().get();
	}

	private static Set<String> shown(MemberListActivity screen, String count) throws Exception {
		TextView tv = (TextView) screen.findViewById(R.id.tv_send);
		assertTrue(AppHost.settle(() -> count.equals(tv.getText().toString())));
		ListView list = (ListView) screen.findViewById(R.id.lv_members);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
		}
		return names;
	}

	private static String name(String account) {
		return StandInServer.state().account(account).displayName();
	}

	@Test
	public void memberListShowsTheMembers() throws Exception {
		Set<String> names = shown(openList(R.id.linelay_memberlist), "(2)");
		assertEquals(new HashSet<String>(Arrays.asList(name("leo"), name("mia"))), names);
	}

	@Test
	public void managerListShowsTheManagers() throws Exception {
		Set<String> names = shown(openList(R.id.linelay_managerlist), "(1)");
		assertEquals(new HashSet<String>(Arrays.asList(name("kate"))), names);
	}
}
