package com.zallania.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The app starts as Android starts it: the manifest's application, the launcher activity, then a sign-in to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheLoginScreenAndASignInOpensTheTabs() throws Exception {
		AppHost.start();
		StandInServer.state().registerAccount("alice", "secret1");
		assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(login.findViewById(R.id.et_account));

		AppHost.typeAndSignIn(login, "alice", "secret1");
		MainActivity mainScreen = AppHost.open(login, MainActivity.class);
		assertEquals("messages and Me", 2, mainScreen.getTabHost().getTabWidget().getTabCount());
		assertEquals("message", mainScreen.getTabHost().getCurrentTabTag());
		assertTrue(mainScreen.getLocalActivityManager().getCurrentActivity() instanceof NoticeGroupsActivity);
	}
}
