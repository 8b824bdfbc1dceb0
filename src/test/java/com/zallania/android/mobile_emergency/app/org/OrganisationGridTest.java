package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myaccount.AccountEditTest;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.StandInServer;

/** The organisation grid: MainActivity's organisation tab for an account whose auth_res carries an organisation number. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationGridTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	@Test
	public void organisationMemberGetsTheGridAndOpensItsScreens() throws Exception {
		MainActivity main = OrgHost.signIn("olga", "pw1").get();
		assertTrue(BusinessMainActivity.hasBusiness);
		TabHost tabs = main.getTabHost();
		tabs.setCurrentTabByTag("business");
		assertEquals("business", tabs.getCurrentTabTag());

		BusinessMainActivity grid = Robolectric.buildActivity(BusinessMainActivity.class,
				new Intent(main, BusinessMainActivity.class)).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		AppHost.settle(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		String[] all = grid.getResources().getStringArray(R.array.main_activity_array);
		assertEquals(all.length - 1, view.getAdapter().getCount()); // roster needs the roster permission
		int contacts = -1;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			TextView label = (TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.main_item_text);
			if (grid.getString(R.string.emergency_contacts).contentEquals(label.getText())) {
				contacts = i;
			}
		}
		assertTrue(contacts >= 0);
		view.performItemClick(null, contacts, contacts);
		Intent started = shadowOf(grid).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(EmergencyContactsActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void sirenItemStartsAndStopsTheSiren() throws Exception {
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("sam", "pw1").get());
		BusinessMainActivity.isSirenOn = false;
		OrgHost.tapItem(grid, R.string.siren);
		assertEquals(Sensir.class.getName(), next(grid, true));
		assertTrue(BusinessMainActivity.isSirenOn);

		OrgHost.tapItem(grid, R.string.siren);
		assertEquals(Sensir.class.getName(), next(grid, false));
		assertFalse(BusinessMainActivity.isSirenOn);
	}

	@Test
	public void passwordItemOpensTheProfileAndPasswordTabs() throws Exception {
		PasswordChangeActivity screen = passwordTab("pia");
		int[] fields = { R.id.edit1, R.id.edit2, R.id.edit3, R.id.edit4, R.id.edit5, R.id.edit6, R.id.edit7, R.id.edit8, R.id.edit9,
				R.id.edit10, R.id.edit11, R.id.edit12, R.id.edit13, R.id.edit14, R.id.change_pwd_oldpwd, R.id.change_pwd_newpwd,
				R.id.change_pwd_repwd };
		for (int id : fields) { // each field says what it is for
			assertFalse(screen.getResources().getResourceEntryName(id), TextUtils.isEmpty(((TextView) screen.findViewById(id)).getHint()));
		}
		assertEquals(screen.getString(R.string.org_first_name), ((TextView) screen.findViewById(R.id.edit1)).getHint().toString());
		submit(screen, "pw1", "better22", "better23");
		assertTrue(screen.findViewById(R.id.tv_error_info3).isShown()); // the new passwords differ
	}

	@Test
	public void passwordTabChangesThePassword() throws Exception {
		PasswordChangeActivity screen = passwordTab("paul");
		submit(screen, "pw1", "better22", "better22");
		assertTrue(AppHost.settle(() -> screen.getString(R.string.passwordActivity_str5).equals(AccountEditTest.dialogText())));
		assertTrue(StandInServer.state().account("paul").passwordMatches("better22"));
		assertEquals("better22", Constants.pwd);
	}

	@Test
	public void aPasswordChangeAfterSigningInAgainSendsTheCurrentPassword() throws Exception {
		PasswordChangeActivity.handler = null; // the screen's class was loaded before this sign-in
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("ruby", "fresh7").get());
		PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class, OrgHost.tapItem(grid, R.string.Password)).setup().get();
		screen.getTabHost().setCurrentTabByTag("two");
		submit(screen, "fresh7", "better22", "better22");
		assertTrue(AppHost.settle(() -> screen.getString(R.string.passwordActivity_str5).equals(AccountEditTest.dialogText())));
		assertTrue(StandInServer.state().account("ruby").passwordMatches("better22"));
	}

	@Test
	public void aPasswordChangedOnAnotherDeviceIsRefused() throws Exception {
		PasswordChangeActivity screen = passwordTab("rita");
		StandInServer.state().account("rita").setPassword("elsewhere9"); // on another device, after this sign-in
		submit(screen, "pw1", "better22", "better22");
		assertTrue(AppHost.settle(() -> screen.getString(R.string.passwordActivity_str6).equals(AccountEditTest.dialogText())));
		assertTrue(StandInServer.state().account("rita").passwordMatches("elsewhere9"));
		assertEquals("pw1", Constants.pwd);
	}

	@Test
	public void profileTabKeepsTheNewNameOnTheServer() throws Exception {
		Account tess = tess();
		PasswordChangeActivity screen = profileTab("tess");
		((TextView) screen.findViewById(R.id.edit1)).setText("Teresa");
		((TextView) screen.findViewById(R.id.edit2)).setText("Moran-Hale");
		screen.findViewById(R.id.tv_send2).performClick();
		assertTrue(AppHost.settle(() -> screen.getString(R.string.emergency_str88).equals(AccountEditTest.dialogText())));
		assertEquals("Teresa", tess.firstName);
		assertEquals("Moran-Hale", tess.lastName);
		assertEquals("tess@school.example", tess.email);
	}

	@Test
	public void anEmptyProfileNameIsNotSent() throws Exception {
		Account tess = tess();
		PasswordChangeActivity screen = profileTab("tess");
		((TextView) screen.findViewById(R.id.edit1)).setText("");
		screen.findViewById(R.id.tv_send2).performClick();
		assertTrue(screen.findViewById(R.id.firstname_error_format).isShown());
		AppHost.runFor(300);
		assertEquals("", AccountEditTest.dialogText());
		assertEquals("Tess", tess.firstName);
	}

	private static Account tess() {
		Account tess = OrgHost.member("tess", "pw1");
		tess.firstName = "Tess";
		tess.lastName = "Moran";
		tess.email = "tess@school.example";
		return tess;
	}

	/** The member, signed in with pw1, opens the password screen from the grid at its profile tab, filled from the profile. */
	private static PasswordChangeActivity profileTab(String member) throws Exception {
		PasswordChangeActivity screen = passwordItem(member);
		screen.getTabHost().setCurrentTabByTag("one");
		TextView firstName = (TextView) screen.findViewById(R.id.edit1);
		assertTrue(AppHost.settle(() -> firstName.getText().length() > 0));
		return screen;
	}

	/** The member, signed in with pw1, opens the password screen from the grid at its password tab. */
	private static PasswordChangeActivity passwordTab(String member) throws Exception {
		PasswordChangeActivity screen = passwordItem(member);
		screen.getTabHost().setCurrentTabByTag("two");
		return screen;
	}

	private static PasswordChangeActivity passwordItem(String member) throws Exception {
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn(member, "pw1").get());
		return Robolectric.buildActivity(PasswordChangeActivity.class, OrgHost.tapItem(grid, R.string.Password)).setup().get();
	}

	private static void submit(PasswordChangeActivity screen, String old, String pw, String confirm) {
		((TextView) screen.findViewById(R.id.change_pwd_oldpwd)).setText(old);
		((TextView) screen.findViewById(R.id.change_pwd_newpwd)).setText(pw);
		((TextView) screen.findViewById(R.id.change_pwd_repwd)).setText(confirm);
		screen.findViewById(R.id.tv_send).performClick();
	}

	/** The siren service among the services the grid started (or stopped); BackGroundService is started too. */
	private static String next(BusinessMainActivity grid, boolean started) {
		for (Intent i; (i = started ? shadowOf(grid).getNextStartedService() : shadowOf(grid).getNextStoppedService()) != null; ) {
			if (Sensir.class.getName().equals(i.getComponent().getClassName())) {
				return i.getComponent().getClassName();
			}
		}
		return null;
	}
}
