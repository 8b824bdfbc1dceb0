package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.ServicesArea;
import standin.server.StandInServer;
import standin.server.Tlv;

/** The messages tab after sign-in: its group list, joining groups from its "+", safety channels and join applications (the fast alert lists: FastAlertTest). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

	Account alice;
	Account bob;
	Group wing;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		bob = StandInServer.state().registerAccount("bob", "secret2");
		wing = StandInServer.state().createGroup(alice, "Science wing");
		StandInServer.state().addMember(wing.id, bob, Group.ROLE_MEMBER);
	}

	@After
	public void tearDown() throws Exception {
		Constants.softClientType = 2;
		MainActivityTest.signedOut();
	}

	/**
	 * Safety channels and join applications belong to the full client (Constants.softClientType
	 * 1); this build's constant is 2 (the DA client), which skips both, so these tests run as the
	 * full client.
	 */
	static void asFullClient() {
		Constants.softClientType = 1;
	}

	static NoticeGroupsActivity messagesTab(MainActivity main) {
		return (NoticeGroupsActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_MESSAGE);
	}

	static GroupEntity listed(long id, boolean channel) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && g.isChannel() == channel) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void groupListShowsEachGroupWithItsLastMessageUnreadCountAndAlertMark() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		NoticeGroupsActivity tab = messagesTab(main);
		ListView lv = (ListView) tab.findViewById(R.id.lv_noticegroups);
		assertTrue("the group's row shows its name", MainActivityTest.settleInTime(() -> row(lv, "Science wing") != null));

		StandInServer.sendMessage("bob", wing.id, "Lab closed today");

		boolean shown = MainActivityTest.settleInTime(() -> {
			View row = row(lv, "Science wing");
			return row != null && text(row, R.id.tv_last_message).contains("Lab closed today")
					&& "1".equals(text(row, R.id.tv_new));
		});
		View r = row(lv, "Science wing");
		assertTrue("its last message and unread count: " + text(r, R.id.tv_last_message) + " / " + text(r, R.id.tv_new), shown);

		MessagesTabArea.get().sendAlert("bob", wing.id, "Fire", "Smoke in room 12");

		assertTrue("the ongoing alert mark", MainActivityTest.settleInTime(() -> {
			View row = row(lv, "Science wing");
			return row != null && row.findViewById(R.id.iv_emergency).getVisibility() == View.VISIBLE;
		}));
	}

	/** The main screen lays out its current tab's screen: the group list has room above the tab bar and shows the group. */
	@Test
	public void mainScreenLaysOutTheGroupList() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		ListView lv = (ListView) messagesTab(main).findViewById(R.id.lv_noticegroups);
		assertTrue(MainActivityTest.settleInTime(() -> listed(wing.id, false) != null));

		View root = main.getWindow().getDecorView();
		android.util.DisplayMetrics m = main.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, m.widthPixels, m.heightPixels);

		assertTrue("the list's height: " + lv.getHeight(), lv.getHeight() > 0);
		boolean shown = false;
		for (int i = 0; i < lv.getChildCount(); i++) {
			shown |= "Science wing".equals(text(lv.getChildAt(i), R.id.tv_group_name));
		}
		assertTrue("the group's row is laid out", shown);
	}

	/** The list's row showing the group of that name, laying the list out anew; null if none. */
	static View row(ListView lv, String groupName) {
		return row(lv, R.id.tv_group_name, groupName);
	}

	/** The list's row whose view of this id shows this text, laying the list out anew; null if none. */
	static View row(ListView lv, int id, String text) {
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text.equals(text(lv.getChildAt(i), id))) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The notification center as the messages tab starts it. */
	static NotificationCenterActivity notificationCenter(MainActivity main) {
		return Robolectric.buildActivity(NotificationCenterActivity.class,
				new Intent(messagesTab(main), NotificationCenterActivity.class)).setup().get();
	}

	/**
	 * The channel's screen as the messages tab starts it. The screen stores its request's number and handler only
	 * after sending, and drops an answer that comes before; a server's answer comes later than the stand-in's, so the
	 * stand-in's channel area (whose news answer takes its lock) answers once the screen is up.
	 */
	static SafetyChannelActivity openChannel(MainActivity main, MessagesTabArea area, long channel) {
		Intent intent = new Intent(messagesTab(main), SafetyChannelActivity.class);
		intent.putExtra("channelId", "" + channel);
		intent.putExtra("name", "County safety");
		intent.putExtra("channel_type", "1");
		synchronized (area) {
			return Robolectric.buildActivity(SafetyChannelActivity.class, intent).setup().get();
		}
	}

	static String text(View row, int id) {
		TextView v = (TextView) row.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	@Test
	public void groupListFollowsAChangeTheServerReports() throws Exception {
		MainActivityTest.signInAs("alice", "secret1");
		assertTrue(MainActivityTest.settleInTime(() -> listed(wing.id, false) != null));

		MessagesTabArea.get().renameGroup(wing.id, "Science block");

		assertTrue(MainActivityTest.settleInTime(() -> listed(wing.id, false) != null
				&& "Science block".equals(listed(wing.id, false).getNoticeGroupName())));
		assertEquals("Science block", MainActivity.groups.get("" + wing.id).getNoticeGroupName());
	}

	/** A group list answer that reports a failure (result 0) leaves the groups as they were. */
	@Test
	public void failedGroupListAnswerKeepsTheGroupsListed() throws Exception {
		MainActivityTest.signInAs("alice", "secret1");
		assertTrue(MainActivityTest.settleInTime(() -> listed(wing.id, false) != null));
		byte[] failed = new Tlv.Writer().addByte(1, 0).toBytes();

		StandInServer.library().callback("notice_group_list_res", "(IS[B)V", 0, (short) failed.length, failed);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainActivityTest.settleInTime(() -> !RevGroupListDataThread.isRunning));
		AppHost.runFor(300);

		assertNotNull(MainActivity.groups.get("" + wing.id));
		assertNotNull("the group stays in the messages list", listed(wing.id, false));
	}

	@Test
	public void searchFindsTheGroupsWhoseNameHoldsTheText() throws Exception {
		StandInServer.state().createGroup(alice, "Sports club");
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		NoticeGroupsActivity tab = messagesTab(main);
		assertTrue(MainActivityTest.settleInTime(() -> NoticeGroupsActivity.list.size() >= 2));
		tab.findViewById(R.id.search_group_lay).performClick();
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(NoticeGroupSearchActivity.class.getName(), started.getComponent().getClassName());
		NoticeGroupSearchActivity search = Robolectric.buildActivity(NoticeGroupSearchActivity.class, started).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.lv_search_groups);

		((TextView) search.findViewById(R.id.et_search_content)).setText("SCI");

		shadowOf(lv).populateItems();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Science wing", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString());

		((TextView) search.findViewById(R.id.et_search_content)).setText("   ");

		assertEquals("a blank search lists no group", 0, lv.getAdapter().getCount());
	}

	@Test
	public void subscribedSafetyChannelIsListedWithItsUnreadNews() throws Exception {
		asFullClient();
		MessagesTabArea area = MessagesTabArea.get();
		long channel = area.addChannel("County safety", "1", "News of the county");
		area.subscribe(channel, alice);
		area.publishNews(channel, "Sheriff", "Road closed");
		area.publishNews(channel, "Sheriff", "Road open again");
		area.addChannel("Weather", "1", "Storm warnings");

		MainActivityTest.signInAs("alice", "secret1");
		// the answer to the sign-in's own request comes before the messages tab is up (it goes
		// to MsgHandler's fallback); the one after a reconnect reaches the tab
		area.reconnect();

		android.content.SharedPreferences unread = RuntimeEnvironment.getApplication()
				.getSharedPreferences("alice" + "unread_info", Context.MODE_PRIVATE);
		assertTrue(MainActivityTest.settleInTime(() -> listed(channel, true) != null && unread.contains("channel_" + channel)));
		assertEquals("County safety", listed(channel, true).getNoticeGroupName());
		assertEquals(2, unread.getInt("channel_" + channel, -1));
	}

	@Test
	public void channelOpenToSubscriptionIsJoinedFromTheNotificationCenter() throws Exception {
		asFullClient();
		long channel = MessagesTabArea.get().addChannel("Weather", "1", "Storm warnings");
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		MessagesTabArea.get().reconnect();
		assertTrue(MainActivityTest.settleInTime(() -> NoticeGroupsActivity.handler != null
				&& !new com.zallania.android.mobile_emergency.app.db.SafetyCenterChannelsDao(main).getChannels().isEmpty()));
		NotificationCenterActivity center = notificationCenter(main);
		ListView lv = (ListView) center.findViewById(R.id.lv_apply);
		View channelRow = row(lv, R.id.tv_suject, "Weather");
		assertNotNull("the channel's row", channelRow);
		TextView join = (TextView) channelRow.findViewById(R.id.tv_join);
		assertEquals(center.getString(R.string.apply_adapter_item_str2), join.getText().toString());

		join.performClick();

		assertTrue(MainActivityTest.settleInTime(() -> listed(channel, true) != null));
		assertTrue(MessagesTabArea.get().isSubscribed(channel, alice));
	}

	@Test
	public void subscriberLeavesAChannelFromItsDetails() throws Exception {
		asFullClient();
		long channel = MessagesTabArea.get().addChannel("County safety", "1", "News of the county");
		MessagesTabArea.get().subscribe(channel, alice);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		MessagesTabArea.get().reconnect();
		assertTrue(MainActivityTest.settleInTime(() -> listed(channel, true) != null));
		NoticeGroupsActivity tab = messagesTab(main);
		ListView groups = (ListView) tab.findViewById(R.id.lv_noticegroups);
		shadowOf(groups).populateItems();
		shadowOf(groups).performItemClick(NoticeGroupsActivity.list.indexOf(listed(channel, true)));
		Intent toChannel = shadowOf(tab).getNextStartedActivity();
		assertEquals("" + channel, toChannel.getStringExtra("channelId"));
		SafetyChannelActivity channelScreen = Robolectric.buildActivity(SafetyChannelActivity.class, toChannel).setup().get();
		channelScreen.findViewById(R.id.title_right_imageview).performClick();
		ChannelDetailsActivity details = Robolectric.buildActivity(ChannelDetailsActivity.class,
				shadowOf(channelScreen).getNextStartedActivity()).setup().get();

		details.findViewById(R.id.btn_quit_channel).performClick();

		assertTrue(MainActivityTest.settleInTime(() -> details.isFinishing()));
		assertFalse(MessagesTabArea.get().isSubscribed(channel, alice));
		assertTrue("the channel left the messages list", listed(channel, true) == null);
	}

	/** Alice, subscribed to the county's channel with the sheriff's given news, opens it from her messages tab. */
	private SafetyChannelActivity openCountyChannel(String... news) throws Exception {
		asFullClient();
		MessagesTabArea area = MessagesTabArea.get();
		long channel = area.addChannel("County safety", "1", "News of the county");
		area.subscribe(channel, alice);
		for (String subject : news) {
			area.publishNews(channel, "Sheriff", subject);
		}
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		// the app's database helper is a static one and may hold an earlier test's news of this
		// channel id, which the screen would list first
		new SafetyNewsDao(main).deleteSafetyNewsEntityByChannelId("" + channel);
		return openChannel(main, area, channel);
	}

	@Test
	public void channelScreenShowsTheChannelsNews() throws Exception {
		SafetyChannelActivity screen = openCountyChannel("Road closed", "Road open again");

		assertTrue(MainActivityTest.settleInTime(() -> screen.safetyNewsEntities.size() == 2));
		assertEquals("Road closed", screen.safetyNewsEntities.get(0).getSubject());
	}

	/** A pull that finds no older news keeps the oldest time, so the next pull still asks for older news. */
	@Test
	public void emptyOlderNewsPageKeepsTheOldestNewsTime() throws Exception {
		SafetyChannelActivity screen = openCountyChannel("Road closed");
		assertTrue(MainActivityTest.settleInTime(() -> screen.safetyNewsEntities.size() == 1
				&& SafetyChannelActivity.readingSafetyNewsEntities.isEmpty()));
		long oldest = screen.lastGetPushTime;
		com.zallania.jalsatec.MyView.PullToRefreshListView news =
				(com.zallania.jalsatec.MyView.PullToRefreshListView) screen.findViewById(R.id.lv_news);

		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		news.loadingMoreData();

		assertTrue(MainActivityTest.settleInTime(() -> news.findViewById(R.id.header_progressbar).getVisibility() != View.VISIBLE));
		assertEquals(oldest, screen.lastGetPushTime);
	}

	@Test
	public void managerAcceptsAJoinApplicationInTheNotificationCenter() throws Exception {
		asFullClient();
		Account carol = StandInServer.state().registerAccount("carol", "secret3");
		MessagesTabArea.get().applyToJoin(wing.id, carol);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue(MainActivityTest.settleInTime(() -> new ApplyDao(main).findAll().size() > 0
				&& MainActivity.groups.get("" + wing.id) != null));
		NotificationCenterActivity center = notificationCenter(main);
		ListView lv = (ListView) center.findViewById(R.id.lv_apply);
		shadowOf(lv).populateItems();
		View[] accept = new View[1];
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View b = lv.getChildAt(i).findViewById(R.id.btn_accept);
			TextView who = (TextView) lv.getChildAt(i).findViewById(R.id.tv_apply_sender);
			rows.append(who == null ? "-" : who.getText() + "/" + (b == null ? "" : "" + b.getVisibility())).append(';');
			if (b != null && b.getVisibility() == View.VISIBLE && "carol".equals(who.getText().toString())) {
				accept[0] = b;
			}
		}
		assertNotNull("carol's application with its accept button: " + rows, accept[0]);

		accept[0].performClick();

		assertTrue(MainActivityTest.settleInTime(() -> wing.member(carol) != null));
		assertFalse(MessagesTabArea.get().hasApplied(wing.id, carol));
	}

	/** Taps Subscribe on the service of that name in the services screen the messages tab's "+" opens (client type 2). */
	static void subscribeFromThePlus(MainActivity main, String service) throws Exception {
		NoticeGroupsActivity tab = messagesTab(main);
		tab.findViewById(R.id.iv_add).performClick();
		SubscribeActivity screen = AppHost.open(tab, SubscribeActivity.class);
		ListView lv = (ListView) screen.findViewById(R.id.lv_subscribeed_noticegroups);
		assertTrue(AppHost.settle(() -> row(lv, R.id.tv_service_name, service) != null));
		row(lv, R.id.tv_service_name, service).findViewById(R.id.img_apply).performClick();
	}

	/** Without member approval, subscribing makes a member at once: the group comes into the messages tab. */
	@Test
	public void subscribingToAGroupWithoutApprovalBringsItIntoTheMessagesTab() throws Exception {
		Group library = StandInServer.state().createGroup(alice, "Open library");
		ServicesArea.get().offerService(library.id, "60601");
		MainActivity main = MainActivityTest.signInAs("bob", "secret2").get();

		subscribeFromThePlus(main, "Open library");

		assertTrue(MainActivityTest.settleInTime(() -> listed(library.id, false) != null));
		assertNotNull(library.member(bob));
	}

	/**
	 * With member approval, subscribing makes an application in the group's apply list (the 3083 answer
	 * the managers' notification center lists, see managerAcceptsAJoinApplicationInTheNotificationCenter)
	 * and no member.
	 */
	@Test
	public void subscribingToAGroupWithApprovalSendsAnApplicationToItsManagers() throws Exception {
		Account carol = StandInServer.state().registerAccount("carol", "secret3");
		wing.memberAudit = 1;
		ServicesArea.get().offerService(wing.id, "60601");
		MainActivity main = MainActivityTest.signInAs("carol", "secret3").get();

		subscribeFromThePlus(main, "Science wing");

		assertTrue(MainActivityTest.settleInTime(() -> MessagesTabArea.get().hasApplied(wing.id, carol)));
		assertNull("carol waits for review", wing.member(carol));
		assertNull(listed(wing.id, false));
	}

	/** The client type 1 "+" bubble's subscribe item says what it opens: the search by group ID. */
	@Test
	public void thePlusBubblesSubscribeItemNamesTheGroupSearchItOpens() throws Exception {
		asFullClient();
		NoticeGroupsActivity tab = messagesTab(MainActivityTest.signInAs("alice", "secret1").get());
		tab.findViewById(R.id.iv_add).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.bubbleLay).getVisibility());
		android.view.ViewGroup item = (android.view.ViewGroup) tab.findViewById(R.id.lay_subscribe);
		assertEquals("Subscribe to a group", ((TextView) item.getChildAt(0)).getText().toString());

		item.performClick();

		SubscribeActivity search = AppHost.open(tab, SubscribeActivity.class);
		assertEquals(search.getString(R.string.subscribeactivity_str1),
				((TextView) search.findViewById(R.id.et_search_content)).getHint().toString());
	}
}
