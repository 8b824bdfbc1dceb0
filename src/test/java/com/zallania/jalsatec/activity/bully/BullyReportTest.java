package com.zallania.jalsatec.activity.bully;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.widget.SlideCutListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bully reports: the report types, a type's reports (one swiped aside and deleted), adding a type and the group's details. */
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

	private static MotionEvent touch(int action, long downTime, long at, float x, float y) {
		return MotionEvent.obtain(downTime, at, action, x, y, 0);
	}

	/** A report row swiped sideways shows its delete button; tapping it takes the report off the list. */
	@Test
	public void reportSwipedAsideIsDeleted() {
		View shownBefore = SlideCutListView.preItemView;
		SlideCutListView.preItemView = null;
		try {
			BullyReportTypeListActivity types = Robolectric.buildActivity(BullyReportTypeListActivity.class).setup().get();
			ListView lv = (ListView) types.findViewById(R.id.lv_bully_report_type);
			lv.performItemClick(null, 0, 0);
			BullyReportListActivity reports = Robolectric.buildActivity(BullyReportListActivity.class,
					shadowOf(types).getNextStartedActivity()).setup().get();
			ListView list = (ListView) reports.findViewById(R.id.lv_bully_report);
			View first = list.getChildAt(0);
			float y = first.getTop() + first.getHeight() / 2f;
			float x = list.getWidth() * 0.8f;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, t, x, y));
			list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t, t + 50, x / 4, y));
			list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, t, t + 60, x / 4, y));
			View delete = first.findViewById(R.id.btn_click_person);
			assertEquals(View.VISIBLE, delete.getVisibility());

			delete.performClick();
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("BullyReport Name2", text(list.getAdapter().getView(0, null, list), R.id.tv_bully_report_name));
		} finally {
			SlideCutListView.preItemView = shownBefore;
		}
	}
}
