package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.Notice;
import standin.server.StandInServer;

/** A manager sends an SMS to the group's members from the chat's "more" panel. */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {

	@Test
	public void smsGoesToTheGroup() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("nora", "Bus Riders", g -> g.enableMessageType(10)));
		assertTrue(AppHost.settle(() -> chat.findViewById(R.id.lay_send_sms).getVisibility() == View.VISIBLE));
		chat.findViewById(R.id.iv_chat_more).performClick();
		chat.findViewById(R.id.lay_send_sms).performClick();
		SmsSendActivity sms = AppHost.open(chat, SmsSendActivity.class);
		((TextView) sms.findViewById(R.id.et_sms)).setText("Bus 12 is running late");
		assertTrue(sms.findViewById(R.id.tv_send).isEnabled());
		sms.findViewById(R.id.tv_send).performClick();
		assertTrue(sms.isFinishing());

		long groupId = GroupChatTest.group.id;
		// the screen hands the text to the chat 600 ms after it closes
		assertTrue(AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return !StandInServer.state().notices(groupId).isEmpty();
		}));
		Notice sent = StandInServer.state().notices(groupId).get(0);
		assertEquals(19, sent.type);
		assertEquals("Bus 12 is running late", sent.content());
	}

	@Test
	public void externalContactsAreListedWithTheirCount() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("nell", "Field trip", g -> {
			g.enableMessageType(10);
			g.addExternalContact("Coach driver", "1", "5550142", "");
			g.addExternalContact("Museum desk", "", "", "desk@museum.example");
		}));
		assertTrue(AppHost.settle(() -> chat.findViewById(R.id.lay_send_sms).getVisibility() == View.VISIBLE));
		chat.findViewById(R.id.iv_chat_more).performClick();
		chat.findViewById(R.id.lay_send_sms).performClick();
		SmsSendActivity sms = AppHost.open(chat, SmsSendActivity.class);
		sms.findViewById(R.id.preview_lay).performClick(); // see the external contacts
		ExtMembersActivity ext = AppHost.open(sms, ExtMembersActivity.class);

		ListView list = (ListView) ext.findViewById(R.id.lv_members);
		assertTrue(AppHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("(1/2)", ((TextView) ext.findViewById(R.id.tv_send)).getText().toString()); // one has a phone
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Coach driver", ((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
		assertEquals("(1)5550142", ((TextView) row.findViewById(R.id.tv_member_info)).getText().toString());
	}

	@Test
	public void smsNeedsText() throws Exception {
		GroupChatTest.openChat(GroupChatTest.signInToGroup("otto", "Vans", g -> g.enableMessageType(10)));
		SmsSendActivity sms = Robolectric.buildActivity(SmsSendActivity.class).setup().get();
		((TextView) sms.findViewById(R.id.et_sms)).setText("  ");
		assertTrue(!sms.findViewById(R.id.tv_send).isEnabled());
	}
}
