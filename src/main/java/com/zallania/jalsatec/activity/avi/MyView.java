/*
 * A finger-drawing whiteboard: touches paint into an off-screen bitmap through a private Canvas,
 * and onDraw copies that bitmap to the screen. The static drawType picks the tool: 1 is a freehand
 * pen, 2 an oval and 3 a rectangle spanning the down and up points, and 5 a 15px white stroke. The
 * Paint, drawType, isClear and the saved page list are static, so all instances share them.
 * clear() and reShow() only set a flag; the next onDraw swaps in the new bitmap and re-points the
 * drawing canvas.
 */
package com.zallania.jalsatec.activity.avi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MyView extends View {
	public static Handler handler;
	private Canvas canvas;
	private Bitmap bitmap;// 画布

	/**
	 * Last pen point. It is set on DOWN and moved forward on each MOVE, so consecutive moves draw
	 * connected segments.
	 */
	private int mov_x;
	private int mov_y;
	public static Paint paint;
	private float x1, y1, x2, y2;

	public static int drawType = 1;
	public static boolean isClear = false;
	/**
	 * Holds references, not copies: after SaveWhiteBoard(), further strokes on the same bitmap
	 * also change the saved page until clear() swaps in a new bitmap.
	 */
	public static List<Bitmap> bitmapLists;// 保存的白板页
	static String reShowPathString;
	boolean isReShow = false;

	int BrushColor;
	int penStyle;
	float penWidth;
	int penColor;
	FileInputStream inputStream;

	byte[] pointByte;
	List<Float> pointList;

	/**
	 * Background copy used by clear(). It stays null in the size constructor, where clear() falls
	 * back to a blank bitmap of the current size.
	 */
	Bitmap originalBitmap;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.DITHER_FLAG);
		originalBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.white_big).copy(Bitmap.Config.ARGB_8888, true);

		bitmap = Bitmap.createBitmap(originalBitmap);// 复制白板背景位图
		{
			// Only this constructor creates the shared list, and only once, so saved pages outlive
			// any single view.
			if (bitmapLists == null) {
				bitmapLists = new ArrayList<Bitmap>();
			}
		}
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(5);// 设置粗细
		paint.setColor(Color.RED);// 设置颜色
		paint.setAntiAlias(true);// 设置抗锯齿
	}

	public MyView(Context context, int width, int height) {
		super(context);
		paint = new Paint(Paint.DITHER_FLAG);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建空的位图
		canvas = new Canvas();
		canvas.setBitmap(bitmap);
		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(5);// 设置粗细
		paint.setColor(Color.RED);// 设置颜色
		paint.setAntiAlias(true);// 设置抗锯齿
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
		if (isClear) {
			// Replaces the board with a fresh background copy and re-points the drawing canvas;
			// invalidate() requests another pass that shows only the new bitmap.
			bitmap = originalBitmap != null ? Bitmap.createBitmap(originalBitmap)
					: Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas();
			this.canvas.setBitmap(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			isClear = false;
			invalidate();

		} else if (isReShow) {
			// reShow() has already swapped bitmap to the saved page; only the drawing canvas still
			// has to follow it.
			this.canvas = new Canvas();
			this.canvas.setBitmap(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			isReShow = false;
			invalidate();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Pen width and colour are reset on every event, so the eraser's settings apply only
		// inside case 5. Returning true keeps the MOVE and UP events arriving.
		paint.setStrokeWidth(5);
		paint.setColor(Color.RED);
		switch (drawType) {

		case 1:// 画笔
			if (event.getAction() == event.ACTION_MOVE) {
				float x = event.getX();
				float y = event.getY();

				// Example: DOWN at (10, 20), then MOVE to (15.7, 25.2), draws from (10, 20) to
				// (15.7, 25.2) and stores (15, 25) as the next start.
				canvas.drawLine(mov_x, mov_y, x, y, paint);
				mov_x = (int) x;
				mov_y = (int) y;
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mov_x = (int) event.getX();
				mov_y = (int) event.getY();
				canvas.drawPoint(mov_x, mov_y, paint);
				invalidate();
			}
			break;
		case 2:// 椭圆
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = (int) event.getX();
				y2 = (int) event.getY();
				RectF rectF = new RectF(x1, y1, x2, y2);
				canvas.drawOval(rectF, paint);
				invalidate();
			}
			break;
		case 3:// 矩形
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x1 = (int) event.getX();
				y1 = (int) event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				x2 = (int) event.getX();
				y2 = (int) event.getY();
				RectF rectF = new RectF(x1, y1, x2, y2);
				canvas.drawRect(rectF, paint);
				invalidate();
			}
			break;
		case 5:// 橡皮擦
			paint.setStrokeWidth(15);// 设置粗细
			paint.setColor(Color.WHITE);// 设置颜色
			if (event.getAction() == event.ACTION_MOVE) {
				float x = event.getX();
				float y = event.getY();
				canvas.drawLine(mov_x, mov_y, x, y, paint);
				mov_x = (int) x;
				mov_y = (int) y;
				invalidate();
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mov_x = (int) event.getX();
				mov_y = (int) event.getY();
				canvas.drawPoint(mov_x, mov_y, paint);
				invalidate();
			}
			break;
		}

		return true;
	}

	public void clear() {
		this.isClear = true;
		invalidate();
	}

	public void SaveWhiteBoard(int page) {
		bitmapLists.set(page, bitmap);
	}

	public void SaveWhiteBoard() {
		bitmapLists.add(bitmap);
	}

	public void reShow(int page) {
		isReShow = true;
		bitmap = bitmapLists.get(page);
		invalidate();
	}

}
