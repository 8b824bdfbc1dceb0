package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.zallania.jalsatec.activity.creategroup.ChooseGroupMemberActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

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

	@Test
	public void theAssistantsCallButtonCallsTheAssistant() {
		Member carla = new Member();
		carla.setGmail("5550199"); // the assistant field
		InternalDetailsActivity card = Robolectric.buildActivity(InternalDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InternalDetailsActivity.class).putExtra("contact", carla)).setup().get();
		assertEquals("5550199", ((TextView) card.findViewById(R.id.edit13)).getText().toString());
		card.findViewById(R.id.edit13_call).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertNotNull("a call is placed", call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550199", call.getDataString());
	}

	/** The row of the chat group's member chooser whose department or member name starts with this text, or -1. */
	private static int chooserRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().startsWith(text)
					|| ((TextView) row.findViewById(R.id.tv_child)).getText().toString().startsWith(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void peopleTickedInTheDirectoryJoinAChatGroup() throws Exception {
		Account ann = OrgHost.member("ann", "pw1");
		Account ben = OrgHost.member("ben", "pw2");
		Account cal = OrgHost.member("cal", "pw3");
		Account dee = OrgHost.member("dee", "pw4");
		for (Account a : new Account[] { ann, ben, cal, dee }) {
			a.building = "Staff room";
		}
		Group group = StandInServer.state().createGroup(ann, "Staff chat");
		NoticeGroupsActivity.list.clear();
		OrgHost.openGrid(OrgHost.signIn("ann", "pw1").get());
		assertTrue(AppHost.settle(() -> JNIMsgProxy.isContactChanged)); // a directory to download
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the group list is asked for 3 s after sign-in
			return listed(group.id) != null;
		}));

		ChatActivity.groupEntity = listed(group.id); // the group details' edit button
		ActivityController<CreateGroupMainActivity> editCtl = Robolectric.buildActivity(CreateGroupMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class).putExtra("operateType", (byte) 3)
						.putExtra("isEdit", true)).setup();
		CreateGroupMainActivity edit = editCtl.get();
		edit.findViewById(R.id.linelay_add_members).performClick();
		Intent add = shadowOf(edit).getNextStartedActivity();
		editCtl.pause();
		ActivityController<GroupAddPersonActivity> peopleCtl = Robolectric.buildActivity(GroupAddPersonActivity.class, add).setup();
		GroupAddPersonActivity people = peopleCtl.get();
		AppHost.runFor(500); // the screen reads the directory it has (none yet)
		people.findViewById(R.id.iv_add_by_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent choose = shadowOf(people).getNextStartedActivity();
		assertEquals(ChooseGroupMemberActivity.class.getName(), choose.getComponent().getClassName());

		ChooseGroupMemberActivity chooser = Robolectric.buildActivity(ChooseGroupMemberActivity.class, choose).setup().get();
		assertEquals("Choose members", ((TextView) chooser.findViewById(R.id.tv_common_title)).getText().toString());
		chooser.findViewById(R.id.update_btn).performClick(); // the directory downloaded
		ListView list = (ListView) chooser.findViewById(R.id.members_listview);
		assertTrue(OrgHost.settle(() -> list.getAdapter() != null && chooserRow(list, "Staff room") >= 0));
		list.getAdapter().getView(chooserRow(list, "Staff room"), null, list).findViewById(R.id.lay_item).performClick();
		for (String name : new String[] { "ben", "dee" }) {
			list.getAdapter().getView(chooserRow(list, name), null, list).findViewById(R.id.child_lay).performClick();
		}
		chooser.findViewById(R.id.back_btn).performClick();
		shadowOf(people).receiveResult(choose, android.app.Activity.RESULT_OK, null);
		people.findViewById(R.id.tv_send).performClick();
		peopleCtl.pause();
		editCtl.resume();

		edit.findViewById(R.id.tv_send).performClick(); // save
		assertTrue(AppHost.settle(edit::isFinishing));
		assertNotNull(group.member(ben));
		assertNotNull(group.member(dee));
		assertNull(group.member(cal));
	}

	private static GroupEntity listed(long id) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && !g.isChannel()) {
				return g;
			}
		}
		return null;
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
