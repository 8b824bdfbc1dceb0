package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Group;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** Tips of a group as its manager sees them: listed by state and type, closed ones deleted. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	/** Signs in the group's creator (a manager) with tips enabled and the given tips reported by a pupil, opens the chat. */
	static ChatActivity openChatWithTips(String account, String groupName, Object[][] tips) throws Exception {
		return openChatWithTips(account, groupName, tips, g -> { });
	}

	/** The same, with the group set up further by the given step (its tip types). */
	static ChatActivity openChatWithTips(String account, String groupName, Object[][] tips,
			java.util.function.Consumer<Group> setUp) throws Exception {
		com.zallania.jalsatec.entity.GroupEntity listed = GroupChatTest.signInToGroup(account, groupName, g -> {
			g.enableMessageType(9);
			setUp.accept(g);
			Account pupil = StandInServer.state().registerAccount("pupil-" + account, "secret3");
			StandInServer.state().addMember(g.id, pupil, Group.ROLE_MEMBER);
			for (Object[] t : tips) {
				NoticeGroupArea.reportTip(g, pupil, (String) t[0], (String) t[1], (Integer) t[2]);
			}
		});
		// the group's details (with its message types) come with the first visit of its chat;
		// the chat asks for the open tips when it opens knowing that tips are on
		ChatActivity first = GroupChatTest.openChat(listed);
		assertTrue(AppHost.settle(() -> com.zallania.jalsatec.activity.main.MainActivity.groupDetailsMap
				.containsKey("" + GroupChatTest.group.id)));
		first.finish();
		ChatActivity chat = GroupChatTest.openChat(listed);
		// the chat asks for the open tips (3069) and reads the list file it points at
		assertTrue(AppHost.settle(() -> ChatActivity.submitTypeEntities.size() + ChatActivity.processTypeEntities.size()
				+ ChatActivity.closeTypeEntities.size() > 0));
		return chat;
	}

	/** Opens the manager's tip screen from the chat's tips button, as a manager gets it. */
	static TipsManageActivity openTipsManage(ChatActivity chat) throws Exception {
		return openTipsManage(chat, R.id.tip_lay);
	}

	/** The same for the tips (tip_lay) or the bullying reports (bully_lay). */
	static TipsManageActivity openTipsManage(ChatActivity chat, int list) throws Exception {
		BullyOrTIPManagerActivity choose = Robolectric.buildActivity(BullyOrTIPManagerActivity.class,
				new Intent(chat, BullyOrTIPManagerActivity.class)).setup().get();
		choose.findViewById(list).performClick();
		Intent intent = AppHost.awaitStarted(choose, TipsManageActivity.class);
		assertNotNull(intent);
		return Robolectric.buildActivity(TipsManageActivity.class, intent).setup().get();
	}

	/** A tip type as a manager's group edit stores it: name, file, url, no receivers, delete, operate, priority, bully. */
	static byte[] tipType(String name, int bully, String url) {
		byte[] v = new byte[64 + 64 + 128 + 2 + 4];
		byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(n, 0, v, 0, n.length);
		byte[] f = (name.toLowerCase() + ".xml").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(f, 0, v, 64, f.length);
		byte[] u = url.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(u, 0, v, 128, u.length);
		v[v.length - 3] = 1;
		v[v.length - 1] = (byte) bully;
		return v;
	}

	/** Taps the first tip type's row of the manager's tip screen, then the first tip it shows; gives the tip screen it starts. */
	static Intent openFirstNewTip(TipsManageActivity tips) throws Exception {
		ListView fresh = (ListView) tips.findViewById(R.id.lv_tips1);
		row(fresh, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(fresh, 1).performClick();
		return AppHost.awaitStarted(tips, TipTypeActivity.class);
	}

	static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void managerDeletesAClosedTip() throws Exception {
		ChatActivity chat = openChatWithTips("mona", "Grade 6", new Object[][] {
				{ "Bullying", "Name calling at lunch", 3 }, { "Bullying", "Lockers", 2 } });
		Group group = GroupChatTest.group;
		TipsManageActivity tips = openTipsManage(chat);
		tips.getTabHost().getTabWidget().getChildAt(2).performClick();
		ListView closed = (ListView) tips.findViewById(R.id.lv_tips3);
		assertEquals("one type header", 1, closed.getAdapter().getCount());
		row(closed, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("the type opened on its tip", 2, closed.getAdapter().getCount());
		View tipRow = row(closed, 1);
		assertEquals("Name calling at lunch", ((TextView) tipRow.findViewById(R.id.tv_title)).getText().toString());
		tipRow.findViewById(R.id.iv_check).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View delete = tips.findViewById(R.id.tv_send3);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();

		assertTrue(AppHost.settle(() -> closed.getAdapter().getCount() == 0));
		assertEquals("only the open tip is left", 1, NoticeGroupArea.tips(group).size());
		assertEquals("Lockers", NoticeGroupArea.tips(group).get(0).title);
		for (TipTypeEntity type : ChatActivity.closeTypeEntities) {
			assertTrue(type.getTipEntities().isEmpty());
		}
		assertEquals(1, ((ListView) tips.findViewById(R.id.lv_tips2)).getAdapter().getCount());
	}

	@Test
	public void eachTipScreenListsOnlyItsOwnNewTipTypes() throws Exception {
		ChatActivity chat = openChatWithTips("rita", "Grade 7", new Object[][] {
				{ "Bullying", "Name calling", 1 }, { "Vandalism", "Paint on lockers", 1 } }, g -> {
			g.tipTypes.put("Bullying", tipType("Bullying", 1, ""));
			g.tipTypes.put("Vandalism", tipType("Vandalism", 0, ""));
		});
		assertTrue(AppHost.settle(() -> ChatActivity.tipLsitTypeMaps.size() == 2));
		for (Object[] screen : new Object[][] { { R.id.bully_lay, "Bullying" }, { R.id.tip_lay, "Vandalism" } }) {
			ListView fresh = (ListView) openTipsManage(chat, (Integer) screen[0]).findViewById(R.id.lv_tips1);
			assertEquals(1, fresh.getAdapter().getCount());
			assertEquals(screen[1], ((TextView) row(fresh, 0).findViewById(R.id.tv_tip_name)).getText().toString());
		}
	}

	@Test
	public void managerForwardsATipToAnotherOfHisGroups() throws Exception {
		Group[] staff = new Group[1];
		ChatActivity chat = openChatWithTips("vera", "Grade 4", new Object[][] { { "Vandalism", "Paint on lockers", 1 } }, g -> {
			g.tipTypes.put("Vandalism", tipType("Vandalism", 0, ""));
			staff[0] = StandInServer.state().createGroup(StandInServer.state().registerAccount("head-vera", "secret4"), "Staff room");
			StandInServer.state().addMember(staff[0].id, StandInServer.state().account("vera"), Group.ROLE_MEMBER);
		});
		Group grade = GroupChatTest.group;
		NoticeGroupArea.Tip tip = NoticeGroupArea.tips(grade).get(0);
		TipsManageActivity tips = openTipsManage(chat);
		TipTypeActivity screen = Robolectric.buildActivity(TipTypeActivity.class, openFirstNewTip(tips)).setup().get();
		assertTrue(AppHost.settle(() -> screen.findViewById(R.id.btn_forward).getVisibility() == View.VISIBLE));
		screen.findViewById(R.id.btn_forward).performClick();

		// the groups the tip can go to
		android.app.Application app = screen.getApplication();
		assertTrue(AppHost.settle(() -> shadowOf(app).getLatestPopupWindow() != null));
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView groups = (ListView) pop.findViewById(R.id.lv_forward_groups);
		assertEquals(1, groups.getAdapter().getCount());
		View staffRow = row(groups, 0);
		assertEquals("Staff room", ((TextView) staffRow.findViewById(R.id.tv_group_name)).getText().toString());
		staffRow.findViewById(R.id.lay_group).performClick();
		pop.findViewById(R.id.tv_send).performClick();
		android.app.Dialog comment = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) comment.findViewById(R.id.et_message)).setText("For the caretaker");
		comment.findViewById(R.id.positive_btn).performClick();

		// the forward to the staff room (state 11), then, a second later, its note in the tip's own group (10)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(AppHost.settle(() -> StandInServer.state().notices(grade.id).stream().anyMatch(n -> n.stateCode == 10)));
		assertEquals(java.util.Collections.singletonList(tip), NoticeGroupArea.tips(staff[0]));
		assertEquals("no new tip", 1, NoticeGroupArea.tips(grade).size());
	}

	@Test
	public void memberChoosesATipTypeAndGetsItsForm() throws Exception {
		String form = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n<Textbox name=\"What happened\" value=\"\" length=\"200\"/>\n</Tips>\n";
		String formUrl = StandInServer.httpsBase() + "/file?id=tipform-safety";
		com.zallania.jalsatec.entity.GroupEntity listed = GroupChatTest.signInToGroup("olga", "Grade 8", g -> {
			g.enableMessageType(9);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("head-olga", "secret4"), Group.ROLE_CREATOR);
			g.member(StandInServer.state().account("olga")).role = Group.ROLE_MEMBER;
			g.tipTypes.put("Safety", tipType("Safety", 0, formUrl));
			StandInServer.state().putFile("tipform-safety", form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		assertTrue(AppHost.settle(() -> ChatActivity.groupEntity.getTipTyps() != null && ChatActivity.groupEntity.getTipTyps().size() == 1));

		// a member's tips button opens the tip types, as ChatActivity starts them
		Intent open = new Intent(chat, TipTypesListActivity.class);
		open.putExtra("listType", 0);
		open.putExtra("isOffline", false);
		TipTypesListActivity types = Robolectric.buildActivity(TipTypesListActivity.class, open).setup().get();
		ListView list = (ListView) types.findViewById(R.id.lv_tips);
		assertEquals(1, list.getAdapter().getCount());
		View item = row(list, 0);
		assertEquals("Safety", ((TextView) item.findViewById(R.id.tv_type_name)).getText().toString());
		item.findViewById(R.id.relay_tip_item).performClick();

		Intent started = AppHost.awaitStarted(types, TipTypeActivity.class);
		assertNotNull("the form was fetched and the tip screen opened", started);
		assertEquals("Safety", ((TipTypeEntity) started.getSerializableExtra("tip")).getTipName());
		java.io.File saved = new java.io.File(com.zallania.jalsatec.utils.FileUtils.getSDPath() + "/JalsaTec/" + com.zallania.jalsatec.utils.Constants.account + "/"
				+ GroupChatTest.group.id + "/default_tips/safety.xml");
		assertEquals(form, new String(java.nio.file.Files.readAllBytes(saved.toPath()), java.nio.charset.StandardCharsets.UTF_8));
	}

	@Test
	public void managerOpensATipAndGetsItsHistory() throws Exception {
		ChatActivity chat = openChatWithTips("pia", "Grade 9", new Object[][] { { "Bullying", "Phone taken", 3 } });
		NoticeGroupArea.Tip tip = NoticeGroupArea.tips(GroupChatTest.group).get(0);
		TipsManageActivity tips = openTipsManage(chat);
		tips.getTabHost().getTabWidget().getChildAt(2).performClick();
		ListView closed = (ListView) tips.findViewById(R.id.lv_tips3);
		row(closed, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		row(closed, 1).performClick();
		Intent intent = AppHost.awaitStarted(tips, TipTypeActivity.class);
		assertNotNull(intent);
		assertEquals(tip.id, intent.getLongExtra("tipId", 0));
		TipTypeActivity screen = Robolectric.buildActivity(TipTypeActivity.class, intent).setup().get();

		// the tip's process (3067) names its state and the file of its steps, which is fetched
		String key = "timeStamp_" + tip.id + "_" + GroupChatTest.group.id;
		android.content.SharedPreferences stamps = screen.getSharedPreferences("tip_process_file_timestamp", 0);
		assertTrue(AppHost.settle(() -> ("" + tip.time).equals(stamps.getString(key, ""))));
		assertEquals(View.GONE, screen.findViewById(R.id.operate_lay).getVisibility());
	}

	@Test
	public void withoutTipTypesTheListSaysSo() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("quinn", "Grade 10", g -> g.enableMessageType(9)));
		assertTrue(AppHost.settle(() -> ChatActivity.groupEntity.getMsgTypeList() != null
				&& !ChatActivity.groupEntity.getMsgTypeList().isEmpty()));
		Intent open = new Intent(chat, TipTypesListActivity.class);
		open.putExtra("listType", 0);
		open.putExtra("isOffline", false);
		TipTypesListActivity types = Robolectric.buildActivity(TipTypesListActivity.class, open).setup().get();
		assertEquals(0, ((ListView) types.findViewById(R.id.lv_tips)).getAdapter().getCount());
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(types.getString(R.string.no_tip_types_info2), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
	}
}
