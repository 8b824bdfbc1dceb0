package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.StandInServer;

/** A safety channel's news item is shared to one of the user's groups, whose chat then sends it. */
@RunWith(RobolectricTestRunner.class)
public class ForwardNewsTest {

	Account alice;
	Group wing;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		wing = StandInServer.state().createGroup(alice, "Science wing");
		// safety channels belong to the full client (see MessagesTabTest.asFullClient)
		Constants.softClientType = 1;
	}

	@After
	public void tearDown() throws Exception {
		Constants.softClientType = 2;
		MainActivityTest.signedOut();
	}

	@Test
	public void sharedNewsItemOpensThePickedGroupsChatWithIt() throws Exception {
		MessagesTabArea area = MessagesTabArea.get();
		long channel = area.addChannel("County safety", "1", "News of the county");
		area.subscribe(channel, alice);
		area.publishNews(channel, "Sheriff", "Road closed");
		// the app's database helper is a static one and may hold an earlier test's news of this channel id
		Constants.account = "alice";
		new com.zallania.android.mobile_emergency.app.db.SafetyNewsDao(org.robolectric.RuntimeEnvironment.getApplication())
				.deleteSafetyNewsEntityByChannelId("" + channel);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue(MainActivityTest.settleInTime(() -> MessagesTabTest.listed(wing.id, false) != null));
		SafetyChannelActivity screen = MessagesTabTest.openChannel(main, area, channel);
		assertTrue(MainActivityTest.settleInTime(() -> screen.safetyNewsEntities.size() == 1));
		PullToRefreshListView news = (PullToRefreshListView) screen.findViewById(R.id.lv_news);
		shadowOf(news).populateItems();
		View share = null;
		for (int i = 0; i < news.getChildCount() && share == null; i++) {
			share = news.getChildAt(i).findViewById(R.id.lay_share);
		}
		assertNotNull("the news row's share button", share);

		share.performClick();

		assertTrue(MainActivityTest.settleInTime(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) pop.getContentView().findViewById(R.id.lv_forward_groups);
		View send = pop.getContentView().findViewById(R.id.tv_send);
		View row = MessagesTabTest.row(groups, "Science wing");
		assertNotNull("the user's group to share to", row);
		row.findViewById(R.id.lay_group).performClick();
		assertTrue("a picked group enables Send", send.isEnabled());
		send.performClick();
		assertTrue("the note dialog", MainActivityTest.settleInTime(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn) != null));
		Dialog note = ShadowDialog.getLatestDialog();
		note.findViewById(R.id.positive_btn).performClick();

		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertNotNull(chat);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(wing.id, ((GroupEntity) chat.getSerializableExtra("groupEntity")).getGroupId());
		MessageEntity item = (MessageEntity) chat.getSerializableExtra("forwardMessageEntity");
		assertEquals(19, item.getStateCode());
		assertTrue(item.getCalendarInfoJson().contains("Road closed"));
	}
}
