/*
 * Plays a bundled alert sound for one list row and animates that row's icon while it plays. Each
 * row gets its own listener, but the static fields are shared by all of them, so only one sound
 * plays at a time. A click stops whatever is playing through currentPlayListener, then either
 * starts this row's sound or, if this row was the one playing, just stops, which makes a second
 * click a toggle. Playback ends through a click or the player's completion callback, and both go
 * through stopPlayRecord.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class AlertPlayClickListener implements View.OnClickListener {
	private AnimationDrawable anim = null;
	MediaPlayer mediaPlayer = null;
	Context context;
	ImageView iv_voice;
	/**
	 * Index into the alert_sound_in_app array for this row.
	 */
	private int position = -1;

	public static String filename = "";
	public static AlertPlayClickListener currentPlayListener = null;
	public static boolean isPlaying = false;
	public static int currentPosition = -1;

	public AlertPlayClickListener(Context con, int position, ImageView v) {
		v.setImageResource(R.mipmap.blue_alert_icon1);
		this.iv_voice = v;
		this.position = position;
		context = con;
	}

	/**
	 * Maps the row index to a raw resource name from the string array, then resolves that name to
	 * a raw resource id. If the index is out of range or no raw resource has that name (id 0), it
	 * returns without touching any playback state.
	 */
	public void startPlayRecord(int position_local, boolean isSpeaker) {
		String [] raw = context.getResources().getStringArray(R.array.alert_sound_in_app);
		try{
			filename=raw[position_local];
		}catch (Exception e){
			filename="";
		}
		
		 int id =context.getResources().getIdentifier(filename,"raw", context.getPackageName());
        
		 if(id==0){
			 return;
		 }
		      
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// stopPlayRecord releases and nulls the player, so each start after a stop builds a fresh
		// player for the current sound.
		if (mediaPlayer ==null) {
			mediaPlayer = MediaPlayer.create(context, id);
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				Log.i("jdoe", "onCompletion");
				filename = "";
				stopPlayRecord();
			}
	
		});
		mediaPlayer.start();
		currentPlayListener = this;
		isPlaying = true;
		currentPosition = position_local;
		startPlayAnimation();
		

	}

	/**
	 * Does not reset currentPosition; onClick relies on it still naming the row that was playing
	 * when it decides whether a click only turns playback off.
	 */
	public void stopPlayRecord() {
		stopRecordAnimation();
		if (mediaPlayer !=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		filename = "";
		isPlaying = false;
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}

	}
	
	/*
	 * 开始动画
	 */
	private void startPlayAnimation(ImageView espial) {
		espial.setImageResource(R.anim.anim_chat_audio);
		anim = (AnimationDrawable)espial.getDrawable();
		anim.start();
	}
	
	/*
	 * 停止动画
	 */
	private void stopRecordAnimation(ImageView espial){
		espial.setImageResource(R.mipmap.blue_alert_icon1);
		if (anim != null) {
			anim.stop();
		}
	}
	
	private void startPlayAnimation() {
		iv_voice.setImageResource(R.anim.anim_chat_audio);
		anim = (AnimationDrawable)iv_voice.getDrawable();
		anim.start();
	}
	
	/*
	 * 停止动画
	 */
	private void stopRecordAnimation(){
		iv_voice.setImageResource(R.mipmap.blue_alert_icon1);
		if (anim != null) {
			anim.stop();
		}
	}

	public void onClick(View v) {
		if (isPlaying) {
			currentPlayListener.stopPlayRecord();
			// Example: row 2 is playing and row 2 is clicked, so playback stops, currentPosition
			// becomes -1 and the next click starts it again; if row 5 is clicked instead, row 2
			// stops and row 5 starts.
			if (currentPosition != -1 && currentPosition == position) {
				currentPosition = -1;
				return;
			}
		}
		startPlayRecord(position, true);
	}

}
