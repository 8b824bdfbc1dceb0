package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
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

/** Changing the password from the account screen: ACCOUNT_MODIFY_REQ and account_modify_res. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	private ChangePwdActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear()
				.commit();
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		alice.phone = "5550100";
		alice.email = "alice@school.example";
		com.zallania.android.mobile_emergency.app.activity.LoginActivity login = AppHost.typeAndSignIn("alice", "secret1");
		Intent main = AppHost.awaitStarted(login, com.zallania.jalsatec.activity.main.MainActivity.class);
		assertNotNull(main);
		Robolectric.buildActivity(com.zallania.jalsatec.activity.main.MainActivity.class, main).setup();
		AppHost.settle(() -> "alice".equals(Constants.loginUser.getAccount()) && Constants.loginUser.getZipCode() != null);

		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(R.id.lay_change_pwd).performClick();
		screen = AppHost.open(account, ChangePwdActivity.class);
	}

	private void type(String old, String pw, String confirm) {
		((TextView) screen.findViewById(R.id.et_old_pwd)).setText(old);
		((TextView) screen.findViewById(R.id.et_newpwd)).setText(pw);
		((TextView) screen.findViewById(R.id.et_confirmpwd)).setText(confirm);
		screen.findViewById(R.id.tv_send).performClick();
	}

	@Test
	public void eachFieldSaysWhatItIsFor() {
		assertEquals(screen.getString(R.string.org_hint_current_pwd), ((TextView) screen.findViewById(R.id.et_old_pwd)).getHint());
		assertEquals(screen.getString(R.string.org_hint_new_pwd), ((TextView) screen.findViewById(R.id.et_newpwd)).getHint());
		assertEquals(screen.getString(R.string.org_hint_repeat_pwd), ((TextView) screen.findViewById(R.id.et_confirmpwd)).getHint());
	}

	@Test
	public void theNewPasswordIsSentAndKept() throws Exception {
		type("secret1", "better22", "better22");
		AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof MyMessageDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.emergency_str436),
				((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("better22", RuntimeEnvironment.getApplication()
				.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("alice_pwd", ""));
		assertEquals("better22", Constants.pwd);
	}

	@Test
	public void aWrongOldPasswordOrAMismatchStopsBeforeSending() throws Exception {
		TextView error1 = (TextView) screen.findViewById(R.id.tv_error_info1);
		TextView error3 = (TextView) screen.findViewById(R.id.tv_error_info3);
		type("nope", "better22", "better22");
		assertEquals(screen.getString(R.string.old_pwd_error), error1.getText().toString());
		type("secret1", "better22", "better23");
		assertEquals(screen.getString(R.string.old_and_new_pwd_nomatch), error3.getText().toString());
		assertFalse("nothing was sent: no request is waiting", screen.myProgress.isShowing());
	}
}
