package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** Leaving the group from its details screen (3035 with the group's id). */
@RunWith(RobolectricTestRunner.class)
public class LeaveGroupTest {

	/** Signs in a plain member of a group run by a teacher and opens the group's details from its chat. */
	static DetailsActivity openDetailsAsMember(String account, String groupName) throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup(account, groupName, g -> {
			Account owner = StandInServer.state().registerAccount("owner-" + account, "secret2");
			StandInServer.state().addMember(g.id, owner, Group.ROLE_CREATOR);
			g.member(StandInServer.state().account(account)).role = Group.ROLE_MEMBER;
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		chat.findViewById(R.id.iv_group_details).performClick();
		return Robolectric.buildActivity(DetailsActivity.class,
				AppHost.awaitStarted(chat, DetailsActivity.class)).setup().get();
	}

	static Dialog confirmLeave(DetailsActivity details) {
		details.findViewById(R.id.btn_quit_group).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positive_btn).performClick();
		return confirm;
	}

	@Test
	public void memberLeavesTheGroup() throws Exception {
		DetailsActivity details = openDetailsAsMember("kate", "Choir");
		Group group = GroupChatTest.group;
		Account kate = StandInServer.state().account("kate");
		details.findViewById(R.id.btn_quit_group).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(details.getString(R.string.notice_str134), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
		confirm.findViewById(R.id.positive_btn).performClick();

		assertTrue(AppHost.settle(() -> shadowOf(details).getResultCode() == Activity.RESULT_OK));
		assertNull("no longer a member", group.member(kate));
		assertNotNull("the others stay", group.member(StandInServer.state().account("owner-kate")));
	}

	@Test
	public void leavingAGroupOneIsNoLongerInFails() throws Exception {
		DetailsActivity details = openDetailsAsMember("liam", "Chess club");
		// the owner removed him meanwhile
		StandInServer.state().removeMember(GroupChatTest.group.id, StandInServer.state().account("liam"));
		confirmLeave(details);

		String failed = details.getString(R.string.notice_str124);
		assertTrue(AppHost.settle(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
	}
}
