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
import java.util.function.Consumer;

import standin.server.Account;
import standin.server.Group;
import standin.server.Notice;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** A running reunification: the roster's status from the server, a guardian's scan linking their students, guardians matched, a release. */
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

	/**
	 * Signs in to a school group whose head runs the reunification (role 1), this account with the given role, the
	 * group's students put there by students; the head starts it and the reunification screen's intent comes back.
	 */
	static Intent openReunification(String account, int role, Consumer<Group> students) throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup(account, "Maple School", g -> {
			g.type = 6;
			Account head = StandInServer.state().registerAccount("head-" + account, "secret5");
			StandInServer.state().addMember(g.id, head, Group.ROLE_CREATOR);
			g.member(StandInServer.state().account(account)).role = Group.ROLE_MEMBER;
			g.assignedRoles.put((long) head.shortNum, 1);
			g.assignedRoles.put((long) StandInServer.state().account(account).shortNum, role);
			students.accept(g);
		}));
		long groupId = GroupChatTest.group.id;
		assertTrue(AppHost.settle(() -> ChatActivity.selectAssignRoleMap
				.get("" + StandInServer.state().account(account).shortNum) != null));
		NoticeGroupArea.startReunification("head-" + account, groupId, "North gate");
		assertTrue(AppHost.settle(() -> MainActivity.ongoingReunification.get("" + groupId) != null));
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str4);
		Intent open = AppHost.awaitStarted(chat, ReunificationOperateActivity.class);
		assertNotNull(open);
		return open;
	}

	/** The text of a view of the first line of the info dialog a long press on the list's row opens. */
	static String infoLine(ListView list, String student, int view) {
		int i = row(list, student);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
		ListView lines = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_miss_info);
		return ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(view)).getText().toString();
	}

	@Test
	public void guardianCheckerMatchesGuardiansAndTheStudentsGoInProgress() throws Exception {
		Intent open = openReunification("rita", 4, g -> {
			// rita checks the guardians and scans their codes
			NoticeGroupArea.addStudent(g, 7101, "Ann Park", "3", 900, "Mary Park", 2).contacts
					.add(new String[] { "Mary Park", "555-0100", "Mother" });
			NoticeGroupArea.addStudent(g, 7102, "Ben Park", "3", 900, "Mary Park", 2);
			NoticeGroupArea.addStudent(g, 7103, "Cid Moe", "4", 901, "Joe Moe", 1);
		});
		int rita = StandInServer.state().account("rita").shortNum;
		List<NoticeGroupArea.Student> roster = NoticeGroupArea.students(GroupChatTest.group);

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
		Robolectric.buildActivity(ReunificationStudentDetailsActivity.class, pick).setup();
		assertEquals(2, ReunificationStudentDetailsActivity.nodes.size());
		assertEquals("Mary Park", ReunificationStudentDetailsActivity.parentNode.getTitle());

		// Ann: Match guardian, her mother from her contacts, OK (operation 2): In progress, checked by rita
		ListView pending = (ListView) screen.findViewById(R.id.lv_reunification1);
		tapGrade(pending, "3");
		menuButton(pending, row(pending, "Ann Park"), R.string.ReunificationOperateActivity_str18).performClick();
		Dialog match = ShadowDialog.getLatestDialog();
		ListView contacts = (ListView) match.findViewById(R.id.lv_list);
		contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.lay1).performClick();
		assertTrue(AppHost.settle(() -> match.findViewById(R.id.positive_btn).isEnabled()));
		match.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> roster.get(0).state == 3 && "1".equals(count(screen, 2))));
		assertEquals(rita, roster.get(0).checkerId);

		// someone the roster doesn't name comes for Ben: Match guardian, Other contact with the name typed, OK (operation 8)
		menuButton(pending, row(pending, "Ben Park"), R.string.ReunificationOperateActivity_str18).performClick();
		Dialog other = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) other.findViewById(R.id.lv_list);
		View typed = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		typed.findViewById(R.id.other_check_item).performClick();
		((TextView) typed.findViewById(R.id.et_info)).setText("Aunt Rosa, 555-0142");
		assertTrue(AppHost.settle(() -> other.findViewById(R.id.positive_btn).isEnabled()));
		other.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> "2".equals(count(screen, 2))));
		assertEquals("Aunt Rosa, 555-0142", roster.get(1).infoContent);

		// a long press on a student In progress shows who checked them and the contact: Ann's mother, the text typed for Ben
		ListView ongoing = (ListView) screen.findViewById(R.id.lv_reunification2);
		tapGrade(ongoing, "3");
		assertTrue(infoLine(ongoing, "Ann Park", R.id.tv_checker).endsWith(ChatActivity.allGroupMembersUserEntity.get("" + rita).getUserName()));
		assertTrue(infoLine(ongoing, "Ann Park", R.id.tv_contact).endsWith("Mary Park"));
		assertTrue(infoLine(ongoing, "Ben Park", R.id.tv_contact).endsWith("Aunt Rosa, 555-0142"));
	}

	/** The student picked after a guardian's code is scanned is matched to that guardian: the command carries the scanned id. */
	@Test
	public void studentPickedAfterAScanGoesWithTheScannedGuardian() throws Exception {
		Intent open = openReunification("remy", 4, g -> NoticeGroupArea.addStudent(g, 7401, "Ada Fox", "2", 930, "Kim Fox", 2));
		ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "1".equals(count(screen, 1))));

		screen.findViewById(R.id.img_search_parent).performClick();
		ShadowActivity shadow = (ShadowActivity) org.robolectric.shadow.api.Shadow.extract(screen);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", "930"));
		Intent pick = AppHost.awaitStarted(screen, ReunificationStudentDetailsActivity.class);
		assertNotNull(pick);
		ReunificationStudentDetailsActivity picking = Robolectric.buildActivity(ReunificationStudentDetailsActivity.class, pick).setup().get();
		ListView students = (ListView) picking.findViewById(R.id.lv_students);
		students.getAdapter().getView(0, null, students).findViewById(R.id.student_check).performClick();
		picking.findViewById(R.id.tv_release).performClick();

		NoticeGroupArea.Student ada = NoticeGroupArea.students(GroupChatTest.group).get(0);
		assertTrue(AppHost.settle(() -> ada.state == 3));
		assertEquals(930, ada.guardianId);
	}

	/** Release staff release a student from In progress; a long press on the student Released shows who checked them and the contact. */
	@Test
	public void releaseStaffReleaseAStudentInProgress() throws Exception {
		Intent open = openReunification("rhea", 5, g -> {
			NoticeGroupArea.Student ann = NoticeGroupArea.addStudent(g, 7301, "Ann Roe", "5", 920, "Eve Roe", 3);
			ann.checkerId = StandInServer.state().account("head-rhea").shortNum;
		});
		ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "1".equals(count(screen, 2))));

		// Release (operation 5): the server and the screen have Ann released, by rhea
		ListView ongoing = (ListView) screen.findViewById(R.id.lv_reunification2);
		tapGrade(ongoing, "5");
		menuButton(ongoing, row(ongoing, "Ann Roe"), R.string.ReunificationOperateActivity_str17).performClick();
		NoticeGroupArea.Student ann = NoticeGroupArea.students(GroupChatTest.group).get(0);
		assertTrue(AppHost.settle(() -> ann.state == 4 && "1".equals(count(screen, 3))));
		assertEquals(StandInServer.state().account("rhea").shortNum, ann.releasedBy);

		ListView released = (ListView) screen.findViewById(R.id.lv_reunification3);
		tapGrade(released, "5");
		assertTrue(infoLine(released, "Ann Roe", R.id.tv_contact).endsWith("Eve Roe"));
		assertTrue(infoLine(released, "Ann Roe", R.id.tv_checker).endsWith(
				ChatActivity.allGroupMembersUserEntity.get("" + ann.checkerId).getUserName()));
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

		// Missing, then Absent and OK: the reason goes to the server (operation 7), a second after the status read
		// (the status file's time counts seconds, and the app reads its own copy while that time is the same)
		assertTrue(AppHost.settle(() -> System.currentTimeMillis() / 1000 > ReunificationOperateActivity.reunificationXmlTimeStamp));
		menuButton(missing, ann, R.string.ReunificationOperateActivity_str8).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		reason.findViewById(R.id.lay1).performClick();
		reason.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> lastCommand(groupId) != null && lastCommand(groupId)[0] == 7));
		byte[] absent = lastCommand(groupId);
		assertEquals(7201L, ByteUtil.byteToLong(Arrays.copyOfRange(absent, 1, 9)));
		assertEquals("Absent", new String(absent, 11, absent.length - 11));

		// the reason shows in the Missing list, and still does once the status is read again
		assertTrue(AppHost.settle(() -> row(missing, "Absent") >= 0));
		ReunificationOperateActivity again = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		ListView missingAgain = (ListView) again.findViewById(R.id.lv_reunification4);
		assertTrue(AppHost.settle(() -> !ReunificationOperateActivity.isReadingReuificationXMLStatue && row(missingAgain, "2") >= 0));
		tapGrade(missingAgain, "2");
		assertTrue(row(missingAgain, "Absent") >= 0);
	}

	/** A missing student's reason typed as free text with an unclosed "(": Missing opens the reason dialog with that text under Other. */
	@Test
	public void missingReasonWithAnOpenParenthesisOpensTheReasonDialog() throws Exception {
		Intent open = openReunification("nora", 1, g -> NoticeGroupArea.addStudent(g, 7401, "Ann Fox", "2", 930, "Ida Fox", 1)
				.missingComment = "Sick (fever");
		ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> "1".equals(count(screen, 0))));

		ListView missing = (ListView) screen.findViewById(R.id.lv_reunification4);
		tapGrade(missing, "2");
		menuButton(missing, row(missing, "Ann Fox"), R.string.ReunificationOperateActivity_str8).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		assertTrue(reason.isShowing());
		assertEquals("Sick (fever", ((TextView) reason.findViewById(R.id.et_other)).getText().toString());
	}
}
