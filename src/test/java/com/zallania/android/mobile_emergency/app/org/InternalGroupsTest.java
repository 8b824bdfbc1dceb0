package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * Notice groups from their conversation: an internal group's details screen with the members the
 * app asks for (internal_notice_group_details_req), its members changed by the creator through the
 * member picker (internal_notice_group_modify_req), its history cleared on the device; a file sent
 * to a special group (special_mm_notice_send_req, the upload, special_mm_notice_send_out_info).
 */
@RunWith(RobolectricTestRunner.class)
public class InternalGroupsTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
		InternalNoticeSendActivity.groupType = 0;
		EmergencyContactsActivity.isUpdateNow = false; // no directory download running
		ReadContactXmlByPull.allMembersMap.clear(); // no directory read on this device yet
		ReadContactXmlByPull.departMentTreeNodes.clear();
	}

	@After
	public void tearDown() {
		InternalNoticeSendActivity.groupType = 0;
		OrgHost.restore();
	}

	/** The conversation's title button, once the group's details the conversation asked for are kept. */
	private GrroupDetailsActivity details(InternalNoticeSendActivity chat, String groupId) throws Exception {
		BlobDataBase blobs = new BlobDataBase(RuntimeEnvironment.getApplication());
		assertTrue(OrgHost.settle(() -> blobs.findGroupDetailsBlob(groupId) != null));
		chat.findViewById(R.id.title_right_imageview).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(GrroupDetailsActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(GrroupDetailsActivity.class, open).setup().get();
	}

	private static List<String> shownMembers(GrroupDetailsActivity screen) {
		screen.findViewById(R.id.linelay_memberlist).performClick();
		OrganizationGroupMemberListActivity memberList = Robolectric.buildActivity(OrganizationGroupMemberListActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView members = (ListView) memberList.findViewById(R.id.group_members_listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.member_name))
					.getText().toString().trim());
		}
		return names;
	}

	@Test
	public void theDetailsOfAGroupShowItsMembers() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw2");
		owen.firstName = "Owen";
		Account nell = OrgHost.member("nell@school.example", "pw1");
		nell.firstName = "Nell";
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		GrroupDetailsActivity screen = details(OrgHost.openGroup("nell@school.example", "pw1"), "" + group.id);
		assertEquals(View.GONE, screen.findViewById(R.id.tv_send).getVisibility()); // not its creator: no edit
		// the directory is not downloaded here, so the app shows each member by its number, sorted
		assertEquals(Arrays.asList("" + owen.shortNum, "" + nell.shortNum), shownMembers(screen));
	}

	@Test
	public void aDetailsReplyForAnotherGroupKeepsTheShownMembers() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw2");
		Account nell = OrgHost.member("nell@school.example", "pw1");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		GrroupDetailsActivity screen = details(OrgHost.openGroup("nell@school.example", "pw1"), "" + group.id);
		Message reply = Message.obtain(GrroupDetailsActivity.handler, 2); // as internal_notice_group_details_res builds it
		reply.getData().putInt("id", group.id + 1);
		reply.getData().putInt("listCnt", 0);
		reply.getData().putByteArray("list", new byte[0]);
		reply.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("" + owen.shortNum, "" + nell.shortNum), shownMembers(screen));
	}

	@Test
	public void itsCreatorMayEditAndDeleteTheGroup() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw1");
		Account nell = OrgHost.member("nell@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		GrroupDetailsActivity screen = details(OrgHost.openGroup("owen@school.example", "pw1"), "" + group.id);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_group_btn).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_send).getVisibility()); // edit
	}

	@Test
	public void theCreatorDeletesTheGroupAndItLeavesTheList() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw1");
		Account nell = OrgHost.member("nell@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		BusinessMainActivity grid = OrgHost.grid("owen@school.example", "pw1");
		GrroupDetailsActivity screen = details(OrgHost.openGroup(OrgHost.noticeGroups(grid, 1)), "" + group.id);
		screen.findViewById(R.id.delete_group_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertTrue(OrgHost.settle(() -> screen.isFinishing()));
		assertTrue(OrganisationArea.get().noticeGroups().isEmpty());
		OrgHost.noticeGroups(grid, 0); // the internal notices list it no more
	}

	/** The notices a conversation's history shows (its pull-to-refresh list adds rows without one). */
	private static List<InternalNotice> notices(ListView history) {
		List<InternalNotice> list = new ArrayList<InternalNotice>();
		ListAdapter a = history.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof InternalNotice) {
				list.add((InternalNotice) a.getItem(i));
			}
		}
		return list;
	}

	/** The row of the picker's list whose name is this text, or -1. */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (name.getText().toString().trim().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void tapRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.lay_item).performClick();
	}

	/** The creator signs in and opens the group's editor from its details (the directory is announced by then). */
	private ActivityController<CreateNoticeGroupActivity> creatorsEditor(String creator, OrganisationArea.NoticeGroup group)
			throws Exception {
		InternalNoticeSendActivity chat = OrgHost.openGroup(creator, "pw1");
		assertTrue(AppHost.settle(() -> JNIMsgProxy.isContactChanged)); // a directory to download
		GrroupDetailsActivity screen = details(chat, "" + group.id);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_send).getVisibility());
		screen.findViewById(R.id.tv_send).performClick(); // edit
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(CreateNoticeGroupActivity.class.getName(), edit.getComponent().getClassName());
		ActivityController<CreateNoticeGroupActivity> editor = Robolectric.buildActivity(CreateNoticeGroupActivity.class, edit).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	@Test
	public void theCreatorAddsAMemberThroughTheMemberPicker() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw1");
		owen.firstName = "Owen";
		owen.building = "Staff room";
		Account nell = OrgHost.member("nell@school.example", "pw2");
		nell.firstName = "Nell";
		nell.building = "Staff room";
		Account uma = OrgHost.member("uma@school.example", "pw3");
		uma.firstName = "Uma";
		uma.building = "Staff room";
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		ActivityController<CreateNoticeGroupActivity> editorCtl = creatorsEditor("owen@school.example", group);
		CreateNoticeGroupActivity editor = editorCtl.get();
		editor.findViewById(R.id.add_btn).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(ChooseNoticeMembersActivity.class.getName(), pick.getComponent().getClassName());
		editorCtl.pause().stop();

		ChooseNoticeMembersActivity picker = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, pick).setup().get();
		picker.findViewById(R.id.update_btn).performClick(); // the directory downloaded
		ListView list = (ListView) picker.findViewById(R.id.members_listview);
		assertTrue(OrgHost.settle(() -> list.getAdapter() != null && row(list, "Staff room") >= 0));
		tapRow(list, row(list, "Staff room")); // the department opens
		int umaRow = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (name.getText().toString().contains("Uma")) {
				umaRow = i;
			}
		}
		assertTrue(umaRow >= 0);
		tapRow(list, umaRow);
		picker.findViewById(R.id.back_btn).performClick(); // the picks go back to the editor
		assertTrue(picker.isFinishing());

		editorCtl.restart().resume();
		assertTrue(OrgHost.settle(() -> CreateNoticeGroupActivity.selectedNodes.size() == 3));
		editor.findViewById(R.id.tv_send).performClick(); // save
		assertTrue(OrgHost.settle(() -> editor.isFinishing()));
		assertEquals(new HashSet<Long>(Arrays.asList((long) owen.shortNum, (long) nell.shortNum, (long) uma.shortNum)),
				new HashSet<Long>(group.members));
	}

	@Test
	public void clearingTheHistoryEmptiesTheGroupsConversation() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw2");
		Account nell = OrgHost.member("nell@school.example", "pw1");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("Paint order sent");
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			List<InternalNotice> shown = notices(history);
			InternalNotice last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
			return last != null && "Paint order sent".equals(last.getCaption()) && last.getSendType() == 0; // sent and kept
		}));

		GrroupDetailsActivity screen = details(chat, "" + group.id);
		screen.findViewById(R.id.lay_clear_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		Intent[] back = new Intent[1];
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			if (back[0] == null) {
				back[0] = shadowOf(screen).getNextStartedActivity();
			}
			return back[0] != null;
		}));
		assertEquals(InternalNoticeSendActivity.class.getName(), back[0].getComponent().getClassName());
		InternalNoticeSendActivity again = Robolectric.buildActivity(InternalNoticeSendActivity.class, back[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notices((ListView) again.findViewById(R.id.his_notice_list)).size()); // none of the group's notices left
		assertEquals(1, group.notices.size()); // the server keeps it: only this device's history is cleared
	}

	@Test
	public void removingEveryOtherMemberIsRefusedBeforeAnythingIsSent() throws Exception {
		Account owen = OrgHost.member("owen@school.example", "pw1");
		Account nell = OrgHost.member("nell@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Art staff", nell);
		CreateNoticeGroupActivity editor = creatorsEditor("owen@school.example", group).get();
		ListView members = (ListView) editor.findViewById(R.id.lv_members);
		assertTrue(OrgHost.settle(() -> CreateNoticeGroupActivity.selectedNodes.size() == 2));
		int nellRow = CreateNoticeGroupActivity.selectedNodes.get(0).getUserShortNum().equals("" + nell.shortNum) ? 0 : 1;
		members.getAdapter().getView(nellRow, null, members).findViewById(R.id.iv_clear).performClick();
		assertEquals(1, CreateNoticeGroupActivity.selectedNodes.size()); // only the creator left

		editor.findViewById(R.id.tv_send).performClick(); // save
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.emergency_str203), ShadowToast.getTextOfLatestToast());
		assertTrue(!editor.isFinishing());
		assertEquals(Arrays.asList((long) owen.shortNum, (long) nell.shortNum), group.members); // nothing sent
	}

	@Test
	public void aFileIsUploadedAndSentToASpecialGroup() throws Exception {
		Account pat = OrgHost.member("pat@school.example", "pw9");
		Account tess = OrgHost.member("tess@school.example", "pw1");
		OrganisationArea.SpecialGroup group = OrganisationArea.get().createSpecialGroup(pat, "Parents desk", "Principal",
				Collections.<Account>emptyList(), Arrays.asList(tess));
		InternalNoticeSendActivity chat = OrgHost.openGroup("tess@school.example", "pw1");
		assertTrue(chat.getIntent().getBooleanExtra("isSpecialNotice", false));

		// the chooser's files go out as their media type (picture, audio, video); a .png as a picture
		byte[] content = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0 };
		File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.png");
		Files.write(chosen.toPath(), content);
		OrgHost.chooseFile(chat, chosen);

		assertTrue(OrgHost.settle(() -> OrganisationArea.get().specialMediaNotices(group.id).size() == 1));
		OrganisationArea.MediaNotice sent = OrganisationArea.get().specialMediaNotices(group.id).get(0);
		assertEquals("trip.png", sent.fileName);
		assertEquals(3, sent.type); // a picture
		assertEquals(tess.orgShortNum(), sent.sender);
		assertArrayEquals(content, OrganisationArea.get().uploadedFile(sent));
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			List<InternalNotice> shown = notices(history);
			InternalNotice last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
			return last != null && last.getMmType() == 3 && last.getSendType() == 0; // shown sent
		}));
	}
}
