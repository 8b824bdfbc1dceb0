/*
 * Plays the short, non-looping raw clip "mute", launches AlphaActivity in a new task, then stops
 * itself. When the clip plays, its completion listener calls stopSelf. If creating or starting the
 * clip failed, the check at the end stops the service at once. onDestroy stops and releases the
 * player.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.log.MyLog;

public class ChangedToForgroundActivityService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	MediaPlayer mediaPlayer;
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
			// MediaPlayer.create returns null on failure; setLooping then throws and the catch
			// skips playback.
			mediaPlayer = MediaPlayer.create(ChangedToForgroundActivityService.this, R.raw.mute);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					ChangedToForgroundActivityService.this.stopSelf();
				}
			});
			mediaPlayer.start();
		}catch(Exception e)
		{
		}
		try{
			MyLog.write("lujingang", "AlphaActivity msg.what==6");
			Intent mainIntent = new Intent();
			mainIntent.setClass(ChangedToForgroundActivityService.this, AlphaActivity.class);
			// A service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to
			// start the activity.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
			MyLog.write("lujingang", "AlphaActivity startActivity");
		}catch(Exception e){}
		// Runs only if the clip is not playing; otherwise the completion listener stops the
		// service, and onDestroy stops and releases the player.
		if(mediaPlayer == null || !mediaPlayer.isPlaying())
			ChangedToForgroundActivityService.this.stopSelf();
	}
	
	@Override
	public void onDestroy() {
		try{
			if(mediaPlayer != null)
			{
				mediaPlayer.stop();
		        mediaPlayer.release();
			}
		}catch(Exception e)
		{
			
		}
		super.onDestroy();
	}

}
