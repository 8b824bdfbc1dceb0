package com.zallania.jalsatec.widget.qr;

import android.view.KeyEvent;

/**
 * Collects the key strokes of a hardware (keyboard-mode) barcode scanner. The scanner types the
 * code followed by Enter; each complete code goes to the listener.
 */
public class ScanKeyManager {

	public interface OnScanValueListener {
		void onScanValue(String value);
	}

	private final OnScanValueListener listener;
	private final StringBuilder buffer = new StringBuilder();

	public ScanKeyManager(OnScanValueListener listener) {
		this.listener = listener;
	}

	/** Feed every key event here (from dispatchKeyEvent). */
	public void analysisKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			String value = buffer.toString();
			buffer.setLength(0);
			listener.onScanValue(value);
			return;
		}
		// the meta state carries Shift, so upper-case letters and symbols come out as typed
		int c = event.getUnicodeChar(event.getMetaState());
		if (c != 0 && !Character.isISOControl(c)) {
			buffer.appendCodePoint(c);
		}
	}
}
