package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** The create screen's VIP switch: the server's VIP check unlocks the VIP options, which are saved with the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupVipTest {

	private Account alice;
	private Account school;

	@Before
	public void setUp() throws Exception {
		CreateGroupHost.freshStart();
		JNIMsgProxy.vipUserMap.clear();
		CreateGroupMainActivity.alertEntities.clear();
		CreateGroupMainActivity.reunificationSchoolName = null;
		school = StandInServer.state().registerAccount("westside", "vip-pass");
		alice = CreateGroupHost.signInAlice();
	}

	/** Taps the VIP switch, types the VIP account and password into the dialog it opens and confirms; waits for the answer. */
	private static void verifyVip(CreateGroupMainActivity screen, String vip, String password) throws Exception {
		VIPVerifyDialog.myProgress = null;
		screen.findViewById(R.id.iv_switch_vip_group).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_vip_account)).setText(vip);
		((TextView) dialog.findViewById(R.id.et_vip_pwd)).setText(password);
		dialog.findViewById(R.id.positive_btn).performClick();
		// the check is sent: its progress shows until the answer arrives
		assertTrue(VIPVerifyDialog.myProgress.isShowing());
		AppHost.settle(() -> !VIPVerifyDialog.myProgress.isShowing());
	}

	@Test
	public void vipAccountUnlocksReunificationAndTextMessagesForTheNewGroup() throws Exception {
		school.vip = true;
		school.vipServices.add(1);
		school.vipServices.add(6);
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		CreateGroupMainActivity screen = main.get();
		assertEquals(View.GONE, screen.findViewById(R.id.lay_switch_sms).getVisibility());

		verifyVip(screen, "westside", "vip-pass");
		assertEquals(1, CreateGroupMainActivity.vipState);
		assertEquals("westside", ((TextView) screen.findViewById(R.id.tv_vip_code)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_basic_alert).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_switch_sms).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lay_switch_email).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reunication_lay).getVisibility());

		((TextView) screen.findViewById(R.id.et_group_name)).setText("Pick-up");
		screen.findViewById(R.id.iv_switch_sms).performClick();
		screen.findViewById(R.id.reunication_lay).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		main.pause();
		ActivityController<ReunificationSettingActivity> rc = Robolectric.buildActivity(ReunificationSettingActivity.class, next).setup();
		rc.get().findViewById(R.id.iv_switch_reunification).performClick();
		rc.get().findViewById(R.id.back_btn).performClick();
		rc.pause().stop().destroy();
		main.resume();

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !StandInServer.state().groupsOf(alice).isEmpty() && screen.isFinishing()));
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertEquals(6, g.type);
		assertEquals("westside", g.vipUserId);
		assertTrue(g.messageTypes.contains(10));
	}

	@Test
	public void vipGroupIsSavedWithItsOwnAlertTypes() throws Exception {
		school.vip = true;
		school.vipServices.add(1);
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		CreateGroupMainActivity screen = main.get();
		verifyVip(screen, "westside", "vip-pass");
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Science wing");

		screen.findViewById(R.id.lay_basic_alert).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(GroupBasicAlertTypeActivity.class.getName(), next.getComponent().getClassName());
		main.pause();
		ActivityController<GroupBasicAlertTypeActivity> ac = Robolectric.buildActivity(GroupBasicAlertTypeActivity.class, next).setup();
		GroupBasicAlertTypeActivity alerts = ac.get();
		alerts.findViewById(R.id.iv_switch_alert).performClick();
		((TextView) alerts.findViewById(R.id.et_alertType)).setText("Lockdown");
		alerts.findViewById(R.id.img_add).performClick();
		alerts.findViewById(R.id.back_btn).performClick();
		ac.pause().stop().destroy();
		main.resume();

		screen.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> !StandInServer.state().groupsOf(alice).isEmpty() && screen.isFinishing()));
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertTrue(g.messageTypes.contains(7));
		assertEquals(java.util.Collections.singleton("Lockdown"), g.alertTypes.keySet());
	}

	@Test
	public void vipGroupIsEditedLaterWithTheVipOptionsOfItsVip() throws Exception {
		school.vip = true;
		school.vipServices.add(6);
		CreateGroupMainActivity create = CreateGroupHost.openForCreate().get();
		verifyVip(create, "westside", "vip-pass");
		((TextView) create.findViewById(R.id.et_group_name)).setText("Buses");
		// the app keys the group details request (whose answer brings the VIP) by its sequence number only after the send returns
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		create.findViewById(R.id.tv_send).performClick();
		JNIMsgProxy.vipUserMap.clear(); // what the check above gave; the group's details bring it again
		assertTrue(AppHost.settle(() -> !NoticeGroupsActivity.list.isEmpty()));
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertTrue(!g.messageTypes.contains(10));
		// the group's details name its VIP, whose options the app asks for (3075 with the group id)
		String id = "" + g.id;
		// (groupVIPDetalis outlives a test, so an earlier test's group with the same id may stand there until these details come)
		assertTrue(AppHost.settle(() -> JNIMsgProxy.vipUserMap.get("westside") != null && MainActivity.groupVIPDetalis.get(id) != null
				&& "westside".equals(MainActivity.groupVIPDetalis.get(id).getUserId())));

		// the group as the chat holds it when its details start the editor: with the VIP its details named
		ChatActivity.groupEntity = NoticeGroupsActivity.list.get(0);
		ChatActivity.groupEntity.setUserId(MainActivity.groupVIPDetalis.get(id).getUserId());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupMainActivity.class);
		intent.putExtra("operateType", (byte) 3);
		intent.putExtra("isEdit", true);
		CreateGroupMainActivity edit = Robolectric.buildActivity(CreateGroupMainActivity.class, intent).setup().get();
		assertEquals(1, CreateGroupMainActivity.vipState);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lay_switch_sms).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.lay_switch_email).getVisibility());
		edit.findViewById(R.id.iv_switch_sms).performClick();
		edit.findViewById(R.id.tv_send).performClick();
		assertTrue(AppHost.settle(() -> g.messageTypes.contains(10)));
		assertEquals("westside", g.vipUserId);
	}

	@Test
	public void tipTypesOfAVipGroupOfferTheVipsOwnTipFiles() throws Exception {
		school.vip = true;
		school.tipTemplates.add("Campus safety");
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		CreateGroupMainActivity screen = main.get();
		verifyVip(screen, "westside", "vip-pass");
		// the VIP's answer names its tips file, which the app fetches into the VIP's own folder
		java.io.File tips = new java.io.File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/westside/tips.xml");
		assertTrue(AppHost.settle(() -> tips.length() > 0
				&& com.zallania.support.GetVIP_TIPs_InfoThread.downingVIPs.get("westside") == null));

		screen.findViewById(R.id.tip_lay).performClick();
		main.pause();
		ActivityController<TipCreateActivity> tc = follow(screen, TipCreateActivity.class);
		tc.get().findViewById(R.id.iv_switch_tip).performClick();
		tc.get().findViewById(R.id.iv_add_tip).performClick();
		tc.pause();
		ActivityController<TipEditActivity> ec = follow(tc.get(), TipEditActivity.class);
		ec.get().findViewById(R.id.lay_file).performClick();
		ec.pause();
		ActivityController<SelectTipFilesActivity> fc = follow(ec.get(), SelectTipFilesActivity.class);
		android.widget.ListView files = (android.widget.ListView) fc.get().findViewById(R.id.lv_report_files);
		shadowOf(files).populateItems();
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("Campus safety", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
	}

	/** Starts the screen the given one started last, as Android would. */
	private static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	@Test
	public void vipCheckRefusesAnUnknownAccountAWrongPasswordAndAnAccountThatIsNotVip() throws Exception {
		CreateGroupMainActivity screen = CreateGroupHost.openForCreate().get();
		String[][] cases = { { "nobody", "vip-pass", screen.getString(R.string.AddVipActivity_str4) },
				{ "westside", "wrong", screen.getString(R.string.AddVipActivity_str5) },
				// the account exists and the password is right, but the server does not hold it as VIP
				{ "westside", "vip-pass", screen.getString(R.string.AddVipActivity_str6) } };
		for (String[] c : cases) {
			verifyVip(screen, c[0], c[1]);
			Dialog shown = ShadowDialog.getLatestDialog();
			assertEquals(c[2], ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
			shown.dismiss();
			assertEquals(0, CreateGroupMainActivity.vipState);
			assertEquals(View.GONE, screen.findViewById(R.id.lay_basic_alert).getVisibility());
			AppHost.runFor(850); // the switch ignores taps within 800 ms of the last
		}
	}
}
