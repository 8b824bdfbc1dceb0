package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Sign-in through the login screen against the server stand-in: HTTPS account check, Auth_In, auth_res (the right password: AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		StandInServer.state().registerAccount("alice", "secret1");
	}

	@Test
	public void wrongPasswordShowsTheFailure() throws Exception {
		LoginActivity login = AppHost.typeAndSignIn("alice", "wrong");
		TextView error = (TextView) login.findViewById(R.id.tv_error_info);
		AppHost.settle(() -> error.getText().length() > 0);
		assertEquals(login.getString(R.string.LoginActivity_str4), error.getText().toString());
		assertFalse("the login screen stays", login.isFinishing());
	}
}
