package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.ServicesArea;
import standin.server.StandInServer;

/** The marks and order of the messages list: a panic's mark, an ongoing check-in, and groups kept on top. */
@RunWith(RobolectricTestRunner.class)
public class GroupListMarksTest {

	Account bob;
	Group art;
	Group wing;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		bob = StandInServer.state().registerAccount("bob", "secret2");
		art = StandInServer.state().createGroup(alice, "Art room");
		wing = StandInServer.state().createGroup(alice, "Science wing");
		StandInServer.state().addMember(art.id, bob, Group.ROLE_MEMBER);
		StandInServer.state().addMember(wing.id, bob, Group.ROLE_MEMBER);
		RuntimeEnvironment.getApplication().getSharedPreferences("alice_sticky_on_top", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@After
	public void tearDown() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("alice_sticky_on_top", Context.MODE_PRIVATE).edit().clear().commit();
		MainActivityTest.signedOut();
	}

	static int place(long groupId) {
		for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
			if (NoticeGroupsActivity.list.get(i).getGroupId() == groupId && !NoticeGroupsActivity.list.get(i).isChannel()) {
				return i;
			}
		}
		return -1;
	}

	static ImageView mark(ListView lv, String name) {
		View row = MessagesTabTest.row(lv, name);
		return row == null ? null : (ImageView) row.findViewById(R.id.iv_emergency);
	}

	@Test
	public void panicOfAnotherMemberMarksTheGroupAndLiftsItUntilItEnds() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		ListView lv = (ListView) MessagesTabTest.messagesTab(main).findViewById(R.id.lv_noticegroups);
		assertTrue(MainActivityTest.settleInTime(() -> place(art.id) == 0 && place(wing.id) == 1));

		BackgroundArea.startPanic("bob", wing.id);

		assertTrue("the panic mark", MainActivityTest.settleInTime(() -> {
			ImageView m = mark(lv, "Science wing");
			return m != null && m.getVisibility() == View.VISIBLE && place(wing.id) == 0;
		}));
		assertEquals(R.mipmap.panic_red, shadowOf(mark(lv, "Science wing").getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, mark(lv, "Art room").getVisibility());

		BackgroundArea.endPanic("bob", wing.id);

		assertTrue("the mark goes with the panic", MainActivityTest.settleInTime(() -> {
			ImageView m = mark(lv, "Science wing");
			return m != null && m.getVisibility() == View.GONE;
		}));
	}

	@Test
	public void groupStuckOnTopStaysAboveAnOngoingAlert() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("alice_sticky_on_top", Context.MODE_PRIVATE)
				.edit().putInt("group_sticky_order_" + wing.id, 1).commit();
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		ListView lv = (ListView) MessagesTabTest.messagesTab(main).findViewById(R.id.lv_noticegroups);
		assertTrue("the stuck group leads the list", MainActivityTest.settleInTime(() -> place(wing.id) == 0 && place(art.id) == 1));

		MessagesTabArea.get().sendAlert("bob", art.id, "Fire", "Smoke in the kiln room");

		assertTrue(MainActivityTest.settleInTime(() -> {
			ImageView m = mark(lv, "Art room");
			return m != null && m.getVisibility() == View.VISIBLE;
		}));
		assertNotNull(MainActivity.ongoingAlertMaps.get("" + art.id));
		assertEquals("still on top", 0, place(wing.id));
	}

	/**
	 * A group's ongoing check-in has no mark of its own in the row (the adapter marks panics and
	 * alerts); it keeps the group above one with a newer message until it closes.
	 */
	@Test
	public void ongoingCheckInKeepsTheGroupOnTopUntilItCloses() throws Exception {
		MainActivityTest.signInAs("alice", "secret1");
		assertTrue(MainActivityTest.settleInTime(() -> place(art.id) == 0 && place(wing.id) == 1));
		ServicesArea.CheckIn drill = ServicesArea.get().openCheckIn(wing.id, bob, "Fire drill: are you safe?", "I am safe");

		BackgroundArea.checkInOpened(drill);
		assertTrue("lifted by the check-in", MainActivityTest.settleInTime(() -> place(wing.id) == 0
				&& MainActivity.ongoingCheckIn.get("" + wing.id) != null));
		StandInServer.sendMessage("bob", art.id, "Kiln is hot");
		assertTrue(MainActivityTest.settleInTime(() -> NoticeGroupsActivity.list.get(place(art.id)).getLastMessageEntity() != null
				&& "Kiln is hot".equals(NoticeGroupsActivity.list.get(place(art.id)).getLastMessageEntity().getMessageContent())));
		assertEquals("the check-in outranks a newer message", 0, place(wing.id));

		BackgroundArea.closeCheckIn(drill, "bob");
		assertTrue(MainActivityTest.settleInTime(() -> MainActivity.ongoingCheckIn.get("" + wing.id) == null));
		// the close is the group's newest message (times in seconds): the next message comes a second later
		AppHost.runFor(1100);
		StandInServer.sendMessage("bob", art.id, "Kiln is cool");

		assertTrue("the newer message leads again", MainActivityTest.settleInTime(() -> place(art.id) == 0));
	}
}
