package com.zallania.jalsatec.activity.bully;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bully reports: the report types, a type's reports, adding a type and the group's details. */
@RunWith(RobolectricTestRunner.class)
public class BullyReportTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void reportTypeOpensItsReports() {
		BullyReportTypeListActivity types = Robolectric.buildActivity(BullyReportTypeListActivity.class).setup().get();
		ListView lv = (ListView) types.findViewById(R.id.lv_bully_report_type);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Campus Violent", text(first, R.id.tv_bully_type));
		assertEquals("3", text(first, R.id.tv_bully_new_nums));

		lv.performItemClick(first, 0, 0);
		Intent started = shadowOf(types).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(BullyReportListActivity.class.getName(), started.getComponent().getClassName());

		BullyReportListActivity reports = Robolectric.buildActivity(BullyReportListActivity.class, started).setup().get();
		assertEquals("Campus Violent", text(reports.getWindow().getDecorView(), R.id.tv_common_title));
		ListView list = (ListView) reports.findViewById(R.id.lv_bully_report);
		assertEquals(2, list.getAdapter().getCount());
		View report = list.getAdapter().getView(0, null, list);
		assertEquals("BullyReport Name1", text(report, R.id.tv_bully_report_name));
		assertEquals("2014-10-21 12:00", text(report, R.id.tv_bully_report_time));
	}

	@Test
	public void addAndDetailsScreensShowTheirFields() {
		BullyReportAddActivity add = Robolectric.buildActivity(BullyReportAddActivity.class).setup().get();
		assertEquals(add.getString(R.string.notice_str53), text(add.getWindow().getDecorView(), R.id.tv_common_title));
		assertEquals(add.getString(R.string.notice_str54), text(add.getWindow().getDecorView(), R.id.tv_common_right));

		BullyDetailsActivity details = Robolectric.buildActivity(BullyDetailsActivity.class).setup().get();
		assertEquals(details.getString(R.string.notice_str52), text(details.getWindow().getDecorView(), R.id.tv_common_title));
		assertEquals("default group name", text(details.getWindow().getDecorView(), R.id.tv_bully_groupname));
		assertEquals("default alias", text(details.getWindow().getDecorView(), R.id.tv_bully_alias));
	}
}
