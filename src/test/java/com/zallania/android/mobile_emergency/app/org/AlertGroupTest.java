package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.jalsatec.utils.Constants;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.server.Account;
import standin.server.OrganisationArea;

/** The organisation's alert groups: created on CreateAlertGroupActivity (alert_group_create_req), then listed again. */
@RunWith(RobolectricTestRunner.class)
public class AlertGroupTest {

	private Account me;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		JNIMsgProxy.alertGroups.clear();
		me = OrgHost.member("greta", "pw1");
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	/** The create screen as ReportEmergencyActivity's "Create" button opens it: earlier selections cleared, no extras. */
	private CreateAlertGroupActivity openCreate() {
		CreateNoticeGroupActivity.selectedMapNodes.clear();
		return Robolectric.buildActivity(CreateAlertGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateAlertGroupActivity.class)).setup().get();
	}

	private void save(CreateAlertGroupActivity screen, String name) {
		((TextView) screen.findViewById(R.id.group_name)).setText(name);
		screen.findViewById(R.id.tv_send).performClick();
	}

	private boolean listed(String name) {
		for (AlertGroup g : JNIMsgProxy.alertGroups) {
			if (name.equals(g.getAlertGroupName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void createdGroupHoldsItsCreatorAndIsListedAgain() throws Exception {
		OrgHost.signIn("greta", "pw1");
		CreateAlertGroupActivity screen = openCreate();
		save(screen, "First floor wardens");
		assertTrue(AppHost.settle(() -> listed("First floor wardens")));
		assertEquals(screen.getString(R.string.CreateAlertGroupActivity_str1), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		List<OrganisationArea.AlertGroup> groups = OrganisationArea.get().alertGroups();
		assertEquals(1, groups.size());
		assertEquals("First floor wardens", groups.get(0).name);
		assertEquals(Arrays.asList(me.orgShortNum()), groups.get(0).members);
		assertEquals(me.orgShortNum(), groups.get(0).creator);
		// the list answer points at the member list, which the app keeps as the group's XML file
		File xml = new File(Constants.getSDPath() + "/JalsaTec/greta/organization/greta/xml/alertgroup/" + groups.get(0).id + ".xml");
		assertTrue(AppHost.settle(xml::exists));
	}

	@Test
	public void aMemberTickedInThePickerIsStoredUnderHerOwnNumber() throws Exception {
		me.building = "Staff room";
		Account pia = OrgHost.member("pia", "pw2");
		pia.firstName = "Pia";
		pia.building = "Staff room";
		JNIMsgProxy.isContactChanged = false;
		ReadContactXmlByPull.departMentTreeNodes.clear(); // no directory read on this device yet
		OrgHost.openGrid(OrgHost.signIn("greta", "pw1").get());
		assertTrue(AppHost.settle(() -> JNIMsgProxy.isContactChanged)); // a directory to download
		ActivityController<CreateAlertGroupActivity> createCtl = Robolectric.buildActivity(CreateAlertGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateAlertGroupActivity.class));
		CreateNoticeGroupActivity.selectedMapNodes.clear();
		CreateAlertGroupActivity screen = createCtl.setup().get();
		screen.findViewById(R.id.add_members).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		createCtl.pause().stop();

		ChooseNoticeMembersActivity picker = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, pick).setup().get();
		picker.findViewById(R.id.update_btn).performClick(); // the directory downloaded
		ListView list = (ListView) picker.findViewById(R.id.members_listview);
		assertTrue(OrgHost.settle(() -> list.getAdapter() != null && row(list, "Staff room") >= 0));
		tapRow(list, row(list, "Staff room")); // the department opens
		tapRow(list, row(list, "Pia"));
		picker.findViewById(R.id.back_btn).performClick();

		createCtl.restart().resume();
		save(screen, "Stairs");
		assertTrue(AppHost.settle(() -> listed("Stairs")));
		assertEquals(new HashSet<Long>(Arrays.asList((long) me.shortNum, (long) pia.shortNum)),
				new HashSet<Long>(OrganisationArea.get().alertGroups().get(0).members)); // as the directory and sign-in name them
	}

	/** The row of the picker's list whose name starts with this text, or -1. */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (name.getText().toString().trim().startsWith(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void tapRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.lay_item).performClick();
	}

	@Test
	public void emptyNameIsRefusedAndATakenNameIsReported() throws Exception {
		OrgHost.signIn("greta", "pw1");
		CreateAlertGroupActivity screen = openCreate();
		save(screen, "   ");
		assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(OrganisationArea.get().alertGroups().isEmpty());

		OrganisationArea.get().createAlertGroup(me, "Gym", Arrays.asList(me.orgShortNum()));
		save(screen, "Gym");
		assertTrue(AppHost.settle(() -> screen.getString(R.string.CreateAlertGroupActivity_str3)
				.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(screen.isFinishing());
		assertEquals(1, OrganisationArea.get().alertGroups().size());
	}

	/** Signs in with the group seeded and opens its details as ReportEmergencyActivity does, once the members are shown. */
	private AlertGroupDeatilsActivity openDetails(OrganisationArea.AlertGroup seeded) throws Exception {
		OrgHost.signIn("greta", "pw1"); // the organisation's alert groups are fetched after sign-in
		assertTrue(AppHost.settle(() -> listed(seeded.name)));
		ReportEmergencyActivity.allMembers.clear(); // as the tap does: no members of an earlier group
		// ReportEmergencyActivity hands the tapped group over in this static field
		for (AlertGroup g : JNIMsgProxy.alertGroups) {
			if (g.getAlertId() == seeded.id) {
				AlertGroupDeatilsActivity.alertGroup = g;
			}
		}
		AlertGroupDeatilsActivity details = Robolectric.buildActivity(AlertGroupDeatilsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlertGroupDeatilsActivity.class)).setup().get();
		ListView members = (ListView) details.findViewById(R.id.alert_group_members_listView);
		assertTrue(AppHost.settle(() -> members.getAdapter() != null && members.getAdapter().getCount() == seeded.members.size()));
		return details;
	}

	@Test
	public void detailsShowTheMembersAndTheCreatorDeletesTheGroup() throws Exception {
		OrganisationArea.AlertGroup seeded = OrganisationArea.get().createAlertGroup(me, "Office",
				Arrays.asList(me.orgShortNum(), 1002077L));
		AlertGroupDeatilsActivity details = openDetails(seeded);

		details.findViewById(R.id.delete_alert_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(details::isFinishing));
		assertNull(OrganisationArea.get().alertGroup(seeded.id));
		assertTrue(AppHost.settle(() -> !listed("Office")));
	}

	@Test
	public void detailsNameEveryMember() throws Exception {
		me.firstName = "Greta";
		Account pia = OrgHost.member("pia", "pw2");
		pia.firstName = "Pia";
		pia.lastName = "Lund";
		OrganisationArea.AlertGroup seeded = OrganisationArea.get().createAlertGroup(me, "Stairs",
				Arrays.asList(me.orgShortNum(), pia.orgShortNum()));
		ListView members = (ListView) openDetails(seeded).findViewById(R.id.alert_group_members_listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.member_name)).getText()
					.toString().trim());
		}
		assertTrue(names.toString(), names.contains("Pia Lund"));
	}

	@Test
	public void editFromTheDetailsSendsTheMembersAgain() throws Exception {
		OrganisationArea.AlertGroup seeded = OrganisationArea.get().createAlertGroup(me, "Lab",
				Arrays.asList(me.orgShortNum(), 1002077L));
		long before = seeded.time;
		AlertGroupDeatilsActivity details = openDetails(seeded);

		details.findViewById(R.id.tv_send).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("isEdit", false));
		CreateAlertGroupActivity screen = Robolectric.buildActivity(CreateAlertGroupActivity.class, edit).setup().get();
		assertEquals("Lab", ((TextView) screen.findViewById(R.id.group_name)).getText().toString());
		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> screen.getString(R.string.CreateAlertGroupActivity_str2)
				.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(screen.isFinishing());
		assertTrue(seeded.time > before); // a new member list version
		assertEquals(2, seeded.members.size());
		assertTrue(seeded.members.containsAll(Arrays.asList(me.orgShortNum(), 1002077L)));
	}
}
