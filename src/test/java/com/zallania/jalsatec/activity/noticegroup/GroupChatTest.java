package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.support.NoticeGroupEmergencyStatusThread;
import com.zallania.testing.AppHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Account;
import standin.server.Group;
import standin.server.Notice;
import standin.server.StandInServer;

/** The group conversation: a text sent from ChatActivity goes to the group and comes back in the list. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	static Group group;
	
	static ActivityController<MainActivity> main;

	/** Signs in an account that is already in one group, as the group list then holds it. */
	static GroupEntity signInToGroup(String account, String groupName) throws Exception {
		return signInToGroup(account, groupName, g -> { });
	}

	/** The same, with the group set up by the given step before the sign-in. */
	static GroupEntity signInToGroup(String account, String groupName, java.util.function.Consumer<Group> setUp)
			throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		// a fresh start of the app: nothing left of an earlier test's groups (the stand-in reuses ids)
		NoticeGroupsActivity.list.clear();
		MainActivity.groups.clear();
		MainActivity.groupDetailsMap.clear();
		MainActivity.ongoingAlertMaps.clear();
		MainActivity.ongoingReunification.clear();
		NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.clear();
		ChatActivity.selectAssignRoleMap.clear();
		Account me = StandInServer.state().registerAccount(account, "secret1");
		group = StandInServer.state().createGroup(me, groupName);
		setUp.accept(group);
		main = AppHost.signedIn(account, "secret1");
		// auth_res asks for the group list 3 s later when the groups tab is not up yet.
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return listed(group.id) != null;
		});
		GroupEntity entity = listed(group.id);
		assertNotNull("the group is listed", entity);
		return entity;
	}

	static GroupEntity listed(long id) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && !g.isChannel()) {
				return g;
			}
		}
		return null;
	}

	/** Opens the group's chat as the group list does, with the Serializable extra "groupEntity". */
	static ChatActivity openChat(GroupEntity entity) {
		Intent intent = new Intent(main.get(), ChatActivity.class);
		intent.putExtra("groupEntity", entity);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void textSentComesBackInTheList() throws Exception {
		ChatActivity chat = openChat(signInToGroup("alice", "Class 5A"));
		((TextView) chat.findViewById(R.id.et_chat_content)).setText("Bus leaves at 3");
		chat.findViewById(R.id.tv_chat_send).performClick();

		AppHost.settle(() -> !StandInServer.state().notices(group.id).isEmpty()
				&& chat.messageList.size() == 1 && chat.messageList.get(0).getMessageId() != 0);
		Notice sent = StandInServer.state().notices(group.id).get(0);
		assertEquals("Bus leaves at 3", sent.content());
		MessageEntity shown = chat.messageList.get(0);
		assertEquals("Bus leaves at 3", shown.getMessageContent());
		assertEquals(sent.id, shown.getMessageId());
		assertEquals("sent", 0, shown.getMessageState());
		assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_content)).getText().toString());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		ChatActivity chat = openChat(signInToGroup("bob", "Staff"));
		((TextView) chat.findViewById(R.id.et_chat_content)).setText("   ");
		chat.findViewById(R.id.tv_chat_send).performClick();
		assertTrue(chat.messageList.isEmpty());
		assertTrue(ChatActivity.sendingMessageList.isEmpty());
	}
	/** Chooses the receiver in the "To:" row's chooser, sends the text and gives its row's words. */
	private static String sendTo(ChatActivity chat, String receiver, String text) throws Exception {
		chat.findViewById(R.id.tv_send_to).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		ChooseChatMemberActivity chooser = Robolectric.buildActivity(ChooseChatMemberActivity.class, choose.intent).setup().get();
		ListView members = (ListView) chooser.findViewById(R.id.lv_members);
		int[] at = { -1 };
		assertTrue(AppHost.settle(() -> {
			for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
				if (receiver.equals(((com.zallania.jalsatec.entity.UserEntity) members.getAdapter().getItem(i)).getUserName())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		}));
		members.performItemClick(members.getAdapter().getView(at[0], null, members), at[0], at[0]);
		shadowOf(chat).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("@" + receiver, ((TextView) chat.findViewById(R.id.tv_send_to)).getText().toString());
		((TextView) chat.findViewById(R.id.et_chat_content)).setText(text);
		chat.findViewById(R.id.tv_chat_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		int[] row = { -1 };
		assertTrue(AppHost.settle(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof MessageEntity && ((MessageEntity) item).getMessageContent().equals(text)
						&& ((MessageEntity) item).getMessageId() != 0) {
					row[0] = i;
				}
			}
			return row[0] >= 0;
		}));
		return ((TextView) TipsTest.row(list, row[0]).findViewById(R.id.tv_msg_text_content)).getText().toString();
	}

	@Test
	public void aTextToAMemberOrToAllShowsItsReceiverAndAllReachesEveryMember() throws Exception {
		Account[] kim = new Account[1];
		ChatActivity chat = openChat(signInToGroup("alice", "Lab 2", g -> {
			kim[0] = StandInServer.state().registerAccount("kim.o", "secret2");
			StandInServer.state().addMember(g.id, kim[0], (byte) 0);
		}));
		assertEquals("@kim.o Lab report is due Thursday", sendTo(chat, "kim.o", "Lab report is due Thursday"));
		Notice toKim = StandInServer.state().notices(group.id).get(0);
		assertArrayEquals(new byte[] { 1 }, toKim.value(7)); // listed receivers: kim.o only
		assertEquals(kim[0].shortNum, com.zallania.jalsatec.utils.ByteUtil.bytesToLong(toKim.value(9), 0));

		assertEquals("@All Lab closes at five", sendTo(chat, "All", "Lab closes at five"));
		Notice toAll = StandInServer.state().notices(group.id).get(1);
		assertArrayEquals(new byte[] { 1 }, toAll.value(7));
		assertNull("no receiver list: every member gets it", toAll.value(9));
	}
}
