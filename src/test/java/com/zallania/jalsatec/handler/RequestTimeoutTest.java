package com.zallania.jalsatec.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.handler.task.MsgKey;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgTask;
import com.zallania.testing.AppHost;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * A request the server never answers: the timer the app starts under the request's sequence
 * number runs out, MsgProcessor.dealOverTimeMsg takes the number in its default branch and the
 * chat screen marks the message as failed, with its resend button.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTimeoutTest {

	private MsgKey pending;

	@After
	public void tearDown() {
		if (pending != null) {
			MsgManager.removeMsgTask(pending);
		}
		ChatActivity.sendingMessageList.clear();
	}

	@Test
	public void aMessageWithoutAnswerFailsWhenItsTimerRunsOut() throws Exception {
		AppHost.start();
		Account me = StandInServer.state().registerAccount("carol", "secret1");
		Group group = StandInServer.state().createGroup(me, "Class 6B");
		MainActivity main = AppHost.signedIn("carol", "secret1").get();
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return listed(group.id) != null;
		});
		Intent open = new Intent(main, ChatActivity.class).putExtra("groupEntity", listed(group.id));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();

		StandInServer.library().withholdNextAnswer(3015); // NOTICE_SEND_REQ is lost
		((TextView) chat.findViewById(R.id.et_chat_content)).setText("Anyone at the gate?");
		chat.findViewById(R.id.tv_chat_send).performClick();
		AppHost.runFor(300);

		assertEquals(1, ChatActivity.sendingMessageList.size());
		Map.Entry<String, MessageEntity> sending = ChatActivity.sendingMessageList.entrySet().iterator().next();
		MessageEntity message = sending.getValue();
		assertEquals("sending", 1, message.getMessageState());
		pending = new MsgKey();
		pending.setIndex(Integer.parseInt(sending.getKey()));
		MsgTask timer = MsgManager.removeMsgTask(pending);
		assertNotNull("a timer waits under the request's sequence number", timer);
		assertEquals("a request waits two minutes", 2 * 60 * 1000, timer.getDeltaTime());

		// The timer's expiry, without the two minutes: the scheduled run is dropped and run now.
		timer.cancel();
		MsgManager.putMsgTask(pending, timer);
		timer.run();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("failed", 2, message.getMessageState());
		assertTrue(ChatActivity.sendingMessageList.isEmpty());
		assertFalse("the timer is done", MsgManager.isStartedTask(pending.getIndex()));
		assertTrue("nothing reached the group", StandInServer.state().notices(group.id).isEmpty());
		assertEquals(View.VISIBLE, rowOf(chat, message).findViewById(R.id.btn_resend).getVisibility());
	}

	private static GroupEntity listed(long id) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && !g.isChannel()) {
				return g;
			}
		}
		return null;
	}

	/** The chat list's row of the message, as the list binds it. */
	private static View rowOf(ChatActivity chat, MessageEntity message) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == message) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("the message is not in the chat list");
	}
}
