package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.ChangeEmergencyPwdActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The organisation's emergency password, changed from the grid's "Emergency password" item. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyPasswordTest {

	private ChangeEmergencyPwdActivity screen;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		Intent intent = OrgHost.tapItem(OrgHost.openGrid(OrgHost.signIn("erin", "pw1").get()), R.string.emergency_str174);
		assertNotNull(intent);
		screen = Robolectric.buildActivity(ChangeEmergencyPwdActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	private String save(String old, String fresh, String again) {
		((TextView) screen.findViewById(R.id.change_pwd_oldpwd)).setText(old);
		((TextView) screen.findViewById(R.id.change_pwd_newpwd)).setText(fresh);
		((TextView) screen.findViewById(R.id.change_pwd_repwd)).setText(again);
		screen.findViewById(R.id.tv_title_right).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private String stored() {
		return PreferenceManager.getDefaultSharedPreferences(screen)
				.getString("emergencyPwd" + BusinessLoginActivity.shorNum, null);
	}

	@Test
	public void changesTheDefaultPasswordForThisOrganisation() {
		assertEquals(StandInServer.state().account("erin").shortNum, BusinessLoginActivity.shorNum); // the member's own number
		assertEquals(screen.getString(R.string.passwordActivity_str5), save("123", "4711", "4711"));
		assertEquals("4711", stored());
		assertEquals("", ((TextView) screen.findViewById(R.id.change_pwd_oldpwd)).getText().toString());
	}

	@Test
	public void refusesWrongCurrentEmptyMismatchedAndLongPasswords() {
		assertEquals(screen.getString(R.string.passwordActivity_str4), save("999", "4711", "4711"));
		assertEquals(screen.getString(R.string.passwordActivity_str3), save("123", "", ""));
		assertEquals(screen.getString(R.string.old_and_new_pwd_nomatch), save("123", "4711", "4712"));
		assertEquals(screen.getString(R.string.emergency_str257), save("123", "123456789", "123456789"));
		assertEquals(null, stored());
	}
}
