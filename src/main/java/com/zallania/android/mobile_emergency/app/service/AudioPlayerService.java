/*
 * Plays a local audio file given as the "path" extra of a start request, and acts as a toggle:
 * starting it again with the path that is already playing stops the service instead. State is
 * shared through static fields: playingPathString holds the current path, iv_voice and anim hold
 * the view and animation that show playback, and the fields and handler of
 * InternalNoticeSendActivity are cleared or sent message 14 whenever playback starts, stops or
 * finishes. The completion listener and onDestroy each reset this state, and onDestroy also
 * releases the player. When Constants.mContext is an InternalNoticeSendActivity with a handler, no
 * animation is started on iv_voice, and stopping sends message 26 instead.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class AudioPlayerService extends Service {
    /**
     * One player per service instance; it is released and replaced each time a new path arrives.
     */
    MediaPlayer mediaPlayer;
    public static ImageView iv_voice;
    /**
     * Static so it survives between onStart calls; "" means nothing is playing, and it is compared
     * with each incoming path to detect the toggle.
     */
    public static String playingPathString = "";
    static public AnimationDrawable anim;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only reached through start requests.
        return null;
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        Log.i("lujingang", "AudioPlayerService onStart");
        try {
            String audioLocalPathaStr = intent.getStringExtra("path");
            // Same path as the one playing means a stop request. A missing extra gives null, which
            // is never equal here; setDataSource then throws, and the catch below resets the path.
            if (playingPathString.equals(audioLocalPathaStr)) {
                playingPathString = "";
                InternalNoticeSendActivity.playingAudioPath = "";
                // stopSelf leads to onDestroy, which releases the player.
                stopSelf();
                InternalNoticeSendActivity.playingAudioId = "";
                if (InternalNoticeSendActivity.handler != null) {
                    InternalNoticeSendActivity.handler.sendEmptyMessage(14);
                }
                return;
            } else {
                playingPathString = audioLocalPathaStr;
            }
            // The previous player is released first so that only one clip plays at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(playingPathString);
            // prepare() is synchronous, so onStart waits until the file is ready to play.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // Resetting both path fields on failure keeps the next request for the same path from
            // being taken as a stop.
            InternalNoticeSendActivity.playingAudioPath = "";
            playingPathString = "";
            e.printStackTrace();
        }

        // This block also runs when setup above failed; if mediaPlayer is still null, the first
        // call on it throws and the outer catch clears the path.
        try {
            if (InternalNoticeSendActivity.handler != null) {
                InternalNoticeSendActivity.handler.sendEmptyMessage(14);
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i("lujingang", "AudioPlayerService onCompletion");
                    // On natural completion the animation, the path and the activity's playing id
                    // are reset, so the next request for the same file plays it again.
                    stopPlayAnimation(iv_voice);
                    playingPathString = "";
                    InternalNoticeSendActivity.playingAudioId = "";
                    if (InternalNoticeSendActivity.handler != null)
                        InternalNoticeSendActivity.handler.sendEmptyMessage(14);
                }
            });
            try {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // A music volume of 0 only shows a toast through Constants.mContext, and playback
                // still starts.
                int vloumeNu = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (vloumeNu == 0) {
                    if (Constants.mContext != null) {
                        Toast.makeText(Constants.mContext, R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
            }
            mediaPlayer.start();
            // Uses the static iv_voice that the caller set before starting the service, and skips
            // the animation if it is null.
            startPlayAnimation(iv_voice);

        } catch (Exception e) {
            playingPathString = "";
            e.printStackTrace();
        }

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("lujingang", "AudioPlayerService onDestroy");
        // Message 14 is sent only if the clip is still playing when the service is destroyed;
        // the player is released either way.
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();

            mediaPlayer = null;

            InternalNoticeSendActivity.playingAudioId = "";
            if (InternalNoticeSendActivity.handler != null)
                InternalNoticeSendActivity.handler.sendEmptyMessage(14);
        }
        super.onDestroy();
    }

    private void startPlayAnimation(ImageView iv_voice) {
        Log.i("lujingang", "startPlayAnimation" + (iv_voice != null));
        // Returns without starting the animation when the current context is
        // InternalNoticeSendActivity and its handler exists.
        if ((Constants.mContext instanceof InternalNoticeSendActivity) && (InternalNoticeSendActivity.handler != null)) {
            return;
        }
        if (iv_voice != null) {
            iv_voice.setImageResource(R.anim.anim_chat_audio);
            // Kept in the static anim field so that stopPlayAnimation can stop it later, even from
            // the completion listener.
            anim = (AnimationDrawable) iv_voice.getDrawable();
            anim.start();
        }
    }

    private void stopPlayAnimation(ImageView iv_voice) {
        try {
            if ((Constants.mContext instanceof InternalNoticeSendActivity) && (InternalNoticeSendActivity.handler != null)) {
                // In the same case in which startPlayAnimation returns early, stopping sends
                // message 26 instead of resetting the image.
                InternalNoticeSendActivity.handler.sendEmptyMessage(26);
            } else if (iv_voice != null) {
                iv_voice.setImageResource(R.drawable.audio_play1);
            }
            // anim is stopped in either branch when it exists, and any exception here is dropped.
            if (anim != null) {
                anim.stop();
            }
        } catch (Exception e) {
        }
    }
}
