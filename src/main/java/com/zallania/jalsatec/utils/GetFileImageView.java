/*
 * Decodes image files, drawable resources and video frames into Bitmaps near a requested size
 * while limiting memory. The static decoders read bounds first, pick a power-of-two sample size,
 * decode, and then stretch the result to exactly the requested width and height. The instance
 * thumbnail methods instead center-crop to the size with ThumbnailUtils and return null on any
 * exception.
 */
package com.zallania.jalsatec.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class GetFileImageView {

    //获取合适的采样比例
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Halving first stops the loop one step earlier than comparing full sizes would. E.g.
        // 4000x3000 with a 400x300 request gives ratios 2000 and 1500; the size doubles 1, 2, 4, 8
        // and stops when 1500/8=187 is no longer above 300, so the decode is 500x375.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs; inJustDecodeBounds must be switched off again or the second
        // decode would also return no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeResource(res, resId, options);

        return createScaleBitmap(bm, reqWidth, reqHeight);
    }

    /**
     * createScaledBitmap can return src itself when no scaling is needed, so src is recycled only
     * when a new bitmap was made; recycling a shared one would leave the caller an unusable
     * result.
     */
    private static Bitmap createScaleBitmap(Bitmap src,int dstWidth,int dstHeigh){
        Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeigh, false);

        if (src != dst) { // 如果没有缩放，那么不回收
            src.recycle(); // 释放Bitmap的native像素数组
        }
        return dst;
    }

    public static Bitmap decodeSampledBitmapFromFd(String pathName,
                                                   int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);
        // A missing or undecodable file yields null here rather than a scaled bitmap.
        if (bm == null) {
            return null;
        }

        return createScaleBitmap(bm, reqWidth, reqHeight);
    }



    /**
     *
     * 获取图片缩略图方法
     *
     * @param srcPath
     *            全路径文件名称
     * @param width
     *            生成图片的宽度
     * @param height
     *            生成图片的高度
     */
    public Bitmap getImageThumbnail(String srcPath, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();


            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(srcPath, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;


            bitmap = BitmapFactory.decodeFile(srcPath, options);

            // extractThumbnail scales and center-crops to width by height, keeping the aspect
            // ratio, and OPTIONS_RECYCLE_INPUT frees the sampled decode.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception ex) {
        }
        return bitmap;
    }



    /*
     * srcPath 为视频的绝对路径；kind为Thumbnails类型；
     * MINI_KIND: 512 x 384
     * MICRO_KIND: 96 x 96
     *
     */
    public Bitmap getVideoThumbnail(String srcPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(srcPath, kind);

            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception ex) {
        }
        return bitmap;
    }
}
