package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.MapActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.OrganisationArea;

/** Evacuation maps: the list file names the unit's map file, the update downloads it and its pictures, a map opens. */
@RunWith(RobolectricTestRunner.class)
public class EvacuationTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		OrgHost.organisationClient();
		ReadXML.mapUrls.clear();
		ReadXML.mapTreeNodes.clear();
		EvacutionActivity.isChanged = false;
		EvacutionActivity.isUpdateNow = false;
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	private static byte[] picture() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void theUpdateDownloadsTheUnitsMapsAndAMapOpens() throws Exception {
		OrganisationArea.get().addEvacuationMap("Main campus", "Floor 1", "floor1.png", picture());
		BusinessMainActivity grid = OrgHost.openGrid(OrgHost.signIn("eve@school.example", "pw1").get());
		assertTrue(AppHost.settle(() -> ReadXML.mapUrls.containsKey("" + OrgHost.ORG_NUMBER)));
		Intent intent = OrgHost.tapItem(grid, R.string.evacuation_str3);
		assertNotNull(intent);
		EvacutionActivity screen = Robolectric.buildActivity(EvacutionActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.update_emergency_lay).getVisibility());

		screen.findViewById(R.id.update_btn).performClick();
		File map = new File(Constants.getSDPath() + "/JalsaTec/eve@school.example/organization/eve@school.example/map/floor1.png");
		ListView list = (ListView) screen.findViewById(R.id.map_listview);
		assertTrue(OrgHost.settle(() -> ReadXML.readMapFinished && map.length() > 0 && list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			return screen.findViewById(R.id.update_emergency_lay).getVisibility() == View.GONE; // up to date
		}));
		assertEquals("Main campus", text(list, 0, R.id.tv_disaster));
		list.getAdapter().getView(0, null, list).findViewById(R.id.lay1_report_parent).performClick(); // the unit opens
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Floor 1", text(list, 1, R.id.tv_action));
		list.getAdapter().getView(1, null, list).findViewById(R.id.lay1_report_parent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(MapActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("floor1.png", open.getStringExtra("url"));

		MapActivity mapScreen = Robolectric.buildActivity(MapActivity.class, open).setup().get();
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			String html = shadowOf((WebView) mapScreen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() == null ? null
					: shadowOf((WebView) mapScreen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
			return html != null && html.contains("floor1.png");
		}));
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString().trim();
	}
}
