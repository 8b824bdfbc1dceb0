/*
 * Holds process-wide call and media settings in static fields: video-call byte codes, bitrate and
 * frame-size codes, feature switches, and device facts computed once at class load. The first
 * static block picks SDK_TYPE from the platform version and records which camera index faces back
 * and which faces front. The second block measures minimum audio buffer sizes. The factory methods
 * build AudioRecord and AudioTrack objects from those sizes, which class loading has filled before
 * any method can run.
 */
package com.zallania.support;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

public class BusinessConfig {
    public static final String FIELD_REGISTRATION_ID = "registration_id";
    public static final String FIELD_MESSAGE = "msg";
    public static final String ACTION_ON_REGISTERED = "com.zallania.android.mobile_emergency.app.activity.ON_REGISTERED";
    public static final String TAG = "gcmdemo";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static int VideoId;
    public static int AudioId = 1;
    public static final int VIDEO_CALL = 0;
    public static final int AUDIO_CALL = 1;
    // sip接口 定义协议

    public static final byte VIDEO_CALL_ACCEPTED = 0x01;
    public static final byte VIDEO_CALL_OFFLINE = 0x02;
    public static final byte VIDEO_CALL_BUSY = 0x03;
    public static final byte VIDEO_CALL_TIMEOUT = 0x04;
    public static final byte VIDEO_CALL_REFUSED = 0x05;
    public static final byte VIDEO_CALL_INVALID_USER = 0x06;
    public static final byte VIDEO_CALL_SYSTEMBUSY = 0x07;

    /**
     * Has the same value as VIDEO_CALL_ACCEPTED, so a comparison against one also matches the
     * other.
     */
    public static final byte VIDEO_CALL_SUCCESS = 0x01;

    public static final String SERVER_URL = null;
    public static final int MIDDLE_BITRATE = 2;
    public static final int LOW_BITRATE = 1;
    public static final int HIGH_BITRATE = 3;

    /**
     * Each even code puts the larger number first and the next odd code swaps the pair: 352_288 is
     * 0 and 288_352 is 1, up to 176_144 at 6 and 144_176 at 7.
     */
    public static final int SIZE_288_352 = 1;
    public static final int SIZE_240_320 = 3;
    public static final int SIZE_320_240 = 2;
    public static final int SIZE_352_288 = 0;
    public static final int SIZE_240_176 = 4;
    public static final int SIZE_176_240 = 5;
    public static final int SIZE_176_144 = 6;
    public static final int SIZE_144_176 = 7;

    /**
     * Indices into Camera's list, filled by the static block below. They stay 0 when no camera of
     * that facing is found or the probe throws, and they are fixed at 1 and 2 below ECLAIR_MR1.
     */
    public static int FrontCameraId;
    public static int BackCameraId;

    public static int SDK_TYPE;
    public static boolean isInVideoCall = false;// 判断video通话是否正在进行
    public static float scaleRate = 0f;// 换算系数（手机的dpi与480*800相比的比例）
    public static Handler surfaceHandler = null;// 为surfaceview控制传递消息
    public static final int CAMERA_ERROR = 2;
    public static final int AUDIORECORD_ERROR = 1;

    static {
        // Branches are tested in order. SDK 7–10 gives SDK_TYPE 2, 14 and above gives 4, 11–13
        // gives 3, and anything older gives 1. For example, SDK 12 fails the first two tests and
        // gets 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                SDK_TYPE = 2;
                // When several cameras share a facing, the highest index wins because later
                // matches overwrite earlier ones; an exception leaves SDK_TYPE set but stops the
                // index scan.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        BackCameraId = i;
                    } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        FrontCameraId = i;
                    }
                }
            } catch (Exception e) {

            }
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                SDK_TYPE = 4;

                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        BackCameraId = i;
                    } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        FrontCameraId = i;
                    }
                }
            } catch (Exception e) {

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                SDK_TYPE = 3;
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        BackCameraId = i;
                    } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        FrontCameraId = i;
                    }
                }
            } catch (Exception e) {

            }
        } else {
            SDK_TYPE = 1;
            BackCameraId = 1;
            FrontCameraId = 2;
        }
    }

    /**
     * These fields are declared after the first static block but before the second. Static
     * initializers run in text order, so the buffer sizes below are measured with 16000 Hz and
     * 16-bit PCM already set.
     */
    private static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    public static int frequency = 16000;
    public static int frequency44100HZ = 44100;
    public static int channels = 1;

    public static int recordSize = 0;
    public static int recordSize44100Hz = 0;
    public static int trackSize = 0;

    public static int maxNoticeSize = 8000;
    public static boolean isSupportorganization = true;
    public static boolean isSupportSafety = true;
    public static boolean isSupportAlert = true;
    public static boolean isSupportAlertGroupCreate = true;
    public static boolean isSupportNotice = true;
    public static boolean isSupportNoticeCreate = true;
    public static boolean isNeedPanic = true;
    public static boolean isGPS_Open = false;    // gps开关默认设置关闭
    public static String GPS_server_addr = "";//开启GPS后，对应的地址

    public static String domain = "0";

    static {
        // getMinBufferSize returns a negative error code when the device rejects the parameters;
        // that value is stored as is and later handed to the constructors.
        recordSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
        recordSize44100Hz = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding);
        // The track size is measured for stereo output, though getAudioTrack opens a mono track
        // with it.
        trackSize = AudioTrack.getMinBufferSize(frequency, AudioFormat.CHANNEL_CONFIGURATION_STEREO, audioEncoding);
    }

    /**
     * Uses bounds of its own: SDK 9–11 gives 2, 12 and above give 4, and below 9 gives 1. So SDK
     * 12 yields 4 here while the static block sets SDK_TYPE to 3.
     */
    public static int get_sdk_type() {
        if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 11) {
            return 2;
        } else if (Build.VERSION.SDK_INT >= 11) {
            return 4;
        } else if (Build.VERSION.SDK_INT >= 15) {
            return 3;
        } else {
            return 1;
        }
    }


    public static AudioRecord getAudioRecord() {
        AudioRecord result = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                frequency, AudioFormat.CHANNEL_IN_MONO, audioEncoding, recordSize);

        // A failed initialisation is only printed, through a locally thrown and caught exception.
        // The uninitialised AudioRecord is still returned, so callers must check getState before
        // recording.
        if (result.getState() != AudioRecord.STATE_INITIALIZED) {
            try {
                throw new Exception("getAudioRecord() faild due to invalid " + "configuration on this device.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Works like getAudioRecord but at 44100 Hz with recordSize44100Hz.
     */
    public static AudioRecord AudioRecord44100HZ() {
        AudioRecord result = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO, audioEncoding, recordSize44100Hz);

        if (result.getState() != AudioRecord.STATE_INITIALIZED) {
            try {
                throw new Exception("getAudioRecord() faild due to invalid " + "configuration on this device.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Opens streaming mono playback on the music stream at 16000 Hz; like the recorders, it
     * returns the object even when getState shows it uninitialised.
     */
    public static AudioTrack getAudioTrack() {
        AudioTrack result = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                frequency, AudioFormat.CHANNEL_OUT_MONO, audioEncoding,
                trackSize, AudioTrack.MODE_STREAM);

        if (result.getState() != AudioTrack.STATE_INITIALIZED) {
            try {
                throw new Exception("getAudioTrack() faild due to invalid "
                        + "configuration on this device.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
