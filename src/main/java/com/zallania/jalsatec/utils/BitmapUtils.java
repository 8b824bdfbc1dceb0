/*
 * Shapes bitmaps with a drawn mask and the SRC_IN transfer mode (a centred circle with a grey
 * ring, or 10 px rounded corners), and decodes image files at a reduced size. getBitMap measures
 * the file with a bounds-only decode, derives a target side of a quarter of the activity's content
 * width, and gets inSampleSize from computeSampleSize. computeSampleSize takes the raw factor from
 * computeInitialSampleSize and rounds it.
 */
package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Window;

public class BitmapUtils {
	/**
	 * 将图片转换成圆形的
	 * 
	 * @param bitmap
	 *            传入Bitmap对象
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Crops the centred square, paints a filled circle, draws the bitmap over it with SRC_IN
		// so only pixels inside the circle survive, then strokes a 2 px grey ring. Example:
		// 200x100 gives clip 50, source rect 50..150 by 0..100, output 100x100 and radius 50.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			// Integer division, so an odd width of 101 gives a radius of 50.
			roundPx = width / 2;

			left = 0;
			top = 0;
			right = width;
			bottom = width;

			height = width;

			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;

			float clip = (width - height) / 2;

			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// A square with corner radius equal to half its side draws a circle, which becomes the
		// mask.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was already drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		// 绘制图片外圆
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setAntiAlias(true);
		paint2.setColor(0xffcccccc);
		paint2.setStrokeWidth(2.0f);
		canvas.drawCircle((float) ((width / 2) + 0.5), (float) ((width / 2) + 0.5), (float) (width / 2), paint2);

		return output;
	}

	/**
	 * Same masking with a fixed 10 px corner radius on the full-size bitmap; on any exception the
	 * input bitmap is returned unchanged.
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			final float roundPx = 10;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		} catch (Exception e) {
			return bitmap;
		}
	}

	public static int computeSampleSize(int width, int height, int targetWidth, int targetHeight) {

		// Factors up to 8 are rounded up to a power of two, larger ones up to a multiple of 8: 3
		// becomes 4, 5 becomes 8, 9 becomes 16.
		int initialSize = computeInitialSampleSize(width, height, targetWidth, targetHeight);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeInitialSampleSize(int width, int height, int targetWidth, int targetHeight) {
		final int MIN_SIDE_LENGTH = 128;

		final int w = width;
		final int h = height;
		final int tw = targetWidth;
		final int th = targetHeight;

		// A target of -1 means no limit; lowerBound is the factor that brings w*h pixels down to
		// th. Example: 1000x1000 with th 10000 gives ceil(sqrt(100)) = 10.
		final int lowerBound = (targetHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt((double) w * h / th));

		int upperBound;
		if (targetWidth == -1) {
			upperBound = MIN_SIDE_LENGTH;
		} else {
			upperBound = (int) Math.min(Math.floor(w / (double) tw), Math.floor(h / (double) tw));
		}

		// When the bounds conflict, lowerBound wins.
		if (upperBound < lowerBound) {

			return lowerBound;
		}

		if ((targetHeight == -1) && (targetWidth == -1)) {
			return 1;
		} else if (targetWidth == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * mContext must be an Activity or the cast throws; the target side is a quarter of the content
	 * view's width.
	 */
	public static Bitmap getBitMap(String filePath, Context mContext) {

		Rect frame = new Rect();
		Activity act = (Activity) mContext;
		act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(frame);

		int width = frame.width() / 4;
		int height = width;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		try {

			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, op);
			int realWidth = op.outWidth;
			int realHeight = op.outHeight;
			// Example: content width 1080 gives side 270 and a pixel budget of 72900; a 3000x4000
			// image gets lowerBound ceil(sqrt(12000000/72900)) = 13 and upperBound min(11, 14) =
			// 11, so 13 wins and rounds to 16.
			options.inSampleSize = computeSampleSize(realWidth, realHeight, Math.min(width, height), width * height);
			Log.i("lujingang", "options.inSampleSize=" + options.inSampleSize + "realwidth=" + realWidth + "realheight="
					+ realHeight);

			options.inJustDecodeBounds = false;

		} catch (Exception e) {

			// If measuring throws, a fixed factor of 9 is used.
			options.inSampleSize = 9;
			options.inJustDecodeBounds = false;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

		return bitmap;
	}

}
