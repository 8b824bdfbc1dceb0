package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.Arrays;

import standin.server.Account;
import standin.server.OrganisationArea;

/** Internal notice groups: the member's groups listed (internal_notice_group_list_req), a text notice sent to one (notice_submit_req). */
@RunWith(RobolectricTestRunner.class)
public class InternalNoticeTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	@Test
	public void aMemberCreatesAGroupThatIsThenListed() throws Exception {
		Account nora = OrgHost.member("nora@school.example", "pw1");
		BusinessMainActivity grid = OrgHost.grid("nora@school.example", "pw1");
		InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class, OrgHost.tapItem(grid, R.string.emergency_str188))
				.setup().get();
		groups.findViewById(R.id.tv_send).performClick(); // create
		Intent create = shadowOf(groups).getNextStartedActivity();
		assertEquals(CreateNoticeGroupActivity.class.getName(), create.getComponent().getClassName());

		CreateNoticeGroupActivity screen = Robolectric.buildActivity(CreateNoticeGroupActivity.class, create).setup().get();
		((EditText) screen.findViewById(R.id.et_group_name)).setText("Front office");
		screen.findViewById(R.id.tv_send).performClick(); // the creator is its first member
		assertTrue(AppHost.settle(() -> OrganisationArea.get().noticeGroups().size() == 1));
		assertEquals("Front office", OrganisationArea.get().noticeGroups().get(0).name);
		assertEquals(Arrays.asList(nora.orgShortNum()), OrganisationArea.get().noticeGroups().get(0).members); // once
		Intent[] back = new Intent[1];
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			if (back[0] == null) {
				back[0] = shadowOf(screen).getNextStartedActivity();
			}
			return back[0] != null;
		}));
		assertEquals(InternalNoticeActiviy.class.getName(), back[0].getComponent().getClassName());
		InternalNoticeActiviy list = Robolectric.buildActivity(InternalNoticeActiviy.class, back[0]).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.notice_list);
		assertTrue(OrgHost.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
	}

	@Test
	public void aTextNoticeIsSentToAGroupFromItsList() throws Exception {
		Account nico = OrgHost.member("nico@school.example", "pw2");
		Account nina = OrgHost.member("nina@school.example", "pw1");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(nico, "Science staff", nina);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nina@school.example", "pw1");
		((EditText) chat.findViewById(R.id.et_chat_content)).setText("Staff meeting at three");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(AppHost.settle(() -> group.notices.size() == 1));
		assertEquals("Staff meeting at three", group.notices.get(0));
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = history.getAdapter();
			InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
			return last != null && "Staff meeting at three".equals(last.getCaption()) && last.getSendType() == 0; // sent
		}));
	}
	@Test
	public void aGroupWithANoticeAfter2038IsListedBeforeOneWithNone() throws Exception {
		Account nico = OrgHost.member("nico@school.example", "pw2");
		Account nina = OrgHost.member("nina@school.example", "pw1");
		OrganisationArea.get().createNoticeGroup(nico, "Alpha staff", nina);
		OrganisationArea.NoticeGroup beta = OrganisationArea.get().createNoticeGroup(nico, "Beta staff", nina);
		BusinessMainActivity grid = OrgHost.grid("nina@school.example", "pw1");
		InternalNotice notice = new InternalNotice();
		notice.setGroupId(beta.id);
		notice.setsNumSender("" + nico.orgShortNum());
		notice.setCaption("Drill at noon");
		notice.setUrl("drill");
		notice.setTime(2200000000L); // seconds: a notice of 2039
		new NoticeDataBase(RuntimeEnvironment.getApplication()).insertNotice(notice, false);
		ListView lv = (ListView) OrgHost.noticeGroups(grid, 2).findViewById(R.id.notice_list);
		assertTrue("the group with the newest notice first", OrgHost.settle(() -> "Beta staff".equals(
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.group_name)).getText().toString())));
	}

	/** The words a group of views shows, its hidden views left out. */
	private static List<String> shownTexts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (v instanceof TextView && !(v instanceof android.widget.EditText)) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(shownTexts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	/** Taps the row and gives the list screen it opens, with its words. */
	private static List<String> listScreen(CreateNoticeGroupActivity screen, int row, String alias) {
		screen.findViewById(row).performClick();
		OrganizationGroupMemberCreateActivity list = Robolectric.buildActivity(OrganizationGroupMemberCreateActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) list.findViewById(R.id.group_align_name)).setText(alias);
		List<String> words = shownTexts(list.getWindow().getDecorView());
		list.onBackPressed(); // keeps the alias
		return words;
	}

	@Test
	public void theNewGroupsSwitchAndListsSayWhatTheyDo() throws Exception {
		OrgHost.member("nell@school.example", "pw1");
		InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
				OrgHost.tapItem(OrgHost.grid("nell@school.example", "pw1"), R.string.emergency_str188)).setup().get();
		groups.findViewById(R.id.tv_send).performClick(); // create
		ActivityController<CreateNoticeGroupActivity> ctl = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup();
		CreateNoticeGroupActivity screen = ctl.get();
		// the switch starts on, for a group where only managers send
		assertEquals(Arrays.asList("Only managers may send messages"), shownTexts(screen.findViewById(R.id.lay_switch_messaging)));
		assertEquals("Only managers can send messages in this group.",
				((TextView) screen.findViewById(R.id.tv_one_way_info)).getText().toString());

		screen.findViewById(R.id.iv_switch_group_messaging).performClick(); // off: every member sends, managers have a list
		assertEquals("All members can send messages in this group.",
				((TextView) screen.findViewById(R.id.tv_one_way_info)).getText().toString());
		List<String> members = listScreen(screen, R.id.add_members_lay, "Parents");
		assertTrue(members.toString(), members.containsAll(Arrays.asList("Add members", "Member alias", "Members")));
		assertTrue(members.toString(), !members.contains("Add managers") && !members.contains("Managers"));
		List<String> managers = listScreen(screen, R.id.add_managers_lay, "Office");
		assertTrue(managers.toString(), managers.containsAll(Arrays.asList("Add managers", "Manager alias", "Managers")));
		assertTrue(managers.toString(), !managers.contains("Add members") && !managers.contains("Members"));

		ctl.pause().resume();
		assertEquals(Arrays.asList("Add members", "Parents"), shownTexts(screen.findViewById(R.id.add_member_lay)));
	}
}
