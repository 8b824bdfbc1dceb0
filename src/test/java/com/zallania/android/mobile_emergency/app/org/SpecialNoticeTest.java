package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
