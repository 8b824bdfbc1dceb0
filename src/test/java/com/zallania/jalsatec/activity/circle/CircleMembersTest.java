package com.zallania.jalsatec.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * Editing a circle: its name, and its members: ids typed into the editor are checked with the
 * server (USER_ID_VALIDATION_QUERY_REQ 3071, answered from the server's accounts) before the
 * member edit is sent; an id without an account is marked and the edit is held back.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleMembersTest {

	Account alice;
	Account bob;
	Group circle;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		bob = StandInServer.state().registerAccount("bob", "secret2");
		AppHost.signIn("alice", "secret1");
		alice = StandInServer.state().account("alice");
		circle = StandInServer.state().createGroup(alice, "Book club");
		circle.type = 8;
	}

	@After
	public void tearDown() {
		Constants.isLogin = false;
		ReadContactXmlByPull.departMentTreeNodes.clear();
	}

	/** Opens the editor as the group details screen does for a circle: the group in "group". */
	private CircleEditActivity openCircle() {
		return openCircleController().get();
	}

	private ActivityController<CircleEditActivity> openCircleController() {
		GroupEntity g = new GroupEntity();
		g.setGroupId(circle.id);
		g.setNoticeGroupName(circle.name);
		g.setGroupType((byte) 8);
		g.setGroupRoleType(Constants.GROUP_ROLE_CREATER);
		g.setMemebrAuditProperty((byte) 1);
		UserEntity me = new UserEntity();
		me.setUserId(alice.shortNum);
		me.setUserName(alice.name);
		me.setRoleType(Constants.GROUP_ROLE_CREATER);
		me.setInvalidUser(false);
		List<UserEntity> members = new ArrayList<UserEntity>();
		members.add(me);
		g.setMemberList(members);
		CircleEditActivity.selectedMapNodes.clear();
		return Robolectric.buildActivity(CircleEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class).putExtra("group", g)).setup();
	}

	private static void typeMember(CircleEditActivity screen, long id) {
		((TextView) screen.findViewById(R.id.et_membersId)).setText("" + id);
		screen.findViewById(R.id.img_add_circle_members).performClick();
	}

	private static UserEntity listed(CircleEditActivity screen, long id) {
		ListView lv = (ListView) screen.findViewById(R.id.lv_members);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof UserEntity && ((UserEntity) o).getUserId() == id) {
				return (UserEntity) o;
			}
		}
		return null;
	}

	/**
	 * The editor is reached from the circle's chat (its details screen), so the chat's group is the
	 * circle while it is open.
	 */
	@Test
	public void renamedCircleIsSaved() throws Exception {
		ActivityController<CircleEditActivity> editor = openCircleController();
		GroupEntity chatGroup = ChatActivity.groupEntity;
		ChatActivity.groupEntity = (GroupEntity) editor.get().getIntent().getSerializableExtra("group");
		try {
			CircleEditActivity screen = editor.get();
			((TextView) screen.findViewById(R.id.et_circle_name)).setText("Reading club");
			screen.findViewById(R.id.tv_send).performClick();

			assertTrue(AppHost.settle(screen::isFinishing));
			assertEquals("Reading club", circle.name);
			assertEquals(screen.getString(R.string.CircleEditActivity_str7), ShadowToast.getTextOfLatestToast());
		} finally {
			ChatActivity.groupEntity = chatGroup;
		}
	}

	@Test
	public void typedMemberWithAnAccountIsAddedToTheCircle() throws Exception {
		CircleEditActivity screen = openCircle();
		typeMember(screen, bob.shortNum);
		assertNotNull(listed(screen, bob.shortNum));

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> circle.member(bob) != null));
		assertEquals(2, circle.members().size());
		// the member edit's answer (3081) closes the editor
		assertTrue(AppHost.settle(screen::isFinishing));
	}

	/** An earlier group edit of this screen left its own sequence; the member edit's answer still counts. */
	@Test
	public void memberEditAnswerClosesTheEditorAfterAnEarlierGroupEdit() throws Exception {
		CircleEditActivity screen = openCircle();
		screen.notice_edit_req_seq = 9999;
		typeMember(screen, bob.shortNum);

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> circle.member(bob) != null));
		assertTrue(AppHost.settle(screen::isFinishing));
	}

	@Test
	public void typedIdWithoutAnAccountIsMarkedAndNotSent() throws Exception {
		long nobody = bob.shortNum + 4000;
		CircleEditActivity screen = openCircle();
		typeMember(screen, bob.shortNum);
		typeMember(screen, nobody);

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> listed(screen, nobody) != null && listed(screen, nobody).isInvalidFailed()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.notice_str205), ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
		assertFalse(listed(screen, bob.shortNum).isInvalidFailed());
		assertNull("the edit is held back", circle.member(bob));
		assertFalse(screen.isFinishing());
	}

	/**
	 * The contact picker: the organisation's contacts (read from the contact file as the business
	 * screen reads it) listed, a contact ticked and saved, then sent as a new member.
	 */
	@Test
	public void contactChosenInThePickerIsAddedToTheCircle() throws Exception {
		File contacts = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contact2.xml");
		Files.write(contacts.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Contacts>\n"
				+ "<ContactMember><userAccount>bob</userAccount><firstName>Bob</firstName><lastName>Ray</lastName>"
				+ "<shortNum>" + bob.shortNum + "</shortNum><perId>" + bob.shortNum + "</perId></ContactMember>\n"
				+ "</Contacts>\n").getBytes(StandardCharsets.UTF_8));
		new ReadContactXmlByPull().readLocalContact(contacts, 1, 0);

		ActivityController<CircleEditActivity> editor = openCircleController();
		CircleEditActivity screen = editor.get();
		screen.findViewById(R.id.iv_add_by_contact).performClick();
		Intent pick = AppHost.awaitStarted(screen, ChooseCircleMemberActivity.class);
		assertNotNull(pick);
		editor.pause();
		ChooseCircleMemberActivity picker = Robolectric.buildActivity(ChooseCircleMemberActivity.class, pick).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.members_listview);
		View bobRow = null;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if ("Bob Ray".equals(((TextView) row.findViewById(R.id.tv_child)).getText().toString().trim())) {
				bobRow = row;
			}
		}
		assertNotNull("Bob is listed", bobRow);
		bobRow.findViewById(R.id.child_lay).performClick();
		picker.findViewById(R.id.tv_title_right).performClick();
		assertTrue(picker.isFinishing());

		editor.resume();
		assertNotNull(listed(screen, bob.shortNum));
		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> circle.member(bob) != null));
	}
}
