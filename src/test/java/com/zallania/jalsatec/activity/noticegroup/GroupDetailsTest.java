package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** The group's details screen, opened from the chat's title bar. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

	@Test
	public void clearHistoryEmptiesTheStoredConversation() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("ivy", "Class 2B"));
		long groupId = GroupChatTest.group.id;
		((TextView) chat.findViewById(R.id.et_chat_content)).setText("Picture day tomorrow");
		chat.findViewById(R.id.tv_chat_send).performClick();
		MessageDao dao = new MessageDao(chat);
		assertTrue(AppHost.settle(() -> dao.getNoticeByCount("" + groupId, 20).size() == 1));

		chat.findViewById(R.id.iv_group_details).performClick();
		DetailsActivity details = AppHost.open(chat, DetailsActivity.class);
		assertEquals("Class 2B", ((TextView) details.findViewById(R.id.tv_groupname)).getText().toString());
		details.findViewById(R.id.lay_clear_history).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(details.getString(R.string.notice_str125), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
		confirm.findViewById(R.id.positive_btn).performClick();

		assertTrue(details.isFinishing());
		assertEquals(0, dao.getNoticeByCount("" + groupId, 20).size());
	}

	@Test
	public void memberMutesTheGroup() throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup("jane", "Parents 4C", g -> {
			Account owner = StandInServer.state().registerAccount("teacher4c", "secret2");
			StandInServer.state().addMember(g.id, owner, Group.ROLE_CREATOR);
			g.member(StandInServer.state().account("jane")).role = Group.ROLE_MEMBER;
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		chat.findViewById(R.id.iv_group_details).performClick();
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
				AppHost.awaitStarted(chat, DetailsActivity.class)).setup().get();
		assertFalse(ChatActivity.groupEntity.isMute());

		details.findViewById(R.id.iv_switch_mute_notifications).performClick();
		TextView info = (TextView) details.findViewById(R.id.tv_mute_info);
		assertTrue(AppHost.settle(() -> details.getString(R.string.DetailsActivity_str5).equals(info.getText().toString())));
		assertTrue(ChatActivity.groupEntity.isMute());

		// the group's details, asked again, keep it muted
		ChatActivity.groupEntity.setMute(false);
		MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(GroupChatTest.group.id));
		assertTrue(AppHost.settle(() -> ChatActivity.groupEntity.isMute()));

		// the muted group's messages make no sound
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) {
			// services started so far
		}
		StandInServer.sendMessage("teacher4c", GroupChatTest.group.id, "Trip forms due Friday");
		assertTrue(AppHost.settle(() -> chat.messageList.size() == 1));
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			assertNotEquals(MessageSoundService.class.getName(), i.getComponent().getClassName());
		}
	}

	/** The member, in a group the teacher created, opens the alias screen from the group's details. */
	private static org.robolectric.android.controller.ActivityController<com.zallania.jalsatec.activity.creategroup.GroupAliasActivity> aliasScreen(
			String member, String groupName, String teacher) throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup(member, groupName, g -> {
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount(teacher, "secret2"), Group.ROLE_CREATOR);
			g.member(StandInServer.state().account(member)).role = Group.ROLE_MEMBER;
		}));
		chat.findViewById(R.id.iv_group_details).performClick();
		DetailsActivity details = AppHost.open(chat, DetailsActivity.class);
		details.findViewById(R.id.linelay_alains).performClick();
		Intent edit = AppHost.awaitStarted(details, com.zallania.jalsatec.activity.creategroup.GroupAliasActivity.class);
		assertNotNull(edit);
		return Robolectric.buildActivity(com.zallania.jalsatec.activity.creategroup.GroupAliasActivity.class, edit).setup();
	}

	@Test
	public void memberSetsTheirAliasInTheGroup() throws Exception {
		com.zallania.jalsatec.activity.creategroup.GroupAliasActivity alias = aliasScreen("kate", "Class 3C", "teacher3c").get();
		((TextView) alias.findViewById(R.id.et_set_alias)).setText("Kate (class rep)");
		alias.findViewById(R.id.tv_send).performClick();

		// the alias is kept by the server (3029) and the details screen comes back with it
		Intent back = AppHost.awaitStarted(alias, DetailsActivity.class);
		assertNotNull(back);
		assertEquals("Kate (class rep)", GroupChatTest.group.member(StandInServer.state().account("kate")).alias);
		DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, back).setup().get();
		assertEquals("Kate (class rep)", ((TextView) shown.findViewById(R.id.tv_alias)).getText().toString());
		// the group's details, asked again, carry it
		ChatActivity.groupEntity.setMyAlias("");
		MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(GroupChatTest.group.id));
		assertTrue(AppHost.settle(() -> "Kate (class rep)".equals(ChatActivity.groupEntity.getMyAlias())));
	}

	/** Save, then the alias screen is gone before the server's answer: the answer starts no details screen from it. */
	@Test
	public void aliasAnswerAfterTheScreenIsGoneStartsNothing() throws Exception {
		org.robolectric.android.controller.ActivityController<com.zallania.jalsatec.activity.creategroup.GroupAliasActivity> ac =
				aliasScreen("mona", "Class 5E", "teacher5e");
		((TextView) ac.get().findViewById(R.id.et_set_alias)).setText("Mona M.");
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		ac.get().findViewById(R.id.tv_send).performClick();
		ac.pause().stop().destroy();

		AppHost.runFor(1500);
		assertEquals("Mona M.", GroupChatTest.group.member(StandInServer.state().account("mona")).alias);
		assertEquals(null, shadowOf(ac.get()).getNextStartedActivity());
	}

	/** The creator's editor, opened from the group's details (client type 1), shows the location and aliases last saved. */
	@Test
	public void editorShowsTheSavedLocationAndAliases() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("leo", "Debate club", g -> {
			g.gpsState = 1;
			g.managerAlias = "Coaches";
			g.memberAlias = "Debaters";
		}));
		assertTrue(AppHost.settle(() -> ChatActivity.isDownLoadMemberXmlOver));
		chat.findViewById(R.id.iv_group_details).performClick();
		Constants.softClientType = 1;
		try {
			DetailsActivity details = AppHost.open(chat, DetailsActivity.class);
			details.findViewById(R.id.tv_send).performClick();
			CreateGroupMainActivity editor = AppHost.open(details, CreateGroupMainActivity.class);
			assertEquals(editor.getString(R.string.CreateGroupMainActivity_str41),
					((TextView) editor.findViewById(R.id.tv_gps_permission_info)).getText().toString());
			assertEquals("Coaches", ((TextView) editor.findViewById(R.id.tv_manager_alias)).getText().toString());
			assertEquals("Debaters", ((TextView) editor.findViewById(R.id.tv_member_alias)).getText().toString());
		} finally {
			Constants.softClientType = 2;
		}
	}

	/** A member's new alias in the group reaches the group's member lists. */
	@Test
	public void managersListShowsTheNewAlias() throws Exception {
		int clientType = Constants.softClientType;
		Constants.softClientType = 1;
		try {
			ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("rhea.k", "Harbour watch"));
			assertTrue(AppHost.settle(() -> ChatActivity.isDownLoadMemberXmlOver && ChatActivity.groupMemberList.size() == 1));
			chat.findViewById(R.id.iv_group_details).performClick();
			DetailsActivity details = AppHost.open(chat, DetailsActivity.class);
			details.findViewById(R.id.linelay_alains).performClick();
			com.zallania.jalsatec.activity.creategroup.GroupAliasActivity alias = AppHost.open(details,
					com.zallania.jalsatec.activity.creategroup.GroupAliasActivity.class);
			((TextView) alias.findViewById(R.id.et_set_alias)).setText("Captain Rhea");
			alias.findViewById(R.id.tv_send).performClick();
			DetailsActivity back = AppHost.open(alias, DetailsActivity.class);
			AppHost.runFor(1500); // the group's details, asked again, and its member file

			back.findViewById(R.id.linelay_managerlist).performClick();
			MemberListActivity managers = AppHost.open(back, MemberListActivity.class);
			ListView list = (ListView) managers.findViewById(R.id.lv_members);
			assertTrue(AppHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
			TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_member_name);
			assertEquals("Captain Rhea", name.getText().toString());
		} finally {
			Constants.softClientType = clientType;
		}
	}

	/** A group whose stored details give the user reunification role 2 leaves the mute flags of the groups after it to be read. */
	@Test
	public void muteFlagsAfterAGroupWithReunificationRoleTwoAreRead() {
		GroupEntity first = new GroupEntity(), second = new GroupEntity();
		first.setGroupId(501);
		second.setGroupId(502);
		com.zallania.jalsatec.activity.main.NoticeGroupsActivity.list.clear();
		com.zallania.jalsatec.activity.main.NoticeGroupsActivity.list.add(first);
		com.zallania.jalsatec.activity.main.NoticeGroupsActivity.list.add(second);
		com.zallania.jalsatec.activity.main.MainActivity.groupDetailsMap.put("501",
				new standin.server.Tlv.Writer().addLong(2, 501).addInt(1, 2).addByte(28, 1).toBytes());
		com.zallania.jalsatec.activity.main.MainActivity.groupDetailsMap.put("502",
				new standin.server.Tlv.Writer().addLong(2, 502).addByte(28, 1).toBytes());
		boolean[] told = { false };
		try {
			new com.zallania.support.GroupMuteUtils(() -> told[0] = true).operate();
			assertTrue(second.isMute());
			assertTrue(told[0]);
		} finally {
			com.zallania.jalsatec.activity.main.NoticeGroupsActivity.list.clear();
			com.zallania.jalsatec.activity.main.MainActivity.groupDetailsMap.clear();
		}
	}
}
