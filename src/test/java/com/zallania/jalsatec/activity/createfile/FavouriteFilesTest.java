package com.zallania.jalsatec.activity.createfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createRoster.AddItemsActivity;
import com.zallania.jalsatec.activity.createfile.createRoster.CreateRosterMainActivity;
import com.zallania.jalsatec.activity.createfile.createRoster.PropertiesActivity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Building a favourite roster and a favourite guide, saved where the group's file lists read them. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteFilesTest {

	@Before
	public void setUp() throws Exception {
		com.zallania.testing.AppHost.start();
		Constants.isLogin = false;
		com.zallania.jalsatec.activity.main.NoticeGroupsActivity.handler = null;
		com.zallania.testing.AppHost.signIn("alice", "secret1");
		CreateFileMainActivity.fileName = "";
		CreateFileMainActivity.fileType = "";
		CreateFileMainActivity.checkItems.clear();
		CreateFileMainActivity.rosters.clear();
		CreateFileMainActivity.guides.clear();
		PropertiesActivity.ids.clear();
	}

	/** Starts the screen the given one started last, as Android would. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The file screen with its name typed and its type ticked on their own screens. */
	private static CreateFileMainActivity openNamed(String fileName, String type) {
		CreateFileMainActivity main = Robolectric.buildActivity(CreateFileMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateFileMainActivity.class)).setup().get();
		main.findViewById(R.id.lay_filename).performClick();
		FileNameActivity name = follow(main, FileNameActivity.class);
		((TextView) name.findViewById(R.id.et_filename)).setText(fileName);
		name.findViewById(R.id.back_btn).performClick();

		main.findViewById(R.id.lay_filetype).performClick();
		FileTypeActivity types = follow(main, FileTypeActivity.class);
		ListView list = (ListView) types.findViewById(R.id.lv_filetype);
		shadowOf(list).populateItems();
		int row = Arrays.asList(types.getResources().getStringArray(R.array.notice_array1)).indexOf(type);
		list.getChildAt(row).findViewById(R.id.checkbox_file_type).performClick();
		assertEquals(type, CreateFileMainActivity.fileType);
		types.findViewById(R.id.back_btn).performClick();
		return main;
	}

	@Test
	public void rosterWithAPropertyAndAnItemIsSavedAsAFavourite() throws Exception {
		CreateFileMainActivity main = openNamed("Class 3B", "Roster");
		main.findViewById(R.id.lay_fileedit).performClick();
		CreateRosterMainActivity roster = follow(main, CreateRosterMainActivity.class);

		roster.findViewById(R.id.lay_properties).performClick();
		PropertiesActivity props = follow(roster, PropertiesActivity.class);
		props.findViewById(R.id.img_add_properties).performClick();
		ListView propList = (ListView) props.findViewById(R.id.lv_properties);
		shadowOf(propList).populateItems();
		EditText propName = findEdit(propList.getChildAt(0));
		propName.setText("Student");
		props.findViewById(R.id.back_btn).performClick();

		roster.findViewById(R.id.lay_rosteradditems).performClick();
		AddItemsActivity items = follow(roster, AddItemsActivity.class);
		ListView itemList = (ListView) items.findViewById(R.id.lv_add_rosteritems);
		shadowOf(itemList).populateItems();
		((TextView) itemList.getChildAt(0).findViewById(R.id.et_property_value)).setText("Ann Lee");
		items.findViewById(R.id.tv_send).performClick();
		assertTrue(items.isFinishing());
		roster.findViewById(R.id.back_btn).performClick();

		main.findViewById(R.id.tv_send).performClick();
		assertTrue(main.isFinishing());
		File saved = new File(Constants.getSDPath() + "/iJalsaTec/favorites/roster/Class 3B.xml");
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("Student"));
		assertTrue(xml, xml.contains("Ann Lee"));
	}

	/** The gallery a device has: one picture, its path in the column the picking screen reads. */
	public static class Gallery extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 1, path });
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/png";
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void guideWithAPictureIsSavedAsAFavourite() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "exit.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		CreateFileMainActivity main = openNamed("Exit plan", "Guide");
		main.findViewById(R.id.lay_fileedit).performClick();
		com.zallania.jalsatec.activity.createfile.createGuide.GuideEditActivity guide =
				follow(main, com.zallania.jalsatec.activity.createfile.createGuide.GuideEditActivity.class);
		guide.findViewById(R.id.title_right_imageview).performClick();
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.lay_addpicture).performClick();
		Intent pick = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(guide).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		assertEquals(1, CreateFileMainActivity.guides.size());
		guide.findViewById(R.id.back_btn).performClick();

		main.findViewById(R.id.tv_send).performClick();
		assertTrue(main.isFinishing());
		byte[] saved = Files.readAllBytes(new File(Constants.getSDPath() + "/iJalsaTec/favorites/guide/Exit plan.dat").toPath());
		byte[] png = Files.readAllBytes(picture.toPath());
		// one page: count 1, type 1 (picture), its length, then the picture itself
		assertEquals(4 + 1 + 4 + png.length, saved.length);
		assertEquals(1, saved[4]);
		assertTrue(Arrays.equals(png, Arrays.copyOfRange(saved, 9, saved.length)));
	}

	private static EditText findEdit(android.view.View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEdit(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
