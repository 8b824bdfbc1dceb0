/*
 * Plays one short notification sound and then stops the service, changing the music-stream volume
 * around it. onStart checks the "inAppMsgSound" setting (default 1), flags in Constants and the
 * ringer mode, and calls stopSelf without playing when sound is off. When it plays, it sets
 * isMessageSoundPlaying, creates a player through initSensir and stops the service on completion.
 * onDestroy clears the flag, restores the volume and releases the player.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class EmergencyBroadcastService extends Service {

    public EmergencyBroadcastService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static so other components can read it; onStart sets it before changing the volume, and
     * onDestroy clears it.
     */
    public static boolean isMessageSoundPlaying = false;
    AudioManager audioManager;

    MediaPlayer mediaPlayer;
    Handler handler;

    /**
     * Releases any earlier player first, so repeated starts hold one MediaPlayer at a time.
     * onStart replaces this completion listener with one that only stops the service.
     */
    public void initSensir() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.tweet);

        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer _mp) {
                isMessageSoundPlaying = false;
                stopSelf();
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i("lujingang", "EmergencyBroadcastService onstart");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        MyLog.write("lujingang", "getRingerMode=" + audioManager.getRingerMode() + "isMessageSoundPlaying=" + isMessageSoundPlaying);
        SharedPreferences sp = getSharedPreferences("sound_set", MODE_PRIVATE);
        int inAppMsgSound = sp.getInt("inAppMsgSound", 1);
        // Under setting 1 a muted music stream would stay silent, so the service stops; setting 0
        // continues because it raises the volume to maximum.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && inAppMsgSound == 1) {
            this.stopSelf();
            return;
        }
        // Plays only with an intent, setting not 2, do-not-disturb off and online mute not 1.
        if (intent != null && inAppMsgSound != 2
                && !Constants.IS_DISTURB_MODEL && Constants.onLineMute != 1) {
            int ring_mode = audioManager.getRingerMode();

            // Silent and vibrate modes also suppress the sound.
            if (ring_mode != AudioManager.RINGER_MODE_NORMAL) {
                this.stopSelf();
                return;
            }

            int maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Example: with a stream maximum of 15, setting 0 plays at 15 and setting 1 at
            // Constants.sysVolum.
            int sysVol = 0;
            if (inAppMsgSound == 0) {
                sysVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } else if (inAppMsgSound == 1) {
                sysVol = Constants.sysVolum;
            }

            isMessageSoundPlaying = true;

            if (inAppMsgSound == 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else if (inAppMsgSound == 2) {
                this.stopSelf();
                return;
            } else if (inAppMsgSound == 1) {
                // The volume is left unchanged while a panic, alert, receiver or siren sound runs.
                if (!PanicAoundService.isPanicSoundPalying && !AlertSoundService.isAlertSoundPlaying
                        && !ReceiverEmergencyService.isRunnig && !Sensir.isRunning)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            try {
                initSensir();
                if (mediaPlayer != null) {

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer _mp) {
                            EmergencyBroadcastService.this.stopSelf();
                        }
                    });
                    mediaPlayer.start();
                }
            } catch (Exception ex) {
                this.stopSelf();
            }

            super.onStart(intent, startId);
        } else {
            this.stopSelf();
            return;
        }
    }

    @Override
    public void onDestroy() {
        isMessageSoundPlaying = false;
        try {
            // Restored only when no other sound source is flagged. audioManager is null if onStart
            // never ran.
            if (audioManager != null && !AlertSoundService.isAlertSoundPlaying && !PanicAoundService.isPanicSoundPalying && !ReceiverEmergencyService.isRunnig && !BusinessMainActivity.isSirenOn && !PlayReleaseSoundService.isPlaying) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } catch (Exception e) {
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
