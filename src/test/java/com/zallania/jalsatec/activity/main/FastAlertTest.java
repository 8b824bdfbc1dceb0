package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.StandInServer;

/**
 * The fast alert tab: its lists come from the alert and tip types the groups' info gives at
 * sign-in (no chat opened), and a critical tip type of one group goes on to that group's tip
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FastAlertTest {

	Account alice;
	Group wing;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		wing = StandInServer.state().createGroup(alice, "Science wing");
	}

	@After
	public void tearDown() throws Exception {
		Constants.isInGroup = false;
		Constants.inGroupId = -1;
		MainActivityTest.signedOut();
	}

	/** A tip type's value in the group info (tag 0x1D): name, file, URL, no receivers, flags. */
	static byte[] tipType(String name) {
		byte[] v = new byte[64 + 64 + 128 + 2 + 4];
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, v, 0, n.length);
		byte[] f = (name.toLowerCase() + ".xml").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(f, 0, v, 64, f.length);
		return v;
	}

	/** Taps the fast alert tab once the main screen has it; its screen. */
	static FastAlertActivity openFastAlertTab(MainActivity main) throws Exception {
		assertTrue("the fast alert tab", MainActivityTest.settleInTime(() -> main.tabTags.contains(MainActivity.TAB_FAST_ALERT)));
		main.tabHost.getTabWidget().getChildTabViewAt(main.tabTags.indexOf(MainActivity.TAB_FAST_ALERT)).performClick();
		return (FastAlertActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_FAST_ALERT);
	}

	static String text(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void fastAlertTabListsTheGroupsAlertAndTipTypesFromSignIn() throws Exception {
		wing.addAlertType("Fire", '1', (byte) 0);
		wing.addAlertType("Medical", '1', (byte) 0);
		wing.tipTypes.put("Bullying", tipType("Bullying"));
		MessagesTabArea.get().setFastAlert("Fire", MessagesTabArea.CRITICAL, true, false);
		MessagesTabArea.get().setFastAlert("Medical", MessagesTabArea.IMPORTANT, false, false);

		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		FastAlertActivity screen = openFastAlertTab(main);

		assertTrue(MainActivityTest.settleInTime(() -> MainActivity.topTabCount == 3));
		assertEquals(3, screen.fast_alert_viewpager.getAdapter().getCount());
		assertEquals("Fire", text(screen.fast_alert_list_view, 0, R.id.item_text));
		assertEquals("its e911 mark", View.VISIBLE, screen.fast_alert_list_view.getAdapter()
				.getView(0, null, screen.fast_alert_list_view).findViewById(R.id.iv_911_icon).getVisibility());
		assertEquals("Medical", text(screen.lv_important, 0, R.id.tv_name));
		assertEquals("Bullying", text(screen.lv_report, 0, R.id.tv_name));
		assertEquals(wing.id, MainActivity.availiableList.get(0).getRevGroups().get(0).getGroupId());
		assertEquals("no chat was opened", 0, ChatActivity.groupEntity.getGroupId());
	}

	/** Leaving the app with fast alerts on: the ongoing notification is the fast alert panel, with its words. */
	@Test
	public void ongoingNotificationWithFastAlertsShowsThePanelThatOpensThem() throws Exception {
		wing.addAlertType("Fire", '1', (byte) 0);
		MessagesTabArea.get().setFastAlert("Fire", MessagesTabArea.CRITICAL, false, false);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue(MainActivityTest.settleInTime(() -> MainActivity.isSupportCritical));
		ServiceController<BackGroundService> service = Robolectric.buildService(BackGroundService.class).create();
		try {
			service.get().goToBackgroundRunning();

			View panel = shadowOf(service.get()).getLastForegroundNotification().contentView
					.apply(main, new FrameLayout(main)).findViewById(R.id.notification_view);
			assertEquals(main.getString(R.string.notification_fast_alert_tap),
					((TextView) panel.findViewById(R.id.tv_notification_text)).getText().toString());
		} finally {
			service.get().goToFrontgroundRunning();
			service.destroy();
		}
	}

	@Test
	public void criticalTipTypeOfOneGroupGoesOnToItsTipScreen() throws Exception {
		wing.tipTypes.put("Bullying", tipType("Bullying"));
		MessagesTabArea.get().setFastAlert("Bullying", MessagesTabArea.CRITICAL, false, false);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		FastAlertActivity screen = openFastAlertTab(main);
		ListView critical = screen.fast_alert_list_view;
		assertEquals("Bullying", text(critical, 0, R.id.item_text));

		critical.getAdapter().getView(0, null, critical).performClick();

		assertTrue(MainActivityTest.settleInTime(() -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(TipTypeActivity.class.getName(), started.getComponent().getClassName());
		TipTypeEntity tip = (TipTypeEntity) started.getSerializableExtra("tip");
		assertNotNull(tip);
		assertEquals("Bullying", tip.getTipName());
		assertTrue(started.getBooleanExtra("isNeedShowGroupName", false));
		assertEquals("the tip goes to the group", wing.id, ChatActivity.groupEntity.getGroupId());
	}
}
