package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.Notice;
import standin.server.StandInServer;

/** A manager e-mails the group's members from the chat's "more" panel. */
@RunWith(RobolectricTestRunner.class)
public class EmailSendTest {

	private static EmailSendActivity openEmail(String account) throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup(account, "Board", g -> g.enableMessageType(11)));
		assertTrue(AppHost.settle(() -> chat.findViewById(R.id.lay_send_email).getVisibility() == View.VISIBLE));
		chat.findViewById(R.id.iv_chat_more).performClick();
		chat.findViewById(R.id.lay_send_email).performClick();
		Intent intent = AppHost.awaitStarted(chat, EmailSendActivity.class);
		assertNotNull(intent);
		return Robolectric.buildActivity(EmailSendActivity.class, intent).setup().get();
	}

	@Test
	public void emailGoesToTheGroup() throws Exception {
		EmailSendActivity email = openEmail("quinn");
		((TextView) email.findViewById(R.id.et_email_subject)).setText("Board meeting");
		((TextView) email.findViewById(R.id.et_email_content)).setText("Thursday 6 pm in the library.");
		email.findViewById(R.id.tv_send).performClick();
		assertTrue(email.isFinishing());

		long groupId = GroupChatTest.group.id;
		// the screen hands the mail to the chat 600 ms after it closes
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return !StandInServer.state().notices(groupId).isEmpty();
		}));
		Notice sent = StandInServer.state().notices(groupId).get(0);
		assertEquals(20, sent.type);
		assertEquals("Board meeting", sent.content());
	}

	@Test
	public void emailNeedsASubject() throws Exception {
		EmailSendActivity email = openEmail("rita");
		((TextView) email.findViewById(R.id.et_email_content)).setText("No subject here");
		email.findViewById(R.id.tv_send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(email.getString(R.string.EmailSendActivity_str4), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		assertFalse(email.isFinishing());
	}
}
