package com.zallania.android.mobile_emergency.app.org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.support.RecordMp4File;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import standin.server.Account;
import standin.server.OrganisationArea;

/**
 * A video notice in an internal notice group: the send screen's "more" grid opens the app's
 * camera screen (RecordVideoActivity), press and hold records through its MediaRecorder, the
 * clip chosen goes back to the send screen and is sent as type 2 (mm_notice_send_req),
 * uploaded by HttpSendNoticeFile and sent out to the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioNoticeTest.DeviceRecorder.class)
public class VideoNoticeTest {

	@Before
	public void setUp() throws Exception {
		OrgHost.noticeClient();
		RecordMp4File.isRuning = false; // no recording left running
	}

	@After
	public void tearDown() {
		OrgHost.restore();
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void aClipRecordedOnTheCameraScreenIsUploadedAndSentOut() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.NoticeGroup group = OrganisationArea.get().createNoticeGroup(owen, "Drama", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");
		Intent result = recordAndSend(chat);
		assertTrue(AppHost.settle(() -> OrganisationArea.get().mediaNotices(group.id).size() == 1));
		OrganisationArea.MediaNotice sent = OrganisationArea.get().mediaNotices(group.id).get(0);
		assertEquals(2, sent.type); // a video
		assertEquals(new java.io.File(result.getStringExtra("path")).getName(), sent.fileName);
		assertArrayEquals(AudioNoticeTest.DeviceRecorder.sound, OrganisationArea.get().uploadedFile(sent));
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> lastIsSentVideo(history)));
	}

	/** The member's own video, tapped in the history, opens in the organisation's player and plays. */
	@Test
	public void ownVideoTappedInTheHistoryPlays() throws Exception {
		Account nell = OrgHost.member("nell@school.example", "pw1");
		Account owen = OrgHost.member("owen@school.example", "pw2");
		OrganisationArea.get().createNoticeGroup(owen, "Drama", nell);
		InternalNoticeSendActivity chat = OrgHost.openGroup("nell@school.example", "pw1");
		Intent result = recordAndSend(chat);
		ListView history = (ListView) chat.findViewById(R.id.his_notice_list);
		assertTrue(AppHost.settle(() -> lastIsSentVideo(history)));

		int last = history.getAdapter().getCount() - 1;
		history.getAdapter().getView(last, null, history).findViewById(R.id.bubbleLay).performClick();
		Intent play = AppHost.awaitStarted(chat, VideoPlayerActivity.class);
		assertEquals(result.getStringExtra("path"), play.getStringExtra("path"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
				player.findViewById(R.id.video_play_surface))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder); // the player's surface is shown
		}
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
	}

	private static boolean lastIsSentVideo(ListView history) {
		ListAdapter a = history.getAdapter();
		InternalNotice last = a == null || a.getCount() == 0 ? null : (InternalNotice) a.getItem(a.getCount() - 1);
		return last != null && last.getMmType() == 2 && last.getSendType() == 0; // shown sent
	}

	/**
	 * "more", then its video item: the camera screen records a clip with press and hold, and the
	 * clip chosen there goes back to the send screen; the camera screen's result.
	 */
	private static Intent recordAndSend(InternalNoticeSendActivity chat) throws Exception {
		OrgHost.tapMore(chat, R.string.notice_str9);
		ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(RecordVideoActivity.class.getName(), record.intent.getComponent().getClassName());
		assertEquals(102, record.requestCode);

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		RecordVideoActivity camera = Robolectric.buildActivity(RecordVideoActivity.class, record.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(
				camera.findViewById(R.id.surfaceview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder); // the preview surface is shown
		}
		assertTrue("the switch-camera button stands on the screen", camera.findViewById(R.id.iv_switch).getGlobalVisibleRect(new Rect()));

		AudioNoticeTest.DeviceRecorder.sound = new byte[] { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 9, 9, 9 };
		View hold = camera.findViewById(R.id.record_video_lay);
		touch(hold, MotionEvent.ACTION_DOWN); // press and hold records
		Thread.sleep(700); // longer than a tap
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.record_finished_lay).getVisibility());
		camera.findViewById(R.id.iv_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();

		shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return result;
	}
}
