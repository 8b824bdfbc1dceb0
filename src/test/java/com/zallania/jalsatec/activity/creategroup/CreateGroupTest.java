package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** Creating a group from the group list's create button and editing it from the group details. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

	private Account alice;

	@Before
	public void setUp() throws Exception {
		CreateGroupHost.freshStart();
		alice = CreateGroupHost.signInAlice();
	}

	@After
	public void tearDown() {
		ReadContactXmlByPull.departMentTreeNodes.clear();
	}


	/** As the group details' edit button starts it, once the chat has the group (ChatActivity.groupEntity). */
	private static org.robolectric.android.controller.ActivityController<CreateGroupMainActivity> editController(GroupEntity group) {
		ChatActivity.groupEntity = group;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 3);
		intent.putExtra("isEdit", true);
		return Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup();
	}

	private static CreateGroupMainActivity openForEdit(GroupEntity group) {
		return editController(group).get();
	}

	@Test
	public void namedGroupIsCreatedOnTheServer() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Chess club");
		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		List<Group> groups = StandInServer.state().groupsOf(alice);
		assertEquals(1, groups.size());
		assertEquals("Chess club", groups.get(0).name);
		assertEquals(Group.ROLE_CREATOR, groups.get(0).member(alice).role);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyNameIsRefusedWithoutARequest() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("   ");
		screen.findViewById(R.id.tv_send).performClick();
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(shown);
		assertTrue(shown.isShowing());
		AppHost.runFor(300);
		assertTrue(StandInServer.state().groupsOf(alice).isEmpty());
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void groupCreatedHereIsRenamedLater() throws Exception {
		CreateGroupMainActivity create = CreateGroupHost.openForCreate().get();
		((TextView) create.findViewById(R.id.et_group_name)).setText("Old name");
		create.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !NoticeGroupsActivity.list.isEmpty()));
		Group g = StandInServer.state().groupsOf(alice).get(0);

		CreateGroupMainActivity screen = openForEdit(NoticeGroupsActivity.list.get(0));
		TextView name = (TextView) screen.findViewById(R.id.et_group_name);
		assertEquals("Old name", name.getText().toString());
		name.setText("New name");
		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		assertEquals("New name", g.name);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void memberAddedByIdJoinsTheGroup() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		CreateGroupMainActivity create = CreateGroupHost.openForCreate().get();
		((TextView) create.findViewById(R.id.et_group_name)).setText("Team");
		create.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !NoticeGroupsActivity.list.isEmpty()));
		Group g = StandInServer.state().groupsOf(alice).get(0);

		org.robolectric.android.controller.ActivityController<CreateGroupMainActivity> edit = editController(NoticeGroupsActivity.list.get(0));
		CreateGroupMainActivity screen = edit.get();
		screen.findViewById(R.id.linelay_add_members).performClick();
		Intent add = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupAddPersonActivity.class.getName(), add.getComponent().getClassName());
		edit.pause();
		org.robolectric.android.controller.ActivityController<GroupAddPersonActivity> pc = Robolectric.buildActivity(GroupAddPersonActivity.class, add).setup();
		GroupAddPersonActivity people = pc.get();
		((TextView) people.findViewById(R.id.et_input_shortnum)).setText("" + bob.shortNum);
		people.findViewById(R.id.iv_add).performClick();
		((TextView) people.findViewById(R.id.et_set_alias)).setText("Players");
		people.findViewById(R.id.tv_send).performClick();
		assertTrue(people.isFinishing());
		pc.pause();
		edit.resume();
		pc.stop().destroy();

		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		assertNotNull(g.member(bob));
		assertEquals(Group.ROLE_MEMBER, g.member(bob).role);
		assertEquals("Players", g.memberAlias);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void memberAddedBeforeAnyChatWasOpenedGoesToTheNewGroup() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		screen.findViewById(R.id.linelay_add_members).performClick();
		Intent add = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class, add).setup().get();
		((TextView) people.findViewById(R.id.et_input_shortnum)).setText("" + bob.shortNum);
		people.findViewById(R.id.iv_add).performClick();
		people.findViewById(R.id.tv_send).performClick();

		assertTrue(people.isFinishing());
		assertEquals(1, CreateGroupMainActivity.memberUserEntities.size());
		assertEquals(bob.shortNum, CreateGroupMainActivity.memberUserEntities.get(0).getUserId());
	}

	/** The member list's contacts link: a member ticked in the organisation's tree (the directory as read from its file) joins the list. */
	@Test
	public void memberTickedInTheOrganisationTreeJoinsTheMembers() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		File contacts = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contact.xml");
		Files.write(contacts.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ContactGroup>\n<ContactDept><did>1</did><deptName>North wing</deptName>\n"
				+ "<ContactMember><userAccount>bob</userAccount><firstName>Bob</firstName><lastName>Ray</lastName><shortNum>" + bob.shortNum
				+ "</shortNum></ContactMember>\n</ContactDept>\n</ContactGroup>\n").getBytes(StandardCharsets.UTF_8));
		new ReadContactXmlByPull().readLocalContact(contacts, 1, 0);
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		screen.findViewById(R.id.linelay_add_members).performClick();
		GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
				org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		people.findViewById(R.id.tv_select_from_contacts).performClick();
		SelectMembersByOrganizationActivity picker = Robolectric.buildActivity(SelectMembersByOrganizationActivity.class,
				org.robolectric.Shadows.shadowOf(people).getNextStartedActivity()).setup().get();
		ListView tree = (ListView) picker.findViewById(R.id.lv_contacts);
		tree.getAdapter().getView(0, null, tree).performClick(); // the department opens
		ViewGroup bobRow = (ViewGroup) tree.getAdapter().getView(1, null, tree);
		bobRow.getChildAt(2).performClick(); // his tick box
		picker.findViewById(R.id.back_btn).performClick();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		people.findViewById(R.id.tv_send).performClick();

		assertEquals(1, CreateGroupMainActivity.memberUserEntities.size());
		assertEquals(bob.shortNum, CreateGroupMainActivity.memberUserEntities.get(0).getUserId());
	}

	/** The directory file writes the short number with spaces around it: the ticked member stays ticked, and again when the tree reopens. */
	@Test
	public void memberTickedInTheTreeStaysTickedWhenItReopens() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		File contacts = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contact.xml");
		Files.write(contacts.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ContactGroup>\n<ContactDept><did>1</did><deptName>North wing</deptName>\n"
				+ "<ContactMember><userAccount>bob</userAccount><firstName>Bob</firstName><lastName>Ray</lastName><shortNum> " + bob.shortNum
				+ " </shortNum></ContactMember>\n</ContactDept>\n</ContactGroup>\n").getBytes(StandardCharsets.UTF_8));
		new ReadContactXmlByPull().readLocalContact(contacts, 1, 0);
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		screen.findViewById(R.id.linelay_add_members).performClick();
		GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
				org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		for (int visit = 0; visit < 2; visit++) {
			people.findViewById(R.id.tv_select_from_contacts).performClick();
			SelectMembersByOrganizationActivity picker = Robolectric.buildActivity(SelectMembersByOrganizationActivity.class,
					org.robolectric.Shadows.shadowOf(people).getNextStartedActivity()).setup().get();
			ListView tree = (ListView) picker.findViewById(R.id.lv_contacts);
			tree.getAdapter().getView(0, null, tree).performClick(); // the department opens
			if (visit == 0) {
				((ViewGroup) tree.getAdapter().getView(1, null, tree)).getChildAt(2).performClick(); // his tick box
			}
			assertTrue(((android.widget.CheckBox) ((ViewGroup) tree.getAdapter().getView(1, null, tree)).getChildAt(2)).isChecked());
			picker.findViewById(R.id.back_btn).performClick();
			AppHost.runFor(900); // past the link's double-tap guard
		}
		people.findViewById(R.id.tv_send).performClick();
		assertEquals(1, CreateGroupMainActivity.memberUserEntities.size());
	}

	@Test
	public void gpsSwitchedOffIsStoredWithTheNewGroup() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Quiet group");
		screen.findViewById(R.id.iv_switch_gps_type).performClick();
		assertEquals(screen.getString(R.string.CreateGroupMainActivity_str43),
				((TextView) screen.findViewById(R.id.tv_gps_permission_info)).getText().toString());
		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		assertEquals(0, StandInServer.state().groupsOf(alice).get(0).gpsState);
	}

	@Test
	public void accountAtItsGroupLimitCannotCreateAnother() throws Exception {
		alice.maxGroups = 0;
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("One too many");
		screen.findViewById(R.id.tv_send).performClick();
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertTrue(((TextView) shown.findViewById(R.id.tv_msg)).getText().toString()
				.startsWith(screen.getString(R.string.CreateGroupMainActivity_str17)));
		assertTrue(StandInServer.state().groupsOf(alice).isEmpty());
		assertTrue(!screen.isFinishing());
	}

	/** The create screen offers no Delete, also once its layout (the keyboard listener) has run. */
	@Test
	public void createScreenShowsNoDeleteButton() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, screen.findViewById(R.id.btn_delete_group).getVisibility());
	}

	/** The one-way row shows its switch, off, and what that means before any tap. */
	@Test
	public void createScreenShowsTheOneWaySwitchOff() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_switch_one_way)).getDrawable());
		assertEquals(screen.getString(R.string.CreateGroupMainActivity_str54),
				((TextView) screen.findViewById(R.id.tv_one_way_info)).getText().toString());
	}

	/** Editing a normal (type 1) group shows the one-way row off too. */
	@Test
	public void editScreenShowsTheOneWaySwitchOffForANormalGroup() throws Exception {
		CreateGroupMainActivity create = CreateGroupHost.openForCreate().get();
		((TextView) create.findViewById(R.id.et_group_name)).setText("Plain");
		create.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !NoticeGroupsActivity.list.isEmpty()));
		assertEquals(1, NoticeGroupsActivity.list.get(0).getGroupType());

		CreateGroupMainActivity screen = openForEdit(NoticeGroupsActivity.list.get(0));
		ImageView icon = (ImageView) screen.findViewById(R.id.iv_switch_one_way);
		assertEquals(R.mipmap.switch_off_icon, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(screen.getString(R.string.CreateGroupMainActivity_str54),
				((TextView) screen.findViewById(R.id.tv_one_way_info)).getText().toString());
	}

	/** A manager tapped in the manager list becomes one who may not edit (role 3), and his row says so. */
	@Test
	public void managerWhoMayNotEditIsLabelledSo() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		CreateGroupMainActivity create = CreateGroupHost.openForCreate().get();
		((TextView) create.findViewById(R.id.et_group_name)).setText("Staff");
		create.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !NoticeGroupsActivity.list.isEmpty()));

		CreateGroupMainActivity screen = openForEdit(NoticeGroupsActivity.list.get(0));
		screen.findViewById(R.id.linelay_add_managers).performClick();
		GroupAddPersonActivity people = Robolectric.buildActivity(GroupAddPersonActivity.class,
				org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
		((TextView) people.findViewById(R.id.et_input_shortnum)).setText("" + bob.shortNum);
		people.findViewById(R.id.iv_add).performClick();
		ListView managers = (ListView) people.findViewById(R.id.lv_add_person);
		int last = managers.getAdapter().getCount() - 1;
		View row = managers.getAdapter().getView(last, null, managers);
		managers.performItemClick(row, last, last);
		assertEquals("Manager (cannot edit the group)", ((TextView) row.findViewById(R.id.tv_editable_des)).getText().toString());
	}
}
