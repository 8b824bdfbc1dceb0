package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.AlertReleaseDialogActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * Releasing an organisation alert: the personal-info answer grants the member release rights, an
 * alert of another member arrives (shown in the organisation alert dialog) and is released from
 * the ongoing tab of the report screen with a reason (alert_release_req).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertReleaseTest {

	private ActivityController<MainActivity> main;
	private ServiceController<BackGroundService> service;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		BusinessLoginActivity.emergencies.clear();
		JNIMsgProxy.allReleaseEmergencies.clear();
		EmergencyAdapter.selectEmergency = null;
		MainActivity.organizationAlertDialog = null;
		Constants.mContext = null;
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
		BusinessLoginActivity.emergencies.clear();
		EmergencyAdapter.selectEmergency = null;
		OrgHost.restore();
	}

	/** Signs the member in with its background service running, as the main screen starts it. */
	private BusinessMainActivity signIn(String name, int alertRelease) throws Exception {
		OrgHost.member(name, "pw1").alertRelease = alertRelease;
		main = OrgHost.signIn(name, "pw1");
		BusinessMainActivity grid = OrgHost.openGrid(main.get());
		Intent started = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (BackGroundService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("the main screen starts the background service", started);
		service = Robolectric.buildService(BackGroundService.class, started).create().startCommand(0, 1);
		assertTrue(AppHost.settle(() -> BackGroundService.user.getAlertRelease() == alertRelease && JNIMsgProxy.is_profile_ext_res));
		return grid;
	}

	private ReportEmergencyActivity openReport(BusinessMainActivity grid) {
		Intent intent = OrgHost.tapItem(grid, R.string.emergency_str23);
		assertNotNull(intent);
		return Robolectric.buildActivity(ReportEmergencyActivity.class, intent).setup().get();
	}

	@Test
	public void aMemberWithReleaseRightsReleasesAnArrivedAlertWithAReason() throws Exception {
		BusinessMainActivity grid = signIn("rosa@school.example", 1);
		Account victor = OrgHost.member("victor@school.example", "pw2");
		OrganisationArea.ReportedAlert alert = OrganisationArea.get().raiseAlert(victor, "Fire", "Evacuate", "Smoke in the gym");
		assertTrue(AppHost.settle(() -> BusinessLoginActivity.emergencies.size() == 1));
		// the app shows it in the organisation alert dialog
		assertTrue(OrgHost.settle(() -> MainActivity.organizationAlertDialog != null && MainActivity.organizationAlertDialog.isShowing()));

		ReportEmergencyActivity screen = openReport(grid);
		assertEquals(1, screen.getTabHost().getCurrentTab()); // an ongoing alert: the ongoing tab
		TextView release = (TextView) screen.findViewById(R.id.tv_send2);
		assertEquals(View.VISIBLE, release.getVisibility());
		assertFalse(release.isEnabled()); // nothing chosen yet
		ListView list = (ListView) screen.findViewById(R.id.report_history_list_view);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(release.isEnabled());

		release.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.et_message)).setText("False alarm");
		reason.findViewById(R.id.positive_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick(); // confirm
		assertTrue(AppHost.settle(() -> BusinessLoginActivity.emergencies.isEmpty()));
		assertEquals(screen.getString(R.string.emergency_str125), ShadowToast.getTextOfLatestToast());
		assertTrue(alert.released);
		assertEquals("False alarm", alert.releaseReason);
		assertEquals(0, ((ListView) screen.findViewById(R.id.report_history_list_view)).getAdapter().getCount());
	}

	@Test
	public void withoutReleaseRightsTheReleaseButtonIsHidden() throws Exception {
		ReportEmergencyActivity screen = openReport(signIn("ruth@school.example", 0));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_send2).getVisibility());
		assertEquals(3, screen.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void theReleasedAlertScreenRecreatedWithNoReleasedAlertClosesWithoutACrash() {
		BackGroundService.releasedEmergencies.clear();
		AlertReleaseDialogActivity screen = Robolectric.buildActivity(AlertReleaseDialogActivity.class).create().get();
		assertTrue(screen.isFinishing());
	}
}
