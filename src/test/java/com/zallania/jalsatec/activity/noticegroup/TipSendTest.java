package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Group;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** A member writes a tip on its type's form and sends it: the report goes to the group's managers. */
@RunWith(RobolectricTestRunner.class)
public class TipSendTest {

	static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n"
			+ "<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
			+ "<Textbox name=\"What happened\" value=\"\" length=\"200\"/>\n"
			+ "<Attachment name=\"Files\"/>\n</Tips>\n";

	/** A member of a group with tip type "Safety" opens its form from the tip types, as the chat's tips button leads there. */
	static org.robolectric.android.controller.ActivityController<TipTypeActivity> openTipForm(String account, String groupName)
			throws Exception {
		String formUrl = StandInServer.httpsBase() + "/file?id=tipform-" + account;
		com.zallania.jalsatec.entity.GroupEntity listed = GroupChatTest.signInToGroup(account, groupName, g -> {
			g.enableMessageType(9);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("head-" + account, "secret4"),
					Group.ROLE_CREATOR);
			g.member(StandInServer.state().account(account)).role = Group.ROLE_MEMBER;
			g.tipTypes.put("Safety", TipsTest.tipType("Safety", 0, formUrl));
			StandInServer.state().putFile("tipform-" + account, FORM.getBytes(StandardCharsets.UTF_8));
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		assertTrue(AppHost.settle(() -> ChatActivity.groupEntity.getTipTyps() != null
				&& ChatActivity.groupEntity.getTipTyps().size() == 1));
		Intent open = new Intent(chat, TipTypesListActivity.class);
		open.putExtra("listType", 0);
		open.putExtra("isOffline", false);
		TipTypesListActivity types = Robolectric.buildActivity(TipTypesListActivity.class, open).setup().get();
		TipsTest.row((ListView) types.findViewById(R.id.lv_tips), 0).findViewById(R.id.relay_tip_item).performClick();
		Intent started = AppHost.awaitStarted(types, TipTypeActivity.class);
		assertNotNull(started);
		return Robolectric.buildActivity(TipTypeActivity.class, started).setup();
	}

	static List<EditText> fields(View v, List<EditText> found) {
		if (v instanceof EditText) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void memberFillsTheFormAndSendsATip() throws Exception {
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("rosa", "Grade 11");
		// the app stores each request's sequence number (3031, 3015, 3017) only after the send returns
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity form = screen.get();
		List<EditText> fields = fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>());
		assertEquals("the title and the text box", 2, fields.size());
		fields.get(0).setText("Fight behind the gym");
		fields.get(1).setText("Two pupils, after the last lesson");
		// a photo from the device goes with it, chosen as the form's add-file button offers it
		java.io.File photo = new java.io.File(com.zallania.jalsatec.utils.Constants.getSDPath() + "/DCIM/Camera/gym.jpg");
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), MediaSendTest.jpeg());
		MediaSendTest.MediaIndex.pictures.clear();
		MediaSendTest.MediaIndex.pictures.add(photo.getAbsolutePath());
		Robolectric.setupContentProvider(MediaSendTest.MediaIndex.class, "media");
		form.findViewById(R.id.img_attach_add).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		screen.pause();
		ChooseFileActivity files = Robolectric.buildActivity(ChooseFileActivity.class, choose.intent).setup().get();
		files.findViewById(R.id.tv_by_type2).performClick();
		ListView list = (ListView) files.findViewById(R.id.lv_files);
		assertTrue(AppHost.settle(() -> list.getAdapter().getCount() == 1));
		TipsTest.row(list, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((ViewGroup) TipsTest.row(list, 1).findViewById(R.id.pic_item_lay)).getChildAt(0).performClick();
		files.findViewById(R.id.tv_send).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		screen.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("gym.jpg", ((TextView) form.findViewById(R.id.tv_file_name)).getText().toString());
		form.findViewById(R.id.tv_send).performClick();

		// the report (type 18) is stored, its file uploaded and the message released (3015, upload, 3017)
		List<NoticeGroupArea.Tip> tips = NoticeGroupArea.tips(GroupChatTest.group);
		assertTrue(AppHost.settle(() -> form.isFinishing()));
		assertEquals(1, tips.size());
		NoticeGroupArea.Tip tip = tips.get(0);
		assertEquals("Safety", tip.type);
		assertEquals("Fight behind the gym", tip.title);
		assertEquals("submitted", 1, tip.state);
		String report = new String(NoticeGroupArea.report(tip), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("Two pupils, after the last lesson"));
		assertEquals(18, StandInServer.state().notice(tip.id).type);
		// the photo was uploaded to the slot 3031 gave it, and the report names that file
		java.util.regex.Matcher file = java.util.regex.Pattern.compile("file\\?id=([0-9a-zA-Z-]+)").matcher(report);
		assertTrue(report, file.find());
		assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), StandInServer.state().file(file.group(1)));
	}

	@Test
	public void tipWithoutItsTitleIsNotSent() throws Exception {
		TipTypeActivity form = openTipForm("sven", "Grade 12").get();
		List<EditText> fields = fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>());
		fields.get(1).setText("Someone left the gate open");
		form.findViewById(R.id.tv_send).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_error_info).getVisibility());
		assertTrue(!form.isFinishing());
		assertTrue(NoticeGroupArea.tips(GroupChatTest.group).isEmpty());
		assertTrue(StandInServer.state().notices(GroupChatTest.group.id).isEmpty());
	}
}
