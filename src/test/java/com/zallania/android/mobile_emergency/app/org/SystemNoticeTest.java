package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * The organisation's system notices (sys_info): type 1 shown in a dialog once the organisation
 * screen has been entered, type 2 kept as a notice of its internal notice group.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

	private ServiceController<BackGroundService> service;
	private boolean entered;

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
		entered = BusinessMainActivity.isEnter;
	}

	@After
	public void tearDown() {
		BusinessMainActivity.isEnter = entered;
		OrgHost.restore();
	}

	@Test
	public void aType1NoticeIsShownInADialogOnTheOrganisationScreen() throws Exception {
		OrgHost.member("vera@school.example", "pw1");
		OrgHost.grid("vera@school.example", "pw1");
		assertTrue(BusinessMainActivity.isEnter);

		OrganisationArea.get().systemNotice(1, 0L, 0, "Fire drill at ten");
		assertTrue(OrgHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.emergency_str136),
				shadowOf(dialog).getTitle().toString());
		assertEquals("Fire drill at ten", ((TextView) dialog.findViewById(R.id.notice_board_textview)).getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.emergency_str149), // from the system
				((TextView) dialog.findViewById(R.id.notice_sender_textview)).getText().toString());
	}

	@Test
	public void aType2NoticeGoesToItsInternalNoticeGroup() throws Exception {
		Account wade = OrgHost.member("wade@school.example", "pw1");
		Account xena = OrgHost.member("xena@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(xena, "Kitchen", wade);
		BusinessMainActivity grid = OrgHost.grid("wade@school.example", "pw1");

		OrganisationArea.get().systemNotice(2, xena.shortNum, group.id, "Lunch menu changed");
		assertTrue(OrgHost.settle(() -> RuntimeEnvironment.getApplication().getSharedPreferences("new_notice_count" + Constants.account,
				Context.MODE_PRIVATE).getInt("" + group.id, 0) == 1)); // one unread in the group
		InternalNoticeSendActivity chat = OrgHost.openGroup(OrgHost.noticeGroups(grid, 1));
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = history.getAdapter();
			InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
			return last != null && "Lunch menu changed".equals(last.getCaption()) && !last.isMineSend();
		}));
	}
}
