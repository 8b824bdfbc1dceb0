package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.setting.AboutActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The pages the server names (register_url_res, asked for when the Me tab shows) in MyWebView: About with the terms
 * and privacy pages, the FAQ, forgot password on the login screen of a later start, and a page that does not load.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private MainActivity main;
	private MeActivity me;

	/** Sign-out leaves the app inactive and in do-not-disturb; other tests in this JVM find both as they were. */
	private boolean activeBefore;
	private boolean disturbBefore;

	@Before
	public void setUp() throws Exception {
		activeBefore = Constants.isActive;
		disturbBefore = Constants.IS_DISTURB_MODEL;
		AppHost.start();
		MainActivityTest.signedOut();
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
		// as a fresh process: the page list has not been asked for yet
		LoginActivity.is_proxy_register_url_res = false;
		Constants.URL_FORGET_PWD = "";
		main = AppHost.signIn("alice", "secret1").get();
		me = MeTabTest.openMeTab(main);
		assertTrue("the server's page list arrives", AppHost.settle(
				() -> LoginActivity.is_proxy_register_url_res && Constants.URL_FORGET_PWD.startsWith(StandInServer.httpsBase())));
	}

	@After
	public void tearDown() throws Exception {
		Constants.IS_DISTURB_MODEL = disturbBefore;
		Constants.isActive = activeBefore;
		MainActivityTest.signedOut();
	}

	private static String title(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_common_title)).getText().toString();
	}

	private static String lastLoaded(MyWebView page) {
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private MySettingsActivity openSettings() throws Exception {
		me.findViewById(R.id.lay_set).performClick();
		return AppHost.open(me, MySettingsActivity.class);
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheTermsAndPrivacyPages() throws Exception {
		MySettingsActivity settings = openSettings();
		settings.findViewById(R.id.lay_about).performClick();
		AboutActivity about = AppHost.open(settings, AboutActivity.class);
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(about.getString(R.string.AboutVersion) + version,
				((TextView) about.findViewById(R.id.now_version_name)).getText().toString());

		about.findViewById(R.id.tv_terms).performClick();
		MyWebView terms = AppHost.open(about, MyWebView.class);
		assertEquals(about.getString(R.string.MyWebView_str3), title(terms));
		assertEquals(StandInServer.httpsBase() + "/web/terms", lastLoaded(terms));

		about.findViewById(R.id.tv_privacy).performClick();
		MyWebView privacy = AppHost.open(about, MyWebView.class);
		assertEquals(about.getString(R.string.MyWebView_str4), title(privacy));
		assertEquals(StandInServer.httpsBase() + "/web/privacy", lastLoaded(privacy));
	}

	@Test
	public void theFaqOfTheTeamsGroupOpensTheServersPage() throws Exception {
		GroupEntity teams = new GroupEntity();
		teams.setGroupId(-2);
		ExtendGroupActivity screen = Robolectric.buildActivity(ExtendGroupActivity.class,
				new Intent(main, ExtendGroupActivity.class).putExtra("group", teams)).setup().get();
		screen.findViewById(R.id.tv_faq).performClick();
		MyWebView page = AppHost.open(screen, MyWebView.class);
		assertEquals(screen.getString(R.string.MyWebView_str1), title(page));
		assertEquals(StandInServer.httpsBase() + "/web/faq", lastLoaded(page));
	}

	@Test
	public void afterSigningOutTheLoginScreenOpensTheForgotPasswordPage() throws Exception {
		MeTabTest.signOut(openSettings());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forgot_pwd).performClick();
		MyWebView page = AppHost.open(login, MyWebView.class);
		assertEquals(login.getString(R.string.MyWebView_str8), title(page));
		assertEquals(StandInServer.httpsBase() + "/web/forgot-password", lastLoaded(page));
		HttpsURLConnection c = (HttpsURLConnection) new URL(lastLoaded(page)).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertEquals("the server answers the page", 200, c.getResponseCode());
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("forgot-password"));
		}
	}

	@Test
	public void aPageThatDoesNotLoadShowsTheErrorAndATapLoadsItAgain() throws Exception {
		String url = Constants.URL_FORGET_PWD;
		MyWebView page = Robolectric.buildActivity(MyWebView.class,
				new Intent(main, MyWebView.class).putExtra("type", 8).putExtra("url", url)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.web_view);
		TextView error = (TextView) page.findViewById(R.id.tv_error);
		assertEquals(View.GONE, error.getVisibility());

		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", url);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("about:blank", lastLoaded(page));
		error.performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(url, lastLoaded(page));

		MyWebView empty = Robolectric.buildActivity(MyWebView.class, new Intent(main, MyWebView.class).putExtra("type", 1)).setup().get();
		assertEquals("a page without an address shows the error at once", View.VISIBLE,
				empty.findViewById(R.id.tv_error).getVisibility());
	}
}
