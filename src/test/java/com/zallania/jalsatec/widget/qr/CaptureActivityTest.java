package com.zallania.jalsatec.widget.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.qr.camera.CameraManager;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.Group;
import standin.server.ServicesArea;
import standin.server.StandInServer;

/**
 * QR scanning: CaptureActivity opens the device's back camera, takes preview frames and decodes
 * them with zxing; the test is the camera, showing a QR code made with zxing's QRCodeWriter as an
 * NV21 frame. The decoded text goes where each of the callers' types (the "type" extra) sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		Constants.softClientType = 2;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Scanners still open are closed as the system would, so their camera and handler go; the app is left signed out. */
	@After
	public void tearDown() {
		Constants.softClientType = 2;
		Constants.isLogin = false;
		for (ActivityController<CaptureActivity> c : opened) {
			close(c);
		}
	}

	private final List<ActivityController<CaptureActivity>> opened = new ArrayList<ActivityController<CaptureActivity>>();

	private static void close(ActivityController<CaptureActivity> c) {
		if (!c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	/** Starts the scanner with the caller's intent; the system then reports its surface ready. */
	private CaptureActivity open(Intent intent) {
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		opened.add(c);
		CaptureActivity scanner = c.get();
		SurfaceView view = (SurfaceView) scanner.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			cb.surfaceCreated(holder);
		}
		return scanner;
	}

	private CaptureActivity open(int type) {
		return open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", type));
	}

	/** The camera the scanner opened shows a QR code of the text in its next preview frame. */
	private static void show(CaptureActivity scanner, String text) throws Exception {
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner.getCameraManager());
		assertNotNull("the scanner opened the camera", camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		int side = Math.min(w, h) / 3;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, 0, w * h, (byte) 0xFF);
		java.util.Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
		int x0 = (w - code.getWidth()) / 2;
		int y0 = (h - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				frame[(y0 + y) * w + x0 + x] = code.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** The text the scanner returned, once it finished; the system then closes it. */
	private String returned(CaptureActivity scanner) throws Exception {
		assertTrue("the scanner closes with its result", AppHost.settle(scanner::isFinishing));
		for (ActivityController<CaptureActivity> c : opened) {
			if (c.get() == scanner) {
				close(c);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		return shadowOf(scanner).getResultIntent().getStringExtra("qrcode");
	}

	@Test
	public void scannedServiceCodeIsSearchedOnTheSubscribeScreen() throws Exception {
		Account school = StandInServer.state().registerAccount("school", "secret9");
		Group alerts = StandInServer.state().createGroup(school, "Lincoln High Alerts");
		ServicesArea.get().offerService(alerts.id, "60601");
		AppHost.signIn("alice", "secret1");
		Constants.softClientType = 1;
		SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)).setup().get();
		subscribe.findViewById(R.id.iv_update).performClick();
		Intent scan = shadowOf(subscribe).getNextStartedActivityForResult().intent;

		CaptureActivity scanner = open(scan);
		show(scanner, "" + alerts.id);
		String code = returned(scanner);
		assertEquals("" + alerts.id, code);

		shadowOf(subscribe).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		ListView results = (ListView) subscribe.findViewById(R.id.lv_pending_review_subscribes);
		assertTrue(AppHost.settle(() -> results.getAdapter().getCount() == 1));
		TextView name = (TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_subscribe_name);
		assertEquals("Lincoln High Alerts", name.getText().toString());
	}

	@Test
	public void memberAndReunificationScansReturnTheDecodedId() throws Exception {
		CaptureActivity member = open(2);
		show(member, "100007");
		assertEquals("100007", returned(member));

		CaptureActivity reunification = open(4);
		show(reunification, "20001");
		assertEquals("20001", returned(reunification));
	}

	/** The circle editor's scan icon: the member id read from the code is put into its member id field. */
	@Test
	public void memberScanFillsTheCircleEditor() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		AppHost.signIn("alice", "secret1");
		Account alice = StandInServer.state().account("alice");
		Group circle = StandInServer.state().createGroup(alice, "Book club");
		circle.type = 8;
		GroupEntity g = new GroupEntity();
		g.setGroupId(circle.id);
		g.setNoticeGroupName(circle.name);
		g.setGroupType((byte) 8);
		g.setGroupRoleType(Constants.GROUP_ROLE_CREATER);
		g.setMemberList(new ArrayList<UserEntity>());
		CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class).putExtra("group", g)).setup().get();
		editor.findViewById(R.id.img_scan).performClick();
		Intent scan = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(2, scan.getIntExtra("type", 0));

		CaptureActivity scanner = open(scan);
		show(scanner, "" + bob.shortNum);
		returned(scanner);
		shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		assertEquals("" + bob.shortNum, ((TextView) editor.findViewById(R.id.et_membersId)).getText().toString());
	}

	@Test
	public void entryBadgeScanShowsTheBadge() throws Exception {
		ServicesArea.get().issueBadge("IPASS-7781", "Ana Lopez", "S-1024", "Room 12", "Lincoln High", "Student", 0x2E7D32, false);
		AppHost.signIn("alice", "secret1");
		CaptureActivity scanner = open(5);
		show(scanner, "IPASS-7781");
		Intent badge = AppHost.awaitStarted(scanner, com.zallania.jalsatec.activity.main.ShowEntryBadgeActivity.class);
		assertNotNull("the badge screen opens: " + StandInServer.errors(), badge);
		org.json.JSONObject info = new org.json.JSONObject(badge.getStringExtra("qr_code_info_json"));
		assertEquals(1, info.getInt("resultCode"));
		assertEquals("Ana Lopez", info.getJSONObject("data").getString("userName"));
	}

	@Test
	public void entryBadgeScanOfAnUnknownCodeSaysItIsNotValid() throws Exception {
		AppHost.signIn("alice", "secret1");
		CaptureActivity scanner = open(5);
		show(scanner, "NOT-A-BADGE");
		TextView error = (TextView) scanner.findViewById(R.id.tv_error_info);
		assertTrue(AppHost.settle(() -> error.getVisibility() == android.view.View.VISIBLE));
		assertEquals(scanner.getString(R.string.Scan_badge_str6), error.getText().toString());
	}

	/** In automatic mode the scanned badge shows over the camera; a slow upward drag moves it as far as the finger went. */
	@Test
	public void theShownBadgeFollowsASlowDrag() throws Exception {
		ServicesArea.get().issueBadge("IPASS-7781", "Ana Lopez", "S-1024", "Room 12", "Lincoln High", "Student", 0x2E7D32, false);
		AppHost.signIn("alice", "secret1");
		CaptureActivity scanner = open(5);
		scanner.findViewById(R.id.tv_scan_auto).performClick();
		show(scanner, "IPASS-7781");
		android.view.View overlay = scanner.findViewById(R.id.entry_badge_view);
		assertTrue(AppHost.settle(() -> overlay.getVisibility() == android.view.View.VISIBLE));
		int top = ((android.view.ViewGroup.MarginLayoutParams) overlay.getLayoutParams()).topMargin;
		overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 340; y >= 320; y -= 10) {
			overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals(top - 80, ((android.view.ViewGroup.MarginLayoutParams) overlay.getLayoutParams()).topMargin);
	}
}
