package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.StandInServer;

/** Ongoing alerts: the sender of an alert sees it in OngoingAlertActivity and releases it there; a manager releases a member's panic there. */
@RunWith(RobolectricTestRunner.class)
public class OngoingAlertTest {

	@Test
	public void sentAlertIsListedAndReleased() throws Exception {
		SendAlertActivity send = SendAlertTest.openSendAlert("gina");
		ListView types = (ListView) send.findViewById(R.id.lv_alert_types);
		types.getAdapter().getView(0, null, types).performClick();
		send.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(send::isFinishing));
		long groupId = GroupChatTest.group.id;
		long alertId = StandInServer.state().openAlerts(groupId).get(0).id;

		// with an own alert going on, the chat's alert function opens the ongoing alerts
		ChatActivity chat = SendAlertTest.chat;
		AppHost.runFor(350); // the chat ignores a second tap within 300 ms
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str1);
		OngoingAlertActivity screen = AppHost.open(chat, OngoingAlertActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_alerts);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lockdown", ((TextView) row.findViewById(R.id.tv_alerttype)).getText().toString());

		row.findViewById(R.id.check_alert).performClick();
		screen.findViewById(R.id.tv_send).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.ChatActivity_str39),
				((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
		confirm.findViewById(R.id.positive_btn).performClick();

		assertTrue("released on the server", AppHost.settle(() -> StandInServer.state().openAlerts(groupId).isEmpty()));
		assertTrue("released in the app", AppHost.settle(() -> MainActivity.ongoingAlertMaps.get("" + groupId) == null
				|| MainActivity.ongoingAlertMaps.get("" + groupId).get("" + alertId) == null));
	}

	@Test
	public void managerReleasesAMembersPanicOnTheServer() throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup("lena", "Gym", g -> {
			g.enableMessageType(8);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("mia", "secret2"), Group.ROLE_MEMBER);
		});
		long groupId = GroupChatTest.group.id;
		BackgroundArea.startPanic("mia", groupId);
		ChatActivity chat = GroupChatTest.openChat(listed);
		View bar = chat.findViewById(R.id.lay_ongoing);
		assertTrue("mia's panic in the bar", AppHost.settle(() -> bar.getVisibility() == View.VISIBLE));
		bar.performClick();
		OngoingAlertActivity screen = AppHost.open(chat, OngoingAlertActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_alerts);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_alert).performClick();
		screen.findViewById(R.id.tv_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

		assertTrue("released on the server", AppHost.settle(() -> StandInServer.state().openPanics(groupId).isEmpty()));
	}

	@Test
	public void aMembersBarCountsWhatItsListShows() throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup("nora", "Lab", g -> {
			g.enableMessageType(7);
			g.enableMessageType(8);
			g.addAlertType("Gas leak", '1', (byte) 0);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("head-nora", "secret2"), Group.ROLE_CREATOR);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("mia-nora", "secret2"), Group.ROLE_MEMBER);
			g.member(StandInServer.state().account("nora")).role = Group.ROLE_MEMBER;
			MessagesTabArea.get().sendAlert("head-nora", g.id, "Gas leak", "Gas leak");
			BackgroundArea.startPanic("mia-nora", g.id);
		});
		String groupId = "" + GroupChatTest.group.id;
		assertTrue("the group's alert and panic", AppHost.settle(() -> MainActivity.ongoingAlertMaps.get(groupId) != null
				&& MainActivity.panicMaps.get(groupId) != null && !MainActivity.panicMaps.get(groupId).isEmpty()));
		ChatActivity chat = GroupChatTest.openChat(listed);
		assertEquals(chat.getString(R.string.ChatActivity_str11) + " (1)",
				((TextView) chat.findViewById(R.id.tv_ongoing)).getText().toString());
		chat.findViewById(R.id.lay_ongoing).performClick();
		OngoingAlertActivity screen = AppHost.open(chat, OngoingAlertActivity.class);
		assertEquals(1, ((ListView) screen.findViewById(R.id.lv_alerts)).getAdapter().getCount());
	}

	@Test
	public void releaseNeedsASelection() throws Exception {
		GroupChatTest.openChat(GroupChatTest.signInToGroup("hank", "Front Desk"));
		OngoingAlertActivity screen = Robolectric.buildActivity(OngoingAlertActivity.class).setup().get();
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_alerts)).getAdapter().getCount());
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.tv_send).performClick();
		assertTrue("no confirmation without a selection", ShadowDialog.getLatestDialog() == before);
		assertNull(OngoingAlertActivity.selectAlert);
	}
}
