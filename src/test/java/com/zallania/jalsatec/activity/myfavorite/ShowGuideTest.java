package com.zallania.jalsatec.activity.myfavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createGuide.ShowPictureActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Favourite guides: a saved guide listed under its kind, opened and its steps shown. */
@RunWith(RobolectricTestRunner.class)
public class ShowGuideTest {

	@Before
	public void setUp() {
		Constants.isActive = true;
	}

	private static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** A guide file as the guide editor saves it: step count, then per step its type, size and bytes. */
	private static void saveGuide(String name, String text, byte[] picture) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(le32(2));
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		out.write(0);
		out.write(le32(t.length));
		out.write(t);
		out.write(1);
		out.write(le32(picture.length));
		out.write(picture);
		File dir = new File(Constants.getSDPath() + "/iJalsaTec/favorites/guide");
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), out.toByteArray());
	}

	private static byte[] png() {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void savedGuideIsListedAndItsStepsShown() throws Exception {
		saveGuide("Exit plan.dat", "Walk to the gym by the east stairs.", png());

		MyFavoriteActivity favorites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		ListView kinds = (ListView) favorites.findViewById(R.id.listview_favorite);
		kinds.performItemClick(null, 3, 3);
		Intent list = AppHost.awaitStarted(favorites, MyFavoriteFileListActivity.class);
		assertNotNull(list);
		MyFavoriteFileListActivity files = Robolectric.buildActivity(MyFavoriteFileListActivity.class, list).setup().get();
		ListView lv = (ListView) files.findViewById(R.id.listview_favorite);
		int position = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_favorite_item);
			if ("Exit plan.dat".equals(name.getText().toString())) {
				position = i;
			}
		}
		assertTrue(position >= 0);
		lv.performItemClick(null, position, position);
		Intent shown = AppHost.awaitStarted(files, ShowGuideActivity.class);
		assertNotNull(shown);

		ShowGuideActivity guide = Robolectric.buildActivity(ShowGuideActivity.class, shown).setup().get();
		ListView steps = (ListView) guide.findViewById(R.id.lv_editguide);
		assertEquals(2, steps.getAdapter().getCount());
		View first = steps.getAdapter().getView(0, null, steps);
		assertEquals("Walk to the gym by the east stairs.", ((TextView) first.findViewById(R.id.tv_guide)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.img_guide).getVisibility());
		View second = steps.getAdapter().getView(1, null, steps);
		assertEquals(View.VISIBLE, second.findViewById(R.id.img_guide).getVisibility());
		assertNotNull(((android.widget.ImageView) second.findViewById(R.id.img_guide)).getDrawable());

		// A text step opens nothing; a picture step opens the picture viewer with its file.
		steps.performItemClick(first, 0, 0);
		assertNull(shadowOf(guide).getNextStartedActivity());
		steps.performItemClick(second, 1, 1);
		Intent picture = shadowOf(guide).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), picture.getComponent().getClassName());
		File shownFile = new File(picture.getStringExtra("path"));
		assertEquals(png().length, shownFile.length());
	}
}
