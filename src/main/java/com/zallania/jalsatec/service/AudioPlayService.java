/*
 * Plays one local audio file per start request, and a repeat request for the same file acts as a
 * stop toggle. The static currentPlayPath holds the key of the file playing, and the static
 * iv_voice and anim drive a play animation chosen by which activity Constants.mContext is. The
 * "playID" entry in ShowMultimediaAdapter.playingAudioPath marks the item as playing, and message
 * 1 asks the adapter to refresh. On completion, error and destroy, the entry is removed and
 * message 1 is sent again. ChatActivity.handler receives message 37 on start and on finish.
 */
package com.zallania.jalsatec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.ShowMultimediaAdapter;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class AudioPlayService extends Service{
	private MediaPlayer mediaPlayer;
	public static ImageView iv_voice;
	public static AnimationDrawable anim;
	public static String currentPlayPath = "";
	public static boolean isStop = false;
	/**
	 * The ID from the latest request, kept so that completion and onDestroy clear the same adapter
	 * entry.
	 */
	String playID = "";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.write("", "AudioPlayService onStart");
		// A null intent carries no file, so nothing is played.
		if(intent == null)return ;
		String filePath = intent.getStringExtra("path");
		String audioId = intent.getStringExtra("autoId");
		playID = intent.getStringExtra("playID");
		MyLog.write("", "AudioPlayService onStart2 filePath="+filePath);
		// Toggling off matches when the stored key equals the bare path or the path plus the
		// autoId sent with this request.
		if(currentPlayPath.equals(filePath) || (audioId!=null && !audioId.equals("") && currentPlayPath.equals(filePath+audioId))){
			// The key is cleared before stopping so that the next request for this file plays it
			// again.
			currentPlayPath = "";
			stopPlayAnimation();
			stopSelf();
			return ;
		}
		// Example: path "/a.amr" with autoId "7" stores the key "/a.amr7".
		if(audioId!=null && !audioId.equals("")){
			currentPlayPath = filePath+audioId;
		}else{
			currentPlayPath = filePath;
		}
		
		if(ChatActivity.handler !=null && Constants.mContext!=null && Constants.mContext instanceof ChatActivity){
			ChatActivity.handler.sendEmptyMessage(37);
		}
		// Reusing the player with reset() stops any different file still playing, so only one
		// plays at a time.
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}else{
			mediaPlayer.reset();
		}
		mediaPlayer.setLooping(false);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			if(playID!=null && !playID.trim().equals("")){
				// An empty value marks the ID as playing.
				ShowMultimediaAdapter.playingAudioPath.put(playID, "");
				if(ShowMultimediaAdapter.handler!=null){
					ShowMultimediaAdapter.handler.sendEmptyMessage(1);
				}
			}
			mediaPlayer.setDataSource(filePath);
			// Synchronous prepare; a bad path throws here and the catch undoes the key, player and
			// adapter entry.
			mediaPlayer.prepare();
			// On completion, the player is released and nulled, the key and adapter entry are
			// cleared, and the service stops.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer player) {
					stopPlayAnimation();
					MyLog.write("lujingang", "media play onCompletion");
					currentPlayPath = "";
					mediaPlayer.release();
					mediaPlayer = null;
					if(playID!=null && !playID.trim().equals("")){
						ShowMultimediaAdapter.playingAudioPath.remove(playID);
						if(ShowMultimediaAdapter.handler!=null){
							ShowMultimediaAdapter.handler.sendEmptyMessage(1);
						}
					}
					if(ChatActivity.handler !=null){
						ChatActivity.handler.sendEmptyMessage(37);
					}
					stopSelf();
				}
			});
			mediaPlayer.start();
			MyLog.write("", "AudioPlayService onStart3");
			try{
			AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Warns with a toast when the music stream is muted; any failure here is ignored.
			if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && Constants.mContext!=null)
			{
				Toast.makeText(Constants.mContext, R.string.volumn_lower_info,
						Toast.LENGTH_LONG).show();
			}
			}catch(Exception e){}
			startPlayAnimation();
		} catch (Exception e) {
			e.printStackTrace();
			currentPlayPath = "";
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(playID!=null && !playID.trim().equals("")){
				ShowMultimediaAdapter.playingAudioPath.remove(playID);
				if(ShowMultimediaAdapter.handler!=null){
					ShowMultimediaAdapter.handler.sendEmptyMessage(1);
				}
			}
			stopPlayAnimation();
			MyLog.write("", "AudioPlayService onStart error="+e.toString());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playID!=null && !playID.trim().equals("")){
			ShowMultimediaAdapter.playingAudioPath.remove(playID);
			if(ShowMultimediaAdapter.handler!=null){
				ShowMultimediaAdapter.handler.sendEmptyMessage(1);
			}
		}
	}
	//播放语音动画
	public static void startPlayAnimation() {
		// This branch runs only when the current screen is TipTypeActivity and it has a live
		// handler or is not yet destroyed.
		if(Constants.mContext instanceof TipTypeActivity && (TipTypeActivity.handler != null || !TipTypeActivity.isDestroy)){
			if(iv_voice!=null){
				iv_voice.setImageResource(R.anim.tip_audio_play_anim);
				anim = (AnimationDrawable)iv_voice.getDrawable();
				anim.start();
			}
		}else{
			if(Constants.mContext instanceof ChatActivity && ChatActivity.handler != null){
				
			}else{
				if(iv_voice!=null){
					iv_voice.setImageResource(R.anim.anim_chat_audio);
					anim = (AnimationDrawable)iv_voice.getDrawable();
					anim.start();
				}
			}
		}
	}
	//停止语音动画
	private void stopPlayAnimation() {
		if(Constants.mContext instanceof TipTypeActivity && (TipTypeActivity.handler != null || !TipTypeActivity.isDestroy)){
			if(iv_voice!=null){
				iv_voice.setImageResource(R.mipmap.tip_audio_default);
				iv_voice = null;
			}
		}else{
			if(Constants.mContext instanceof ChatActivity && ChatActivity.handler != null){
				ChatActivity.handler.sendEmptyMessage(37);
			}else{
				if(iv_voice!=null){
					iv_voice.setImageResource(R.drawable.audio_play1);
					iv_voice = null;
				}
			}
		}
		
		if( anim!=null){
			anim.stop();
			anim = null;
		}
	}
}
