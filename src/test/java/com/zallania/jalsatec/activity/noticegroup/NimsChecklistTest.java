package com.zallania.jalsatec.activity.noticegroup;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.OrganisationArea;
import standin.server.OrganisationArea.CheckStep;
import standin.server.StandInServer;

/** A NIMS group's checklists: the member's role's checklist listed, opened, filled and posted to its URL. */
@RunWith(RobolectricTestRunner.class)
public class NimsChecklistTest {

	private static final String ROLE = "Incident Commander"; // nims_staff_array[0]: role type 1

	private int clientType;

	@Before
	public void organisationClient() {
		clientType = Constants.softClientType;
		// the organisation part (its list file names the checklists) is there only in a type-1 client
		Constants.softClientType = 1;
		JNIMsgProxy.is_profile_ext_res = false;
		BackGroundService.is_personal_info_get_res = false;
	}

	@After
	public void putBack() {
		// the organisation list the sign-in started reading must not run on into the next test
		for (long end = System.currentTimeMillis() + 15000; ReadXML.isReadingEmglist && System.currentTimeMillis() < end; ) {
			SystemClock.sleep(100);
		}
		Constants.softClientType = clientType;
		BusinessMainActivity.hasBusiness = false;
		BusinessMainActivity.isSirenOn = false;
		BusinessMainActivity.handler = null;
		BusinessLoginActivity.shorNum = 0;
		NMISChecklistsActivity.isChanged = false;
		NMISChecklistsActivity.checklistsMap.clear();
	}

	@Test
	public void commanderFillsTheirChecklistAndSubmitsIt() throws Exception {
		NMISChecklistDetailsActivity screen = openEvacuate("nina");
		ListView steps = (ListView) screen.findViewById(R.id.lv_checklist);
		assertEquals(2, steps.getAdapter().getCount());
		((CheckBox) steps.getAdapter().getView(0, null, steps).findViewById(1)).setChecked(true); // "Command post set up"
		((EditText) steps.getAdapter().getView(1, null, steps).findViewById(3)).setText("27");
		screen.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(() -> OrganisationArea.get().submittedChecklists().size() == 1));
		OrganisationArea.SubmittedChecklist posted = OrganisationArea.get().submittedChecklists().get(0);
		assertEquals("checkCrisis", posted.query.get("method"));
		JSONObject data = new JSONObject(posted.checklist).getJSONObject("Data");
		assertEquals("nina", data.getString("Account"));
		assertEquals(ROLE, data.getString("Role"));
		JSONObject disaster = data.getJSONObject("Disaster");
		assertEquals("Fire", disaster.getString("Type"));
		assertEquals("Evacuate", disaster.getString("Action"));
		JSONArray sent = disaster.getJSONArray("Steps");
		assertEquals(1, sent.getJSONObject(0).getInt("Value"));
		assertEquals("27", sent.getJSONObject(1).getString("Value"));
		assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shown(ShadowDialog.getLatestDialog(), screen.getString(R.string.emergency_str431))));
	}

	@Test
	public void checklistWithNothingFilledInIsNotSent() throws Exception {
		NMISChecklistDetailsActivity screen = openEvacuate("nora");
		screen.findViewById(R.id.tv_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.emergency_str167), ShadowToast.getTextOfLatestToast());
		assertEquals(0, OrganisationArea.get().submittedChecklists().size());
	}

	/** Two options of a multiple-choice step chosen, then one taken back: the step goes with its time and the other option. */
	@Test
	public void aMultipleChoiceStepKeepsItsTimeWhenOneOfItsOptionsIsTakenBack() throws Exception {
		NMISChecklistDetailsActivity screen = openEvacuate("nell", new CheckStep("Exits used", "multi-dropdown", "North", "South"));
		ListView steps = (ListView) screen.findViewById(R.id.lv_checklist);
		View row = steps.getAdapter().getView(2, null, steps);
		option(row, "North").performClick();
		option(row, "South").performClick();
		option(row, "North").performClick();
		screen.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(() -> OrganisationArea.get().submittedChecklists().size() == 1));
		JSONObject step = new JSONObject(OrganisationArea.get().submittedChecklists().get(0).checklist)
				.getJSONObject("Data").getJSONObject("Disaster").getJSONArray("Steps").getJSONObject(2);
		assertEquals("[\"South\"]", step.getJSONArray("Value").toString());
		assertFalse("the step's time", step.optString("Timestamp").isEmpty());
	}

	private static View option(View row, String name) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static boolean shown(android.app.Dialog d, String text) {
		TextView msg = (TextView) d.findViewById(R.id.tv_msg);
		return msg != null && text.equals(msg.getText().toString());
	}

	/**
	 * An organisation member who is the Incident Commander of a NIMS group (type 10) signs in, opens
	 * the group's chat and its NIMS checklists, downloads the role's checklist and opens Fire /
	 * Evacuate.
	 */
	private static NMISChecklistDetailsActivity openEvacuate(String account, CheckStep... more) throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup(account, "District NIMS", g -> {
			g.type = 10;
			Account me = StandInServer.state().account(account);
			me.orgNumber = 1002001L;
			me.orgProperty = true;
			me.alertProperty = true;
			me.noticeProperty = true;
			g.assignedRoles.put((long) me.shortNum, 1);
			OrganisationArea.get().addRoleCheckStep(ROLE, "Fire", "Evacuate", new CheckStep("Command post set up", "checkbox"));
			OrganisationArea.get().addRoleCheckStep(ROLE, "Fire", "Evacuate", new CheckStep("Head count", "textbox"));
			for (CheckStep step : more) {
				OrganisationArea.get().addRoleCheckStep(ROLE, "Fire", "Evacuate", step);
			}
		}));
		// the organisation tab (its grid) fetches the organisation's list file, which names the role's checklist
		Robolectric.buildActivity(BusinessMainActivity.class, new Intent(GroupChatTest.main.get(), BusinessMainActivity.class)).setup();
		File list = new File(Constants.getSDPath() + "/JalsaTec/" + account + "/organization/" + account + "/xml/emg_list.xml");
		assertTrue(AppHost.settle(() -> list.exists() && !ReadXML.isReadingEmglist));
		assertTrue(AppHost.settle(() -> ChatActivity.selectAssignRoleMap.get("" + Constants.shortNum) != null));
		SendAlertTest.tapFunction(chat, R.string.GroupFunctionAdapter_str5);
		Intent open = AppHost.awaitStarted(chat, NMISChecklistsActivity.class);
		assertNotNull(open);

		NMISChecklistsActivity checklists = Robolectric.buildActivity(NMISChecklistsActivity.class, open).setup().get();
		ListView roles = (ListView) checklists.findViewById(R.id.lv_checklist);
		View update = checklists.findViewById(R.id.update_emergency_lay);
		assertTrue(AppHost.settle(() -> update.getVisibility() == View.VISIBLE)); // not downloaded yet
		checklists.findViewById(R.id.update_btn).performClick();
		assertTrue(AppHost.settle(() -> roles.getAdapter().getCount() == 1));
		assertEquals(ROLE, text(roles, 0));
		tap(roles, 0);
		assertEquals("Fire", text(roles, 1));
		tap(roles, 1);
		assertEquals("Evacuate", text(roles, 2));
		tap(roles, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent details = shadowOf(checklists).getNextStartedActivity();
		assertNotNull(details);
		assertEquals(NMISChecklistDetailsActivity.class.getName(), details.getComponent().getClassName());
		return Robolectric.buildActivity(NMISChecklistDetailsActivity.class, details).setup().get();
	}

	/** The title of a row: the tree rows are built in code, an icon then the text. */
	private static String text(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString();
	}

	/** A tap on a row: the tree rows act on the lifted finger. */
	private static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
