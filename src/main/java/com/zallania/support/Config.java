package com.zallania.support;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Camera ids and minimum audio buffer sizes are computed once, when the class loads.
 */
public class Config {
	public static int FrontCameraId;
	public static int BackCameraId;
	public static int frequency =  16000;	
	public static int frequency44100HZ =  44100;	
	private static int audioEncoding = 0;		
		public static int channels =  1;

	public static int recordSize = 0;
	public static int recordSize44100Hz = 0;
	public static int trackSize = 0;	
	public static boolean isNeedRestartActivity = false;
	public static int SDK_TYPE;

	public static long guardianProcessResSeq=0;
	public static long mainProcessResSeq=0;
	
	static{
		// SDK_TYPE is 2 for API 7 to 10, 3 for 11 to 13, 4 for 14 and above, and 1 otherwise.
		if (android.os.Build.VERSION.SDK_INT >= 7
				&& android.os.Build.VERSION.SDK_INT <= 10) {
			SDK_TYPE = 2;
			// If several cameras face the same way, the last index wins. If none faces front,
			// FrontCameraId keeps 0.
			for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK) {
					BackCameraId = camIdx;
				} else if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT) {
					FrontCameraId = camIdx;
				}
			}
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			SDK_TYPE = 4;
			for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK) {
					BackCameraId = camIdx;
				} else if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT) {
					FrontCameraId = camIdx;
				}
			}
		}else if (android.os.Build.VERSION.SDK_INT >=11 && android.os.Build.VERSION.SDK_INT <=13) {
			SDK_TYPE = 3;
			for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK) {
					BackCameraId = camIdx;
				} else if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_FRONT) {
					FrontCameraId = camIdx;
				}
			}
		}else {
			SDK_TYPE = 1;
			FrontCameraId = 2;
			BackCameraId = 1;
		}
		audioEncoding=AudioFormat.ENCODING_PCM_16BIT ;
		// getMinBufferSize returns a negative error code for unsupported settings. That value is
		// stored as-is.
		recordSize44100Hz=AudioRecord.getMinBufferSize(44100 , AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding );
		recordSize=AudioRecord.getMinBufferSize(frequency , AudioFormat.CHANNEL_CONFIGURATION_MONO, audioEncoding );
		trackSize=AudioTrack.getMinBufferSize(frequency , AudioFormat.CHANNEL_CONFIGURATION_STEREO, audioEncoding );
	}
	
	public static AudioRecord AudioRecord44100HZ(){
		AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				44100 , AudioFormat.CHANNEL_IN_MONO, audioEncoding, recordSize44100Hz );
		// The object is returned whatever its state, and the check only prints a trace. Callers
		// must test getState themselves.
		if ( audioRecord.getState() != AudioRecord.STATE_INITIALIZED ){
			try {
				throw new Exception("getAudioRecord() faild due to invalid configuration on this device." );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return audioRecord;
	}
	public static AudioRecord getAudioRecord(){

		AudioRecord audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				frequency , AudioFormat.CHANNEL_IN_MONO, audioEncoding, recordSize );
		if ( audioRecord.getState() != AudioRecord.STATE_INITIALIZED ){
			try {
				throw new Exception("getAudioRecord() faild due to invalid configuration on this device." );

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return audioRecord;
	}

	public static AudioTrack getAudioTrack() {

		AudioTrack audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC,
				frequency ,
				AudioFormat. CHANNEL_OUT_MONO ,
				audioEncoding,
				trackSize ,
				AudioTrack. MODE_STREAM );

		if ( audioTrack.getState() != AudioTrack.STATE_INITIALIZED ){
			try {
				throw new Exception("getAudioTrack() faild due to invalid configuration on this device." );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return audioTrack;
	}

	/**
	 * API 9 to 11 gives 2, 12 and above gives 4, and below 9 gives 1.
	 */
	public static int get_sdk_type() {
		if (android.os.Build.VERSION.SDK_INT >= 9
				&& android.os.Build.VERSION.SDK_INT <= 11)
			return 2;
		else if (android.os.Build.VERSION.SDK_INT >= 11)
			return 4;
		else if (android.os.Build.VERSION.SDK_INT >= 15)
			return 3;
		else
			return 1;
	}
}
