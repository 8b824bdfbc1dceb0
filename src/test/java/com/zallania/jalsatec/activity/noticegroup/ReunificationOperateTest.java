package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.ByteUtil;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.Account;
import standin.server.Group;
import standin.server.Notice;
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

	/** The row of a reunification list that shows this text (a student's name, a grade's number), or -1. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View v : found) {
				if (text.equals(((TextView) v).getText().toString())) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Taps a grade's row of a reunification list, which opens (or closes) the grade's students. */
	static void tapGrade(ListView list, String grade) {
		int i = row(list, grade);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	/** The button a left swipe on the row uncovers, found by its word. */
	static View menuButton(ListView list, int position, int word) {
		ArrayList<View> found = new ArrayList<View>();
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		row.findViewsWithText(found, list.getContext().getString(word), View.FIND_VIEWS_WITH_TEXT);
		return found.get(found.size() - 1);
	}

	/** The reunification command (type 31, tag 13) of the group's last message on the server, or null. */
	static byte[] lastCommand(long groupId) {
		List<Notice> sent = StandInServer.state().notices(groupId);
		Notice last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
		return last == null || last.type != 31 ? null : last.value(13);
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

		// someone the roster doesn't name comes for Ben: Match guardian, Other contact with the name typed, OK (operation 8)
		ListView pending = (ListView) again.findViewById(R.id.lv_reunification1);
		tapGrade(pending, "3");
		menuButton(pending, row(pending, "Ben Park"), R.string.ReunificationOperateActivity_str18).performClick();
		Dialog match = ShadowDialog.getLatestDialog();
		ListView contacts = (ListView) match.findViewById(R.id.lv_list);
		View other = contacts.getAdapter().getView(contacts.getAdapter().getCount() - 1, null, contacts);
		other.findViewById(R.id.other_check_item).performClick();
		((TextView) other.findViewById(R.id.et_info)).setText("Aunt Jo");
		assertTrue(AppHost.settle(() -> match.findViewById(R.id.positive_btn).isEnabled()));
		match.findViewById(R.id.positive_btn).performClick();
		assertFalse(match.isShowing());
		assertTrue(AppHost.settle(() -> lastCommand(groupId) != null && lastCommand(groupId)[0] == 8));
		assertEquals(7102L, ByteUtil.byteToLong(Arrays.copyOfRange(lastCommand(groupId), 1, 9)));
	}

	/** The manager's status screen counts the roster as a greeter's does; a long press on a student shows what is known of them,
	 * and the reason a missing student is away goes to the server. */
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

		// the missing student: a long press shows what is known of her, OK closes it
		ListView missing = (ListView) screen.findViewById(R.id.lv_reunification4);
		tapGrade(missing, "2");
		int ann = row(missing, "Ann Lee");
		missing.getOnItemLongClickListener().onItemLongClick(missing, missing.getAdapter().getView(ann, null, missing), ann, 0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
		info.findViewById(R.id.positive_btn).performClick();
		assertFalse(info.isShowing());

		// Missing, then Absent and OK: the reason goes to the server (operation 7)
		menuButton(missing, ann, R.string.ReunificationOperateActivity_str8).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.lay1).performClick();
		reason.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> lastCommand(groupId) != null && lastCommand(groupId)[0] == 7));
		byte[] absent = lastCommand(groupId);
		assertEquals(7201L, ByteUtil.byteToLong(Arrays.copyOfRange(absent, 1, 9)));
		assertEquals("Absent", new String(absent, 11, absent.length - 11));
	}
}
