package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's own alert types are a VIP option: a standard account's create screen does not offer them. */
@RunWith(RobolectricTestRunner.class)
public class GroupAlertTypesTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		CreateGroupMainActivity.alertEntities.clear();
		AppHost.signIn("alice", "secret1");
	}

	@Test
	public void standardAccountIsNotOfferedAlertTypes() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 1);
		CreateGroupMainActivity screen = Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup().get();
		assertTrue(AppHost.settle(() -> MainActivity.ordinaryUser.getMaxGroupMembersNum() > 0));
		assertEquals(View.GONE, screen.findViewById(R.id.lay_basic_alert).getVisibility());
	}
}
