package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** The reunification screen the create screen opens: its switch and the order its settings need. */
@RunWith(RobolectricTestRunner.class)
public class GroupReunificationTest {

	private Account alice;

	@Before
	public void setUp() throws Exception {
		CreateGroupHost.freshStart();
		CreateGroupMainActivity.reunificationSchoolName = null;
		alice = CreateGroupHost.signInAlice();
	}

	private static ActivityController<ReunificationSettingActivity> openReunification(ActivityController<CreateGroupMainActivity> main) {
		main.get().findViewById(R.id.reunication_lay).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ReunificationSettingActivity.class.getName(), next.getComponent().getClassName());
		main.pause();
		return Robolectric.buildActivity(ReunificationSettingActivity.class, next).setup();
	}

	@Test
	public void reunificationOfAGroupWithoutVipIsSavedAsAStandardGroup() throws Exception {
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		CreateGroupMainActivity screen = main.get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Pick-up");
		ActivityController<ReunificationSettingActivity> rc = openReunification(main);
		ReunificationSettingActivity reunification = rc.get();
		reunification.findViewById(R.id.iv_switch_reunification).performClick();
		assertTrue(reunification.findViewById(R.id.reunication_setting_lay).isShown());
		assertEquals(6, CreateGroupMainActivity.groupEntity.getGroupType());
		reunification.findViewById(R.id.back_btn).performClick();
		rc.pause().stop().destroy();
		main.resume();

		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		// types 6 (reunification) and 10 (NIMS) need a VIP code; without one the group is sent as type 1
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertEquals(1, g.type);
	}

	@Test
	public void rolesCannotBeAssignedBeforeASchoolIsChosen() throws Exception {
		ActivityController<ReunificationSettingActivity> rc = openReunification(CreateGroupHost.openForCreate());
		ReunificationSettingActivity reunification = rc.get();
		reunification.findViewById(R.id.iv_switch_reunification).performClick();
		reunification.findViewById(R.id.lay_assign_roles).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(reunification.getString(R.string.ReunificationSettingActivity_str6),
				((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
		assertNull(shadowOf(reunification).getNextStartedActivity());
	}
}
