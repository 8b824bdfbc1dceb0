package com.zallania.android.mobile_emergency.app.activity.flash_light;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the torch lit while the service runs. BusinessMainActivity stops it when it is destroyed
 * with the torch on; the torch is switched off in onDestroy.
 */
public class FlashLightService extends Service {
	String cameraId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setTorch(true);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		setTorch(false);
		super.onDestroy();
	}

	/**
	 * Uses the first camera that has a flash unit. Devices without one are left as they are.
	 */
	private void setTorch(boolean on) {
		try {
			CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
			if (cameraId == null) {
				for (String id : cameraManager.getCameraIdList()) {
					Boolean hasFlash = cameraManager.getCameraCharacteristics(id)
							.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					if (hasFlash != null && hasFlash) {
						cameraId = id;
						break;
					}
				}
			}
			if (cameraId != null) {
				cameraManager.setTorchMode(cameraId, on);
			}
		} catch (Exception e) {
			Log.i("FlashLightService", "setTorch " + on + " error=" + e.toString());
		}
	}
}
