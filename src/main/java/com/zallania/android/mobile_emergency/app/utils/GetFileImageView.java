/*
 * Builds bitmaps of an exact width and height from an image file or a video file, returning null
 * whenever decoding fails, because exceptions are swallowed.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class GetFileImageView {

	public  Bitmap getImageThumbnail(String imagePath, int width, int height) {
		 Bitmap bitmap = null;
		 try{
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 // 获取这个图片的宽和高，注意此处的bitmap为null
			 options.inJustDecodeBounds = true;
			 bitmap = BitmapFactory.decodeFile(imagePath, options); 
			 options.inJustDecodeBounds = false; // 设为 false
			 // 计算缩放比
			 int h = options.outHeight;
			 int w = options.outWidth;
			 // For a 4000x3000 image and a 200x200 target, `beWidth` is 20 and `beHeight` is 15;
			 // the smaller value, 15, is kept, so both sides still cover the target. A target
			 // width or height of 0 throws here and the method returns null.
			 int beWidth = w / width;
			 int beHeight = h / height; 
			 int be = 1;
			 if (beWidth < beHeight) {
			  be = beWidth;
			 } else {
			  be = beHeight;
			 }
			 // An image smaller than the target gives a ratio of 0, which is raised to 1 (no
			 // subsampling).
			 if (be <= 0) { 
				 be = 1;
			 }
			 options.inSampleSize = be;
			 bitmap = BitmapFactory.decodeFile(imagePath, options);
			 // `extractThumbnail` centre-crops to exactly `width` x `height` and recycles the
			 // larger decoded bitmap.
			 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT); 
		 }catch(Exception e){
		 }
		 
		 return bitmap;
	}
	public  Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		 Bitmap bitmap = null;
		 try{
			 // `kind` is passed to `createVideoThumbnail` unchanged; if it yields null,
			 // `extractThumbnail` sees null too.
			 bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			 bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		 }catch(Exception e){
		 }
		 return bitmap;
	}
}
