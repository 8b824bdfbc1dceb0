package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GridviewItemEntity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.server.Account;
import standin.server.StandInServer;

/** Signs an organisation member in: the account gets an organisation number and the organisation property first. */
final class OrgHost {

	/** The tests' organisation (its unit). The app takes the tier from the member's own number, its shortNum (fourth digit 0: tier 2, the full grid). */
	static final long ORG_NUMBER = 1002001L;

	private static int clientType = -1;

	/** The background service the test's sign-in started, destroyed by restore(). */
	private static ServiceController<BackGroundService> service;

	private OrgHost() {
	}

	/** This build is client type 2; the organisation part is there only in a type-1 client, so the tests run as one. */
	static void organisationClient() {
		if (clientType < 0) {
			clientType = Constants.softClientType;
		}
		Constants.softClientType = 1;
		Constants.isLogin = false; // a fresh start: not signed in yet
		JNIMsgProxy.is_profile_ext_res = false; // nor the personal-info answer
		BackGroundService.is_personal_info_get_res = false;
	}

	/** Back to the build's client type and no organisation, for the tests of other classes. */
	static void restore() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		// the organisation list the sign-in started reading must not run on into the next test
		for (long end = System.currentTimeMillis() + 15000; ReadXML.isReadingEmglist && System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (clientType >= 0) {
			Constants.softClientType = clientType;
		}
		BusinessMainActivity.hasBusiness = false;
		BusinessMainActivity.isSirenOn = false;
		BusinessMainActivity.handler = null; // the grid of the test is gone with it
		BusinessLoginActivity.shorNum = 0;
		BackGroundService.user.setAlertRelease((byte) 0); // the release right of the test's member
	}

	static Account member(String name, String password) {
		Account a = StandInServer.state().registerAccount(name, password);
		a.orgNumber = ORG_NUMBER;
		a.orgProperty = true;
		a.alertProperty = true;
		a.noticeProperty = true;
		return a;
	}

	/** The grid as MainActivity's organisation tab starts it, once it has its items. */
	static BusinessMainActivity openGrid(MainActivity main) throws Exception {
		BusinessMainActivity grid = Robolectric.buildActivity(BusinessMainActivity.class,
				new Intent(main, BusinessMainActivity.class)).setup().get();
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		AppHost.settle(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		return grid;
	}

	/** Taps the grid item with this label; the intent of the screen it starts (null if none or no such item). */
	static Intent tapItem(BusinessMainActivity grid, int label) {
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			TextView text = (TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.main_item_text);
			if (grid.getString(label).contentEquals(text.getText())) {
				view.performItemClick(null, i, i);
				return Shadows.shadowOf(grid).getNextStartedActivity();
			}
		}
		return null;
	}

	/** The background service as the main screen started it (its handlers receive the organisation's lists). */
	private static void backgroundService() {
		Intent started = null;
		for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (BackGroundService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		if (started == null) {
			throw new AssertionError("the main screen did not start the background service");
		}
		service = Robolectric.buildService(BackGroundService.class, started).create().startCommand(0, 1);
	}

	/** Signs the member in and opens the grid, with the background service the main screen started. */
	static BusinessMainActivity grid(String name, String password) throws Exception {
		BusinessMainActivity grid = openGrid(signIn(name, password).get());
		backgroundService();
		return grid;
	}

	/** The grid's internal notices, once they list this many groups. */
	static InternalNoticeActiviy noticeGroups(BusinessMainActivity grid, int count) throws Exception {
		InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
				tapItem(grid, R.string.emergency_str188)).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.notice_list);
		assertTrue(AppHost.settle(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			return list.getAdapter() != null && list.getAdapter().getCount() == count;
		}));
		return groups;
	}

	/** Taps the first group the internal notices list; its conversation. */
	static InternalNoticeSendActivity openGroup(InternalNoticeActiviy groups) {
		ListView list = (ListView) groups.findViewById(R.id.notice_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return Robolectric.buildActivity(InternalNoticeSendActivity.class, Shadows.shadowOf(groups).getNextStartedActivity())
				.setup().get();
	}

	/** Signs the member in and opens the only group's conversation from the grid's internal notices. */
	static InternalNoticeSendActivity openGroup(String name, String password) throws Exception {
		return openGroup(noticeGroups(grid(name, password), 1));
	}

	static ActivityController<MainActivity> signIn(String name, String password) throws Exception {
		if (StandInServer.state().account(name) == null) {
			member(name, password);
		}
		ActivityController<MainActivity> c = AppHost.signedIn(name, password);
		AppHost.runFor(500);
		return c;
	}

	/** Starts the app as an organisation client that has not had its notice group lists yet. */
	static void noticeClient() throws Exception {
		AppHost.start();
		organisationClient();
		BackGroundService.normalGroupList.clear();
		BackGroundService.specialGroupList.clear();
		JNIMsgProxy.is_internal_notice_group_list_res = false;
		JNIMsgProxy.is_special_notice_group_list_res = false;
		ReadContactXmlByPull.departMentTreeNodes.clear(); // nor the departments of an earlier test's directory
	}

	/** The "more" button shows the grid; taps its item with this label. */
	static void tapMore(InternalNoticeSendActivity chat, int label) {
		chat.findViewById(R.id.btn_chat_more).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_chat_more);
		GridView more = (GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.gv);
		int item = -1;
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			if (((GridviewItemEntity) more.getAdapter().getItem(i)).getStringId() == label) {
				item = i;
			}
		}
		more.performItemClick(null, item, item);
	}

	/** The grid's file item opens the file chooser, which hands back this file. */
	static void chooseFile(InternalNoticeSendActivity chat, File chosen) {
		tapMore(chat, R.string.notice_str11);
		Intent choose = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(ChooseFileActivity.class.getName(), choose.getComponent().getClassName());
		Shadows.shadowOf(chat).receiveResult(choose, 100, new Intent().putExtra("filePath", chosen.getAbsolutePath()));
	}

	/** Starts the app as an organisation client that has read no roster yet. */
	static void rosterClient() throws Exception {
		AppHost.start();
		organisationClient();
		ReadRosterByPull.schooltreeNodes1.clear();
		ReadRosterByPull.schooltreeNodes2.clear();
		ReadRosterByPull.readingSchoolIDs.clear();
		ReadRosterByPull.dayAlainMap.clear();
		ReadRosterByPull.rosterTreeDay = "";
		PeriodActivity.rosterUrl = "";
		BusinessConstants.teacherId = "";
	}

	/** AppHost.settle with the main looper run before each look at the condition. */
	static boolean settle(BooleanSupplier cond) throws Exception {
		return AppHost.settle(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			return cond.getAsBoolean();
		});
	}
}
