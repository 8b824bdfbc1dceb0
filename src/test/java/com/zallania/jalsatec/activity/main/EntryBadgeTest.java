package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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

import standin.server.StandInServer;

/** The iPass tab (MyEntryBadgeWebViewActivity): the entry badge page at the URL the server hands out. */
@RunWith(RobolectricTestRunner.class)
public class EntryBadgeTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		Constants.iPassMainUrl = "";
		StandInServer.state().registerAccount("alice", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		Constants.iPassMainUrl = "";
		Constants.safetyiPassSwitch = 0;
		MainActivityTest.signedOut();
	}

	@Test
	public void iPassTabLoadsThePageTheServerNamesAndItsScanButtonOpensTheScanner() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();

		MyEntryBadgeWebViewActivity screen = Robolectric.buildActivity(MyEntryBadgeWebViewActivity.class,
				new Intent(main, MyEntryBadgeWebViewActivity.class)).setup().get();

		WebView web = (WebView) screen.findViewById(R.id.web_view);
		assertTrue("the page is asked for", MainActivityTest.settleInTime(() -> !Constants.iPassMainUrl.isEmpty()
				&& Constants.iPassMainUrl.equals(shadowOf(web).getLastLoadedUrl())));
		assertTrue(Constants.iPassMainUrl.startsWith("https://http-server.example/"));
		assertTrue("the server's configuration is kept", RuntimeEnvironment.getApplication()
				.getSharedPreferences("JalsatecConfigInfo" + "alice", Context.MODE_PRIVATE).getString("data", "").contains("iPassUrl"));
		assertEquals(screen.getString(R.string.entry_badge_str12),
				((android.widget.TextView) screen.findViewById(R.id.tv_common_title)).getText().toString());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen.findViewById(R.id.iv_update).performClick();

		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals(5, scan.getIntExtra("type", 0));
	}

	/** The scanner's extra for a scanned badge: the server's answer (ServicesArea's badge layout). */
	static Intent scanned(Context from, org.json.JSONObject answer) {
		Intent intent = new Intent(from, ShowEntryBadgeActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("qr_code_info_json", answer.toString());
		intent.putExtras(bundle);
		return intent;
	}

	@Test
	public void scannedBadgeShowsItsHolderAndACodeTheServerDoesNotKnowSaysSo() throws Exception {
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		org.json.JSONObject category = new org.json.JSONObject().put("categoryName", "Entry allowed").put("categoryColor", "rgb(46,125,50)");
		org.json.JSONObject data = new org.json.JSONObject().put("qrCodeId", "IPASS-7781").put("categoryName", "Entry allowed")
				.put("categoryColor", "rgb(46,125,50)").put("categoryList", new org.json.JSONArray().put(category)).put("soundType", 0)
				.put("unitName", "Lincoln High").put("workSpaceId", 0).put("organizationName", "County schools")
				.put("reportTime", System.currentTimeMillis()).put("userName", "Ana Lopez").put("userNum", "S-1024").put("userType", 1);

		ShowEntryBadgeActivity badge = Robolectric.buildActivity(ShowEntryBadgeActivity.class,
				scanned(main, new org.json.JSONObject().put("resultCode", 1).put("data", data))).setup().get();

		assertEquals("Ana Lopez", text(badge, R.id.tv_user_name));
		assertEquals("County schools", text(badge, R.id.tv_organization_name));
		assertEquals("Lincoln High", text(badge, R.id.tv_school_name));
		assertEquals(badge.getString(R.string.entry_badge_str12), text(badge, R.id.tv_entry_badge_tag));
		assertEquals("a staff badge shows no ID line", android.view.View.GONE, badge.findViewById(R.id.tv_user_id).getVisibility());

		ShowEntryBadgeActivity unknown = Robolectric.buildActivity(ShowEntryBadgeActivity.class,
				scanned(main, new org.json.JSONObject().put("resultCode", 22250))).setup().get();

		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		assertEquals("", text(unknown, R.id.tv_user_name));
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
