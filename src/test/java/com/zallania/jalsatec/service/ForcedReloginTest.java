package com.zallania.jalsatec.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.BackgroundArea;
import standin.server.Session;
import standin.server.StandInServer;

/**
 * A forced re-login: the server's sys_info of type 3 makes the app log out of the library and
 * sign in again in the background (LoginServiceInThread.startLogin, the -1003 reconnect timer).
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedReloginTest {

	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false; // a fresh process: an earlier test's sign-in is not kept
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void sysInfoType3SignsOutAndInAgain() throws Exception {
		main = AppHost.signIn("alice", "secret1");
		Session first = StandInServer.library().session();
		assertNotNull(first);

		BackgroundArea.systemNotice(3, "account changed");
		StandInServer.awaitIdle(2000);
		// main message 14 follows 1 s after the notice: proxy_logout, then startLogin
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue("signed out at once", StandInServer.library().session() != first);

		assertTrue("signed in again: " + StandInServer.errors(), AppHost.settle(() -> {
			Session s = StandInServer.library().session();
			return s != null && s != first && !Constants.isOffline;
		}));
		assertNotSame(first, StandInServer.library().session());
		assertFalse(Constants.isOffline);
	}
}
