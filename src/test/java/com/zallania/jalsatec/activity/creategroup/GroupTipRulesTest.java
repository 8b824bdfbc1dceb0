package com.zallania.jalsatec.activity.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/** The group's tips: switched on and a tip type (name, tips file, receiver) added from the tip screen the create screen opens, and the checks a new tip type passes. */
@RunWith(RobolectricTestRunner.class)
public class GroupTipRulesTest {

	private Account alice;

	@Before
	public void setUp() throws Exception {
		CreateGroupHost.freshStart();
		CreateGroupMainActivity.tipTypeEntities.clear();
		alice = CreateGroupHost.signInAlice();
	}

	/** Starts the screen the given one started last, as Android would. */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	@Test
	public void newTipTypeNeedsANameThenAFileAndExitKeepsNothing() throws Exception {
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		main.get().findViewById(R.id.tip_lay).performClick();
		main.pause();
		ActivityController<TipCreateActivity> tc = follow(main.get(), TipCreateActivity.class);
		tc.get().findViewById(R.id.iv_switch_tip).performClick();
		tc.get().findViewById(R.id.iv_add_tip).performClick();
		tc.pause();
		TipEditActivity edit = follow(tc.get(), TipEditActivity.class).get();

		edit.findViewById(R.id.tv_send).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.TipEditActivity_str6),
				((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
		shown.dismiss();

		((TextView) edit.findViewById(R.id.et_tip_name)).setText("Bus");
		edit.findViewById(R.id.tv_send).performClick();
		shown = ShadowDialog.getLatestDialog();
		assertEquals(edit.getString(R.string.TipEditActivity_str11),
				((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
		assertFalse(edit.isFinishing());
		// "Exit" leaves the screen without keeping the tip type
		shown.findViewById(R.id.negitive_btn).performClick();
		assertTrue(edit.isFinishing());
		assertTrue(CreateGroupMainActivity.tipTypeEntities.isEmpty());
	}

	@Test
	public void tipTypeWithAFileAndAReceiverIsSavedWithTheNewGroup() throws Exception {
		alice.tipTemplates.add("Bus safety");
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		CreateGroupMainActivity screen = main.get();
		((TextView) screen.findViewById(R.id.et_group_name)).setText("Buses");
		screen.findViewById(R.id.tip_lay).performClick();
		main.pause();
		ActivityController<TipCreateActivity> tc = follow(screen, TipCreateActivity.class);
		assertFalse(tc.get().findViewById(R.id.tip_operate_lay).isShown());
		tc.get().findViewById(R.id.iv_switch_tip).performClick();
		assertTrue(tc.get().findViewById(R.id.tip_operate_lay).isShown());
		tc.get().findViewById(R.id.iv_add_tip).performClick();
		tc.pause();
		ActivityController<TipEditActivity> ec = follow(tc.get(), TipEditActivity.class);
		TipEditActivity edit = ec.get();
		((TextView) edit.findViewById(R.id.et_tip_name)).setText("Bus");
		// priority "High" from the priority pop-up
		edit.findViewById(R.id.lay_priority).performClick();
		shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lay1).performClick();
		assertEquals(edit.getString(R.string.ChoosePriorityActivity_str1), ((TextView) edit.findViewById(R.id.tv_priority_name)).getText().toString());

		// the account's tips file, offered with its limits, has been fetched
		java.io.File tips = new java.io.File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml");
		assertTrue(AppHost.settle(() -> tips.length() > 0 && !com.zallania.support.GetNormalTIPsInfoThread.isRunnng));
		edit.findViewById(R.id.lay_file).performClick();
		ec.pause();
		ActivityController<SelectTipFilesActivity> fc = follow(edit, SelectTipFilesActivity.class);
		android.widget.ListView files = (android.widget.ListView) fc.get().findViewById(R.id.lv_report_files);
		shadowOf(files).populateItems();
		assertEquals(1, files.getAdapter().getCount());
		files.getChildAt(0).findViewById(R.id.iv_check_file).performClick();
		fc.get().findViewById(R.id.tv_send).performClick();
		assertTrue(fc.get().isFinishing());
		fc.pause().stop().destroy();
		ec.resume();

		edit.findViewById(R.id.img_add).performClick();
		ec.pause();
		ActivityController<ChooseTipReceiversActivity> rc = follow(edit, ChooseTipReceiversActivity.class);
		android.widget.ListView people = (android.widget.ListView) rc.get().findViewById(R.id.lv_list);
		shadowOf(people).populateItems();
		people.getChildAt(0).findViewById(R.id.cb_choose_at_member).performClick();
		rc.get().onBackPressed();
		rc.pause().stop().destroy();
		ec.resume();

		edit.findViewById(R.id.tv_send).performClick();
		assertTrue(edit.isFinishing());
		ec.pause().stop().destroy();
		tc.resume();
		tc.get().findViewById(R.id.back_btn).performClick();
		tc.pause().stop().destroy();
		main.resume();

		screen.findViewById(R.id.tv_send).performClick();
		AppHost.settle(screen::isFinishing);
		Group g = StandInServer.state().groupsOf(alice).get(0);
		assertTrue(g.messageTypes.toString(), g.messageTypes.contains(9));
		assertTrue(g.tipTypes.keySet().toString(), g.tipTypes.containsKey("Bus"));
		String sent = new String(g.tipTypes.get("Bus"), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(sent.contains("Bus safety"));
		assertEquals(1, g.tipTypes.get("Bus")[g.tipTypes.get("Bus").length - 2]); // priority, before the bully byte
	}

	@Test
	public void aBullyReportTypeIsOfferedOnlyTheBullyReportTemplatesToPreview() throws Exception {
		alice.tipTemplates.add("Bus safety");
		alice.bullyTemplates.add("Bullying report");
		ActivityController<CreateGroupMainActivity> main = CreateGroupHost.openForCreate();
		main.get().findViewById(R.id.tip_lay).performClick();
		main.pause();
		ActivityController<TipCreateActivity> tc = follow(main.get(), TipCreateActivity.class);
		tc.get().findViewById(R.id.iv_switch_tip).performClick();
		tc.get().findViewById(R.id.iv_add_tip).performClick();
		tc.pause();
		ActivityController<TipEditActivity> ec = follow(tc.get(), TipEditActivity.class);
		java.io.File tips = new java.io.File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml");
		assertTrue(AppHost.settle(() -> tips.length() > 0 && !com.zallania.support.GetNormalTIPsInfoThread.isRunnng));
		ec.get().findViewById(R.id.check_bully_lay).performClick(); // a bully report, not a tip
		ec.get().findViewById(R.id.lay_file).performClick();
		ec.pause();
		ActivityController<SelectTipFilesActivity> fc = follow(ec.get(), SelectTipFilesActivity.class);
		android.widget.ListView files = (android.widget.ListView) fc.get().findViewById(R.id.lv_report_files);
		shadowOf(files).populateItems();
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("Bullying report", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());

		// the template's preview shows its form: the title and the text box, one under the other
		files.getChildAt(0).findViewById(R.id.view_review).performClick();
		fc.pause();
		PreviewTipActivity preview = follow(fc.get(), PreviewTipActivity.class).get();
		android.view.ViewGroup rows = (android.view.ViewGroup) preview.findViewById(R.id.linelayout_tip_report);
		assertTrue(AppHost.settle(() -> rows.getChildCount() > 0));
		assertTrue(com.zallania.jalsatec.activity.noticegroup.TipSendTest.formRowsOnAPhoneScreen(preview) >= 3);
	}

	/** The file list opens while the account's tips file is still being fetched (no file yet): the list fills once the fetch ends. */
	@Test
	public void fileListOpenedWhileTheTipsFileIsFetchedFillsWhenItArrives() throws Exception {
		alice.tipTemplates.add("Bus safety");
		CreateGroupHost.openForCreate();
		java.io.File tips = new java.io.File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml");
		assertTrue(AppHost.settle(() -> tips.length() > 0 && !com.zallania.support.GetNormalTIPsInfoThread.isRunnng));
		assertTrue(tips.delete());
		com.zallania.support.GetNormalTIPsInfoThread.isRunnng = true; // the fetch is under way
		TipEditActivity.selectTipFileName = "";
		ActivityController<SelectTipFilesActivity> fc = Robolectric.buildActivity(SelectTipFilesActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SelectTipFilesActivity.class)).setup();
		// the fetch goes on and ends with the file written
		com.zallania.support.GetNormalTIPsInfoThread.isRunnng = false;
		new com.zallania.support.GetNormalTIPsInfoThread().start(com.zallania.jalsatec.activity.main.MainActivity.ordinaryUser.getTipAllFileUrl(),
				com.zallania.jalsatec.activity.main.MainActivity.ordinaryUser.getTipAllFileTimestamp());
		android.widget.ListView files = (android.widget.ListView) fc.get().findViewById(R.id.lv_report_files);
		assertTrue(AppHost.settle(() -> files.getAdapter().getCount() == 1));
	}
}
