package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.ServicesArea;
import standin.server.StandInServer;

/**
 * The iPass tab of an account the server gives the iPass: the entry badge page at the URL the server hands out, and
 * its scanner, whose scanned badge shows its holder.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryBadgeTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		Constants.iPassMainUrl = "";
		StandInServer.state().registerAccount("alice", "secret1").iPass = true;
		ServicesArea.get().issueBadge("7781", "Ana Lopez", "S-1024", "Lincoln High", "County schools", "Entry allowed", 0x2E7D32, false);
	}

	@After
	public void tearDown() throws Exception {
		Constants.iPassMainUrl = "";
		Constants.safetyiPassSwitch = 0;
		MainActivityTest.signedOut();
	}

	@Test
	public void iPassTabLoadsItsPageAndItsScannerShowsTheScannedBadge() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue("the iPass tab is added", AppHost.settle(() -> main.tabTags.contains(MainActivity.TAB_IPASS)));
		main.tabHost.getTabWidget().getChildTabViewAt(main.tabTags.indexOf(MainActivity.TAB_IPASS)).performClick();
		MyEntryBadgeWebViewActivity screen = (MyEntryBadgeWebViewActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_IPASS);
		assertEquals(StandInServer.httpsBase() + "/web/ipass", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen.findViewById(R.id.iv_update).performClick();
		Intent scan = AppHost.awaitStarted(screen, CaptureActivity.class);
		assertNotNull("the scan button opens the scanner", scan);
		ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		// a hardware scanner types the badge's code and Enter
		for (int key : new int[] { KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER }) {
			scanner.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		Intent shown = AppHost.awaitStarted(scanner.get(), ShowEntryBadgeActivity.class);
		assertNotNull("the scanned badge is shown: " + StandInServer.errors(), shown);
		ShowEntryBadgeActivity badge = Robolectric.buildActivity(ShowEntryBadgeActivity.class, shown).setup().get();
		assertEquals("Ana Lopez", text(badge, R.id.tv_user_name));
		assertEquals("County schools", text(badge, R.id.tv_organization_name));
		assertEquals("Lincoln High", text(badge, R.id.tv_school_name));
		scanner.pause().stop().destroy();
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
