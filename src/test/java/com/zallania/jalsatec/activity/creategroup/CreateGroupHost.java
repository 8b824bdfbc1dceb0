package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.Account;
import standin.server.StandInServer;

/** The create screen's tests: a fresh start, alice signed in, and the screen as the group list's "create" button starts it. */
final class CreateGroupHost {

	private CreateGroupHost() {
	}

	/** Starts the app with a fresh start's statics (an earlier test may have left a signed-in main screen). */
	static void freshStart() throws Exception {
		AppHost.start();
		Constants.isInGroup = false;
	}

	/** Signs alice in; her account on the server stand-in. */
	static Account signInAlice() throws Exception {
		AppHost.signIn("alice", "secret1");
		return StandInServer.state().account("alice");
	}

	/** As the group list's "create" button starts the screen, once the account's limits (ordinary_account_info_req, sent by the screen) have arrived. */
	static ActivityController<CreateGroupMainActivity> openForCreate() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 1);
		ActivityController<CreateGroupMainActivity> c = Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup();
		assertTrue(AppHost.settle(() -> MainActivity.ordinaryUser.getMaxGroupMembersNum() > 0));
		return c;
	}
}
