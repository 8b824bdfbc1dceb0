package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.NoticeGroupEmergencyStatusThread;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Account;
import standin.server.Group;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** A running reunification: the roster's status from the server, a guardian's scan linking their students, a release. */
@RunWith(RobolectricTestRunner.class)
public class ReunificationOperateTest {

	private int clientType;

	@Before
	public void typeOneClient() {
		clientType = Constants.softClientType;
		// a type-2 client drops reunification messages (GetMessageThread) and statuses
		Constants.softClientType = 1;
	}

	@After
	public void putBackClientType() {
		Constants.softClientType = clientType;
	}

	/** The student count a tab of the reunification screen shows (0 missing, 1 pending, 2 ongoing, 3 released). */
	static String count(ReunificationOperateActivity screen, int tab) {
		return ((TextView) screen.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.tv_new)).getText().toString();
	}

	@Test
	public void guardianScannedGetsTheirStudentsReleased() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("rita", "Maple School", g -> {
			g.type = 6;
			Account head = StandInServer.state().registerAccount("head-rita", "secret5");
			StandInServer.state().addMember(g.id, head, Group.ROLE_CREATOR);
			g.member(StandInServer.state().account("rita")).role = Group.ROLE_MEMBER;
			// the school's roles: the head runs the reunification, rita greets the guardians and scans their codes
			g.assignedRoles.put((long) head.shortNum, 1);
			g.assignedRoles.put((long) StandInServer.state().account("rita").shortNum, 4);
			NoticeGroupArea.addStudent(g, 7101, "Ann Park", "3", 900, "Mary Park", 2);
			NoticeGroupArea.addStudent(g, 7102, "Ben Park", "3", 900, "Mary Park", 2);
			NoticeGroupArea.addStudent(g, 7103, "Cid Moe", "4", 901, "Joe Moe", 1);
		}));
		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(() -> ChatActivity.selectAssignRoleMap
				.get("" + StandInServer.state().account("rita").shortNum) != null));
		// the head starts it on their device; the start reaches the chat
		NoticeGroupArea.startReunification("head-rita", groupId, "North gate");
		assertTrue(AppHost.settle(() -> MainActivity.ongoingReunification.get("" + groupId) != null));
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str4);
		Intent open = AppHost.awaitStarted(chat, ReunificationOperateActivity.class);
		assertNotNull(open);

		// the status (3051) points at the roster's file: one student missing, two waiting for their guardian
		ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "2".equals(count(screen, 1))));
		assertEquals("1", count(screen, 0));

		// the guardian's code is scanned: the parent link (3053) names the guardian's students
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.img_search_parent).getVisibility());
		screen.findViewById(R.id.img_search_parent).performClick();
		ShadowActivity.IntentForResult scan = ((ShadowActivity) org.robolectric.shadow.api.Shadow.extract(screen)).getNextStartedActivityForResult();
		((ShadowActivity) org.robolectric.shadow.api.Shadow.extract(screen)).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", "900"));
		Intent pick = AppHost.awaitStarted(screen, ReunificationStudentDetailsActivity.class);
		assertNotNull(pick);
		ReunificationStudentDetailsActivity students = Robolectric.buildActivity(ReunificationStudentDetailsActivity.class, pick)
				.setup().get();
		assertEquals(2, ReunificationStudentDetailsActivity.nodes.size());
		assertEquals("Mary Park", ReunificationStudentDetailsActivity.parentNode.getTitle());

		// one is released: the server marks it, and the screen's status, asked again, counts it released
		ListView list = (ListView) students.findViewById(R.id.lv_students);
		list.getAdapter().getView(0, null, list).findViewById(R.id.student_check).performClick();
		students.findViewById(R.id.tv_release).performClick();
		NoticeGroupArea.Student ann = NoticeGroupArea.students(GroupChatTest.group).get(0);
		assertTrue(AppHost.settle(() -> ann.state == 4));
		ReunificationOperateActivity again = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "1".equals(count(again, 3))));
		assertEquals("1", count(again, 1));
	}

	/** The manager's status screen counts the roster as a greeter's does. */
	@Test
	public void managerSeesTheRostersCounts() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("mona", "Birch School", g -> {
			g.type = 6;
			Account head = StandInServer.state().registerAccount("head-mona", "secret5");
			StandInServer.state().addMember(g.id, head, Group.ROLE_MANAGER);
			g.assignedRoles.put((long) head.shortNum, 1);
			g.assignedRoles.put((long) StandInServer.state().account("mona").shortNum, 1);
			// one student missing, three waiting with the head for their guardians
			NoticeGroupArea.addStudent(g, 7201, "Ann Lee", "2", 910, "Ida Lee", 1);
			NoticeGroupArea.addStudent(g, 7202, "Bo Lee", "2", 910, "Ida Lee", 2).kidherdId = head.shortNum;
			NoticeGroupArea.addStudent(g, 7203, "Cy Dunn", "3", 911, "Al Dunn", 2).kidherdId = head.shortNum;
			NoticeGroupArea.addStudent(g, 7204, "Di Dunn", "3", 911, "Al Dunn", 2).kidherdId = head.shortNum;
		}));
		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(() -> ChatActivity.selectAssignRoleMap
				.get("" + StandInServer.state().account("mona").shortNum) != null));
		NoticeGroupArea.startReunification("head-mona", groupId, "South gate");
		// a status answer (3063) puts the mark back from its own thread
		assertTrue(AppHost.settle(() -> MainActivity.ongoingReunification.get("" + groupId) != null
				&& !NoticeGroupEmergencyStatusThread.isRunining && NoticeGroupEmergencyStatusThread.listBundles.isEmpty()));
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str4);
		Intent open = AppHost.awaitStarted(chat, ReunificationOperateActivity.class);
		assertNotNull(open);

		ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "3".equals(count(screen, 1))));
		assertEquals("1", count(screen, 0));
	}
}
