package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.OrganisationArea;
import standin.server.StandInServer;

/** Rosters: the member's unit roster downloaded and listed by grade, a grade's students shown and their roster posted. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.rosterClient();
	}

	@After
	public void tearDown() {
		BusinessConstants.rosterPermission = 0;
		OrgHost.restore();
	}

	@Test
	public void aGradesStudentsAreListedAndTheirRosterPosted() throws Exception {
		PeriodActivity screen = openGrades("<grade id=\"3\">\n<student id=\"st1\" firstname=\"Ann\" lastname=\"Lee\"/>\n"
				+ "<student id=\"st2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n");
		ListView byGrade = (ListView) screen.findViewById(R.id.period_list_view2);
		// the app's roster read after sign-in may end after the screen opened: its message 15 then fills the list
		assertTrue(OrgHost.settle(() -> byGrade.getAdapter().getCount() == 1));

		// the school's roster is new: "update" downloads it
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_emergency_lay2).getVisibility());
		update(screen);

		byGrade.getAdapter().getView(0, null, byGrade).performClick(); // the school opens with its grade
		assertTrue(OrgHost.settle(() -> byGrade.getAdapter().getCount() == 2));
		byGrade.getAdapter().getView(1, null, byGrade).performClick();
		Intent[] started = new Intent[1];
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			if (started[0] == null) {
				started[0] = shadowOf((android.app.Activity) screen).getNextStartedActivity();
			}
			return started[0] != null;
		}));
		assertEquals(StudentsActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("3", started[0].getStringExtra("gradeId"));

		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class, started[0]).setup().get();
		ListView list = (ListView) students.findViewById(R.id.student_list_view);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1.Lee,Ann", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.student_name_text)).getText()
				.toString().trim());
		list.getAdapter().getView(0, null, list).findViewById(R.id.relay).performClick(); // by grade the list is for reading only
		students.findViewById(R.id.tv_send).performClick();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.et_message)).setText("Ben is on a trip");
		note.findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(() -> OrganisationArea.get().postedAttendance().size() == 1));
		JSONObject data = new JSONObject(OrganisationArea.get().postedAttendance().get(0)).getJSONObject("Data");
		assertEquals("the note goes with the roster", "Ben is on a trip", data.getString("Comment"));
		JSONArray sent = data
				.getJSONArray("StaffList").getJSONObject(0).getJSONArray("SectionList").getJSONObject(0).getJSONArray("StudentList");
		assertEquals(2, sent.length());
		assertEquals("st1", sent.getJSONObject(0).getString("Id"));
		assertEquals("Ann", sent.getJSONObject(0).getString("StudentFirstName"));
		assertEquals("Uncheck", sent.getJSONObject(0).getString("Status"));
		assertEquals("st2", sent.getJSONObject(1).getString("Id"));
	}

	@Test
	public void aGradeTappedAfterCancellingAnotherGradesLoadingOpensItself() throws Exception {
		PeriodActivity screen = openGrades("<grade id=\"3\">\n<student id=\"st1\" firstname=\"Ann\" lastname=\"Lee\"/>\n</grade>\n"
				+ "<grade id=\"4\">\n<student id=\"st2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n");
		ListView byGrade = (ListView) screen.findViewById(R.id.period_list_view2);
		update(screen);
		byGrade.getAdapter().getView(0, null, byGrade).performClick(); // the school opens with its grades
		assertTrue(OrgHost.settle(() -> byGrade.getAdapter().getCount() == 3));

		// one grade is tapped, its loading cancelled, and the other grade tapped
		byGrade.getAdapter().getView(1, null, byGrade).performClick();
		ShadowDialog.getLatestDialog().cancel();
		View second = byGrade.getAdapter().getView(2, null, byGrade);
		second.performClick();
		Intent grade = AppHost.awaitStarted(screen, StudentsActivity.class);
		assertTrue(((TextView) second.findViewById(R.id.tv_school)).getText().toString().contains(grade.getStringExtra("gradeId")));
	}

	@Test
	public void aGradeOpenedAgainKeepsTheStudentsReadInIt() throws Exception {
		Constants.mContext = RuntimeEnvironment.getApplication();
		Constants.account = "rob@school.example";
		File xml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "U1.xml");
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\" url=\"\">\n"
				+ "<unit id=\"U1\" name=\"Westside Elementary\">\n<grade id=\"3\">\n<student id=\"st1\" firstname=\"Ann\" lastname=\"Lee\"/>\n</grade>\n"
				+ "<grade id=\"4\">\n<student id=\"st2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n"
				+ "<grade id=\"3\">\n<student id=\"st3\" firstname=\"Cy\" lastname=\"Fox\"/>\n</grade>\n</unit>\n</roster>\n")
				.getBytes(StandardCharsets.UTF_8));
		new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(xml), false, "U1", false);
		RosterDB db = new RosterDB(RuntimeEnvironment.getApplication());
		assertEquals(2, db.getGrades("rob@school.example", "U1").size());
		assertEquals(2, db.readRosterStudentNodesByGrade("U1", "3", "rob@school.example").size()); // Ann and Cy
		assertEquals(1, db.readRosterStudentNodesByGrade("U1", "4", "rob@school.example").size());
	}

	@Test
	public void aStudentWithIncompleteContactsStillShowsItsDetails() throws Exception {
		Student ann = new Student();
		ann.setStudentName("Lee,Ann");
		ann.setAllemergencycontactors("[{\"NAME\":\"Mia Lee\"}]"); // no phone
		PeriodActivity.students = new ArrayList<Student>();
		PeriodActivity.students.add(ann);
		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudentsActivity.class).putExtra("gradeId", "3")).setup().get();
		ListView list = (ListView) students.findViewById(R.id.student_list_view);
		list.getAdapter().getView(0, null, list).findViewById(R.id.relay).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		boolean shown = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) { // the student's details, whatever else an earlier test left queued
			TextView title = (TextView) d.findViewById(R.id.tv_title);
			shown |= d.isShowing() && title != null && "Lee,Ann".equals(title.getText().toString());
		}
		assertTrue(shown);
	}

	@Test
	public void aContactLackingItsPhoneLeavesTheLaterContactsListed() throws Exception {
		Student ann = new Student();
		ann.setStudentName("Lee,Ann");
		ann.setAllemergencycontactors("[{\"NAME\":\"Mia Lee\",\"PHONE\":\"5550101\",\"RELATIONSHIP\":\"Mother\"},"
				+ "{\"NAME\":\"Tom Lee\",\"RELATIONSHIP\":\"Uncle\"},"
				+ "{\"NAME\":\"Bo Lee\",\"PHONE\":\"5550102\",\"RELATIONSHIP\":\"Father\"}]");
		PeriodActivity.students = new ArrayList<Student>();
		PeriodActivity.students.add(ann);
		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StudentsActivity.class).putExtra("gradeId", "3")).setup().get();
		ListView list = (ListView) students.findViewById(R.id.student_list_view);
		list.getAdapter().getView(0, null, list).findViewById(R.id.relay).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("Lee,Ann", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		ListView contacts = (ListView) details.findViewById(R.id.lv_list);
		assertEquals(View.VISIBLE, contacts.getVisibility());
		assertEquals(2, contacts.getAdapter().getCount()); // Mia and Bo; Tom has no phone
	}

	/**
	 * Gives rob roster permission 1, the roster of his own unit, and his school Westside Elementary with the grades
	 * given, signs him in and opens the roster on its "by grade" tab.
	 */
	private static PeriodActivity openGrades(String grades) throws Exception {
		Account rob = OrgHost.member("rob@school.example", "pw1");
		rob.rosterPermission = 1;
		OrganisationArea.get().addRosterUnit("" + OrgHost.ORG_NUMBER, "Westside Elementary",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\" url=\"" + StandInServer.httpsBase()
						+ OrganisationArea.ROSTER_PATH + "\">\n<unit id=\"" + OrgHost.ORG_NUMBER + "\" name=\"Westside Elementary\">\n"
						+ grades + "</unit>\n</roster>\n");
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("rob@school.example", "pw1").get());
		RosterDB db = new RosterDB(RuntimeEnvironment.getApplication());
		assertTrue(AppHost.settle(() -> db.getSchoolNodesNoChild("", "rob@school.example").size() == 1)); // the list file names the school
		Intent intent = OrgHost.tapItem(grid, R.string.emergency_str26);
		assertNotNull(intent);
		PeriodActivity screen = Robolectric.buildActivity(PeriodActivity.class, intent).setup().get();
		screen.getTabHost().setCurrentTab(1); // by grade
		return screen;
	}

	/** Downloads the school's new roster with "update" on the "by grade" tab. */
	private static void update(PeriodActivity screen) throws Exception {
		screen.findViewById(R.id.update_btn2).performClick();
		File roster = new File(Constants.getSDPath() + "/JalsaTec/rob@school.example/organization/rob@school.example/xml/roster/"
				+ OrgHost.ORG_NUMBER + ".xml");
		assertTrue(OrgHost.settle(() -> roster.exists() && screen.findViewById(R.id.update_emergency_lay2).getVisibility() != View.VISIBLE));
	}
}
