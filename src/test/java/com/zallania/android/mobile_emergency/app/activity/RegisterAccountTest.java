package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.StandInServer;

/** Registering a new account from the login screen's sign-up link: register_api_res, the name check, the registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountTest {

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		Constants.isSSOLogin = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear()
				.commit();
		// the login screen wires its sign-up link in a type-1 client only, and opens the registration once the
		// server's register page is known: kept from the device's last contact with the server
		Constants.softClientType = 1;
		String server = RuntimeEnvironment.getApplication().getString(R.string.EditAddressActivity_str2);
		RuntimeEnvironment.getApplication().getSharedPreferences("register_url_res" + server, Context.MODE_PRIVATE).edit()
				.putString("URL_REGISTER", "https://http-" + server + "/web/register").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the device is online (on a device the connectivity receiver has said so long before)
		Constants.isConnetInternet = true;
	}

	@After
	public void tearDown() {
		Constants.softClientType = 2;
	}

	/** Opens the registration screen with the login screen's sign-up link and waits for register_api_res. */
	private RegisterActivity openRegistration() throws Exception {
		login.findViewById(R.id.tv_signup).performClick();
		RegisterActivity reg = AppHost.open(login, RegisterActivity.class);
		// register_api_res: the stand-in has answered and the screen's handler has read it
		AppHost.settle(() -> idle());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return reg;
	}

	private static boolean idle() {
		try {
			return StandInServer.awaitIdle(0);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void fill(RegisterActivity reg, String account, String pw, String name) {
		((TextView) reg.findViewById(R.id.et_account)).setText(account);
		((TextView) reg.findViewById(R.id.et_password)).setText(pw);
		((TextView) reg.findViewById(R.id.et_confirm_password)).setText(pw);
		((TextView) reg.findViewById(R.id.et_name)).setText(name);
		reg.findViewById(R.id.tv_submit).performClick();
	}

	@Test
	public void aNewAccountIsRegisteredAndSignsIn() throws Exception {
		RegisterActivity reg = openRegistration();
		fill(reg, "carol", "secret9", "Carol Reed");
		AppHost.settle(() -> StandInServer.state().account("carol") != null
				&& ShadowDialog.getLatestDialog() instanceof MyMessageDialog);
		Account carol = StandInServer.state().account("carol");
		assertNotNull("the stand-in holds the new account", carol);
		assertEquals("Carol Reed", carol.nickName);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(reg.getString(R.string.RegisterActivity_str34),
				((TextView) done.findViewById(R.id.tv_title)).getText().toString());

		done.findViewById(R.id.positive_btn).performClick();
		assertNotNull("signing in with the new account reaches the main screen",
				AppHost.awaitStarted(login, MainActivity.class));
		assertEquals("carol", StandInServer.library().session().account.name);
	}

	@Test
	public void aTakenNameIsShownAndEmptyFieldsAreRefused() throws Exception {
		StandInServer.state().registerAccount("alice", "secret1");
		RegisterActivity reg = openRegistration();
		TextView error1 = (TextView) reg.findViewById(R.id.tv_error_info1);

		fill(reg, "", "", "");
		assertEquals(View.VISIBLE, error1.getVisibility());
		assertEquals(reg.getString(R.string.RegisterActivity_str13), error1.getText().toString());

		fill(reg, "alice", "secret9", "Alice Two");
		AppHost.settle(() -> error1.getText().toString().contains("alice"));
		assertEquals(reg.getString(R.string.RegisterActivity_str39) + " alice " + reg.getString(R.string.RegisterActivity_str18),
				error1.getText().toString());
	}
}
