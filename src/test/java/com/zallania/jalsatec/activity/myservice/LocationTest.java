package com.zallania.jalsatec.activity.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServicesArea;

/**
 * Sharing a location: LocationActivity as the chat's "send location" starts it (the device's fix
 * through GPSService, the addresses around it from the reverse geocoding of the server stand-in),
 * and as a tip starts it to choose a point; SeeLocationActivity showing a shared location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	static final double LAT = 40.7484;
	static final double LNG = -73.9857;

	ServiceController<GPSService> gps;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		GPSService.isGPSServiceRunning = false;
		GPSService.gpsServiceLocation = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		AppHost.signIn("alice", "secret1");
		GPSService.isGPSServiceRunning = false;
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		if (gps != null) {
			gps.destroy();
		}
		GPSService.isGPSServiceRunning = false;
	}

	/** Starts the GPS service the screen asked for, as the system does with the intent it was given. */
	private void runStartedGpsService(Activity screen) {
		Intent started = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (GPSService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("the screen starts the GPS service", started);
		gps = Robolectric.buildService(GPSService.class, started).create().startCommand(0, 1);
	}

	/** A fix of the device's GPS, as its LocationManager reports it. */
	public static void deviceFix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(8);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	/** The chat's "send location": the screen opened with the service's last published point. */
	private static LocationActivity openFromChat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
				.putExtra("latitude", GPSService.latitude).putExtra("longitude", GPSService.longitude);
		return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
	}

	@Test
	public void sharesTheDeviceFixWithTheAddressChosenFromTheList() throws Exception {
		ServicesArea.get().placeAddress(LAT + 0.0002, LNG, "350 Fifth Avenue, New York, NY 10118, USA");
		ServicesArea.get().placeAddress(LAT, LNG + 0.0003, "20 West 34th Street, New York, NY 10001, USA");
		ServicesArea.get().placeAddress(LAT + 0.02, LNG, "Central Park, New York, USA");
		LocationActivity screen = openFromChat();
		AppHost.runFor(100);
		runStartedGpsService(screen);
		AppHost.runFor(100);
		deviceFix(LAT, LNG);

		ListView lv = (ListView) screen.findViewById(R.id.lv_location);
		assertTrue(AppHost.settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.process_bar).getVisibility());
		View second = lv.getAdapter().getView(1, null, lv);
		assertEquals("350 Fifth Avenue, New York, NY 10118, USA",
				((TextView) second.findViewById(R.id.tv_address1)).getText().toString());
		second.findViewById(R.id.relay_choose_location).performClick();

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(LAT, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(LNG, result.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("350 Fifth Avenue, New York, NY 10118, USA", result.getStringExtra("address"));
	}

	@Test
	public void sendWithoutAFixSaysTheLocationIsNotAvailable() throws Exception {
		LocationActivity screen = openFromChat();
		AppHost.runFor(100);
		screen.findViewById(R.id.tv_send).performClick();
		assertEquals(screen.getString(R.string.notice_str150), ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
		screen.onBackPressed();
	}

	@Test
	public void tipPointWithoutAnAddressIsReturnedAfterAsking() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
				.putExtra("isChooseTipLocation", true).putExtra("latitude", LAT).putExtra("longitude", LNG);
		LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.ok), ((TextView) screen.findViewById(R.id.tv_send)).getText().toString());
		// The stand-in knows no place there: the lookup ends with no address and the spinner stays.
		assertTrue(AppHost.settle(() -> ServicesArea.get().geocodeRequests() > 0 && !screen.isLoadingAddress));
		assertEquals(0, screen.getAddresses.size());
		assertEquals(View.GONE, screen.findViewById(R.id.lv_location).getVisibility());

		screen.findViewById(R.id.tv_send).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		assertTrue(ask.isShowing());
		assertEquals(screen.getString(R.string.LocationActivity_str2),
				((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
		ask.findViewById(R.id.positive_btn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(LAT, result.getDoubleExtra("latitude", 0), 0);
		assertEquals(LNG, result.getDoubleExtra("longitude", 0), 0);
		assertEquals("", result.getStringExtra("address"));
	}

	@Test
	public void seeLocationShowsTheSharedAddress() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeLocationActivity.class)
				.putExtra("latitude", LAT).putExtra("longitude", LNG)
				.putExtra("address", "350 Fifth Avenue, New York, NY 10118, USA").putExtra("senderName", "Bob");
		SeeLocationActivity screen = Robolectric.buildActivity(SeeLocationActivity.class, intent).setup().get();
		AppHost.runFor(100);
		TextView info = (TextView) screen.findViewById(R.id.tv_location_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("350 Fifth Avenue, New York, NY 10118, USA", info.getText().toString());
		assertEquals(LAT, screen.latitude, 0);
		assertEquals(LNG, screen.longitude, 0);
		assertEquals(View.GONE, screen.findViewById(R.id.lay).getVisibility());
	}
}
