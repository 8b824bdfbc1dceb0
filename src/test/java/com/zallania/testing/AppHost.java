package com.zallania.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.activity.main.RevGroupListDataThread;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.GroupDetailsThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.Notice_group_info_get_res_thread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** What the tests share: the device and server stand-ins, waiting for the app, and signing in through the login screen. */
public final class AppHost {

	private AppHost() {
	}

	/**
	 * Starts the server stand-in empty and gives the device its id, as a device has one. The app's static state is put
	 * back as a new process has it: tests share one JVM, where a device starts the app afresh.
	 */
	public static void start() throws Exception {
		freshProcess();
		StandInServer.start();
		StandInServer.reset();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5e1f00d0c0ffee01");
	}

	private static void freshProcess() throws Exception {
		Constants.isLogin = false;
		Constants.isSSOLogin = false;
		Constants.safetyiPassSwitch = 0;
		Constants.trainingCenterUrl = "";
		JNIMsgProxy.isKickOff = false;
		Constants.isApplicationBackGround = false; // the app sets it when it goes to the background, and never back
		com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity.isEmergency = true;
		com.zallania.jalsatec.service.BackGroundService.userDetailsHandler = null; // an earlier test's service is gone
		NoticeGroupsActivity.handler = null;
		// an earlier test's screens, never paused, stay registered: their callbacks post to handlers reset here and throw,
		// and its news screen would take this test's news instead of the store
		JNIMsgProxy.NEWS_LISTENERS.clear();
		JNIMsgProxy.SERVICE_LISTENERS.clear();
		JNIMsgProxy.ACCEPT_LISTENERS.clear();
		// an earlier test's group info answer, still queued or in a worker's hands, fills no group details of
		// this test (the stand-in reuses group ids) through that test's main screen
		MainActivity.handler = null;
		Notice_group_info_get_res_thread.list.clear();
		GroupDetailsThread.listBundles.clear();
		DetailsActivity.handler = null;
		ChatActivity.handler = null;
		ChatActivity.sendingMessageList.clear();
		ChatActivity.groupEntity = new GroupEntity(); // its start value
		TipTypeActivity.isDestroy = true;
		AudioPlayService.iv_voice = null;
		NoticeGroupsActivity.list.clear();
		// an earlier test's forward-list sequence numbers: the stand-in's numbering starts again, and a group
		// list answer under one of them would be taken for a forward list
		com.zallania.jalsatec.handler.MsgHandler.forward_list_req_seqs.clear();
		// an earlier test's group list drain still running would put its groups (the same ids) into this test's at its end
		RevGroupListDataThread.listBundles.clear();
		for (long end = System.currentTimeMillis() + 5000; RevGroupListDataThread.isRunning && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		RevGroupListDataThread.isRunning = false;
		MainActivity.groups.clear();
		MainActivity.groupDetailsMap.clear();
		MainActivity.groupDetailsTimestampMap.clear();
		MainActivity.revedMessgeIDs.clear();
		MainActivity.lastMessageMap.clear();
		MainActivity.lastGroupMesageEntity.clear();
		MainActivity.ongoingAlertMaps.clear();
		MainActivity.panicMaps.clear();
		MainActivity.ongoingCheckIn.clear();
		MainActivity.alertDialogEntities.clear();
		MainActivity.panicDialogEntities.clear();
		MainActivity.ordinaryUser = new UserEntity();
		// DBHelper keeps one helper per process, on the database of the first context given to it: this test's
		// database, not that of an earlier test's activity which a stray thread or handler still hands in
		Field dbHelper = DBHelper.class.getDeclaredField("mInstance");
		dbHelper.setAccessible(true);
		dbHelper.set(null, new DBHelper(RuntimeEnvironment.getApplication()));
	}

	/** Runs the stand-in's threads, the app's threads and the main looper until done holds (20 s at most). */
	public static boolean settle(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			StandInServer.awaitIdle(200);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** Lets the app and the stand-in run for the given time. */
	public static void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		settle(() -> System.currentTimeMillis() >= end);
	}

	/** Types the account and password into the login screen and taps its button. */
	public static LoginActivity typeAndSignIn(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeAndSignIn(login, account, password);
		return login;
	}

	/** Types the account and password into the given login screen and taps its button. */
	public static void typeAndSignIn(android.app.Activity login, String account, String password) {
		((TextView) login.findViewById(R.id.et_account)).setText(account);
		((TextView) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
	}

	/** The next activity the given one started, of the given class, waiting for it; null if none. */
	public static Intent awaitStarted(android.app.Activity from, Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		settle(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Registers the account with the server stand-in, signs in through the login screen and opens the main screen it starts. */
	public static ActivityController<MainActivity> signIn(String account, String password) throws Exception {
		StandInServer.state().registerAccount(account, password);
		LoginActivity login = typeAndSignIn(account, password);
		Intent main = awaitStarted(login, MainActivity.class);
		if (main == null) {
			throw new AssertionError("sign-in did not reach the main screen; stand-in errors: " + StandInServer.errors());
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		runFor(1500);
		return c;
	}

	/** Signs an account the server stand-in knows in through the login screen; the main screen it starts, set up. */
	public static ActivityController<MainActivity> signedIn(String account, String password) throws Exception {
		Intent main = awaitStarted(typeAndSignIn(account, password), MainActivity.class);
		if (main == null) {
			throw new AssertionError("sign-in did not reach the main screen; stand-in errors: " + StandInServer.errors());
		}
		return Robolectric.buildActivity(MainActivity.class, main).setup();
	}

	/** The next activity the given one started, of the given class, waiting for it, set up. */
	public static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> cls) throws Exception {
		Intent it = awaitStarted(from, cls);
		if (it == null) {
			throw new AssertionError(cls.getName() + " was not started");
		}
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Starts as start() does, with the app's sound settings as a fresh process has them: signed out, no do-not-disturb, no mute. */
	public static void startWithSound() throws Exception {
		start();
		Constants.isLogin = false;
		Constants.IS_DISTURB_MODEL = false;
		Constants.onLineMute = 0;
	}

	/** The next service the app started of the given class, passing over the others; null if none. */
	public static Intent nextStartedService(Class<?> cls) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}
