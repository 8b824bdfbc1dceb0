package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterDBData;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.OrganisationArea;
import standin.server.StandInServer;

/**
 * Reunification of an organisation's VIP group: the school comes from the organisation's list file, its students from
 * the school's roster file that the school chooser's "update" downloads; the chosen students' list is uploaded with the group.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupReunificationRosterTest {

	private int clientType;
	private Account dora;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		clientType = Constants.softClientType;
		Constants.softClientType = 1; // the organisation part is there only in a type-1 client
		Constants.isInGroup = false;
		JNIMsgProxy.is_profile_ext_res = false;
		BackGroundService.is_personal_info_get_res = false;
		JNIMsgProxy.vipUserMap.clear();
		CreateGroupMainActivity.reunificationSchoolName = null;
		ReadRosterByPull.schooltreeNodes2.clear();
		ReadRosterByPull.readingSchoolIDs.clear();
		CreateGroupMainActivity.selectSchoolStudentIds.clear();
		dora = StandInServer.state().registerAccount("dora@1002", "pw1");
		dora.orgNumber = 1002001L;
		dora.orgProperty = true;
		dora.alertProperty = true;
		dora.noticeProperty = true;
		dora.rosterPermission = 3; // the whole roster of the organisation
		Account district = StandInServer.state().registerAccount("district", "vip-pass");
		district.vip = true;
		district.bizGroupId = "10";
		district.bizDomainId = "02";
		OrganisationArea.get().addRosterUnit("S1", "Westside Elementary",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\">\n<unit id=\"S1\" name=\"Westside Elementary\">\n"
						+ "<grade id=\"3\">\n<student id=\"st1\" firstname=\"Ann\" lastname=\"Lee\"/>\n</grade>\n</unit>\n</roster>\n");
	}

	@After
	public void tearDown() {
		Constants.softClientType = clientType;
		BusinessMainActivity.hasBusiness = false;
		BusinessMainActivity.handler = null;
		BusinessLoginActivity.shorNum = 0;
	}

	/** Signs in through the login screen and opens the organisation tab, which asks for the organisation's list file. */
	private static void signInToTheOrganisation() throws Exception {
		Intent main = AppHost.awaitStarted(AppHost.typeAndSignIn("dora@1002", "pw1"), MainActivity.class);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Robolectric.buildActivity(BusinessMainActivity.class, new Intent(home, BusinessMainActivity.class)).setup();
		RosterDB db = new RosterDB(RuntimeEnvironment.getApplication());
		assertTrue(AppHost.settle(() -> db.getSchoolNodesNoChild("", "dora@1002").size() == 1));
	}

	/**
	 * Signs in, opens the create screen with the organisation's VIP account (its code is the organisation's, the part of
	 * the account after "@"), switches reunification on and chooses the roster's school; leaves the reunification screen
	 * open in front of the create screen.
	 */
	private ActivityController<ReunificationSettingActivity> chooseTheSchool(ActivityController<CreateGroupMainActivity> main,
			boolean update) throws Exception {
		CreateGroupMainActivity screen = main.get();
		assertTrue(AppHost.settle(() -> MainActivity.ordinaryUser.getMaxGroupMembersNum() > 0));
		screen.findViewById(R.id.iv_switch_vip_group).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_vip_account)).setText("district");
		((TextView) dialog.findViewById(R.id.et_vip_pwd)).setText("vip-pass");
		dialog.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> CreateGroupMainActivity.vipState == 1));
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Reunite");

		screen.findViewById(R.id.reunication_lay).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		main.pause();
		ActivityController<ReunificationSettingActivity> rc = Robolectric.buildActivity(ReunificationSettingActivity.class, next).setup();
		ReunificationSettingActivity reunification = rc.get();
		reunification.findViewById(R.id.iv_switch_reunification).performClick();
		reunification.findViewById(R.id.lay_school).performClick();
		Intent schoolsIntent = shadowOf(reunification).getNextStartedActivity();
		assertEquals(ChooseReunificationSchoolsActivity.class.getName(), schoolsIntent.getComponent().getClassName());
		rc.pause();
		// with no school list read yet the screen reads it on a thread it starts in onCreate, and posts the list only
		// once it is resumed; the read waits for the screen's start, which a warmed JVM could otherwise outrun
		ActivityController<ChooseReunificationSchoolsActivity> sc;
		synchronized (ReadRosterDBData.getInstance()) {
			sc = Robolectric.buildActivity(ChooseReunificationSchoolsActivity.class, schoolsIntent).setup();
		}
		ListView schools = (ListView) sc.get().findViewById(R.id.lv_schools);
		assertTrue(AppHost.settle(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 1));
		if (update) {
			// the school's roster is newer than the device's: "update" downloads it
			View bar = sc.get().findViewById(R.id.update_emergency_lay);
			assertEquals(View.VISIBLE, bar.getVisibility());
			sc.get().findViewById(R.id.update_btn).performClick();
			File roster = new File(Constants.getSDPath() + "/JalsaTec/dora@1002/organization/dora@1002/xml/roster/S1.xml");
			assertTrue(AppHost.settle(() -> roster.exists() && bar.getVisibility() == View.GONE));
		}
		View row = schools.getAdapter().getView(0, null, schools);
		assertEquals("Westside Elementary", ((TextView) row.findViewById(R.id.tv_schoolname)).getText().toString());
		row.findViewById(R.id.check_school).performClick();
		sc.get().findViewById(R.id.back_btn).performClick();
		sc.pause().stop().destroy();
		rc.resume();
		return rc;
	}

	private static ActivityController<CreateGroupMainActivity> openForCreate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 1);
		return Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup();
	}

	/** Closes the reunification screen and saves the group from the create screen. */
	private Group save(ActivityController<CreateGroupMainActivity> main, ActivityController<ReunificationSettingActivity> rc)
			throws Exception {
		rc.get().findViewById(R.id.back_btn).performClick();
		rc.pause().stop().destroy();
		main.resume();
		CreateGroupMainActivity screen = main.get();
		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !StandInServer.state().groupsOf(dora).isEmpty() && screen.isFinishing()));
		return StandInServer.state().groupsOf(dora).get(0);
	}

	@Test
	public void theSchoolAndItsStudentsAreChosenFromTheOrganisationRosterAndSavedWithTheGroup() throws Exception {
		signInToTheOrganisation();
		ActivityController<CreateGroupMainActivity> main = openForCreate();
		ActivityController<ReunificationSettingActivity> rc = chooseTheSchool(main, true);
		ReunificationSettingActivity reunification = rc.get();
		reunification.findViewById(R.id.lay_students).performClick();
		Intent studentsIntent = shadowOf(reunification).getNextStartedActivity();
		assertEquals(ChooseReunificationStudentsActivity.class.getName(), studentsIntent.getComponent().getClassName());
		rc.pause();
		ActivityController<ChooseReunificationStudentsActivity> stc = Robolectric.buildActivity(ChooseReunificationStudentsActivity.class, studentsIntent).setup();
		ListView students = (ListView) stc.get().findViewById(R.id.lv_students);
		assertTrue(AppHost.settle(() -> students.getAdapter() != null && students.getAdapter().getCount() > 0));
		// the school, then its grade open on a tap; the student is chosen with a tap
		for (int i = 0; i < 2; i++) {
			students.getAdapter().getView(i, null, students).findViewById(R.id.lay_choose_student_dapter_item1).performClick();
		}
		assertEquals(3, students.getAdapter().getCount());
		View student = students.getAdapter().getView(2, null, students);
		assertEquals("Lee,Ann", ((TextView) student.findViewById(R.id.tv_node_title)).getText().toString());
		student.findViewById(R.id.lay_choose_student_dapter_item1).performClick();
		stc.get().findViewById(R.id.back_btn).performClick();
		stc.pause().stop().destroy();
		rc.resume();

		Group g = save(main, rc);
		// the chosen students' list went to the file server, and the group carries its URL
		assertEquals(6, g.type);
		assertEquals("Westside Elementary", g.schoolName);
		String id = g.extraText.substring(g.extraText.indexOf("id=") + 3);
		String list = new String(StandInServer.state().file(id), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(list, list.contains("<student") && list.contains("id=\"st1\"") && list.contains("grade=\"3\""));
	}

	/** With one grade chosen whole, the school's box chooses the other grade's student too, and both go with the group. */
	@Test
	public void theSchoolsBoxAlsoChoosesTheGradeNotYetChosen() throws Exception {
		OrganisationArea.get().addRosterUnit("S1", "Westside Elementary",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\">\n<unit id=\"S1\" name=\"Westside Elementary\">\n"
						+ "<grade id=\"3\">\n<student id=\"st1\" firstname=\"Ann\" lastname=\"Lee\"/>\n</grade>\n"
						+ "<grade id=\"4\">\n<student id=\"st2\" firstname=\"Bo\" lastname=\"Kim\"/>\n</grade>\n</unit>\n</roster>\n");
		signInToTheOrganisation();
		ActivityController<CreateGroupMainActivity> main = openForCreate();
		ActivityController<ReunificationSettingActivity> rc = chooseTheSchool(main, true);
		rc.get().findViewById(R.id.lay_students).performClick();
		Intent studentsIntent = shadowOf(rc.get()).getNextStartedActivity();
		rc.pause();
		ActivityController<ChooseReunificationStudentsActivity> stc = Robolectric.buildActivity(ChooseReunificationStudentsActivity.class, studentsIntent).setup();
		ListView students = (ListView) stc.get().findViewById(R.id.lv_students);
		assertTrue(AppHost.settle(() -> students.getAdapter() != null && students.getAdapter().getCount() > 0));
		// the school opens on a tap to its two grades; grade 4's box, then the school's box
		students.getAdapter().getView(0, null, students).findViewById(R.id.lay_choose_student_dapter_item1).performClick();
		assertEquals(3, students.getAdapter().getCount());
		students.getAdapter().getView(2, null, students).findViewById(R.id.check_box).performClick();
		students.getAdapter().getView(0, null, students).findViewById(R.id.check_box).performClick();
		stc.get().findViewById(R.id.back_btn).performClick();
		stc.pause().stop().destroy();
		rc.resume();

		Group g = save(main, rc);
		assertTrue("a students' list went with the group", g.extraText.contains("id="));
		String id = g.extraText.substring(g.extraText.indexOf("id=") + 3);
		String list = new String(StandInServer.state().file(id), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(list, list.contains("id=\"st1\"") && list.contains("id=\"st2\""));
	}

	@Test
	public void aReunificationRoleIsGivenToAManagerOnceTheSchoolIsChosen() throws Exception {
		signInToTheOrganisation();
		ActivityController<CreateGroupMainActivity> main = openForCreate();
		ActivityController<ReunificationSettingActivity> rc = chooseTheSchool(main, false);
		rc.get().findViewById(R.id.lay_assign_roles).performClick();
		Intent rolesIntent = shadowOf(rc.get()).getNextStartedActivity();
		assertEquals(AssignRolesActiity.class.getName(), rolesIntent.getComponent().getClassName());
		rc.pause();
		ActivityController<AssignRolesActiity> ac = Robolectric.buildActivity(AssignRolesActiity.class, rolesIntent).setup();
		ListView roles = (ListView) ac.get().findViewById(R.id.lv_reunification_setting);
		View first = roles.getAdapter().getView(0, null, roles);
		first.findViewById(R.id.iv_add).performClick();
		Intent membersIntent = shadowOf(ac.get()).getNextStartedActivity();
		assertEquals(ChoseReunificationMembersActivity.class.getName(), membersIntent.getComponent().getClassName());
		ac.pause();
		ActivityController<ChoseReunificationMembersActivity> mc = Robolectric.buildActivity(ChoseReunificationMembersActivity.class, membersIntent).setup();
		ListView managers = (ListView) mc.get().findViewById(R.id.lv_managers);
		View me = managers.getAdapter().getView(0, null, managers);
		assertEquals(1, managers.getAdapter().getCount()); // the creator, the only manager so far
		me.findViewById(R.id.relay_item).performClick();
		mc.get().findViewById(R.id.back_btn).performClick();
		mc.pause().stop().destroy();
		ac.resume();
		int headers = ac.get().getResources().getStringArray(R.array.reunification_setting_array).length;
		assertEquals(headers + 1, roles.getAdapter().getCount()); // the manager is listed under the first role
		ac.get().findViewById(R.id.back_btn).performClick();
		ac.pause().stop().destroy();
		rc.resume();

		Group g = save(main, rc);
		assertEquals(java.util.Collections.singletonMap((long) dora.shortNum, 1), g.assignedRoles);
	}
}
