package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.MessagesTabArea;

/**
 * Being kicked off: the notice's OK forgets the password and the direct sign-in, closes the screen
 * in front and ends the process (System.exit(0), stopped here at the exit).
 */
@RunWith(RobolectricTestRunner.class)
public class KickOffTest {

	/** Lets everything through except the exit, which it reports by its status. */
	private static final class ExitStopped extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void okOnTheKickOffNoticeForgetsThePasswordAndEnds() throws Exception {
		AppHost.start();
		ActivityController<MainActivity> main = AppHost.signIn("fay", "secret1");
		SharedPreferences settings = main.get().getSharedPreferences("mysettings", 0);
		assertTrue("signed in directly next time", settings.getBoolean("isDirectLogin", false));

		MessagesTabArea.get().kickOff();
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return MsgHandler.kickOffDialog != null && MsgHandler.kickOffDialog.isShowing();
		}));

		Handler mainHandler = MsgHandler.mainHandler;
		Handler jniHandler = MsgHandler.jniHandler;
		android.app.Activity current = (android.app.Activity) Constants.mContext;
		boolean active = Constants.isActive;
		SecurityManager previous = System.getSecurityManager();
		String exit = null;
		System.setSecurityManager(new ExitStopped());
		try {
			MsgHandler.kickOffDialog.findViewById(R.id.positive_btn).performClick();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(previous);
			MsgHandler.mainHandler = mainHandler;
			MsgHandler.jniHandler = jniHandler;
			Constants.isActive = active;
		}

		assertEquals("exit 0", exit);
		assertFalse(MsgHandler.kickOffDialog.isShowing());
		assertFalse(settings.getBoolean("isDirectLogin", true));
		assertEquals("", settings.getString("pwd", null));
		assertNotNull(settings.getString("account", null));
		assertTrue("the screen in front is closed", current.isFinishing());
		assertFalse(JNIMsgProxy.isKickOff);
	}
}
