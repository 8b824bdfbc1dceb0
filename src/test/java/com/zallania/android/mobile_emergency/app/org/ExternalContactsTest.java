package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.OrganisationArea;
import standin.server.OrganisationArea.ExternalContact;

/** The external emergency contacts: the list file's contacts element, the contact file, a contact's details. */
@RunWith(RobolectricTestRunner.class)
public class ExternalContactsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		ReadXML.isEmergencyContactChanged = false;
		ReadXML.newEmergencyContactXml.setUrl("");
		ReadXML.emergencyContacts.clear();
		ReadXML.emergencyContactsSortByCatagory.clear();
		EmergencyContactsActivity.isUpdateNow2 = false;
	}

	@After
	public void tearDown() {
		EmergencyContactsActivity.isUpdateNow2 = false;
		OrgHost.restore();
	}

	@Test
	public void theContactFileIsDownloadedAndAContactOpensWithItsDetails() throws Exception {
		ExternalContact police = new ExternalContact("Police", "Paul", "Grant");
		police.cellPhone = "5550199";
		police.email = "desk@police.example";
		police.company = "City Police";
		OrganisationArea.get().addExternalContact(police);
		OrganisationArea.get().addExternalContact(new ExternalContact("Utilities", "Ada", "Moss"));
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("edna", "pw1").get());
		assertTrue(AppHost.settle(() -> ReadXML.isEmergencyContactChanged)); // the list file names a new contact file
		EmergencyContactsActivity screen = Robolectric.buildActivity(EmergencyContactsActivity.class,
				OrgHost.tapItem(grid, R.string.emergency_contacts)).setup().get();
		screen.getTabHost().setCurrentTab(1); // external
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_emergency_lay2).getVisibility());

		screen.findViewById(R.id.update_btn2).performClick();
		ListView list = (ListView) screen.findViewById(R.id.emergency_contacts2);
		assertTrue(OrgHost.settle(() -> list.getAdapter().getCount() == 2
				&& screen.findViewById(R.id.update_emergency_lay2).getVisibility() != View.VISIBLE));
		View row = list.getAdapter().getView(0, null, list); // by category: Police first
		assertEquals("Paul Grant", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Police", ((TextView) row.findViewById(R.id.alpha)).getText().toString());
		row.findViewById(R.id.item_lay).performClick();
		Intent details = shadowOf((android.app.Activity) screen).getNextStartedActivity();
		assertEquals(EmergencyContactDetailsActivity.class.getName(), details.getComponent().getClassName());

		EmergencyContactDetailsActivity card = Robolectric.buildActivity(EmergencyContactDetailsActivity.class, details).setup().get();
		assertEquals("City Police", ((TextView) card.findViewById(R.id.company_name)).getText().toString());
		card.findViewById(R.id.btn_call_cell).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550199", call.getDataString());
		card.findViewById(R.id.btn_send_email).performClick();
		Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("desk@police.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
