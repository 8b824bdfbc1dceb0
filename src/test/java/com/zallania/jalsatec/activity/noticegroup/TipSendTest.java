package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.testing.AppHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Group;
import standin.server.NoticeGroupArea;
import standin.server.StandInServer;

/** A member writes a tip on its type's form and sends it: the report goes to the group's managers. */
@RunWith(RobolectricTestRunner.class)
public class TipSendTest {

	static final String FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n"
			+ "<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
			+ "<Textbox name=\"What happened\" value=\"\" length=\"200\"/>\n"
			+ "<Attachment name=\"Files\"/>\n</Tips>\n";

	/** The form's own fields: a time, a location and a choice shown as a dropdown list. */
	static final String FIELDS_FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n"
			+ "<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
			+ "<Time name=\"When\" value=\"\"/>\n"
			+ "<Location name=\"Where\"/>\n"
			+ "<Choice name=\"Kind\" type=\"single\" showmode=\"dropdown\">"
			+ "<Item name=\"Fire\" type=\"\" value=\"0\"/><Item name=\"Smoke\" type=\"\" value=\"0\"/></Choice>\n</Tips>\n";

	/** A Multimedia field: a picture and a video the member takes with the device. */
	static final String MEDIA_FORM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n"
			+ "<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
			+ "<Multimedia name=\"Photos\"><Picture name=\"\" value=\"\" length=\"0\"/><Video name=\"\" value=\"\" length=\"0\"/></Multimedia>\n</Tips>\n";

	static org.robolectric.android.controller.ActivityController<TipTypeActivity> openTipForm(String account, String groupName)
			throws Exception {
		return openTipForm(account, groupName, FORM);
	}

	/** A member of a group with tip type "Safety" (the given form) opens its form from the tip types, as the chat's tips button leads there. */
	static org.robolectric.android.controller.ActivityController<TipTypeActivity> openTipForm(String account, String groupName,
			String form) throws Exception {
		String formUrl = StandInServer.httpsBase() + "/file?id=tipform-" + account;
		com.zallania.jalsatec.entity.GroupEntity listed = GroupChatTest.signInToGroup(account, groupName, g -> {
			g.enableMessageType(9);
			StandInServer.state().addMember(g.id, StandInServer.state().registerAccount("head-" + account, "secret4"),
					Group.ROLE_CREATOR);
			g.member(StandInServer.state().account(account)).role = Group.ROLE_MEMBER;
			g.tipTypes.put("Safety", TipsTest.tipType("Safety", 0, formUrl));
			StandInServer.state().putFile("tipform-" + account, form.getBytes(StandardCharsets.UTF_8));
		});
		ChatActivity chat = GroupChatTest.openChat(listed);
		assertTrue(AppHost.settle(() -> ChatActivity.groupEntity.getTipTyps() != null
				&& ChatActivity.groupEntity.getTipTyps().size() == 1));
		Intent open = new Intent(chat, TipTypesListActivity.class);
		open.putExtra("listType", 0);
		open.putExtra("isOffline", false);
		TipTypesListActivity types = Robolectric.buildActivity(TipTypesListActivity.class, open).setup().get();
		TipsTest.row((ListView) types.findViewById(R.id.lv_tips), 0).findViewById(R.id.relay_tip_item).performClick();
		Intent started = AppHost.awaitStarted(types, TipTypeActivity.class);
		assertNotNull(started);
		return Robolectric.buildActivity(TipTypeActivity.class, started).setup();
	}

	/** Sends the form and waits for it to close: the report of the one tip the group then holds. */
	static String sentReport(TipTypeActivity form) throws Exception {
		form.findViewById(R.id.tv_send).performClick();
		List<NoticeGroupArea.Tip> tips = NoticeGroupArea.tips(GroupChatTest.group);
		assertTrue("stand-in errors: " + StandInServer.errors(), AppHost.settle(() -> form.isFinishing()));
		assertEquals(1, tips.size());
		return new String(NoticeGroupArea.report(tips.get(0)), StandardCharsets.UTF_8);
	}

	static List<EditText> fields(View v, List<EditText> found) {
		return views(v, EditText.class, found);
	}

	static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	public void memberFillsTheFormAndSendsATip() throws Exception {
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("rosa", "Grade 11");
		// the app stores each request's sequence number (3031, 3015, 3017) only after the send returns
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity form = screen.get();
		List<EditText> fields = fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>());
		assertEquals("the title and the text box", 2, fields.size());
		fields.get(0).setText("Fight behind the gym");
		fields.get(1).setText("Two pupils, after the last lesson");
		// a photo from the device goes with it, chosen as the form's add-file button offers it
		java.io.File photo = new java.io.File(com.zallania.jalsatec.utils.Constants.getSDPath() + "/DCIM/Camera/gym.jpg");
		photo.getParentFile().mkdirs();
		java.nio.file.Files.write(photo.toPath(), MediaSendTest.jpeg());
		MediaSendTest.MediaIndex.pictures.clear();
		MediaSendTest.MediaIndex.pictures.add(photo.getAbsolutePath());
		Robolectric.setupContentProvider(MediaSendTest.MediaIndex.class, "media");
		form.findViewById(R.id.img_attach_add).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		screen.pause();
		ChooseFileActivity files = Robolectric.buildActivity(ChooseFileActivity.class, choose.intent).setup().get();
		files.findViewById(R.id.tv_by_type2).performClick();
		ListView list = (ListView) files.findViewById(R.id.lv_files);
		assertTrue(AppHost.settle(() -> list.getAdapter().getCount() == 1));
		TipsTest.row(list, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((ViewGroup) TipsTest.row(list, 1).findViewById(R.id.pic_item_lay)).getChildAt(0).performClick();
		files.findViewById(R.id.tv_send).performClick();
		shadowOf(form).receiveResult(choose.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		screen.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("gym.jpg", ((TextView) form.findViewById(R.id.tv_file_name)).getText().toString());
		form.findViewById(R.id.tv_send).performClick();

		// the report (type 18) is stored, its file uploaded and the message released (3015, upload, 3017)
		List<NoticeGroupArea.Tip> tips = NoticeGroupArea.tips(GroupChatTest.group);
		assertTrue(AppHost.settle(() -> form.isFinishing()));
		assertEquals(1, tips.size());
		NoticeGroupArea.Tip tip = tips.get(0);
		assertEquals("Safety", tip.type);
		assertEquals("Fight behind the gym", tip.title);
		assertEquals("submitted", 1, tip.state);
		String report = new String(NoticeGroupArea.report(tip), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("Two pupils, after the last lesson"));
		assertEquals(18, StandInServer.state().notice(tip.id).type);
		// the photo was uploaded to the slot 3031 gave it, and the report names that file
		java.util.regex.Matcher file = java.util.regex.Pattern.compile("file\\?id=([0-9a-zA-Z-]+)").matcher(report);
		assertTrue(report, file.find());
		assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), StandInServer.state().file(file.group(1)));
	}

	@Test
	public void tipWithoutItsTitleIsNotSent() throws Exception {
		TipTypeActivity form = openTipForm("sven", "Grade 12").get();
		List<EditText> fields = fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>());
		fields.get(1).setText("Someone left the gate open");
		form.findViewById(R.id.tv_send).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_error_info).getVisibility());
		assertTrue(!form.isFinishing());
		assertTrue(NoticeGroupArea.tips(GroupChatTest.group).isEmpty());
		assertTrue(StandInServer.state().notices(GroupChatTest.group.id).isEmpty());
	}

	@Test
	public void timeLocationAndDropdownChoiceGoWithTheTip() throws Exception {
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("tomas", "Grade 10", FIELDS_FORM);
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity form = screen.get();
		fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>()).get(0).setText("Smoke in the lab");
		Looper main = Looper.getMainLooper();

		// the time, set in the picker its button opens
		form.findViewById(R.id.iv_choose_time).performClick();
		shadowOf(main).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		View pickers = picker.getWindow().getDecorView();
		views(pickers, DatePicker.class, new ArrayList<>()).get(0).updateDate(2026, 2, 14);
		TimePicker clock = views(pickers, TimePicker.class, new ArrayList<>()).get(0);
		clock.setHour(9);
		clock.setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main).idle();
		assertEquals("03/14/2026 09:30 AM", ((TextView) form.findViewById(R.id.et_time)).getText().toString());

		// the location: its switch opens the picker, which takes the device's fix and the address the user taps there
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
		standin.server.ServicesArea.get().placeAddress(40.7484, -73.9857, "350 Fifth Avenue, New York, NY 10118, USA");
		GPSService.isGPSServiceRunning = false;
		form.findViewById(R.id.iv_switch_location).performClick();
		shadowOf(main).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
		screen.pause();
		LocationActivity where = Robolectric.buildActivity(LocationActivity.class, choose.intent).setup().get();
		ServiceController<GPSService> gps = Robolectric.buildService(GPSService.class,
				AppHost.nextStartedService(GPSService.class)).create().startCommand(0, 1);
		com.zallania.jalsatec.activity.myservice.LocationTest.deviceFix(40.7484, -73.9857);
		ListView addresses = (ListView) where.findViewById(R.id.lv_location);
		assertTrue(AppHost.settle(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 1));
		TipsTest.row(addresses, 0).findViewById(R.id.relay_choose_location).performClick();
		where.findViewById(R.id.tv_send).performClick();
		gps.destroy();
		shadowOf(form).receiveResult(choose.intent, shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
		screen.resume();
		shadowOf(main).idle();
		assertEquals("350 Fifth Avenue, New York, NY 10118, USA", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());

		// the kind, chosen from the dropdown list
		form.findViewById(R.id.drop_down_lay).performClick();
		shadowOf(main).idle();
		Dialog kinds = ShadowDialog.getLatestDialog();
		TipsTest.row((ListView) kinds.findViewById(R.id.lv_list), 1).performClick();
		kinds.findViewById(R.id.positive_btn).performClick();
		assertEquals("Smoke", ((TextView) form.findViewById(R.id.tv_drop_down)).getText().toString());

		String report = sentReport(form);
		assertTrue(report, report.contains("03/14/2026 09:30 AM"));
		assertTrue(report, report.contains("350 Fifth Avenue, New York, NY 10118, USA"));
		assertTrue(report, report.contains("latitude=\"40.7484\""));
		assertTrue(report, java.util.regex.Pattern.compile("<Item[^>]*name=\"Smoke\"[^>]*value=\"1\"").matcher(report).find());
	}

	@Test
	public void pictureTakenOnAMultimediaFieldGoesWithTheTip() throws Exception {
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("ulla", "Grade 9", MEDIA_FORM);
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity form = screen.get();
		fields(form.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>()).get(0).setText("Broken window");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the field's picture slot opens the camera, which saves the photo and gives back its path
		android.widget.GridView media = (android.widget.GridView) form.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idle();
		media.getChildAt(0).findViewById(R.id.iv_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(TakePicActivity.class.getName(), camera.intent.getComponent().getClassName());
		java.io.File photo = new java.io.File(com.zallania.jalsatec.utils.Constants.getSDPath() + "/JalsaTec/ulla/notice/"
				+ GroupChatTest.group.id + "/image/1700000000000.jpg");
		photo.getParentFile().mkdirs();
		byte[] taken = MediaSendTest.jpeg();
		java.nio.file.Files.write(photo.toPath(), taken);
		screen.pause();
		shadowOf(form).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("path", photo.getAbsolutePath()));
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
		String report = sentReport(form);
		java.util.regex.Matcher file = java.util.regex.Pattern.compile("<Picture[^>]*file\\?id=([0-9a-zA-Z-]+)").matcher(report);
		assertTrue(report, file.find());
		assertTrue(report, report.contains("length=\"" + taken.length + "\""));
		assertArrayEquals(taken, StandInServer.state().file(file.group(1)));
	}

	@Test
	public void choiceWhoseItemsHaveNoTypeGoesWithTheTip() throws Exception {
		String form = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
				+ "<Choice name=\"Kind\" type=\"single\" showmode=\"dropdown\">"
				+ "<Item name=\"Fire\" value=\"0\"/><Item name=\"Smoke\" value=\"0\"/></Choice>\n</Tips>\n";
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("wilma", "Grade 7", form);
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity tip = screen.get();
		fields(tip.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>()).get(0).setText("Smoke in the hall");
		tip.findViewById(R.id.drop_down_lay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog kinds = ShadowDialog.getLatestDialog();
		TipsTest.row((ListView) kinds.findViewById(R.id.lv_list), 1).performClick();
		kinds.findViewById(R.id.positive_btn).performClick();
		assertEquals("Smoke", ((TextView) tip.findViewById(R.id.tv_drop_down)).getText().toString());
		String report = sentReport(tip);
		assertTrue(report, java.util.regex.Pattern.compile("<Item[^>]*name=\"Smoke\"[^>]*value=\"1\"").matcher(report).find());
	}

	@Test
	public void formWithAFixedTitleSendsAllItsFields() throws Exception {
		String form = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n"
				+ "<Title name=\"Title\" value=\"Bus report\" editable=\"false\" length=\"64\"/>\n"
				+ "<Textbox name=\"What happened\" value=\"\" length=\"200\"/>\n</Tips>\n";
		org.robolectric.android.controller.ActivityController<TipTypeActivity> screen = openTipForm("xena", "Grade 6", form);
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		TipTypeActivity tip = screen.get();
		fields(tip.findViewById(R.id.linelayout_tip_report), new ArrayList<EditText>()).get(0).setText("Bus came late");
		String report = sentReport(tip);
		assertTrue(report, report.contains("Bus report") && report.contains("Bus came late"));
	}

	/**
	 * Lays the screen out on a 360x640 (dp) phone and checks that its title, the views given and each row of its
	 * form (linelayout_tip_report) stand on it, the rows one under another; gives the rows' count.
	 */
	public static int formRowsOnAPhoneScreen(android.app.Activity activity, View... alsoShown) {
		float dp = activity.getResources().getDisplayMetrics().density;
		int width = Math.round(360 * dp), height = Math.round(640 * dp);
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, width, height);
		List<View> shown = new ArrayList<View>(java.util.Arrays.asList(alsoShown));
		shown.add(activity.findViewById(R.id.tv_common_title));
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.linelayout_tip_report);
		int count = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown.add(rows.getChildAt(i));
				count++;
			}
		}
		int below = 0;
		for (View v : shown) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			String where = v + " at " + at[0] + "," + at[1] + " size " + v.getWidth() + "x" + v.getHeight();
			assertTrue(where, v.isShown() && at[0] >= 0 && at[0] < width && at[1] + v.getHeight() <= height);
			if (v.getParent() == rows) {
				assertTrue("under the one before: " + where, at[1] >= below);
				below = at[1] + v.getHeight();
			}
		}
		return count;
	}

	@Test
	public void formStandsOnAPhoneScreenRowUnderRow() throws Exception {
		TipTypeActivity form = openTipForm("vera", "Grade 8", FIELDS_FORM).get();
		assertTrue("the four fields and their splits", formRowsOnAPhoneScreen(form, form.findViewById(R.id.tv_send)) >= 6);
	}
}
