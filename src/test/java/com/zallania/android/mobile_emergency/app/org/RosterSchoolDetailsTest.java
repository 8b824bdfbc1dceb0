package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterSchoolDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.server.Account;
import standin.server.OrganisationArea;
import standin.server.StandInServer;

/**
 * Roster permission 3 (every staff member's roster): the period screen lists the schools flat, a
 * tapped school opens RosterSchoolDetailsActivity, whose teacher tab lists all the school's staff
 * with their sections (a section opens its students) and whose grade tab lists the grades.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterSchoolDetailsTest {

	private int tabId;

	@Before
	public void setUp() throws Exception {
		tabId = BackGroundService.tabId;
		OrgHost.rosterClient();
	}

	@After
	public void tearDown() {
		BusinessConstants.rosterPermission = 0;
		BusinessConstants.teacherId = "";
		BackGroundService.tabId = tabId; // the grade tab set it
		OrgHost.restore();
	}

	@Test
	public void aTappedSchoolShowsAllItsStaffAndGrades() throws Exception {
		String unit = "" + OrgHost.ORG_NUMBER;
		PeriodActivity period = openSchools("<grade id=\"5\">\n<student id=\"s1\" firstname=\"Ann\" lastname=\"Lee\"/>\n"
				+ "<student id=\"s2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n"
				+ "<staff id=\"T7\" firstname=\"Tina\" lastname=\"Moss\" unit=\"" + unit + "\">\n"
				+ "<section id=\"sec1\" name=\"Math 5\" subject=\"Math\" period=\"1\" room=\"12\" coursename=\"Math\" coursenumber=\"M5\" grade=\"5\">\n"
				+ "<student id=\"s1\"/>\n<student id=\"s2\"/>\n</section>\n</staff>\n"
				+ "<staff id=\"T8\" firstname=\"Sam\" lastname=\"Park\" unit=\"" + unit + "\">\n"
				+ "<section id=\"sec2\" name=\"Art\" subject=\"Art\" period=\"2\" room=\"3\" coursename=\"Art\" coursenumber=\"A5\" grade=\"5\">\n"
				+ "<student id=\"s1\"/>\n</section>\n</staff>\n");
		assertEquals(View.GONE, period.getTabHost().getTabWidget().getVisibility()); // one flat list of schools
		RosterSchoolDetailsActivity school = openSchool(period);
		assertEquals("Westside Elementary", ((TextView) school.findViewById(R.id.tv_common_title)).getText().toString());

		ListView teachers = (ListView) school.findViewById(R.id.list1);
		assertTrue(OrgHost.settle(() -> row(teachers, R.id.tv_teacher, "Moss,Tina") >= 0 && row(teachers, R.id.tv_teacher, "Park,Sam") >= 0));
		teachers.getAdapter().getView(row(teachers, R.id.tv_teacher, "Park,Sam"), null, teachers).findViewById(R.id.lay_teacher)
				.performClick(); // another teacher: with permission 3 every staff member's sections open
		assertTrue(OrgHost.settle(() -> row(teachers, R.id.tv_section, "2 Art") >= 0));
		teachers.getAdapter().getView(row(teachers, R.id.tv_section, "2 Art"), null, teachers).findViewById(R.id.lay_section)
				.performClick();
		Intent students = AppHost.awaitStarted(school, StudentsActivity.class);
		assertNotNull(students);
		assertEquals("T8", students.getStringExtra("staffId"));
		assertEquals("sec2", students.getStringExtra("sectionId"));
		assertEquals(1, PeriodActivity.students.size());

		school.getTabHost().setCurrentTab(1); // by grade
		ListView grades = (ListView) school.findViewById(R.id.list2);
		assertTrue(OrgHost.settle(() -> grades.getAdapter().getCount() == 1));
	}

	@Test
	public void aSectionOrGradeTappedAfterCancellingAnotherOpensItself() throws Exception {
		String unit = "" + OrgHost.ORG_NUMBER;
		RosterSchoolDetailsActivity school = openSchool(openSchools("<grade id=\"5\">\n<student id=\"s1\" firstname=\"Ann\" lastname=\"Lee\"/>\n</grade>\n"
				+ "<grade id=\"6\">\n<student id=\"s2\" firstname=\"Ben\" lastname=\"Ray\"/>\n</grade>\n"
				+ "<staff id=\"T7\" firstname=\"Tina\" lastname=\"Moss\" unit=\"" + unit + "\">\n"
				+ "<section id=\"sec1\" name=\"Math 5\" subject=\"Math\" period=\"1\" room=\"12\" coursename=\"Math\" coursenumber=\"M5\" grade=\"5\">\n"
				+ "<student id=\"s1\"/>\n</section>\n"
				+ "<section id=\"sec2\" name=\"Art\" subject=\"Art\" period=\"2\" room=\"3\" coursename=\"Art\" coursenumber=\"A5\" grade=\"5\">\n"
				+ "<student id=\"s1\"/>\n</section>\n</staff>\n"));

		// the teacher's first section is tapped, its loading cancelled, and her second section tapped
		ListView teachers = (ListView) school.findViewById(R.id.list1);
		assertTrue(OrgHost.settle(() -> row(teachers, R.id.tv_teacher, "Moss,Tina") >= 0));
		if (row(teachers, R.id.tv_section, "2 Art") < 0) {
			teachers.getAdapter().getView(row(teachers, R.id.tv_teacher, "Moss,Tina"), null, teachers).findViewById(R.id.lay_teacher)
					.performClick();
		}
		assertTrue(OrgHost.settle(() -> row(teachers, R.id.tv_section, "2 Art") >= 0));
		teachers.getAdapter().getView(row(teachers, R.id.tv_section, "1 Math 5"), null, teachers).findViewById(R.id.lay_section)
				.performClick();
		ShadowDialog.getLatestDialog().cancel();
		teachers.getAdapter().getView(row(teachers, R.id.tv_section, "2 Art"), null, teachers).findViewById(R.id.lay_section)
				.performClick();
		Intent section = AppHost.awaitStarted(school, StudentsActivity.class);
		assertEquals("sec2", section.getStringExtra("sectionId"));

		// the same by grade
		school.getTabHost().setCurrentTab(1);
		ListView grades = (ListView) school.findViewById(R.id.list2);
		assertTrue(OrgHost.settle(() -> grades.getAdapter().getCount() == 2));
		grades.getAdapter().getView(0, null, grades).performClick();
		ShadowDialog.getLatestDialog().cancel();
		View second = grades.getAdapter().getView(1, null, grades);
		second.performClick();
		Intent grade = AppHost.awaitStarted(school, StudentsActivity.class);
		assertTrue(((TextView) second.findViewById(R.id.tv_grade)).getText().toString().contains(grade.getStringExtra("gradeId")));
	}

	/**
	 * Gives pia roster permission 3 and her school Westside Elementary with the unit's grades and staff, signs her in
	 * and opens the roster's list of schools.
	 */
	private static PeriodActivity openSchools(String grades) throws Exception {
		Account pia = OrgHost.member("pia@school.example", "pw1");
		pia.rosterPermission = 3;
		String unit = "" + OrgHost.ORG_NUMBER;
		OrganisationArea.get().addRosterUnit(unit, "Westside Elementary",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster timestamp=\"1\" dayalain=\"\" url=\"" + StandInServer.httpsBase()
						+ OrganisationArea.ROSTER_PATH + "\">\n<unit id=\"" + unit + "\" name=\"Westside Elementary\">\n"
						+ grades + "</unit>\n</roster>\n");
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("pia@school.example", "pw1").get());
		RosterDB db = new RosterDB(RuntimeEnvironment.getApplication());
		assertTrue(AppHost.settle(() -> db.getSchoolNodesNoChild("", "pia@school.example").size() == 1
				&& BusinessConstants.rosterPermission == 3)); // the school from the list file, the permission from the profile
		return Robolectric.buildActivity(PeriodActivity.class, OrgHost.tapItem(grid, R.string.emergency_str26)).setup().get();
	}

	/** Downloads the school's new roster with "update" and opens the school. */
	private static RosterSchoolDetailsActivity openSchool(PeriodActivity period) throws Exception {
		ListView schools = (ListView) period.findViewById(R.id.period_list_view1);
		period.findViewById(R.id.update_btn).performClick();
		File roster = new File(Constants.getSDPath() + "/JalsaTec/pia@school.example/organization/pia@school.example/xml/roster/"
				+ OrgHost.ORG_NUMBER + ".xml");
		assertTrue(OrgHost.settle(() -> roster.exists() && ReadXML.readRosterFinished && schools.getAdapter().getCount() == 1));
		schools.getAdapter().getView(0, null, schools).performClick();
		return AppHost.open(period, RosterSchoolDetailsActivity.class);
	}

	private static int row(ListView list, int textId, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) item.findViewById(textId);
			if (((View) name.getParent()).getVisibility() == View.VISIBLE && title.equals(name.getText().toString().trim())) {
				return i;
			}
		}
		return -1;
	}
}
