package com.zallania.jalsatec.activity.reunification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The reunification officer's student status: schools with their students, one school open at a time. */
@RunWith(RobolectricTestRunner.class)
public class OperationOfficerStudentStatusTest {

	@Test
	public void openingASchoolClosesTheOtherAndAStudentIsNamed() {
		OperationOfficerStudentStatusActivity screen = Robolectric.buildActivity(OperationOfficerStudentStatusActivity.class).setup().get();
		assertEquals(screen.getString(R.string.notice_str59), ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());
		ExpandableListView schools = (ExpandableListView) screen.findViewById(R.id.lv_expand);
		assertEquals(3, schools.getExpandableListAdapter().getGroupCount());

		schools.expandGroup(0);
		schools.expandGroup(2);
		assertTrue(schools.isGroupExpanded(2));
		assertFalse("the other school closes", schools.isGroupExpanded(0));

		TextView student = (TextView) schools.getExpandableListAdapter().getChildView(2, 0, false, null, schools)
				.findViewById(R.id.tv_reunification_student_status_child);
		assertEquals("3Child1", student.getText().toString());
		schools.performItemClick(null, 3, 0);
		assertEquals("3Child1", ShadowToast.getTextOfLatestToast());
	}
}
