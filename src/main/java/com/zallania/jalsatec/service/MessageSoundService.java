/*
 * Plays a single message tone, or a check-in sound repeated up to ten times, as a started service
 * that stops itself when the sound ends. onStart decides from the intent extras and the sound_set
 * preference whether to play. It can also enter the foreground on API 26 and above, saves and sets
 * the music stream volume, then calls initSensir to build the MediaPlayer and starts it. onDestroy
 * puts the saved volume back unless another alert, siren, panic or release sound is active, and
 * releases the player. isMessageSoundPlaying and isDestroy are static, so they outlive each
 * instance and track whether a tone is under way.
 */
package com.zallania.jalsatec.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class MessageSoundService extends Service {
    /**
     * Set when a tone starts and cleared in onDestroy and in initSensir's completion listener.
     * onStart checks it so that a volume already raised for a tone is not saved as the restore
     * point.
     */
    public static boolean isMessageSoundPlaying = false;
    AudioManager audioManager;
    Handler handler;
    MediaPlayer mediaPlayer;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    KeyguardManager mKeyguardManager = null;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    /**
     * False from the moment onStart accepts a request until onDestroy, or until a request arrives
     * without isNeedPlaySound.
     */
    public static boolean isDestroy = true;
    /**
     * Counts repeats of the check-in sound. It starts at 1 and this class never resets it, so a
     * fresh instance plays the sound ten times: the first start, then nine restarts at counts 1 to
     * 9.
     */
    int count = 1;
    /**
     * Taken from each onStart intent. It picks the sound file and decides whether the sound
     * repeats.
     */
    boolean isCheckInSound=false;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Stops and releases any previous player before creating a new one, so a second onStart
     * replaces the sound instead of overlapping it. Looping is off, and repeats come from the
     * completion listener instead.
     */
    public void initSensir() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        if(isCheckInSound)
        mediaPlayer = MediaPlayer.create(MessageSoundService.this,
                R.raw.check_in_sound);
        else
            mediaPlayer = MediaPlayer.create(MessageSoundService.this,R.raw.tweet);
        mediaPlayer.setLooping(false);
        try {
            // onStart sets its own listener right after initSensir, and that replaces this one.
            // The replacement does not clear isMessageSoundPlaying; onDestroy does.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(
                        final MediaPlayer arg0) {
                    if(isCheckInSound&&count<=9)
                    {
                        try{mediaPlayer.start();}catch(Exception e){}
                        count++;
                    }
                    else
                    {
                        isMessageSoundPlaying=false;
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds a silent notification and makes the service a foreground service with id 2. Tapping
     * it reopens the activity held in Constants.mContext, or MainActivity with isStartMain when
     * that activity is MeActivity, NoticeGroupsActivity or BusinessMainActivity. With no context,
     * or if building the intent throws, the notification has no tap action.
     */
    public void startForgroundService()
    {
        // 创建一个PendingIntent对象，
        // 当用户点击通知栏时的跳转功能由此实现。
        PendingIntent pi = null;
        Intent intent;
        if(Constants.mContext != null) {
            try {
                intent = new Intent(Constants.mContext, Constants.mContext.getClass());
                if (Constants.mContext != null &&
                        (Constants.mContext instanceof MeActivity ||
                                Constants.mContext instanceof NoticeGroupsActivity ||
                                Constants.mContext instanceof BusinessMainActivity
                        )
                ) {
                    intent = new Intent(Constants.mContext, MainActivity.class);
                    intent.putExtra("isStartMain", true);
                }

                intent.putExtra("flag", 1);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity
                // forward instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                pi = PendingIntent.getActivity(
                        this.getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }catch(Exception e)
            {
                MyLog.write("sampledev","AlertSoundService PendingIntent null error="+e.toString());
                e.printStackTrace();
            }
        }else
        {
            MyLog.write("sampledev","AlertSoundService context isnull");
        }

        String ticker = getResources().getString(R.string.login_str2);
        // 创建一个Notification对象，并设置其属性
        Notification nf = null;
        long when = System.currentTimeMillis();
        // The older channel ids channel_1 and channel_forground are deleted, and
        // channel_forground2 is created with no sound and no badge.
        NotificationChannel channel = new NotificationChannel( "channel_forground2", "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT );
        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        try {
            notificationManager.deleteNotificationChannel( "channel_1" );
            notificationManager.deleteNotificationChannel( "channel_forground" );
        }catch (Exception e) {}
        channel.setShowBadge( false );
        channel.setSound(null,null);
        notificationManager.createNotificationChannel( channel );

        nf = new Notification();
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "channel_forground2");

        if(Build.VERSION.SDK_INT >= 21) builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        else builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);

        builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
        builder.setContentText(ticker);
        builder.setTicker(ticker);
        builder.setWhen(when);
        if (pi != null) builder.setContentIntent(pi);
        builder.setSound(null);
        builder.setVibrate(null);
        nf = builder.build();
        nf.flags |= Notification.FLAG_AUTO_CANCEL;// 点击通知后会自动消除
        nf.flags |= Notification.FLAG_NO_CLEAR;// 放置在"正在运行"栏目中
        nf.flags |= Notification.FLAG_FOREGROUND_SERVICE;//表明service运行在前台
        startForeground(2,nf);

    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        Log.i("sampledev", "onStart1");
        // The service goes foreground only on API 26 and above and only when the caller sets
        // isStartForegroundService. This keeps NotificationChannel off older systems.
        boolean isStartForegroundService = false;
        if(intent!=null)
            isStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);

        if(Build.VERSION.SDK_INT>=26&&isStartForegroundService)
        {
            startForgroundService();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        MyLog.write("sampledev",
                "getRingerMode=" + audioManager.getRingerMode()
                        + "isMessageSoundPlaying=" + isMessageSoundPlaying);
        final SharedPreferences spref = this.getSharedPreferences("sound_set", 0);
        // inAppMsgSound defaults to 1. With 2, nothing plays and the service stops. With 1, a
        // muted music stream also stops it. Any ringer mode other than normal stops it for every
        // other setting.
        int inAppMsgSound = spref.getInt("inAppMsgSound", 1);
        if (intent != null && inAppMsgSound != 2) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 &&
                    inAppMsgSound == 1) {
                stopSelf();
                return;
            }
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                stopSelf();
                return;
            }

            try {
                // The music volume is saved as the restore point only when no message tone or other
                // alert, siren, panic or release sound is active. onDestroy restores it when no
                // alert, siren, panic or release sound is active.
                if (audioManager != null && !AlertSoundService.isAlertSoundPlaying && !ReceiverEmergencyService.isRunnig
                        && !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying
                        && !PlayReleaseSoundService.isPlaying && !isMessageSoundPlaying) {
                    Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } catch (Exception e) {
            }
            Log.i("sampledev", "onStart2");
            // Without isNeedPlaySound, the request only updates isCheckInSound and the volume
            // restore point, then stops.
            final boolean isNeedPlaySound = intent.getBooleanExtra("isNeedPlaySound", false);
            isCheckInSound = intent.getBooleanExtra("isCheckInSound",false);
            isDestroy = false;
            if (isNeedPlaySound) {
                Log.i("sampledev", "onStart3");
                int maxSound=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Setting 0 uses the stream maximum (for example 15 if that is the device's
                // maximum), setting 1 uses the saved Constants.sysVolum, and any other value
                // leaves 0.
                int messageSound = 0;//定义声音
                if (inAppMsgSound == 0) {
                    messageSound = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                } else if (inAppMsgSound == 1) {
                    messageSound = Constants.sysVolum;
                }
                Log.i("sampledev","messageSound="+messageSound+"inAppMsgSound="+inAppMsgSound+"Constants.sysVolum="+Constants.sysVolum);

                // Set before the volume change, so a second onStart during playback does not
                // overwrite the restore point with the raised level.
                isMessageSoundPlaying = true;
                // The stream volume is changed only when no panic, alert, emergency, release or
                // Sensir sound is playing, so their level is left alone.
                if(!PanicAoundService.isPanicSoundPalying && (!AlertSoundService.isAlertSoundPlaying)
                        && (!ReceiverEmergencyService.isRunnig)&&!Sensir.isRunning
                        && !PlayReleaseSoundService.isPlaying)
                {
                    MyLog.write("MessageSoundService","setStreamVolume="+messageSound
                            +"inAppMsgSound="+inAppMsgSound+"maxSound="+maxSound);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            messageSound, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                try {
                    Log.i("sampledev", "onStart4");
                    // initSensir builds a new player and stops any current one. Exceptions raised
                    // here are swallowed.
                    initSensir();
                    Log.i("sampledev", "onStart5");
                    if(mediaPlayer!=null) {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Replaces initSensir's listener with the same repeat rule. When the sound
                        // ends, this one only calls stopSelf, and onDestroy then resets the flag
                        // and the volume.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(
                                    final MediaPlayer arg0) {
                                if (isCheckInSound&&count<=9) {
                                    try{mediaPlayer.start();}catch(Exception e){}
                                    count++;
                                }
                                else {
                                    stopSelf();
                                }
                            }

                        });
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                }
            } else {
                isDestroy = true;
                stopSelf();
            }
            super.onStart(intent, startId);
        } else {
            stopSelf();
        }
    }

    /**
     * Runs on every stop path, including the early stopSelf calls in onStart. So it leaves the
     * foreground state and may write Constants.sysVolum back even when nothing played. The volume
     * is restored only while no alert, siren, panic or release sound is active, so those sounds
     * keep their level.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        try {
            if (audioManager != null && !AlertSoundService.isAlertSoundPlaying && !ReceiverEmergencyService.isRunnig
                    && !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying
                    && !PlayReleaseSoundService.isPlaying) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } catch (Exception e) {
        }
        isMessageSoundPlaying = false;
        try{
        if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }catch (Exception e){}
        isDestroy = true;
        super.onDestroy();
    }


}
