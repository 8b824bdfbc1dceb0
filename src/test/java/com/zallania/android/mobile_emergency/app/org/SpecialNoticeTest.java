package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.ChooseOrgGroupChatMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import standin.server.Account;
import standin.server.OrganisationArea;
import standin.server.StandInServer;

/**
 * Special notice groups: the member's groups listed from special_notice_group_list_req's 240-byte
 * records (each group's member file downloaded), a group opened and a notice sent to its managers
 * (special_text_notice_send_req).
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialNoticeTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
		InternalNoticeSendActivity.groupType = 0;
	}

	@After
	public void tearDown() {
		InternalNoticeSendActivity.groupType = 0;
		OrgHost.restore();
	}

	/** The principal manages the group; the teacher is one of its members. */
	private OrganisationArea.SpecialGroup group(String member, String name) {
		Account principal = OrgHost.member("pat@school.example", "pw9");
		principal.firstName = "Pat";
		Account teacher = OrgHost.member(member, "pw1");
		return OrganisationArea.get().createSpecialGroup(principal, name, "Principal", Collections.<Account>emptyList(),
				Arrays.asList(teacher));
	}

	@Test
	public void aMemberSeesTheSpecialGroupAndWritesToItsManager() throws Exception {
		OrganisationArea.SpecialGroup group = group("tess@school.example", "Parents desk");
		InternalNoticeActiviy groups = OrgHost.noticeGroups(OrgHost.grid("tess@school.example", "pw1"), 1);
		ListView list = (ListView) groups.findViewById(R.id.notice_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Parents desk", ((TextView) row.findViewById(R.id.group_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(InternalNoticeSendActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isSpecialNotice", false));

		InternalNoticeSendActivity chat = Robolectric.buildActivity(InternalNoticeSendActivity.class, open).setup().get();
		assertEquals(0, InternalNoticeSendActivity.groupType); // a member, not a manager
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("Bus is late today");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(AppHost.settle(() -> group.notices.size() == 1));
		assertEquals("Bus is late today", group.notices.get(0).text);
		assertEquals(Arrays.asList(group.creator), group.notices.get(0).receivers); // the manager
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = history.getAdapter();
			InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
			return last != null && "Bus is late today".equals(last.getCaption()) && last.getSendType() == 0; // sent
		}));
	}

	/** Pam manages the group, Ted is its member; Pam opens its details from its conversation, once its member file is read. */
	private GrroupDetailsActivity managersDetails(OrganisationArea.SpecialGroup[] made) throws Exception {
		Account pam = OrgHost.member("pam@school.example", "pw1");
		pam.firstName = "Pam";
		Account ted = OrgHost.member("ted@school.example", "pw2");
		ted.firstName = "Ted";
		made[0] = OrganisationArea.get().createSpecialGroup(pam, "Bus duty", "Pam", Collections.<Account>emptyList(),
				Arrays.asList(ted));
		InternalNoticeSendActivity chat = OrgHost.openGroup("pam@school.example", "pw1");
		assertEquals(1, InternalNoticeSendActivity.groupType); // the group's manager
		chat.findViewById(R.id.title_right_imageview).performClick();
		Intent details = shadowOf(chat).getNextStartedActivity();
		assertEquals(GrroupDetailsActivity.class.getName(), details.getComponent().getClassName());

		GrroupDetailsActivity screen = Robolectric.buildActivity(GrroupDetailsActivity.class, details).setup().get();
		View delete = screen.findViewById(R.id.delete_group_btn);
		assertTrue(OrgHost.settle(() -> delete.getVisibility() == View.VISIBLE)); // the member file read: the manager may edit
		return screen;
	}

	@Test
	public void theManagerSeesTheMembersInTheDetailsAndDeletesTheGroup() throws Exception {
		OrganisationArea.SpecialGroup[] made = new OrganisationArea.SpecialGroup[1];
		GrroupDetailsActivity screen = managersDetails(made);
		OrganisationArea.SpecialGroup group = made[0];
		screen.findViewById(R.id.linelay_memberlist).performClick();
		OrganizationGroupMemberListActivity memberList = Robolectric.buildActivity(OrganizationGroupMemberListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView members = (ListView) memberList.findViewById(R.id.group_members_listView);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("Pam", ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.member_name))
				.getText().toString().trim());
		assertEquals("Ted", ((TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.member_name))
				.getText().toString().trim());

		screen.findViewById(R.id.delete_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertTrue(OrgHost.settle(() -> screen.isFinishing() && !BackGroundService.specialGroupList.containsKey("" + group.id)));
		assertNull(OrganisationArea.get().specialGroup(group.id));
	}

	@Test
	public void theManagerSavesTheGroupFromItsEditor() throws Exception {
		OrganisationArea.SpecialGroup[] made = new OrganisationArea.SpecialGroup[1];
		GrroupDetailsActivity screen = managersDetails(made);
		OrganisationArea.SpecialGroup group = made[0];
		String oldUrl = BackGroundService.specialGroupList.get("" + group.id).getUrl();
		screen.findViewById(R.id.tv_send).performClick(); // edit
		Intent[] edit = new Intent[1];
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			if (edit[0] == null) {
				edit[0] = shadowOf(screen).getNextStartedActivity();
			}
			return edit[0] != null;
		}));
		assertEquals(CreateNoticeGroupActivity.class.getName(), edit[0].getComponent().getClassName());
		assertEquals(2, edit[0].getIntExtra("type", 0)); // a special group

		CreateNoticeGroupActivity editor = Robolectric.buildActivity(CreateNoticeGroupActivity.class, edit[0]).setup().get();
		assertTrue(OrgHost.settle(() -> CreateNoticeGroupActivity.selectedNodes.size() == 1 && CreateNoticeGroupActivity.selectedManagenmentNodes.size() == 1));
		editor.findViewById(R.id.tv_send).performClick(); // save
		assertTrue(OrgHost.settle(() -> editor.isFinishing()));
		assertEquals(Arrays.asList(group.creator), group.managers);
		assertEquals(Arrays.asList(StandInServer.state().account("ted@school.example").orgShortNum()), group.members);
		String newUrl = BackGroundService.specialGroupList.get("" + group.id).getUrl();
		assertTrue(!newUrl.equals(oldUrl) && newUrl.contains("specialgroup-" + group.id)); // the member file's new version
	}

	@Test
	public void aManagerCreatesASpecialGroupThatIsThenListed() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw1");
		owen.building = "Staff room";
		Account uma = OrgHost.member("uma@school.example", "pw3");
		uma.firstName = "Uma";
		uma.building = "Staff room";
		InternalNoticeActiviy groups = OrgHost.noticeGroups(OrgHost.grid("owen@school.example", "pw1"), 0);
		assertTrue(AppHost.settle(() -> JNIMsgProxy.isContactChanged)); // a directory to download
		groups.findViewById(R.id.tv_send).performClick(); // create
		ActivityController<CreateNoticeGroupActivity> createCtl = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup();
		CreateNoticeGroupActivity create = createCtl.get();
		((EditText) create.findViewById(R.id.et_group_name)).setText("Parents desk");
		create.findViewById(R.id.iv_switch_group_messaging).performClick(); // type 2: the creator manages it
		create.findViewById(R.id.add_members_lay).performClick();
		createCtl.pause().stop();

		ActivityController<OrganizationGroupMemberCreateActivity> membersCtl = Robolectric.buildActivity(
				OrganizationGroupMemberCreateActivity.class, shadowOf(create).getNextStartedActivity()).setup();
		membersCtl.get().findViewById(R.id.add_btn).performClick();
		membersCtl.pause().stop();
		ChooseNoticeMembersActivity picker = Robolectric.buildActivity(ChooseNoticeMembersActivity.class,
				shadowOf(membersCtl.get()).getNextStartedActivity()).setup().get();
		picker.findViewById(R.id.update_btn).performClick(); // the directory downloaded
		ListView list = (ListView) picker.findViewById(R.id.members_listview);
		assertTrue(OrgHost.settle(() -> list.getAdapter() != null && row(list, "Staff room") >= 0));
		list.getAdapter().getView(row(list, "Staff room"), null, list).findViewById(R.id.lay_item).performClick();
		assertTrue(row(list, "Uma") >= 0);
		list.getAdapter().getView(row(list, "Uma"), null, list).findViewById(R.id.lay_item).performClick();
		picker.findViewById(R.id.back_btn).performClick();
		membersCtl.restart().resume();
		assertTrue(OrgHost.settle(() -> CreateNoticeGroupActivity.selectedNodes.size() == 1));
		membersCtl.get().findViewById(R.id.back_btn).performClick();
		createCtl.restart().resume();
		assertTrue(OrgHost.settle(() -> CreateNoticeGroupActivity.selectedNodes.size() == 1
				&& CreateNoticeGroupActivity.selectedManagenmentNodes.size() == 1));

		create.findViewById(R.id.tv_send).performClick(); // done
		assertTrue(AppHost.settle(() -> OrganisationArea.get().specialGroup(801) != null));
		OrganisationArea.SpecialGroup group = OrganisationArea.get().specialGroup(801);
		assertEquals("Parents desk", group.name);
		assertEquals(Arrays.asList(owen.orgShortNum()), group.managers);
		assertEquals(Arrays.asList(uma.orgShortNum()), group.members);
		Intent[] back = new Intent[1];
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (back[0] == null) {
				back[0] = shadowOf(create).getNextStartedActivity();
			}
			return back[0] != null && InternalNoticeActiviy.class.getName().equals(back[0].getComponent().getClassName());
		}));
		InternalNoticeActiviy listed = Robolectric.buildActivity(InternalNoticeActiviy.class, back[0]).setup().get();
		ListView lv = (ListView) listed.findViewById(R.id.notice_list);
		assertTrue(OrgHost.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		assertEquals("Parents desk", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.group_name)).getText().toString());
	}

	/** The row of the picker's list whose name holds this text, or -1. */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (name.getText().toString().contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aGroupChangedElsewhereHasItsMemberFileDownloadedAgain() throws Exception {
		OrganisationArea.SpecialGroup group = group("tess@school.example", "Parents desk");
		OrgHost.noticeGroups(OrgHost.grid("tess@school.example", "pw1"), 1);
		File members = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
				+ Constants.account + "/xml/group_members/" + group.id + ".xml");
		assertTrue(AppHost.settle(() -> members.exists() && members.length() > 0));
		Account uma = OrgHost.member("uma@school.example", "pw3");

		OrganisationArea.get().changeSpecialGroup(group, Arrays.asList(uma));
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list is asked for again 2 s later
			try {
				return members.exists() && new String(Files.readAllBytes(members.toPath()), StandardCharsets.UTF_8)
						.contains("shortnum=\"" + uma.orgShortNum() + "\"");
			} catch (IOException e) {
				return false; // being replaced
			}
		}));
	}
	/** The manager's add-member button opens the chooser once the group's member file is read. */
	private static ChooseOrgGroupChatMembersActivity chooser(InternalNoticeSendActivity chat) throws Exception {
		assertTrue(OrgHost.settle(() -> InternalNoticeSendActivity.allMembers.size() == 3));
		Thread.sleep(750); // the button takes no second tap within 700 ms
		chat.findViewById(R.id.btn_add_member).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChooseOrgGroupChatMembersActivity.class.getName(), open.getComponent().getClassName());
		ChooseOrgGroupChatMembersActivity chooser = Robolectric.buildActivity(ChooseOrgGroupChatMembersActivity.class, open).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.lv_members);
		assertTrue(AppHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		return chooser;
	}

	/** The chooser's row of the member with this first name. */
	private static View member(ListView list, String firstName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().trim().equals(firstName)) {
				return row;
			}
		}
		return null;
	}

	private static boolean ticked(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId() == R.mipmap.iv_checked;
	}

	@Test
	public void membersChosenInTheConversationStayChosenOnReopening() throws Exception {
		Account pam = OrgHost.member("pam@school.example", "pw1");
		pam.firstName = "Pam";
		Account una = OrgHost.member("una@school.example", "pw2");
		una.firstName = "Una";
		Account wes = OrgHost.member("wes@school.example", "pw3");
		wes.firstName = "Wes";
		OrganisationArea.get().createSpecialGroup(pam, "Bus duty", "Pam", Collections.<Account>emptyList(), Arrays.asList(una, wes));
		InternalNoticeSendActivity chat = OrgHost.openGroup("pam@school.example", "pw1");
		ChooseOrgGroupChatMembersActivity first = chooser(chat);
		ListView list = (ListView) first.findViewById(R.id.lv_members);
		member(list, "Una").findViewById(R.id.item_lay).performClick();
		member(list, "Wes").findViewById(R.id.item_lay).performClick();
		first.findViewById(R.id.tv_send).performClick();
		shadowOf(chat).receiveResult(first.getIntent(), shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		assertEquals("@Selected members", ((TextView) chat.findViewById(R.id.tv_hint_chatinfo)).getText().toString());

		ListView again = (ListView) chooser(chat).findViewById(R.id.lv_members);
		assertTrue(ticked(member(again, "Una")));
		assertTrue(ticked(member(again, "Wes")));
		member(again, "Una").findViewById(R.id.item_lay).performClick(); // un-ticks her
		assertTrue(!ticked(member(again, "Una")));
		for (Member m : InternalNoticeSendActivity.allMembers) {
			assertEquals(m.getFirstName(), m.getFirstName().equals("Wes"), m.isChoosed());
		}
	}
}
