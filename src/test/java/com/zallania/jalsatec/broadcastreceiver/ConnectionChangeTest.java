package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.Session;
import standin.server.StandInServer;

/**
 * The receivers CrashApplication registers: network changes (ConnectionChangeReceiver) sign out
 * when the network goes and in again when it comes back; the exit broadcast (KickOffReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeTest {

	private Context app;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		Constants.isLogin = false; // a fresh process
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void losingTheNetworkSignsOutAndItsReturnSignsInAgain() throws Exception {
		main = AppHost.signIn("alice", "secret1");
		Session first = StandInServer.library().session();
		assertNotNull(first);

		network(false);
		assertNull("signed out of the library", StandInServer.library().session());
		assertTrue(Constants.isOffline);
		assertFalse(MainActivity.hasNetWork);

		network(true);
		assertTrue("signed in again: " + StandInServer.errors(), AppHost.settle(() -> {
			Session s = StandInServer.library().session();
			return s != null && s != first && !Constants.isOffline;
		}));
		assertTrue(MainActivity.hasNetWork);
	}

	@Test
	public void networkChangesBeforeSignInAreIgnored() throws Exception {
		Constants.isOffline = false;
		network(false);
		assertFalse("nothing to sign out of yet", Constants.isOffline);
	}

	@Test
	public void exitBroadcastWithANewPasswordKeepsItForTheAccount() throws Exception {
		Constants.account = "alice";
		Intent intent = new Intent("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
		intent.setPackage(app.getPackageName());
		intent.putExtra("type", 5);
		intent.putExtra("newPwd", "n3wSecret");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences bind = app.getSharedPreferences("Bind_alice", 0);
		assertEquals("n3wSecret", bind.getString("pwd", ""));
	}
}
