package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.StandInServer;

/** A manager refuses a join application from the notification center's swipe menu. */
@RunWith(RobolectricTestRunner.class)
public class RefuseApplicationTest {

	Account alice;
	Account carol;
	Group wing;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivityTest.signedOut();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		carol = StandInServer.state().registerAccount("carol", "secret3");
		wing = StandInServer.state().createGroup(alice, "Science wing");
		// join applications belong to the full client (see MessagesTabTest.asFullClient)
		Constants.softClientType = 1;
	}

	@After
	public void tearDown() throws Exception {
		Constants.softClientType = 2;
		MainActivityTest.signedOut();
	}

	/** The swipe menu's button of a row: the text view of the menu's title beside the row's content. */
	static View menuButton(View row, String title) {
		if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
			return row;
		}
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				View found = menuButton(((ViewGroup) row).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean stored(ApplyDao dao, long groupId) {
		for (Object o : dao.findAll()) {
			if (((JoinApplyEntity) o).getGroupId() == groupId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Groups that audit their members keep their applications once the groups' details come in: an
	 * application to the manager's second group is listed in the notification center.
	 */
	@Test
	public void anApplicationToASecondAuditedGroupIsListed() throws Exception {
		Group hall = StandInServer.state().createGroup(alice, "Main hall");
		wing.memberAudit = 1;
		hall.memberAudit = 1;
		MessagesTabArea.get().applyToJoin(hall.id, carol);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue(MainActivityTest.settleInTime(() -> stored(new ApplyDao(main), hall.id)
				&& MainActivity.groups.get("" + hall.id) != null));
		// the groups' details (3027) follow the applications
		AppHost.runFor(3000);
		NotificationCenterActivity center = MessagesTabTest.notificationCenter(main);
		assertNotNull("carol's application", MessagesTabTest.row((ListView) center.findViewById(R.id.lv_apply), R.id.tv_apply_sender, "carol"));
	}

	@Test
	public void refusingFromTheSwipeMenuEndsTheApplicationWithoutAMembership() throws Exception {
		MessagesTabArea.get().applyToJoin(wing.id, carol);
		MainActivity main = MainActivityTest.signInAs("alice", "secret1").get();
		assertTrue(MainActivityTest.settleInTime(() -> stored(new ApplyDao(main), wing.id)
				&& MainActivity.groups.get("" + wing.id) != null));
		NotificationCenterActivity center = MessagesTabTest.notificationCenter(main);
		ListView lv = (ListView) center.findViewById(R.id.lv_apply);
		View refuse = menuButton(MessagesTabTest.row(lv, R.id.tv_apply_sender, "carol"), center.getString(R.string.notification_center_str1));
		assertNotNull("carol's row with its swipe menu", refuse);

		refuse.performClick();

		assertTrue(MainActivityTest.settleInTime(() -> !MessagesTabArea.get().hasApplied(wing.id, carol)
				&& !stored(new ApplyDao(main), wing.id)));
		assertNull("carol did not join", wing.member(carol));
		assertFalse(center.isFinishing());
	}
}
