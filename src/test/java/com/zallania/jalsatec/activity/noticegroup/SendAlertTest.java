package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.Alert;
import standin.server.StandInServer;

/** Sending an alert to the group: the chat's alert function opens SendAlertActivity, which sends the picked type. */
@RunWith(RobolectricTestRunner.class)
public class SendAlertTest {

	/** Taps the function of the chat's grid that shows this label. */
	static void tapFunction(ChatActivity chat, int label) {
		GridView functions = (GridView) chat.findViewById(R.id.gv_group_function);
		String text = chat.getString(label);
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			View item = functions.getAdapter().getView(i, null, functions);
			if (text.equals(((TextView) item.findViewById(R.id.tv_function_name)).getText().toString())) {
				functions.performItemClick(item, i, i);
				return;
			}
		}
		throw new AssertionError("the chat offers no " + text);
	}

	/** Signs in to a group with the alert function and two alert types, opens its chat and its alert screen. */
	static ChatActivity chat;

	static SendAlertActivity openSendAlert(String account) throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup(account, "Main Office", g -> {
			g.enableMessageType(7);
			g.addAlertType("Lockdown", '1', (byte) 0);
			g.addAlertType("Fire", '2', (byte) 0);
		});
		chat = GroupChatTest.openChat(listed);
		assertTrue("group details with alert types", AppHost.settle(() -> ChatActivity.groupEntity.getAlertEntities() != null
				&& ChatActivity.groupEntity.getAlertEntities().size() == 2));
		tapFunction(chat, R.string.GroupFunctionAdapter_str1);
		Intent intent = AppHost.awaitStarted(chat, SendAlertActivity.class);
		assertNotNull("alert screen", intent);
		return Robolectric.buildActivity(SendAlertActivity.class, intent).setup().get();
	}

	@Test
	public void pickedAlertReachesTheGroup() throws Exception {
		SendAlertActivity screen = openSendAlert("carol");
		ListView types = (ListView) screen.findViewById(R.id.lv_alert_types);
		assertEquals(2, types.getAdapter().getCount());
		View fire = types.getAdapter().getView(1, null, types);
		assertEquals("Fire", ((TextView) fire.findViewById(R.id.tv_alert_type)).getText().toString());
		fire.performClick();
		screen.findViewById(R.id.tv_send).performClick();

		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(screen::isFinishing));
		List<Alert> open = StandInServer.state().openAlerts(groupId);
		assertEquals(1, open.size());
		assertEquals("Fire", open.get(0).alertType);
		assertEquals("the sender's ongoing alert", "Fire",
				MainActivity.ongoingAlertMaps.get("" + groupId).get("" + open.get(0).id).getAlertType());
		assertEquals(1, MainActivity.ongoingAlertMaps.get("" + groupId).size());
	}

	@Test
	public void ownAlertRowNamesTheSenderAsTheGroupSeesIt() throws Exception {
		SendAlertActivity screen = openSendAlert("ivy");
		AppHost.runFor(500); // the chat's first look at the group's ongoing alerts (3063) is answered
		ListView types = (ListView) screen.findViewById(R.id.lv_alert_types);
		types.getAdapter().getView(0, null, types).performClick();
		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(screen::isFinishing));
		String seen = StandInServer.state().openAlerts(GroupChatTest.group.id).get(0).senderName;

		AppHost.runFor(350); // the chat ignores a second tap within 300 ms
		tapFunction(chat, R.string.GroupFunctionAdapter_str1);
		OngoingAlertActivity ongoing = AppHost.open(chat, OngoingAlertActivity.class);
		ListView list = (ListView) ongoing.findViewById(R.id.lv_alerts);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(ongoing.getString(R.string.OngoingAlertAdapter_str2) + " " + seen,
				((TextView) row.findViewById(R.id.tv_sender)).getText().toString());
	}

	@Test
	public void sendWaitsForAChoice() throws Exception {
		SendAlertActivity screen = openSendAlert("dave");
		assertFalse(screen.findViewById(R.id.tv_send).isEnabled());
		screen.findViewById(R.id.tv_send).performClick();
		assertFalse(screen.isFinishing());
		assertEquals(0, StandInServer.state().notices(GroupChatTest.group.id).size());
	}

	@Test
	public void panicOfAMemberWithoutAnAliasCarriesTheUsersName() throws Exception {
		GroupEntity listed = GroupChatTest.signInToGroup("kim", "Main Office", g -> {
			g.enableMessageType(8);
			StandInServer.state().account("kim").nickName = "Kim Lee";
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		assertTrue(AppHost.settle(() -> chat.findViewById(R.id.gv_group_function).getVisibility() == View.VISIBLE));
		tapFunction(chat, R.string.GroupFunctionAdapter_str2);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

		long groupId = GroupChatTest.group.id;
		try {
			// the panic goes out when its 3 s timer fires
			assertTrue(AppHost.settle(() -> !StandInServer.state().openPanics(groupId).isEmpty()));
			assertEquals("Panic from Kim Lee", StandInServer.state().notices(groupId).get(0).content());
		} finally {
			MsgManager.stopTimerTaskMsg(MsgUtil.START_PANIC);
			MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
			MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
		}
	}
}
