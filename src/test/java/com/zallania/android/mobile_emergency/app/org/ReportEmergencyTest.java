package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.OrganisationArea;
import standin.server.OrganisationArea.CheckStep;

/** Reporting an emergency: the report screen (three tabs) lists the organisation's disasters and opens the report of one. */
@RunWith(RobolectricTestRunner.class)
public class ReportEmergencyTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		ReadXML.reportDisasterNodes.clear();
		BusinessLoginActivity.emergencies.clear();
		Constants.mContext = null;
		OrgHost.member("rita@school.example", "pw1");
		OrganisationArea.get().addCheckStep("Lockdown", "Shelter in place", new CheckStep("Doors locked", "checkbox"));
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	private static boolean listed(String type) {
		for (TreeNode n : ReadXML.reportDisasterNodes) {
			if (type.equals(n.getTitle())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theReportTabListsTheDisastersAndOpensTheReportOfAnAction() throws Exception {
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("rita@school.example", "pw1").get());
		assertTrue(AppHost.settle(() -> listed("Lockdown")));
		Intent intent = OrgHost.tapItem(grid, R.string.emergency_str23);
		assertNotNull(intent);
		ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class, intent).setup().get();
		TabHost tabs = screen.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab()); // no ongoing emergency: the report tab

		ListView list = (ListView) screen.findViewById(R.id.report_list_view);
		assertEquals(2, list.getAdapter().getCount()); // the disaster with its action below it
		assertEquals("Lockdown", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_disaster)).getText().toString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.lay_child).performClick();
		Intent report = shadowOf((android.app.Activity) screen).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		TreeNode node = (TreeNode) report.getSerializableExtra("node");
		assertEquals("Shelter in place", node.getTitle());
		assertEquals("Lockdown", node.getFatherName());

		ReportActivity reportScreen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		assertEquals("Lockdown-Shelter in place",
				((TextView) reportScreen.findViewById(R.id.tv_common_title)).getText().toString());

		// everyone in my units (the select-all row), a note, Send, confirm: enhanced_alert_req
		ListView scope = (ListView) reportScreen.findViewById(R.id.lv_list);
		scope.getAdapter().getView(0, null, scope).findViewById(R.id.item_lay).performClick();
		((TextView) reportScreen.findViewById(R.id.et_alert_info)).setText("Gate B");
		reportScreen.findViewById(R.id.tv_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertTrue(AppHost.settle(reportScreen::isFinishing));
		assertEquals(reportScreen.getString(R.string.emergency_str22), ShadowToast.getTextOfLatestToast());
		assertEquals(1, OrganisationArea.get().reportedAlerts().size());
		OrganisationArea.ReportedAlert sent = OrganisationArea.get().reportedAlerts().get(0);
		assertEquals("Lockdown", sent.type);
		assertEquals("Shelter in place", sent.action);
		assertEquals("Gate B", sent.info);
		assertEquals(1, BusinessLoginActivity.emergencies.size()); // now an ongoing emergency
		assertEquals(sent.id, BusinessLoginActivity.emergencies.get(0).getId());
	}
}
