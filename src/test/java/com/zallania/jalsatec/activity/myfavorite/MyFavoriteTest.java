package com.zallania.jalsatec.activity.myfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Favourites: the saved checklists and rosters on the device, listed by kind and shown; a roster's student in detail. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteTest {

	@Before
	public void setUp() {
		Constants.isActive = true;
	}

	private static void save(String kind, String name, String xml) throws Exception {
		File dir = new File(Constants.getSDPath() + "/iJalsaTec/favorites/" + kind);
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Opens the favourites, taps the kind, then the file; the viewer it starts. */
	private static Intent openFile(int kind, String fileName) throws Exception {
		MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		ListView kinds = (ListView) favorites.findViewById(R.id.listview_favorite);
		kinds.performItemClick(null, kind, kind);
		Intent list = AppHost.awaitStarted(favorites, MyFavoriteFileListActivity.class);
		assertNotNull(list);

		MyFavoriteFileListActivity files = Robolectric.buildActivity(MyFavoriteFileListActivity.class, list).setup().get();
		ListView lv = (ListView) files.findViewById(R.id.listview_favorite);
		int position = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_favorite_item);
			if (fileName.equals(name.getText().toString())) {
				position = i;
			}
		}
		assertTrue(fileName + " is listed", position >= 0);
		lv.performItemClick(null, position, position);
		Class<?> viewer = kind == 5 ? ShowRosterActivity.class : ShowChecklistActivity.class;
		Intent shown = AppHost.awaitStarted(files, viewer);
		assertNotNull(shown);
		return shown;
	}

	@Test
	public void savedChecklistIsListedAndShown() throws Exception {
		save("checklist", "fire-drill.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<checklist>\n"
				+ "<disaster id=\"1\" type=\"checkbox\" name=\"Doors closed\" value=\"1\"/>\n"
				+ "<disaster id=\"2\" type=\"textbox\" name=\"Missing students\" value=\"none\"/>\n</checklist>\n");
		Intent shown = openFile(0, "fire-drill.xml");

		ShowChecklistActivity checklist = Robolectric.buildActivity(ShowChecklistActivity.class, shown).setup().get();
		ListView items = (ListView) checklist.findViewById(R.id.lv_roster_preview);
		assertEquals(2, items.getAdapter().getCount());
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("Doors closed", ((TextView) first.findViewById(R.id.checkbox_textview)).getText().toString());
		assertTrue(((CheckBox) first.findViewById(R.id.checkbox)).isChecked());
		View second = items.getAdapter().getView(1, null, items);
		assertEquals("Missing students", ((TextView) second.findViewById(R.id.textview)).getText().toString());
		assertEquals("none", ((TextView) second.findViewById(R.id.edittext)).getText().toString());
	}

	@Test
	public void savedRosterIsListedAndShown() throws Exception {
		save("roster", "room-12.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster>\n"
				+ "<student name=\"Ana Lopez\" grade=\"5\"/>\n<student name=\"Ben Ode\" grade=\"6\"/>\n</roster>\n");
		Intent shown = openFile(5, "room-12.xml");

		ShowRosterActivity roster = Robolectric.buildActivity(ShowRosterActivity.class, shown).setup().get();
		ListView students = (ListView) roster.findViewById(R.id.lv_roster);
		assertEquals(2, students.getAdapter().getCount());
		View first = students.getAdapter().getView(0, null, students);
		assertEquals("Ana Lopez", ((TextView) first.findViewById(R.id.tv_roster_name)).getText().toString());
		assertEquals("5", ((TextView) first.findViewById(R.id.tv_roster_info)).getText().toString());
	}

	@Test
	public void rosterStudentTappedShowsTheirDetails() throws Exception {
		save("roster", "room-14.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<roster>\n"
				+ "<student name=\"Cara Diaz\" grade=\"4\"/>\n</roster>\n");
		ShowRosterActivity roster = Robolectric.buildActivity(ShowRosterActivity.class, openFile(5, "room-14.xml")).setup().get();
		ListView students = (ListView) roster.findViewById(R.id.lv_roster);
		students.performItemClick(null, 0, 0);

		android.app.Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		ListView properties = (ListView) details.findViewById(R.id.lv_roster_details);
		assertEquals(2, properties.getAdapter().getCount());
		View grade = properties.getAdapter().getView(1, null, properties);
		assertEquals("grade:", ((TextView) grade.findViewById(R.id.tv_property_name)).getText().toString());
		assertEquals("4", ((TextView) grade.findViewById(R.id.tv_property_value)).getText().toString());
		details.findViewById(R.id.postiveBtn).performClick();
		assertFalse(details.isShowing());
	}
}
