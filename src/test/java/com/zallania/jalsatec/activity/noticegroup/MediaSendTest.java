package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.testing.AppHost;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.server.BackgroundArea;
import standin.server.Notice;
import standin.server.StandInServer;

/** Pictures and files sent into the group's chat: taken or chosen, uploaded to the file server, the message stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaSendTest.FrameCamera.class)
public class MediaSendTest {

	/** The device's camera: the frame it takes is the JPEG a test gives it. */
	@Implements(Camera.class)
	public static class FrameCamera extends ShadowCamera {
		static byte[] frame = new byte[0];

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			if (jpeg != null) {
				jpeg.onPictureTaken(frame.clone(), null);
			}
		}
	}

	/** A small JPEG, as a camera delivers it. */
	static byte[] jpeg() throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Waits for the group's message of the given type to be stored with its upload done. */
	static Notice awaitUploaded(int type) throws Exception {
		List<Notice> found = new ArrayList<Notice>();
		assertTrue("message stored and released; stand-in errors: " + StandInServer.errors(), AppHost.settle(() -> {
			found.clear();
			for (Notice n : StandInServer.state().notices(GroupChatTest.group.id)) {
				if (n.type == type && n.uploadedFile() != null) {
					found.add(n);
				}
			}
			return !found.isEmpty();
		}));
		return found.get(0);
	}

	/** The chat list's row of the first message of this type. */
	static View rowOf(ChatActivity chat, int type) {
		android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.lv_chat);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.zallania.jalsatec.entity.MessageEntity
					&& ((com.zallania.jalsatec.entity.MessageEntity) item).getMessageType() == type) {
				return TipsTest.row(list, i);
			}
		}
		return null;
	}

	/** Whether the row shows its view of this id (the view and all its parents visible). */
	static boolean shown(View row, int id) {
		View v = row.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void pictureTakenGoesIntoTheChat() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("tess", "Grade 3"));
		((android.widget.TextView) chat.findViewById(R.id.et_chat_content)).setText("Trip photos");
		chat.findViewById(R.id.tv_chat_send).performClick();
		chat.findViewById(R.id.lay_take_pic).performClick();
		ShadowActivity.IntentForResult take = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(TakePicActivity.class.getName(), take.intent.getComponent().getClassName());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		FrameCamera.frame = jpeg();
		TakePicActivity camera = Robolectric.buildActivity(TakePicActivity.class, take.intent).setup().get();
		surfaceCreated((SurfaceView) camera.findViewById(R.id.surface_view));
		camera.findViewById(R.id.take_pic_lay).performClick();
		assertTrue(AppHost.settle(() -> camera.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE));
		camera.findViewById(R.id.tv_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		byte[] saved = Files.readAllBytes(Paths.get(result.getStringExtra("path")));

		shadowOf(chat).receiveResult(take.intent, Activity.RESULT_OK, result);
		Notice sent = awaitUploaded(4);
		assertArrayEquals(saved, sent.uploadedFile());
		assertNotNull(sent.value(4));
		// once uploaded, the picture's row shows its thumbnail without the progress layer; the text's row just its text
		assertTrue(AppHost.settle(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			View row = rowOf(chat, 4);
			return row != null && !shown(row, R.id.process_fragment) && shown(row, R.id.iv_picture);
		}));
		assertNotNull(((android.widget.ImageView) rowOf(chat, 4).findViewById(R.id.iv_picture)).getDrawable());
		View text = rowOf(chat, 1);
		assertTrue(shown(text, R.id.tv_msg_text_content));
		for (int id : new int[] { R.id.iv_picture, R.id.iv_picture_default, R.id.iv_video, R.id.iv_audio_icon, R.id.iv_audio_unread_icon, R.id.process_fragment }) {
			assertTrue(!shown(text, id));
		}
	}

	/** The device's media index: the pictures it lists are the files a test put there. */
	public static class MediaIndex extends android.content.ContentProvider {
		static final List<String> pictures = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.MediaColumns.DATA });
			if (uri.toString().startsWith(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
				for (String p : pictures) {
					c.addRow(new Object[] { p });
				}
			}
			return c;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureChosenFromTheDeviceGoesIntoTheChat() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("ugo", "Grade 4"));
		java.io.File picture = new java.io.File(com.zallania.jalsatec.utils.Constants.getSDPath() + "/DCIM/Camera/trip.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), jpeg());
		MediaIndex.pictures.clear();
		MediaIndex.pictures.add(picture.getAbsolutePath());
		Robolectric.setupContentProvider(MediaIndex.class, "media");

		chat.findViewById(R.id.lay_choose_pic).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChooseFileActivity.class.getName(), choose.intent.getComponent().getClassName());
		ChooseFileActivity files = Robolectric.buildActivity(ChooseFileActivity.class, choose.intent).setup().get();
		files.findViewById(R.id.tv_by_type2).performClick();
		android.widget.ListView list = (android.widget.ListView) files.findViewById(R.id.lv_files);
		assertTrue(AppHost.settle(() -> list.getAdapter().getCount() == 1));
		TipsTest.row(list, 0).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.ViewGroup row = (android.view.ViewGroup) TipsTest.row(list, 1).findViewById(R.id.pic_item_lay);
		row.getChildAt(0).performClick();
		View send = files.findViewById(R.id.tv_send);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		Intent result = shadowOf(files).getResultIntent();
		assertEquals(picture.getAbsolutePath(), result.getStringExtra("filePath"));

		shadowOf(chat).receiveResult(choose.intent, shadowOf(files).getResultCode(), result);
		Notice sent = awaitUploaded(4);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), sent.uploadedFile());
	}

	/** Runs the surface callbacks a shown SurfaceView gets from the system. */
	static void surfaceCreated(SurfaceView surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
	}

	@Test
	public void videoInTheChatPlaysToItsEnd() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("vera", "Grade 5"));
		java.io.File video = new java.io.File(com.zallania.jalsatec.utils.Constants.getSDPath() + "/DCIM/Camera/play.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// the device's decoder knows the clip: 2 s long
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		// a video the member sent earlier (as the recorder hands it back), then tapped in the list
		chat.findViewById(R.id.lay_record_video).performClick();
		ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("path", video.getAbsolutePath()));
		android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.lv_chat);
		assertTrue(AppHost.settle(() -> list.getAdapter().getCount() > 0));
		TipsTest.row(list, list.getAdapter().getCount() - 1).findViewById(R.id.iv_video).performClick();
		Intent play = AppHost.awaitStarted(chat, VideoPlayerActivity.class);
		assertNotNull(play);
		assertEquals(video.getAbsolutePath(), play.getStringExtra("path"));

		android.media.AudioManager audio = (android.media.AudioManager) chat.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		surfaceCreated((SurfaceView) player.findViewById(R.id.video_play_surface));
		assertEquals("no playback error", null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!player.isFinishing());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		assertTrue("closed at the end of the clip", player.isFinishing());
	}
	/** A news video paused with the player's controls goes on from that place when the device is turned. */
	@Test
	public void videoPausedInThePlayerKeepsItsPlaceWhenTurned() {
		Intent play = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity.class).putExtra("videoPath", "https://news.example/flood.mp4");
		org.robolectric.android.controller.ActivityController<com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity> player =
				Robolectric.buildActivity(com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity.class, play).setup();
		android.widget.VideoView video = org.robolectric.util.ReflectionHelpers.getField(player.get(), "videoView");
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(1500); // the controls' seek bar, then their pause button
		video.pause();

		player.recreate();
		video = org.robolectric.util.ReflectionHelpers.getField(player.get(), "videoView");
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(1500, video.getCurrentPosition());
	}

	@Test
	public void aReceivedPictureLosesItsProgressLayerOnceDownloaded() throws Exception {
		ChatActivity chat = GroupChatTest.openChat(GroupChatTest.signInToGroup("wren", "Grade 7", g -> StandInServer.state()
				.addMember(g.id, StandInServer.state().registerAccount("xavi", "secret2"), (byte) 0)));
		BackgroundArea.sendFile("xavi", GroupChatTest.group.id, 4, "yard.jpg", jpeg());
		assertTrue(AppHost.settle(() -> rowOf(chat, 4) != null));
		rowOf(chat, 4).findViewById(R.id.iv_picture).performClick(); // downloads it
		// the download ends before the screen handles what it posted: its start, its progress, its end
		for (long end = System.currentTimeMillis() + 20000; !com.zallania.jalsatec.adapter.ChatMessageAdapter.downLoadFileUrls.isEmpty()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = rowOf(chat, 4);
		assertTrue(shown(row, R.id.iv_picture));
		assertTrue("no progress layer", !shown(row, R.id.process_fragment));
	}
}
