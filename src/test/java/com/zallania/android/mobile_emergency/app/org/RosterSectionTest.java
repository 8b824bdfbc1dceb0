package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.testing.AppHost;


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

/** Rosters by teacher: the day chosen, the teacher's section of that day opened, attendance marked and posted. */
@RunWith(RobolectricTestRunner.class)
public class RosterSectionTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.rosterClient();
	}

	@After
	public void tearDown() {
		BusinessConstants.rosterPermission = 0;
		BusinessConstants.teacherId = "";
		ReadRosterByPull.rosterTreeDay = "";
		OrgHost.restore();
	}

	@Test
	public void theTeachersSectionOfTheChosenDayIsMarkedAndPosted() throws Exception {
		Account tina = OrgHost.member("tina@school.example", "pw1");
		tina.rosterPermission = 1; // her own sections
		tina.staffId = "T7";
		String unit = "" + OrgHost.ORG_NUMBER;
		OrganisationArea.get().addRosterUnit(unit, "Westside Elementary",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"{&quot;A&quot;:&quot;Day A&quot;,&quot;B&quot;:&quot;Day B&quot;}\" url=\""
						+ StandInServer.httpsBase() + OrganisationArea.ROSTER_PATH + "\">\n<unit id=\"" + unit + "\" name=\"Westside Elementary\">\n"
						+ "<grade id=\"5\">\n<student id=\"s1\" firstname=\"Ann\" lastname=\"Lee\"/>\n"
						+ "<student id=\"s2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n"
						+ "<staff id=\"T7\" firstname=\"Tina\" lastname=\"Moss\" unit=\"" + unit + "\">\n"
						+ "<section id=\"sec1\" name=\"Math 5\" subject=\"Math\" period=\"1(A)\" room=\"12\" coursename=\"Math\" coursenumber=\"M5\" grade=\"5\">\n"
						+ "<student id=\"s1\"/>\n<student id=\"s2\"/>\n</section>\n"
						+ "<section id=\"sec2\" name=\"Art\" subject=\"Art\" period=\"2(B)\" room=\"3\" coursename=\"Art\" coursenumber=\"A5\" grade=\"5\">\n"
						+ "<student id=\"s1\"/>\n</section>\n</staff>\n</unit>\n</roster>\n");
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("tina@school.example", "pw1").get());
		RosterDB db = new RosterDB(RuntimeEnvironment.getApplication());
		assertTrue(AppHost.settle(() -> db.getSchoolNodesNoChild("", "tina@school.example").size() == 1
				&& "T7".equals(BusinessConstants.teacherId))); // the school from the list file, the staff id from the profile
		PeriodActivity screen = Robolectric.buildActivity(PeriodActivity.class, OrgHost.tapItem(grid, R.string.emergency_str26))
				.setup().get();
		ListView byTeacher = (ListView) screen.findViewById(R.id.period_list_view1);
		screen.findViewById(R.id.update_btn).performClick(); // the school's roster is new
		assertTrue(OrgHost.settle(() -> ReadRosterByPull.dayAlainMap.size() == 2 && dialogWith("Day A") != null)); // the roster's days

		ListView days = (ListView) dialogWith("Day A").findViewById(R.id.lv_list);
		days.performItemClick(null, position(days, "Day A"), 0);
		assertTrue(OrgHost.settle(() -> "A".equals(ReadRosterByPull.rosterTreeDay)
				&& "Day A".equals(((TextView) screen.findViewById(R.id.tv_send)).getText().toString())
				&& !ShadowDialog.getLatestDialog().isShowing())); // the schools read again for the day

		tap(byTeacher, "Westside Elementary");
		assertTrue(OrgHost.settle(() -> row(byTeacher, "Moss,Tina") >= 0)); // only her own staff row
		tap(byTeacher, "Moss,Tina");
		assertTrue(OrgHost.settle(() -> row(byTeacher, "1 Math 5") >= 0));
		assertEquals(-1, row(byTeacher, "2 Art")); // the other day's section is not shown
		byTeacher.getAdapter().getView(row(byTeacher, "1 Math 5"), null, byTeacher).findViewById(R.id.iv_show_details).performClick();
		Dialog details = ShadowDialog.getLatestDialog(); // the section's details
		assertEquals("12", ((TextView) details.findViewById(R.id.text8)).getText().toString()); // its room
		details.findViewById(R.id.positive_btn).performClick();
		assertFalse(details.isShowing());
		tap(byTeacher, "1 Math 5");
		Intent[] started = new Intent[1];
		assertTrue(OrgHost.settle(() -> (started[0] = shadowOf((android.app.Activity) screen).peekNextStartedActivity()) != null));
		assertEquals(StudentsActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("T7", started[0].getStringExtra("staffId"));
		assertEquals("sec1", started[0].getStringExtra("sectionId"));

		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class, started[0]).setup().get();
		ListView list = (ListView) students.findViewById(R.id.student_list_view);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.relay).performClick(); // Ann is here
		students.findViewById(R.id.tv_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick(); // the note's send
		assertTrue(AppHost.settle(() -> OrganisationArea.get().postedAttendance().size() == 1));
		JSONObject data = new JSONObject(OrganisationArea.get().postedAttendance().get(0)).getJSONObject("Data");
		JSONObject staff = data.getJSONArray("StaffList").getJSONObject(0);
		assertEquals("T7", staff.getString("Id"));
		JSONObject section = staff.getJSONArray("SectionList").getJSONObject(0);
		assertEquals("1(A)", section.getString("Period"));
		assertEquals("Math", section.getString("Subject"));
		assertEquals("s1", section.getJSONArray("StudentList").getJSONObject(0).getString("Id"));
		assertEquals("Check", section.getJSONArray("StudentList").getJSONObject(0).getString("Status"));
		assertEquals("Uncheck", section.getJSONArray("StudentList").getJSONObject(1).getString("Status"));
	}

	/** The showing dialog whose list has this item, or null. */
	private static Dialog dialogWith(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		ListView list = (ListView) d.findViewById(R.id.lv_list);
		return list != null && position(list, item) >= 0 ? d : null;
	}

	private static int position(ListView list, String item) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_school);
			if (title.equals(name.getText().toString().trim())) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(ListView list, String title) {
		int i = row(list, title);
		assertTrue(title + " is listed", i >= 0);
		list.getAdapter().getView(i, null, list).performClick();
	}
}
