package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** The group's own alert types, added on the basic alert screen the create screen opens and saved with the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlertTypesTest {

	private Account alice;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		MainActivity.groups.clear();
		MainActivity.groupDetailsMap.clear();
		MainActivity.groupDetailsTimestampMap.clear();
		NoticeGroupsActivity.handler = null;
		NoticeGroupsActivity.list.clear();
		ChatActivity.groupEntity = null;
		MainActivity.ordinaryUser = new UserEntity();
		CreateGroupMainActivity.alertEntities.clear();
		AppHost.signIn("alice", "secret1");
		alice = StandInServer.state().account("alice");
	}

	/** The create screen as the group list's create button starts it, with the account's limits arrived. */
	private static ActivityController<CreateGroupMainActivity> openForCreate() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 1);
		ActivityController<CreateGroupMainActivity> c = Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup();
		assertTrue(AppHost.settle(() -> MainActivity.ordinaryUser.getMaxGroupMembersNum() > 0));
		return c;
	}

	/** The basic alert screen, started from the create screen's alert row as Android would. */
	private static ActivityController<GroupBasicAlertTypeActivity> openAlerts(ActivityController<CreateGroupMainActivity> main) {
		Activity screen = main.get();
		screen.findViewById(R.id.lay_basic_alert).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupBasicAlertTypeActivity.class.getName(), next.getComponent().getClassName());
		main.pause();
		return Robolectric.buildActivity(GroupBasicAlertTypeActivity.class, next).setup();
	}

	private static void addAlert(Activity alerts, String name) {
		((TextView) alerts.findViewById(R.id.et_alertType)).setText(name);
		alerts.findViewById(R.id.img_add).performClick();
	}

	@Test
	public void alertTypeAddedHereIsSavedWithTheNewGroup() throws Exception {
		ActivityController<CreateGroupMainActivity> main = openForCreate();
		CreateGroupMainActivity screen = main.get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Drills");
		ActivityController<GroupBasicAlertTypeActivity> ac = openAlerts(main);
		// alert types go out only while the group's alert messages (type 7) are switched on
		ac.get().findViewById(R.id.iv_switch_alert).performClick();
		addAlert(ac.get(), "Flood");
		assertEquals(1, CreateGroupMainActivity.alertEntities.size());
		ac.get().findViewById(R.id.back_btn).performClick();
		assertTrue(ac.get().isFinishing());
		ac.pause().stop().destroy();
		main.resume();

		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertTrue(g.alertTypes.keySet().toString(), g.alertTypes.containsKey("Flood"));
	}

	@Test
	public void emptyOrRepeatedAlertTypeIsNotAdded() throws Exception {
		ActivityController<GroupBasicAlertTypeActivity> ac = openAlerts(openForCreate());
		GroupBasicAlertTypeActivity alerts = ac.get();
		addAlert(alerts, "   ");
		assertTrue(CreateGroupMainActivity.alertEntities.isEmpty());
		addAlert(alerts, "Fire");
		addAlert(alerts, " fire ");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals(alerts.getString(R.string.CreateGroupMainActivity_str47),
				((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals(1, CreateGroupMainActivity.alertEntities.size());
		assertFalse(alerts.isFinishing());
	}
}
