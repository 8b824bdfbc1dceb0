package com.zallania.jalsatec.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.ServicesArea;
import standin.server.StandInServer;

/**
 * Member check-in: a check-in of a group reaches the chat screen at sign-in (4019, 5029), its
 * check-in function asks for the member's answer (5031) and opens MemberCheckInActivity, which
 * sends the chosen option (5025).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCheckInTest {

	Account alice;
	Account teacher;
	Group room;
	ServicesArea.CheckIn drill;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		alice = StandInServer.state().registerAccount("alice", "secret1");
		teacher = StandInServer.state().registerAccount("teacher", "secret2");
		room = StandInServer.state().createGroup(teacher, "Room 12");
		StandInServer.state().addMember(room.id, alice, Group.ROLE_MEMBER);
		drill = ServicesArea.get().openCheckIn(room.id, teacher, "Fire drill: are you safe?", "I am safe", "I need help");
	}

	/** Leaves the app signed out, as the next test's sign-in expects. */
	@After
	public void tearDown() {
		Constants.isLogin = false;
	}

	/** Signs in, opens the group's chat and taps its check-in function; the check-in screen it starts. */
	private MemberCheckInActivity openCheckIn() throws Exception {
		AppHost.signedIn("alice", "secret1");
		assertTrue(settleInTime(() -> listed(room.id) != null && MainActivity.ongoingCheckIn.get("" + room.id) != null));

		Intent chatIntent = new Intent().putExtra("groupEntity", listed(room.id));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		GridView functions = (GridView) chat.findViewById(R.id.gv_group_function);
		String label = chat.getString(R.string.GroupFunctionAdapter_str7);
		int position = -1;
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			View item = functions.getAdapter().getView(i, null, functions);
			if (label.equals(((TextView) item.findViewById(R.id.tv_function_name)).getText().toString())) {
				position = i;
			}
		}
		assertTrue("the chat offers check-in", position >= 0);
		functions.performItemClick(null, position, position);

		Intent checkIn = AppHost.awaitStarted(chat, MemberCheckInActivity.class);
		assertNotNull("check-in screen not started: " + StandInServer.errors(), checkIn);
		return Robolectric.buildActivity(MemberCheckInActivity.class, checkIn).setup().get();
	}

	/** AppHost.settle with the main looper's clock moving on, so the app's delayed messages come due. */
	private static boolean settleInTime(java.util.function.BooleanSupplier done) throws Exception {
		return AppHost.settle(() -> {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	private static GroupEntity listed(long id) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && !g.isChannel()) {
				return g;
			}
		}
		return null;
	}

	/** Hands the open check-in screen a successful answer for the group's check-in, option 1 marked chosen. */
	private void answerArrives() throws Exception {
		JSONObject checkIn = new JSONObject().put("check_in_id", drill.id).put("check_in_subject", "Fire drill: are you safe?")
				.put("check_in_report_state", 1).put("comment", "all fine");
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("check_in_option_id", 1).put("check_in_option", "I am safe")
				.put("check_in_option_order", 0).put("selected", 1));
		list.put(new JSONObject().put("check_in_option_id", 2).put("check_in_option", "I need help")
				.put("check_in_option_order", 1).put("selected", 0));
		checkIn.put("check_in_option_list", list);
		Message m = new Message();
		m.what = 3;
		m.getData().putString("jsonData",
				new JSONObject().put("result", 1).put("group_id", room.id).put("check_in", checkIn).toString());
		MemberCheckInActivity.handler.sendMessage(m);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void answerArrivingWhileOpenShowsEachOptionOnce() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		answerArrives();
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.check_in_item_options_lay)).getChildCount());
	}

	@Test
	public void optionTappedAfterAnAnswerArrivedIsTheOneSent() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		answerArrives();
		LinearLayout options = (LinearLayout) screen.findViewById(R.id.check_in_item_options_lay);
		options.getChildAt(options.getChildCount() - 1).performClick();
		screen.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(screen::isFinishing));
		assertEquals(2, ServicesArea.get().reportedOption(drill.id, alice));
	}

	@Test
	public void answerCheckInWithAnOption() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		assertEquals("Fire drill: are you safe?", ((TextView) screen.findViewById(R.id.tv_check_in_title)).getText().toString());
		LinearLayout options = (LinearLayout) screen.findViewById(R.id.check_in_item_options_lay);
		assertEquals(2, options.getChildCount());
		TextView submit = (TextView) screen.findViewById(R.id.tv_send);
		assertFalse("nothing chosen yet", submit.isEnabled());

		options.getChildAt(1).performClick();
		((TextView) screen.findViewById(R.id.et_check_in_comment)).setText("Room 12, by the window");
		submit.performClick();

		assertTrue(AppHost.settle(screen::isFinishing));
		assertEquals(2, ServicesArea.get().reportedOption(drill.id, alice));
		assertEquals("Room 12, by the window", ServicesArea.get().reportedComment(drill.id, alice));
	}

	@Test
	public void reopenedCheckInShowsTheGivenAnswer() throws Exception {
		ServicesArea.get().report(drill.id, alice, 1, "all fine");
		MemberCheckInActivity screen = openCheckIn();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.submitted_lay).getVisibility());
		assertEquals("all fine", ((TextView) screen.findViewById(R.id.et_check_in_comment)).getText().toString());
	}

	@Test
	public void optionTappedTwiceIsUnchosen() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		LinearLayout options = (LinearLayout) screen.findViewById(R.id.check_in_item_options_lay);
		TextView submit = (TextView) screen.findViewById(R.id.tv_send);
		options.getChildAt(0).performClick();
		assertTrue(submit.isEnabled());
		options.getChildAt(0).performClick();
		assertFalse(submit.isEnabled());
	}

	@Test
	public void answerToAClosedCheckInShowsItIsClosed() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		StandInServer.state().closeCheckIn(drill.id);
		((LinearLayout) screen.findViewById(R.id.check_in_item_options_lay)).getChildAt(0).performClick();
		screen.findViewById(R.id.tv_send).performClick();

		assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null
				&& screen.getString(R.string.CheckIn_str2).equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString())));
		assertFalse("the screen stays", screen.isFinishing());
		assertEquals(0, ServicesArea.get().reportedOption(drill.id, alice));
	}

	/** The sender closes the check-in while the member has it open: the screen goes and the chat no longer offers it. */
	@Test
	public void checkInClosedWhileOpenLeavesTheScreen() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		BackgroundArea.closeCheckIn(drill, "teacher");

		assertTrue(settleInTime(screen::isFinishing));
		assertTrue(MainActivity.ongoingCheckIn.get("" + room.id) == null);
	}

	/** Another check-in of the group closes while this one is open: its close message is stored under its own id. */
	@Test
	public void otherCheckInClosedWhileOpenIsStoredUnderItsId() throws Exception {
		MemberCheckInActivity screen = openCheckIn();
		ServicesArea.CheckIn other = ServicesArea.get().openCheckIn(room.id, teacher, "Roll call", "Here");
		BackgroundArea.closeCheckIn(other, "teacher");

		MessageDao dao = new MessageDao(Constants.mContext);
		assertTrue(settleInTime(() -> dao.isExitClosedCheckInMessage(room.id, other.id)));
		assertFalse("this screen stays", screen.isFinishing());
	}
}
