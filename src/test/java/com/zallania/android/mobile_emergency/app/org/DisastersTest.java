package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.OrganisationArea;
import standin.server.OrganisationArea.CheckStep;

/** The organisation's disasters and their checklists (new_meg_info_get_req, the list file, the role checklist). */
@RunWith(RobolectricTestRunner.class)
public class DisastersTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		ReadXML.checklistRoleTreeNodes.clear();
		BusinessConstants.role = "";
		OrgHost.member("dora", "pw1").orgRole = "Teacher"; // the personal-info answer gives it after sign-in
		OrganisationArea.get().addCheckStep("Fire", "Evacuate", new CheckStep("Doors closed", "checkbox", "Yes", "No"));
		OrganisationArea.get().addCheckStep("Fire", "Evacuate", new CheckStep("Head count", "textbox"));
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	private static boolean roleListed() {
		for (TreeNode n : ReadXML.checklistRoleTreeNodes) {
			if (n.isRoleNode() && OrganisationArea.ALL_ROLES.equals(n.getTitle())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theRoleChecklistIsListedAndItsDisastersShowAfterTheUpdate() throws Exception {
		Intent details = openAction();
		assertEquals(DisasterDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Evacuate", details.getStringExtra("action"));
	}

	@Test
	public void filledStepsArePostedToTheChecklistUrl() throws Exception {
		DisasterDetailsActivity screen = Robolectric.buildActivity(DisasterDetailsActivity.class, openAction()).setup().get();
		assertTrue("the second tab stands on the screen", screen.getTabWidget().getChildAt(1).getLeft() < screen.getTabWidget().getWidth());
		ListView steps = (ListView) screen.findViewById(R.id.listview_disaster);
		assertEquals(2, steps.getAdapter().getCount());
		View submit = screen.findViewById(R.id.tv_send);
		assertFalse(submit.isEnabled()); // nothing filled in yet

		steps.getAdapter().getView(0, null, steps).findViewById(R.id.child_lay).performClick(); // "Doors closed" done
		((EditText) steps.getAdapter().getView(1, null, steps).findViewById(R.id.et_text)).setText("27");
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertTrue(AppHost.settle(() -> OrganisationArea.get().submittedChecklists().size() == 1));
		OrganisationArea.SubmittedChecklist posted = OrganisationArea.get().submittedChecklists().get(0);
		assertEquals("checkCrisis", posted.query.get("method"));
		JSONObject data = new JSONObject(posted.checklist).getJSONObject("Data");
		assertEquals("dora", data.getString("Account"));
		JSONObject disaster = data.getJSONObject("Disaster");
		assertEquals("Fire", disaster.getString("Type"));
		assertEquals("Evacuate", disaster.getString("Action"));
		JSONArray stepsSent = disaster.getJSONArray("Steps");
		assertEquals(1, stepsSent.getJSONObject(0).getInt("Value"));
		assertEquals("27", stepsSent.getJSONObject(1).getString("Value"));
		assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shown(ShadowDialog.getLatestDialog(), screen.getString(R.string.emergency_str431))));
	}

	@Test
	public void theEvacuationRouteTabListsThePlansRoutes() throws Exception {
		OrganisationArea.get().addEvacuationRoute("Fire", "Evacuate", "Stairs B to the east car park");
		DisasterDetailsActivity screen = Robolectric.buildActivity(DisasterDetailsActivity.class, openAction(3)).setup().get();
		screen.getTabWidget().getChildAt(1).performClick(); // Evacuation route
		ListView routes = (ListView) screen.findViewById(R.id.communications_listview);
		assertEquals(View.VISIBLE, routes.getVisibility());
		assertEquals(1, routes.getAdapter().getCount());
		assertEquals("Stairs B to the east car park", text(routes, 0, R.id.communication_item_content));
	}

	private static boolean shown(android.app.Dialog d, String text) {
		TextView msg = (TextView) d.findViewById(R.id.tv_msg);
		return msg != null && text.equals(msg.getText().toString());
	}

	private Intent openAction() throws Exception {
		return openAction(2);
	}

	/** Signs in, opens the disasters from the grid, downloads the role's checklist (of this plan version) and taps Fire / Evacuate. */
	private Intent openAction(int planVersion) throws Exception {
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("dora", "pw1").get());
		assertTrue(AppHost.settle(() -> "Teacher".equals(BusinessConstants.role)));
		assertEquals("Teacher", RuntimeEnvironment.getApplication().getSharedPreferences("xmldora", 0).getString("role", ""));
		assertTrue(AppHost.settle(DisastersTest::roleListed));
		Intent intent = OrgHost.tapItem(grid, R.string.disasters);
		assertNotNull(intent);
		DisastersActivity screen = Robolectric.buildActivity(DisastersActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.disaster_listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_emergency_lay).getVisibility());

		// the update downloads the role's checklist file, then a tap on the role shows its disasters
		screen.findViewById(R.id.update_btn).performClick();
		File checklist = new File(Constants.getSDPath() + "/JalsaTec/dora/organization/dora/xml/permission/file?id=checklist-"
				+ OrgHost.ORG_NUMBER + "-" + planVersion);
		assertTrue(AppHost.settle(() -> checklist.exists() && checklist.length() > 0));
		tap(list, 0);
		assertTrue(AppHost.settle(() -> list.getAdapter().getCount() == 2));
		assertEquals("Fire", text(list, 1, R.id.tv_disaster));
		tap(list, 1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Evacuate", text(list, 2, R.id.tv_action));
		tap(list, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertNotNull(details);
		return details;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** A tap on a row: the tree rows act on the lifted finger. */
	private static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View target = row.findViewById(R.id.lay1_report_parent);
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
