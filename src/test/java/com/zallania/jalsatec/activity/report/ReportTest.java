package com.zallania.jalsatec.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.widget.qr.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reports: choose the roster, its actions (scan), and the confirmation of a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private static Intent next(android.app.Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void rosterLeadsToTheActionsAndTheScanner() {
		ReportMainActivity main = Robolectric.buildActivity(ReportMainActivity.class).setup().get();
		main.findViewById(R.id.tv_report_type_roster).performClick();
		ReportRosterActivity roster = Robolectric.buildActivity(ReportRosterActivity.class, next(main, ReportRosterActivity.class)).setup().get();

		ExpandableListView schools = (ExpandableListView) roster.findViewById(R.id.elv_report_roster);
		assertEquals(3, schools.getExpandableListAdapter().getGroupCount());
		View school = schools.getExpandableListAdapter().getGroupView(0, false, null, schools);
		assertEquals("Westfield Middle School", ((TextView) school.findViewById(R.id.tv_reunification_student_status_group)).getText().toString());
		View child = schools.getExpandableListAdapter().getChildView(0, 1, false, null, schools);
		assertEquals("1Child2", ((TextView) child.findViewById(R.id.tv_reunification_student_status_child)).getText().toString());

		roster.findViewById(R.id.tv_common_right).performClick();
		ReportActionsActivity actions = Robolectric.buildActivity(ReportActionsActivity.class, next(roster, ReportActionsActivity.class)).setup().get();
		actions.findViewById(R.id.lay_scan).performClick();
		assertEquals(1, next(actions, CaptureActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void confirmShowsTheScannedCode() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportConfirmActivity.class).putExtra("qrcode", "100007");
		ReportConfirmActivity confirm = Robolectric.buildActivity(ReportConfirmActivity.class, intent).setup().get();
		assertEquals("100007", ShadowToast.getTextOfLatestToast());
		confirm.findViewById(R.id.img_back).performClick();
		assertTrue(confirm.isFinishing());
	}
}
