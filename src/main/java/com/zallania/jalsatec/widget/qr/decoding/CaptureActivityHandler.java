package com.zallania.jalsatec.widget.qr.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zallania.jalsatec.widget.qr.CaptureActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop on the main thread: starts the preview, sends preview frames to a decode
 * thread one at a time and, when one decodes, passes the result to
 * CaptureActivity.handleDecode and pauses. Message RESTART_PREVIEW (8) resumes scanning.
 */
public class CaptureActivityHandler extends Handler {
	public static final int RESTART_PREVIEW = 8;
	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int QUIT = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * decodeFormats null means QR codes plus the common 1D and 2D formats; characterSet null
	 * leaves the reader's guess.
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		state = State.SUCCESS;
		activity.getCameraManager().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			if (state == State.DONE) {
				break;
			}
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, decodeThread.lastBarcode);
			break;
		case DECODE_FAILED:
			if (state == State.PREVIEW) {
				// try the next frame
				activity.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		activity.getCameraManager().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			activity.getCameraManager().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.drawViewfinder();
		}
	}

	/** Thread with its own looper that decodes frames with MultiFormatReader. */
	private final class DecodeThread extends Thread {
		private final CaptureActivityHandler resultHandler;
		private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler handler;
		volatile Bitmap lastBarcode;

		DecodeThread(CaptureActivityHandler resultHandler, Vector<BarcodeFormat> decodeFormats,
				String characterSet) {
			this.resultHandler = resultHandler;
			if (decodeFormats == null || decodeFormats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
						BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
						BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39,
						BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
						BarcodeFormat.CODABAR));
			} else {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			}
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
		}

		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			final MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			handler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message message) {
					if (message.what == DECODE) {
						decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == QUIT) {
						Looper.myLooper().quit();
					}
				}
			};
			ready.countDown();
			Looper.loop();
		}

		private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			try {
				source = activity.getCameraManager().buildLuminanceSource(data, width, height);
				rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// nothing found in this frame
			} catch (RuntimeException re) {
				// camera closed meanwhile, or a frame too small for the rect
			} finally {
				reader.reset();
			}
			if (rawResult != null) {
				lastBarcode = toBitmap(source);
				Message.obtain(resultHandler, DECODE_SUCCEEDED, rawResult).sendToTarget();
			} else {
				Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
			}
		}

		private Bitmap toBitmap(PlanarYUVLuminanceSource source) {
			int[] pixels = source.renderThumbnail();
			int w = source.getThumbnailWidth();
			int h = source.getThumbnailHeight();
			return Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
		}
	}
}
