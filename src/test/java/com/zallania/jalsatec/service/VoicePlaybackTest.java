package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * A voice clip in the chat: tapping its icon starts AudioPlayService with the clip's file, which
 * plays it to its end and then stops by itself; tapping it again while it plays stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest {

	private ServiceController<AudioPlayService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		AudioPlayService.currentPlayPath = "";
		ShadowMediaPlayer.resetStaticState();
	}

	@Test
	public void aVoiceClipPlaysToItsEndAndTheServiceStops() throws Exception {
		ChatActivity chat = chatWithOwnVoiceClip("gus", "Choir");
		MessageEntity clip = onlyMessage(chat);
		File file = new File(clip.getFileUrl());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));

		voiceIcon(chat, clip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent play = nextAudioService(true);
		assertNotNull("the clip is handed to the player service", play);
		assertEquals(file.getAbsolutePath(), play.getStringExtra("path"));
		service = Robolectric.buildService(AudioPlayService.class, play).create().startCommand(0, 1);

		assertEquals(file.getAbsolutePath() + clip.getAutoId(), AudioPlayService.currentPlayPath);
		assertFalse("playing", shadowOf(service.get()).isStoppedBySelf());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // the clip's 1.5 s
		assertEquals("done: the clip can be played again", "", AudioPlayService.currentPlayPath);
		assertTrue("the service stops by itself", shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void tappingThePlayingClipStopsIt() throws Exception {
		ChatActivity chat = chatWithOwnVoiceClip("hal", "Band");
		MessageEntity clip = onlyMessage(chat);
		File file = new File(clip.getFileUrl());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		voiceIcon(chat, clip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		service = Robolectric.buildService(AudioPlayService.class, nextAudioService(true)).create().startCommand(0, 1);
		nextAudioService(false); // the adapter stops any earlier clip first

		voiceIcon(chat, clip).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull("stopped", nextAudioService(false));
		assertNull("not started again", nextAudioService(true));
		assertEquals("", AudioPlayService.currentPlayPath);
	}

	/**
	 * Signs in a member of one group, keeps a voice clip the member recorded earlier in the app's
	 * message store (its file on the device) and opens the group's chat.
	 */
	private static ChatActivity chatWithOwnVoiceClip(String account, String groupName) throws Exception {
		AppHost.start();
		Account me = StandInServer.state().registerAccount(account, "secret1");
		Group group = StandInServer.state().createGroup(me, groupName);
		MainActivity main = AppHost.signedIn(account, "secret1").get();
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return listed(group.id) != null;
		});

		File recorded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice_" + account + ".amr");
		Files.write(recorded.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
		MessageEntity clip = new MessageEntity();
		clip.setGroupId(group.id);
		clip.setMessageId(9001L);
		clip.setMessageType((byte) 2);
		clip.setSenderShortNum(Constants.shortNum);
		clip.setSenderName(account);
		clip.setFileName(recorded.getName());
		clip.setFileUrl(recorded.getAbsolutePath());
		clip.setFileSize((int) recorded.length());
		clip.setMessageContent("");
		clip.setSendTime(System.currentTimeMillis() / 1000);
		clip.setMessageTime(System.currentTimeMillis() / 1000);
		assertTrue(new MessageDao(main).insertMessage2(clip, Constants.account) > 0);

		Intent open = new Intent(main, ChatActivity.class).putExtra("groupEntity", listed(group.id));
		return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
	}

	private static GroupEntity listed(long id) {
		for (GroupEntity g : NoticeGroupsActivity.list) {
			if (g.getGroupId() == id && !g.isChannel()) {
				return g;
			}
		}
		return null;
	}

	private static MessageEntity onlyMessage(ChatActivity chat) {
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MessageEntity) {
				return (MessageEntity) adapter.getItem(i);
			}
		}
		throw new AssertionError("the clip is not in the chat");
	}

	/** The clip's voice icon in the chat list's row, as the list binds it. */
	private static View voiceIcon(ChatActivity chat, MessageEntity clip) {
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == clip) {
				return adapter.getView(i, null, list).findViewById(R.id.iv_audio_icon);
			}
		}
		throw new AssertionError("the clip is not in the chat list");
	}

	/** The next AudioPlayService intent the app started (or stopped); null if none. */
	private static Intent nextAudioService(boolean started) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
			if (i.getComponent() != null && AudioPlayService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}
