package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zallania.android.mobile_emergency.app.activity.OfflineMessageActivity;
import com.zallania.jalsatec.safe2speakup_fcm.MyMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** A push message received while offline opens OfflineMessageActivity, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessageTest {

	@Before
	public void setUp() {
		MyMessagingService.emergancyOfflineInfos.clear();
		OfflineMessageActivity.handler = null;
	}

	@Test
	public void pushedMessageIsShownByTheOfflineScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// as the push service delivers it: to the service its intent filter names, with the data as extras
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		push.putExtra("message", "Lockdown: stay in your rooms");
		ResolveInfo found = app.getPackageManager().resolveService(push, 0);
		assertNotNull("a service takes the push", found);
		push.setClassName(app, found.serviceInfo.name);
		Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), push).create()
				.startCommand(0, 1);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("the offline screen is opened", started);
		assertEquals(OfflineMessageActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(OfflineMessageActivity.class, started).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Lockdown: stay in your rooms",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aPushWithoutTextOpensNothing() {
		MyMessagingService push = Robolectric.buildService(MyMessagingService.class).create().get();
		push.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "")));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(MyMessagingService.emergancyOfflineInfos.isEmpty());
	}
}
