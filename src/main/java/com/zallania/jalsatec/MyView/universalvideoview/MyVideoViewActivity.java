package com.zallania.jalsatec.MyView.universalvideoview;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

/**
 * Full-screen player for the video named by the "videoPath" extra (a local file or a URL) with
 * the standard play/pause/seek controls. It closes with the scale-out animation that matches the
 * callers' scale-in.
 */
public class MyVideoViewActivity extends Activity {
	private VideoView videoView;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		setContentView(root);

		String videoPath = getIntent().getStringExtra("videoPath");
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position", 0);
		}
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.seekTo(position);
				videoView.start();
			}
		});
		if (videoPath != null && !videoPath.equals("")) {
			videoView.setVideoPath(videoPath);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A video paused with the controls keeps its place too; before the player is prepared
		// the view reports 0, and the place already kept stays.
		if (videoView.getCurrentPosition() > 0) {
			position = videoView.getCurrentPosition();
		}
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.my_scale_close_action);
	}
}
