package com.zallania.jalsatec.activity.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.RevGroupListDataThread;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Account;
import standin.server.Group;
import standin.server.ServicesArea;
import standin.server.StandInServer;

/**
 * Services: the list of services the member can apply to (MY_SERVICE_LIST 3041 with its XML
 * list), applying (SERVICE_SUBSCRIBE 3033) and withdrawing (SERVICE_SUBSCRIBE_DELETE 3035); and,
 * in the client type that shows the search (Constants.softClientType 1), searching by a scanned
 * service id (SERVICE_SEARCH 3039) and subscribing from the results.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

	Account school;
	Group alerts;

	@Before
	public void setUp() throws Exception {
		// the app's group list worker of an earlier test finishes first, so it publishes no group
		// list of that test after the clearing below
		long end = System.currentTimeMillis() + 5000;
		while (RevGroupListDataThread.isRunning && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		AppHost.start();
		Constants.isLogin = false;
		Constants.softClientType = 2;
		school = StandInServer.state().registerAccount("school", "secret9");
		alerts = StandInServer.state().createGroup(school, "Lincoln High Alerts");
		// the school reviews who joins: a subscription is an application that waits for review
		alerts.memberAudit = 1;
		ServicesArea.get().offerService(alerts.id, "60601");
	}

	/** The build's client type again, and the app signed out, as the next test's sign-in expects. */
	@After
	public void tearDown() {
		Constants.softClientType = 2;
		Constants.isLogin = false;
	}

	/** Opens the screen the way the messages tab's "+" menu does. */
	private static SubscribeActivity open() {
		return Robolectric.buildActivity(SubscribeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)).setup().get();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static int state(ListView lv, int position) {
		return ((MySubscribService) lv.getAdapter().getItem(position)).getState();
	}

	@Test
	public void applyToAServiceAndWithdraw() throws Exception {
		AppHost.signIn("alice", "secret1");
		Account alice = StandInServer.state().account("alice");
		SubscribeActivity screen = open();
		ListView lv = (ListView) screen.findViewById(R.id.lv_subscribeed_noticegroups);
		assertTrue(AppHost.settle(() -> lv.getAdapter().getCount() == 1));
		View row = row(lv, 0);
		assertEquals("Lincoln High Alerts", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_apply).getVisibility());

		row.findViewById(R.id.img_apply).performClick();
		assertTrue(AppHost.settle(() -> state(lv, 0) == 1));
		assertTrue(ServicesArea.get().isSubscribed(alerts.id, alice));
		assertEquals(screen.getString(R.string.SubsribeActivity_str7), ShadowToast.getTextOfLatestToast());
		row = row(lv, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_state).getVisibility());

		row.findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppHost.settle(() -> state(lv, 0) == 0));
		assertFalse(ServicesArea.get().isSubscribed(alerts.id, alice));
	}

	@Test
	public void listShowsAnApplicationAsApplied() throws Exception {
		AppHost.signIn("alice", "secret1");
		ServicesArea.get().subscribe(alerts.id, StandInServer.state().account("alice"));

		SubscribeActivity screen = open();
		ListView lv = (ListView) screen.findViewById(R.id.lv_subscribeed_noticegroups);
		assertTrue(AppHost.settle(() -> lv.getAdapter().getCount() > 0));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(alerts.id, ((MySubscribService) lv.getAdapter().getItem(0)).getGroupId());
		assertEquals("already applied", 2, state(lv, 0));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.btn_cancel).getVisibility());
	}

	/**
	 * Taps the scan icon and hands the scanner's result back, as CaptureActivity (type 3) returns
	 * the decoded text in "qrcode".
	 */
	private static void scan(SubscribeActivity screen, String decoded) {
		screen.findViewById(R.id.iv_update).performClick();
		Intent capture = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		assertEquals(3, capture.getIntExtra("type", 0));
		shadowOf(screen).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("qrcode", decoded));
	}

	private static boolean inMessagesList(long groupId) {
		for (GroupEntity g : new java.util.ArrayList<GroupEntity>(NoticeGroupsActivity.list)) {
			if (g.getGroupId() == groupId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void scannedServiceIdIsSearchedAndSubscribed() throws Exception {
		AppHost.signIn("alice", "secret1");
		Account alice = StandInServer.state().account("alice");
		Constants.softClientType = 1;
		// the screen answers "already a member" for a group in the messages list; alice is in none
		assertTrue("the app lists none of alice's groups as the service's", AppHost.settle(
				() -> !RevGroupListDataThread.isRunning && RevGroupListDataThread.listBundles.isEmpty()
						&& !MainActivity.groups.containsKey("" + alerts.id) && !inMessagesList(alerts.id)));
		SubscribeActivity screen = open();
		scan(screen, "" + alerts.id);
		ListView results = (ListView) screen.findViewById(R.id.lv_pending_review_subscribes);
		assertTrue(AppHost.settle(() -> results.getAdapter().getCount() == 1));
		View row = row(results, 0);
		assertEquals("Lincoln High Alerts", ((TextView) row.findViewById(R.id.tv_subscribe_name)).getText().toString());

		row.findViewById(R.id.img_apply).performClick();
		ListView mine = (ListView) screen.findViewById(R.id.lv_subscribeed_noticegroups);
		assertTrue(AppHost.settle(() -> mine.getAdapter().getCount() == 1 && results.getAdapter().getCount() == 0));
		assertTrue(ServicesArea.get().isSubscribed(alerts.id, alice));
		assertEquals("Lincoln High Alerts", ((TextView) row(mine, 0).findViewById(R.id.tv_service_name)).getText().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.et_search_content)).getText().toString());
	}

	@Test
	public void scannedIdWithoutServiceSaysNoMatch() throws Exception {
		AppHost.signIn("alice", "secret1");
		Constants.softClientType = 1;
		SubscribeActivity screen = open();
		scan(screen, "" + (alerts.id + 77));
		TextView error = (TextView) screen.findViewById(R.id.tv_error_info);
		assertTrue(AppHost.settle(() -> error.getVisibility() == View.VISIBLE));
		assertEquals(screen.getString(R.string.SubsribeActivity_str11), error.getText().toString());
	}

	/** A scanned code of 19 digits above the largest id is refused with the code error; the screen stays. */
	@Test
	public void scannedCodeAboveTheLargestIdIsRefused() throws Exception {
		AppHost.signIn("alice", "secret1");
		Constants.softClientType = 1;
		SubscribeActivity screen = open();
		scan(screen, "9999999999999999999");
		assertEquals(screen.getString(R.string.qrcode_error), com.zallania.jalsatec.activity.myaccount.AccountEditTest.dialogText());
		assertFalse(screen.isFinishing());
	}

	/**
	 * In the client type with the search, "my services" lists the subscriptions, each with its
	 * state and cancel only (it has no subscribe of its own); cancel takes one off.
	 */
	@Test
	public void unsubscribeFromMyServicesInTheSearchClient() throws Exception {
		AppHost.signIn("alice", "secret1");
		Account alice = StandInServer.state().account("alice");
		ServicesArea.get().subscribe(alerts.id, alice);
		Constants.softClientType = 1;
		SubscribeActivity screen = open();
		ListView mine = (ListView) screen.findViewById(R.id.lv_subscribeed_noticegroups);
		assertTrue(AppHost.settle(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1));
		View row = row(mine, 0);
		assertEquals("Lincoln High Alerts", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_state).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img_apply).getVisibility());

		// the app keys the group id by the request's sequence number only after the send returns
		standin.server.NativeLibrary.get().answersAfterSenderReturns = true;
		row.findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppHost.settle(() -> mine.getAdapter().getCount() == 0));
		assertFalse(ServicesArea.get().isSubscribed(alerts.id, alice));
	}

	/** In the client type with the search: "by zip code" chosen from the search menu, a typed zip code finds the service. */
	@Test
	public void typedZipCodeFindsTheService() throws Exception {
		AppHost.signIn("alice", "secret1");
		Constants.softClientType = 1;
		SubscribeActivity screen = open();
		screen.findViewById(R.id.img_qrcode_item).performClick();
		android.widget.PopupWindow menu = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.lay_zipcode).performClick();
		assertFalse(menu.isShowing());

		TextView search = (TextView) screen.findViewById(R.id.et_search_content);
		// the member taps into the field (Robolectric keeps the activity's focus apart from the views')
		search.requestFocus();
		shadowOf(screen).setCurrentFocus(search);
		search.setText("60601");
		search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		ListView results = (ListView) screen.findViewById(R.id.lv_pending_review_subscribes);
		assertTrue(AppHost.settle(() -> results.getAdapter().getCount() == 1));
		assertEquals("Lincoln High Alerts",
				((TextView) row(results, 0).findViewById(R.id.tv_subscribe_name)).getText().toString());
	}

	/** Both searches are by number: letters typed in the field are not taken, and Enter then searches nothing. */
	@Test
	public void lettersAreNotTakenByTheSearchField() throws Exception {
		AppHost.signIn("alice", "secret1");
		Constants.softClientType = 1;
		SubscribeActivity screen = open();
		TextView search = (TextView) screen.findViewById(R.id.et_search_content);
		search.requestFocus();
		shadowOf(screen).setCurrentFocus(search);
		for (int key : new int[] { android.view.KeyEvent.KEYCODE_B, android.view.KeyEvent.KEYCODE_A, android.view.KeyEvent.KEYCODE_Y,
				android.view.KeyEvent.KEYCODE_9, android.view.KeyEvent.KEYCODE_9, android.view.KeyEvent.KEYCODE_9,
				android.view.KeyEvent.KEYCODE_9, android.view.KeyEvent.KEYCODE_9, android.view.KeyEvent.KEYCODE_9,
				android.view.KeyEvent.KEYCODE_ENTER }) {
			search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
		}
		assertEquals("999999", search.getText().toString());
		TextView error = (TextView) screen.findViewById(R.id.tv_error_info);
		assertTrue(AppHost.settle(() -> error.getVisibility() == View.VISIBLE));
		assertEquals(screen.getString(R.string.SubsribeActivity_str11), error.getText().toString());
	}
}
