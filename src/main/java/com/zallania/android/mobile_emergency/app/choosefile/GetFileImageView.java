/*
 * Builds fixed-size thumbnails of image and video files with BitmapFactory and ThumbnailUtils, and
 * returns null when decoding fails.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class GetFileImageView {

	public GetFileImageView() {
		super();
	}

	public Bitmap getImageThumbnail(String fileSourcePath, int width, int height) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode returns null and just fills outWidth and outHeight.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(fileSourcePath, options);
			options.inJustDecodeBounds = false;
			int srcHeight = options.outHeight;
			int srcWidth = options.outWidth;
			int scale = 1;

			// The sample size is the smaller of the two ratios, at least 1. A 4000x3000 image at
			// 200x100 gives 20 and 30, so 20. A zero width or height throws, and null is returned.
			int setScale = srcWidth / width;
			int viewScale = srcHeight / height;

			if (setScale < viewScale) {
				scale = setScale;
			} else {
				scale = viewScale;
			}
			if (scale <= 0) {
				scale = 1;
			}
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(fileSourcePath, options);

			// Centre-crops to exactly width by height and recycles the larger decode.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
		}

		return bitmap;
	}

	public Bitmap getVideoThumbnail(String fileSourcePath, int width,int height, int kind) {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(fileSourcePath, kind);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
		}
		return bitmap;
	}

}
