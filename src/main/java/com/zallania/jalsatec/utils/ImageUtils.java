/*
 * Scales bitmaps, takes video thumbnails and loads remote images through Universal Image Loader or
 * Glide, keeping loaded results in two static maps keyed by URL. initUniversalimageloader checks
 * imageLoadIconMap first and loads only on a miss. Both loaders signal completion through an
 * ImageLoadListener instead of returning a result. createVideoThumbnail uses zoomBitmap to bring a
 * frame to the requested size. The maps are plain HashMaps shared by all callers, and nothing here
 * removes entries.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zallania.jalsatec.interfaces.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
	/**
	 * Keyed by the trimmed URL, so "a.png " and "a.png" share one entry.
	 */
	public static Map<String, Bitmap> imageLoadIconMap = new HashMap<String, Bitmap>();
	/**
	 * Keyed by the URL exactly as passed, without trimming.
	 */
	public static Map<String, GlideDrawable> imageGlideDrawableMap = new HashMap<String, GlideDrawable>();
	/**
	 * Scales each axis on its own, so the aspect ratio is kept only when the target has the same
	 * ratio: scaling 200x100 to 100x100 gives factors 0.5 and 1.0 and squashes the width.
	 * Filtering is on.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int targetW, int targetH) {
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float wScale = (float) targetW / (float) bitmapW;
		float hScale = (float) targetH / (float) bitmapH;
		matrix.postScale(wScale, hScale);
		Bitmap zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH,
				matrix, true);
		return zoomBitmap;
	}

	public static void initUniversalimageloader(final String imageUrl,
			final ImageView imageView, DisplayImageOptions options,
			final ImageSize imageSize,
			final ImageLoadListener imageLoadListener) {
		// A hit is shown on imageView at once, without calling the listener. On a miss the view is
		// left untouched and the loaded bitmap only reaches the map, so the caller has to
		// redisplay it after onLoadFinish.
		String cacheKey = imageUrl.trim();
		Bitmap b = imageLoadIconMap.get(cacheKey);
		if (b != null) {
			imageView.setImageBitmap(b);
		} else {
			ImageLoader.getInstance().loadImage(imageUrl, imageSize, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String uri, View view) {
							Log.i("lujingang", "NoticeGroupAdapter onLoadingStarted");
						}
						@Override
						public void onLoadingFailed(String uri, View view,
								FailReason failReason) {
							Log.i("lujingang", "NoticeGroupAdapter onLoadingFailed");
							imageLoadListener.onLoadFail();
						}

						@Override
						public void onLoadingComplete(String imageUrl,
								View view, Bitmap loadedBitmap) {
							// onLoadFinish fires even when the loader hands back a null bitmap,
							// and that null is not cached.
							if (loadedBitmap != null) {
								imageLoadIconMap.put(imageUrl.trim(),
										loadedBitmap);
							}
							imageLoadListener.onLoadFinish();
							Log.i("lujingang", "NoticeGroupAdapter onLoadingComplete arg2==null"+(loadedBitmap==null)+"arg0="+imageUrl);
						}

						@Override
						public void onLoadingCancelled(String uri, View view) {
							Log.i("lujingang", "NoticeGroupAdapter onLoadingCancelled");
						}
					});
		}
	}
	
	public static void glideLoadImage(Context ctx, final String imageUrl,final ImageLoadListener imageLoadListener) {
		// Glide crops the image to the center, then stores the drawable in imageGlideDrawableMap
		// before calling onLoadFinish.
		Glide.with(ctx).load(imageUrl).centerCrop().into(new SimpleTarget<GlideDrawable>() {
			  @Override
			  public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				  imageGlideDrawableMap.put(imageUrl,resource);
				  imageLoadListener.onLoadFinish();
			  }
	    });
	}

	public static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The two-argument form, available from API 14, accepts request headers, here an empty
			// map.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				retriever.setDataSource(url, new HashMap());
			} else {
				retriever.setDataSource(url);
			}
			// With no time given, getFrameAtTime lets the retriever pick a representative frame.
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		// Returns null when the source cannot be read; otherwise the frame is stretched to exactly
		// width by height.
		if (bitmap != null) {
			bitmap = zoomBitmap(bitmap, width, height);
		}
		return bitmap;
	}

}
