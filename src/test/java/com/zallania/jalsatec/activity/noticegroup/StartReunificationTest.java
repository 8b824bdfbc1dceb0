package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.NoticeGroupEmergencyStatusThread;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Notice;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** The reunification manager of a school group starts a reunification from the chat. */
@RunWith(RobolectricTestRunner.class)
public class StartReunificationTest {

	@Test
	public void managerStartsReunification() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("paula", "Oak School", g -> {
			g.type = 6;
			g.assignedRoles.put((long) StandInServer.state().account("paula").shortNum, 1);
		}));
		assertTrue("roles from the group's details", AppHost.settle(() -> ChatActivity.selectAssignRoleMap
				.get("" + StandInServer.state().account("paula").shortNum) != null));
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str4);
		StartReunificationActivity start = AppHost.open(chat, StartReunificationActivity.class);

		start.findViewById(R.id.tv_send).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((TextView) ask.findViewById(R.id.et_message)).setText("Pick-up at the north gate");
		ask.findViewById(R.id.positive_btn).performClick();

		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(start::isFinishing));
		Notice sent = StandInServer.state().notices(groupId).get(0);
		assertEquals(31, sent.type);
		assertEquals(13, sent.stateCode);
		assertEquals("Pick-up at the north gate", sent.content());
		assertEquals("" + groupId, MainActivity.ongoingReunification.get("" + groupId));
	}

	/** A reunification the manager started is still running at their next sign-in: the button opens the running one. */
	@Test
	public void managerComesBackToTheRunningReunification() throws Exception {
		int clientType = Constants.softClientType;
		// a type-2 client leaves the running reunifications of the group's status out
		Constants.softClientType = 1;
		try {
			ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("pia", "Elm School", g -> {
				g.type = 6;
				g.assignedRoles.put((long) StandInServer.state().account("pia").shortNum, 1);
				NoticeGroupArea.startReunification("pia", g.id, "Gym doors");
			}));
			long groupId = GroupChatTest.group.id;
			assertTrue("the group's status (3063) reports it", AppHost.settle(() -> MainActivity.ongoingReunification
					.get("" + groupId) != null && ChatActivity.selectAssignRoleMap.get("" + StandInServer.state().account("pia").shortNum) != null
					&& !NoticeGroupEmergencyStatusThread.isRunining && NoticeGroupEmergencyStatusThread.listBundles.isEmpty()));
			SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str4);
			assertNotNull(AppHost.awaitStarted(chat, ReunificationOperateActivity.class));
		} finally {
			Constants.softClientType = clientType;
		}
	}
}
