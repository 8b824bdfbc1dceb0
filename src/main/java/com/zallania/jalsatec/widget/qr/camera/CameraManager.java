package com.zallania.jalsatec.widget.qr.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scanner: opens it on the preview surface in portrait, keeps it focused,
 * hands single preview frames to the decoder and knows the on-screen scanning square (the
 * viewfinder framing rect). Frames are delivered already turned upright, so the framing rect
 * maps onto them by plain scaling.
 */
public class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private int cameraOrientation = 90;
	private boolean previewing;
	private boolean autoFocusLoop;
	private Rect framingRect;
	private final Handler focusHandler = new Handler(Looper.getMainLooper());

	private Handler previewHandler;
	private int previewMessage;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera facing the given way (0 back, 1 front; any camera if there is none that
	 * way) and binds it to the surface.
	 */
	public void openDriver(SurfaceHolder holder, int cameraMode) throws IOException {
		if (camera != null) {
			return;
		}
		int wanted = cameraMode == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			throw new IOException("no camera");
		}
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				id = i;
				break;
			}
		}
		Camera.getCameraInfo(id, info);
		Camera theCamera = Camera.open(id);
		if (theCamera == null) {
			throw new IOException("camera " + id + " could not be opened");
		}
		try {
			theCamera.setPreviewDisplay(holder);
			// the screen is portrait; the back camera needs its sensor angle, the front one the
			// mirrored angle
			int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (360 - info.orientation % 360) % 360 : info.orientation;
			theCamera.setDisplayOrientation(rotation);
			cameraOrientation = info.orientation;
			configure(theCamera);
		} catch (IOException e) {
			theCamera.release();
			throw e;
		} catch (RuntimeException e) {
			theCamera.release();
			throw e;
		}
		camera = theCamera;
	}

	private void configure(Camera theCamera) {
		Camera.Parameters parameters = theCamera.getParameters();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// the sensor is landscape: compare against the screen turned sideways
		int wantW = Math.max(dm.widthPixels, dm.heightPixels);
		int wantH = Math.min(dm.widthPixels, dm.heightPixels);
		Camera.Size best = null;
		double bestScore = Double.MAX_VALUE;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width * size.height > 1920 * 1080) {
				continue;
			}
			double aspect = Math.abs((double) size.width / size.height - (double) wantW / wantH);
			double score = aspect * 10 + Math.abs(size.width - wantW) / (double) wantW;
			if (score < bestScore) {
				bestScore = score;
				best = size;
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		autoFocusLoop = false;
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			autoFocusLoop = true;
		}
		theCamera.setParameters(parameters);
		previewSize = theCamera.getParameters().getPreviewSize();
	}

	public void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
		framingRect = null;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
			if (autoFocusLoop) {
				focusHandler.post(autoFocus);
			}
		}
	}

	public void stopPreview() {
		focusHandler.removeCallbacks(autoFocus);
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	private final Runnable autoFocus = new Runnable() {
		@Override
		public void run() {
			if (camera == null || !previewing) {
				return;
			}
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						focusHandler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL_MS);
					}
				});
			} catch (RuntimeException e) {
				focusHandler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	/**
	 * Sends the next preview frame to handler as message what: obj is the upright Y plane,
	 * arg1/arg2 its width and height.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera == null || !previewing) {
			return;
		}
		previewHandler = handler;
		previewMessage = what;
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Handler target = previewHandler;
				previewHandler = null;
				if (target == null || previewSize == null || data == null) {
					return;
				}
				int w = previewSize.width;
				int h = previewSize.height;
				byte[] upright = rotateY(data, w, h, cameraOrientation);
				boolean turned = cameraOrientation == 90 || cameraOrientation == 270;
				target.obtainMessage(previewMessage, turned ? h : w, turned ? w : h, upright)
						.sendToTarget();
			}
		});
	}

	/** Turns the luminance plane of an NV21 frame by the sensor angle (0, 90, 180 or 270). */
	private static byte[] rotateY(byte[] data, int w, int h, int angle) {
		byte[] out = new byte[w * h];
		switch (angle) {
		case 90:
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					out[x * h + (h - 1 - y)] = data[y * w + x];
				}
			}
			break;
		case 180:
			for (int i = 0; i < w * h; i++) {
				out[w * h - 1 - i] = data[i];
			}
			break;
		case 270:
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					out[(w - 1 - x) * h + y] = data[y * w + x];
				}
			}
			break;
		default:
			System.arraycopy(data, 0, out, 0, w * h);
			break;
		}
		return out;
	}

	/** The scanning square in screen coordinates: 5/8 of the screen width, centred. */
	public Rect getViewFinderFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The part of an upright frame (width x height) under the scanning square. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getViewFinderFramingRect();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int left = rect.left * width / dm.widthPixels;
		int top = rect.top * height / dm.heightPixels;
		int right = Math.min(width, rect.right * width / dm.widthPixels);
		int bottom = Math.min(height, rect.bottom * height / dm.heightPixels);
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left,
				bottom - top, false);
	}
}
