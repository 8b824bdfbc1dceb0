package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.InternalDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;

/** The internal directory: the organisation's contact file (user_dir_get_req), its departments, a member's details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		JNIMsgProxy.isContactChanged = false;
		ReadContactXmlByPull.departMentTreeNodes.clear();
		ReadContactXmlByPull.allMembers.clear();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	@Test
	public void theDirectoryIsDownloadedAndAMemberOpensWithItsDetails() throws Exception {
		Account carla = OrgHost.member("carla", "pw2");
		carla.firstName = "Carla";
		carla.lastName = "Jones";
		carla.email = "carla@school.example";
		carla.phone = "5550101";
		carla.building = "North wing";
		carla.orgRole = "Nurse";
		Account cora = OrgHost.member("cora", "pw1");
		cora.firstName = "Cora";
		cora.lastName = "Smith";
		cora.building = "North wing";
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("cora", "pw1").get());
		assertTrue(AppHost.settle(() -> JNIMsgProxy.isContactChanged)); // a new directory on the server
		Intent intent = OrgHost.tapItem(grid, R.string.emergency_contacts);
		EmergencyContactsActivity screen = Robolectric.buildActivity(EmergencyContactsActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_emergency_lay).getVisibility());
		assertTrue("the directory tab's new mark", screen.getTabHost().getTabWidget().getChildAt(0).findViewById(R.id.iv_new_icon).isShown());

		screen.findViewById(R.id.update_btn).performClick();
		ListView list = (ListView) screen.findViewById(R.id.emergency_contacts1);
		assertTrue(OrgHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("North wing", text(list, 0, R.id.tv_disaster));
		tap(list, 0); // the department opens
		assertEquals(3, list.getAdapter().getCount()); // its two members
		assertEquals("Carla Jones", text(list, 1, R.id.tv_action));
		tap(list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf((android.app.Activity) screen).getNextStartedActivity();
		assertNotNull(details);
		assertEquals(InternalDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("carla", ((Member) details.getSerializableExtra("contact")).getUserAccount());

		InternalDetailsActivity card = Robolectric.buildActivity(InternalDetailsActivity.class, details).setup().get();
		assertEquals("Carla", ((TextView) card.findViewById(R.id.firstname)).getText().toString());
		assertEquals("carla@school.example", ((TextView) card.findViewById(R.id.edit2)).getText().toString());
		assertEquals("5550101", ((TextView) card.findViewById(R.id.edit5)).getText().toString());
		assertEquals("Nurse", ((TextView) card.findViewById(R.id.edit10)).getText().toString());
		card.findViewById(R.id.edit5_call).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText()
				.toString().trim();
	}

	/** A tap on a row: the tree rows act on the lifted finger. */
	private static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View target = row.findViewById(R.id.lay1_report_parent);
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
