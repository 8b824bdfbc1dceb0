package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * An audio notice in an internal notice group: the send screen's "more" grid opens the recording
 * panel, the microphone records through the app's recorder, the recording is sent as type 1
 * (mm_notice_send_req), uploaded by HttpSendNoticeFile and sent out to the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioNoticeTest.DeviceRecorder.class)
public class AudioNoticeTest {

	/** The device's recorder: on stop its output file holds what the microphone took, here the test's bytes. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		static byte[] sound = new byte[0];

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), sound);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	@Test
	public void aRecordingIsUploadedAndSentOutToTheGroup() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Choir", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");
		ListView history = recordAndSend(chat);

		assertTrue(AppHost.settle(() -> OrganisationArea.get().mediaNotices(group.id).size() == 1));
		OrganisationArea.MediaNotice sent = OrganisationArea.get().mediaNotices(group.id).get(0);
		assertEquals(1, sent.type); // audio
		assertTrue(sent.fileName.endsWith(".mp4"));
		assertArrayEquals(DeviceRecorder.sound, OrganisationArea.get().uploadedFile(sent));
		assertTrue(AppHost.settle(() -> lastIsSentAudio(history)));
	}

	/** The member's own audio, tapped in the history, plays; its row drawn again shows the playing animation. */
	@Test
	public void ownAudioTappedInTheHistoryAnimatesItsRow() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.get().createNoticeGroup(owen, "Choir", nell);
		ListView history = recordAndSend(OrgHost.openGroup("nell@school.example", "pw1"));
		assertTrue(AppHost.settle(() -> lastIsSentAudio(history)));

		int last = history.getAdapter().getCount() - 1;
		history.getAdapter().getView(last, null, history).findViewById(R.id.bubbleLay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = (ImageView) history.getAdapter().getView(last, null, history).findViewById(R.id.iv_audio_icon);
		assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
	}

	private static boolean lastIsSentAudio(ListView history) {
		ListAdapter a = history.getAdapter();
		InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
		return last != null && last.getMmType() == 1 && last.getSendType() == 0; // shown sent
	}

	/** "more", then its audio item: records a clip with the panel's microphone and sends it; the history list. */
	private static ListView recordAndSend(InternalNoticeSendActivity chat) {
		OrgHost.tapMore(chat, R.string.notice_str8);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.lay_record_audio).getVisibility());

		DeviceRecorder.sound = new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 7, 7, 7 };
		chat.findViewById(R.id.iv_audio_record_icon).performClick(); // record
		chat.findViewById(R.id.iv_audio_record_icon).performClick(); // stop
		assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_select_audio).getVisibility());
		chat.findViewById(R.id.iv_select_audio).performClick(); // send the recording
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return (ListView) chat.findViewById(R.id.his_notice_list);
	}
}
