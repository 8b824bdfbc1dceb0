package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.ServicesArea;
import standin.server.StandInServer;

/**
 * A check-in of the group's manager arriving while signed in (check_in_info): its dialog
 * (MainActivity code 94, MyCheckInDialog) and the check-in sound; the manager closing it
 * (check_in_closed_info): the closed dialog (code 95, MyCheckInCloseDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInArrivalTest {

	private static int accounts;
	private Application app;
	private Group room;
	private Account teacher;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.startWithSound();
		app = RuntimeEnvironment.getApplication();
		MainActivity.ongoingCheckIn.clear();
		MainActivity.checkInDialogMessages.clear();
		MainActivity.checkInCloseDialogMessages.clear();
		MainActivity.checkInDialog = null;
		MainActivity.myCheckInCloseDialog = null;
		teacher = StandInServer.state().registerAccount("teacher", "secret2");
		// a new account per test: the device keeps the check-ins it has seen per account
		String me = "frank" + (++accounts);
		Account frank = StandInServer.state().registerAccount(me, "secret1");
		room = StandInServer.state().createGroup(teacher, "Room 12");
		StandInServer.state().addMember(room.id, frank, Group.ROLE_MEMBER);
		main = AppHost.signedIn(me, "secret1");
		// the group list comes 3 s after sign-in
		assertTrue(settleInTime(() -> MainActivity.groups.get("" + room.id) != null));
		while (shadowOf(app).getNextStartedService() != null) {
			// services the sign-in started
		}
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private static boolean settleInTime(java.util.function.BooleanSupplier done) throws Exception {
		return AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return done.getAsBoolean();
		});
	}

	private static String text(android.app.Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInArrivesWithItsDialogAndSoundAndItsClosingShowsTheClosedDialog() throws Exception {
		ServicesArea.CheckIn drill = ServicesArea.get().openCheckIn(room.id, teacher, "Fire drill: are you safe?",
				"I am safe", "I need help");
		BackgroundArea.checkInOpened(drill);
		assertTrue(settleInTime(() -> MainActivity.checkInDialog != null && MainActivity.checkInDialog.isShowing()));

		assertEquals("Fire drill: are you safe?", text(MainActivity.checkInDialog, R.id.tv_check_in_subject));
		assertEquals("Room 12", text(MainActivity.checkInDialog, R.id.tv_check_in_group_name));
		assertNotNull("the group's check-in is ongoing", MainActivity.ongoingCheckIn.get("" + room.id));
		Intent sound = AppHost.nextStartedService(MessageSoundService.class);
		assertNotNull("the check-in sound", sound);
		assertTrue(sound.getBooleanExtra("isCheckInSound", false));
		assertNull("no message sound besides", AppHost.nextStartedService(MessageSoundService.class));

		MainActivity.checkInDialog.findViewById(R.id.negitive_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.checkInDialog.isShowing());

		BackgroundArea.closeCheckIn(drill, "teacher");
		assertTrue(settleInTime(() -> MainActivity.myCheckInCloseDialog != null
				&& MainActivity.myCheckInCloseDialog.isShowing()));

		assertEquals("Fire drill: are you safe?", text(MainActivity.myCheckInCloseDialog, R.id.tv_check_in_subject));
		assertNull("no check-in left in the group", MainActivity.ongoingCheckIn.get("" + room.id));
		Intent closeSound = AppHost.nextStartedService(MessageSoundService.class);
		assertNotNull("the closing's sound", closeSound);
		assertFalse(closeSound.getBooleanExtra("isCheckInSound", true));
	}

	@Test
	public void closingACheckInTakesItsOpenDialogAway() throws Exception {
		ServicesArea.CheckIn drill = ServicesArea.get().openCheckIn(room.id, teacher, "Fire drill: are you safe?",
				"I am safe", "I need help");
		BackgroundArea.checkInOpened(drill);
		assertTrue(settleInTime(() -> MainActivity.checkInDialog != null && MainActivity.checkInDialog.isShowing()));

		BackgroundArea.closeCheckIn(drill, "teacher");
		assertTrue(settleInTime(() -> MainActivity.myCheckInCloseDialog != null
				&& MainActivity.myCheckInCloseDialog.isShowing()));

		assertFalse("the open dialog goes", MainActivity.checkInDialog.isShowing());
		assertTrue(MainActivity.checkInDialogMessages.isEmpty());
	}
}
