/*
 * On a volume-change broadcast, records the current music-stream volume in Constants.sysVolum, but
 * only while the account is active and none of the listed alarm, message, emergency, sensor or
 * release sounds is playing. The saved value is therefore the level in effect while no such sound
 * plays.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;

public class MyVolumeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 如果是音量增加与减少的广播
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {

            if (Constants.isActive) {
                // Any one of these flags being true skips the update and leaves the earlier saved
                // volume in place.
                if (!PanicAoundService.isPanicSoundPalying && !AlertSoundService.isAlertSoundPlaying && !MessageSoundService.isMessageSoundPlaying
                        && !EmergencyBroadcastService.isMessageSoundPlaying && !ReceiverEmergencyService.isRunnig && !PlayReleaseSoundService.isPlaying
                        && !Sensir.isRunning) {//没有播放报警声音
                    // The audio service is looked up through the shared Constants.mContext, not
                    // the receiver's context, so nothing is stored while that context is unset.
                    if (Constants.mContext != null) {
                        AudioManager audiomanage = (AudioManager) Constants.mContext.getSystemService(Context.AUDIO_SERVICE);
                        Constants.sysVolum = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    Log.i("lujingang", "VOLUME_CHANGED_ACTION Constants.sysVolum=" + Constants.sysVolum);
                }
            }
        }
    }
}
