/*
 * Wraps a VideoView so a caller can bind a video path and then start or stop playback; startPlay
 * attaches the playback controller created in the constructor before starting, so controls appear
 * only once playing begins.
 */
package com.zallania.android.mobile_emergency.app.activity.videoSms;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

public class SmsPlay {
	VideoView videoView;
	MediaController controller;
	MediaPlayer mp;

	public SmsPlay(String path, VideoView videoView, Activity activity) {
		this.videoView = videoView;
		this.videoView.setVideoPath(path);
		controller = new MediaController(activity);
	}
	
	public void startPlay(){
		videoView.setMediaController(controller);
		videoView.requestFocus();
		videoView.start();
	}

	public void stopPlay() {
		videoView.stopPlayback();
	}

}
