package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyTermPrivacyDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.StandInServer;

/**
 * The sign-in rules beside the plain sign-in: the failures auth_res reports (119, 120, 138, 140), the terms
 * and privacy gate (121), the remembered sign-in and the SSO return link.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

	private Account alice;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		Constants.isLogin = false;
		Constants.isSSOLogin = false;
		// as a fresh start of the app: no account server answer kept from an earlier sign-in
		Constants.OMAS_JSON_INFO = "";
		prefs("register_url_res" + StandInServer.serverAddr()).edit().clear().commit();
		prefs("mysettings").edit().clear().commit();
		prefs("privacy_accept").edit().clear().commit();
	}

	private static android.content.SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String errorShown(LoginActivity login) throws Exception {
		TextView error = (TextView) login.findViewById(R.id.tv_error_info);
		AppHost.settle(() -> error.getText().length() > 0);
		return error.getText().toString();
	}

	@Test
	public void unknownAccountAndBarredAccountShowTheirFailures() throws Exception {
		LoginActivity login = AppHost.typeAndSignIn("bob", "secret1");
		assertEquals(login.getString(R.string.LoginActivity_str3), errorShown(login));

		alice.allowed = false;
		login = AppHost.typeAndSignIn("alice", "secret1");
		assertEquals(login.getString(R.string.accountnotallowed), errorShown(login));
		assertFalse("the login screen stays", login.isFinishing());
	}

	@Test
	public void aDisabledOrLockedAccountIsRefusedAndItsPasswordCleared() throws Exception {
		alice.disabled = true;
		LoginActivity login = AppHost.typeAndSignIn("alice", "secret1");
		assertEquals(login.getString(R.string.LoginActivity_str5), errorShown(login));
		assertEquals("", ((TextView) login.findViewById(R.id.et_pwd)).getText().toString());
		assertEquals("the saved password is cleared", "", prefs("mysettings").getString("alice_pwd", null));

		alice.disabled = false;
		alice.locked = true;
		login = AppHost.typeAndSignIn("alice", "secret1");
		assertEquals(login.getString(R.string.LoginActivity_str9), errorShown(login));
		assertEquals("", ((TextView) login.findViewById(R.id.et_pwd)).getText().toString());
		assertEquals("the saved encrypted password is cleared", "", prefs("mysettings").getString("aliceencrypt_pwd", null));
		assertNull(StandInServer.library().session());
	}

	@Test
	public void termsMustBeAcceptedOnceBeforeSigningIn() throws Exception {
		alice.termsAccepted = false;
		LoginActivity login = AppHost.typeAndSignIn("alice", "secret1");
		AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof MyTermPrivacyDialog);
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms instanceof MyTermPrivacyDialog);
		assertFalse("nothing accepted before the tap", alice.termsAccepted);

		terms.findViewById(R.id.positive_btn).performClick();
		assertNotNull(AppHost.awaitStarted(login, MainActivity.class));
		assertTrue("the retry carried privacy_accept", alice.termsAccepted);
		assertTrue(prefs("privacy_accept").getBoolean("alice", false));
	}

	@Test
	public void aRememberedSignInGoesStraightToTheMainScreen() throws Exception {
		LoginActivity first = AppHost.typeAndSignIn("alice", "secret1");
		assertNotNull(AppHost.awaitStarted(first, MainActivity.class));
		assertTrue(prefs("mysettings").getBoolean("isDirectLogin", false));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = AppHost.awaitStarted(again, MainActivity.class);
		assertNotNull(main);
		assertTrue("the main screen signs in by itself", main.getBooleanExtra("isNeedStartLoginService", false));
		assertTrue(again.isFinishing());
	}

	@Test
	public void theSsoReturnLinkSignsInWithItsToken() throws Exception {
		LoginActivity first = AppHost.typeAndSignIn("alice", "secret1");
		assertNotNull(AppHost.awaitStarted(first, MainActivity.class));
		String token = StandInServer.library().session().onlineToken;
		prefs("mysettings").edit().putBoolean("isDirectLogin", false).commit();
		Constants.isLogin = false;

		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("safe2speakup://login?account=alice&token=" + token + "&logintype=5"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
		assertNotNull(AppHost.awaitStarted(login, MainActivity.class));
		assertTrue(Constants.isSSOLogin);
		assertTrue(prefs("mysettings").getBoolean("isSSOLogin", false));
	}

	@Test
	public void anSsoLinkWithAForeignTokenIsRefused() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("safe2speakup://login?account=alice&token=0123abcd&logintype=5"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
		assertEquals(login.getString(R.string.LoginActivity_str4), errorShown(login));
		assertNull(StandInServer.library().session());
	}

	@Test
	public void anSsoLinkWithATokenLongerThanAPasswordIsAnswered() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("safe2speakup://login?account=alice&token=0123456789abcdef0123456789abcdef0123&logintype=5"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
		assertEquals(login.getString(R.string.LoginActivity_str4), errorShown(login));
	}
}
