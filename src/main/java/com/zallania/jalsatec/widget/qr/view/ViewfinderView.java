package com.zallania.jalsatec.widget.qr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zallania.jalsatec.widget.qr.camera.CameraManager;

/**
 * Overlay over the camera preview: darkens everything outside the scanning square, marks its
 * corners and runs a scan line through it.
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.GREEN;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;
	private int scanLineTop = -1;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	/** Restarts the overlay after a result (the scan line starts again from the top). */
	public void drawViewfinder() {
		scanLineTop = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getViewFinderFramingRect();
		// the framing rect is in screen coordinates; bring it into this view
		int[] location = new int[2];
		getLocationOnScreen(location);
		frame = new Rect(frame);
		frame.offset(-location[0], -location[1]);
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		int corner = frame.width() / 12;
		int thick = Math.max(4, frame.width() / 80);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		if (scanLineTop < frame.top || scanLineTop > frame.bottom - thick) {
			scanLineTop = frame.top;
		}
		canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + thick / 2 + 1, paint);
		scanLineTop += Math.max(2, frame.height() / 150);
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
