package com.zallania.jalsatec.activity.createfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createChecklist.ChecklistEditActivity;
import com.zallania.jalsatec.activity.createfile.createChecklist.ChecklistStepsActivirty;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Building a favourite file: name, type and steps, saved where the group's file lists read it. */
@RunWith(RobolectricTestRunner.class)
public class CreateFileTest {

	@Before
	public void setUp() throws Exception {
		// The screens close themselves without an active session: sign in from a fresh start.
		com.zallania.testing.AppHost.start();
		Constants.isLogin = false;
		com.zallania.jalsatec.activity.main.NoticeGroupsActivity.handler = null;
		com.zallania.testing.AppHost.signIn("alice", "secret1");
		CreateFileMainActivity.fileName = "";
		CreateFileMainActivity.fileType = "";
		CreateFileMainActivity.checkItems.clear();
		CreateFileMainActivity.rosters.clear();
		CreateFileMainActivity.guides.clear();
	}

	/** Starts the screen the given one started last, as Android would. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static CreateFileMainActivity open() {
		return Robolectric.buildActivity(CreateFileMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateFileMainActivity.class)).setup().get();
	}

	@Test
	public void checklistWithAStepIsSavedAsAFavourite() throws Exception {
		CreateFileMainActivity main = open();

		main.findViewById(R.id.lay_filename).performClick();
		FileNameActivity name = follow(main, FileNameActivity.class);
		((TextView) name.findViewById(R.id.et_filename)).setText("Fire drill");
		name.findViewById(R.id.back_btn).performClick();

		main.findViewById(R.id.lay_filetype).performClick();
		FileTypeActivity type = follow(main, FileTypeActivity.class);
		ListView types = (ListView) type.findViewById(R.id.lv_filetype);
		shadowOf(types).populateItems();
		types.getChildAt(0).findViewById(R.id.checkbox_file_type).performClick();
		assertEquals("Checklist", CreateFileMainActivity.fileType);
		type.findViewById(R.id.back_btn).performClick();

		main.findViewById(R.id.lay_fileedit).performClick();
		ChecklistEditActivity edit = follow(main, ChecklistEditActivity.class);
		edit.findViewById(R.id.lay_checkliststeps).performClick();
		ChecklistStepsActivirty step = follow(edit, ChecklistStepsActivirty.class);
		((TextView) step.findViewById(R.id.et_stepname)).setText("Close the windows");
		step.findViewById(R.id.tv_send).performClick();
		assertTrue(step.isFinishing());

		assertFalse(main.isFinishing());
		main.findViewById(R.id.tv_send).performClick();
		assertTrue(main.isFinishing());
		File saved = new File(Constants.getSDPath() + "/iJalsaTec/favorites/checklist/Fire drill.xml");
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("name=\"Close the windows\""));
		assertTrue(xml, xml.contains("type=\"TextBox\""));
		assertEquals("", CreateFileMainActivity.fileName);
	}

	@Test
	public void checklistWithoutStepsIsRefused() throws Exception {
		CreateFileMainActivity.fileName = "Empty";
		CreateFileMainActivity.fileType = "Checklist";
		CreateFileMainActivity main = open();
		main.findViewById(R.id.tv_send).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
		assertFalse(new File(Constants.getSDPath() + "/iJalsaTec/favorites/checklist/Empty.xml").exists());
	}
}
