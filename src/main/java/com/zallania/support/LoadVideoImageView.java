/*
 * Builds a 120 by 120 micro thumbnail for a video path off the main thread and shows it in an
 * ImageView. Results are cached in a static map keyed by path. doInBackground checks that cache
 * first, and onPostExecute shows a black drawable when no thumbnail could be made.
 */
package com.zallania.support;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;

import java.util.HashMap;
import java.util.Map;

public class LoadVideoImageView extends AsyncTask {
	String path = "";
	ImageView imageView;
	public static Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();

	public LoadVideoImageView(String path, ImageView imageView) {
		this.path = path;
		this.imageView = imageView;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Bitmap bitmap = iconMap.get(path);
		if (bitmap == null) {
			GetFileImageView fimage = new GetFileImageView();
			bitmap = fimage.getVideoThumbnail(path, 120, 120, MediaStore.Images.Thumbnails.MICRO_KIND);
			// A null thumbnail is stored too, but get returns null for it again, so the path is
			// tried once more next time.
			iconMap.put(path, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		Bitmap mBitmap = (Bitmap) bitmap;
		// A cell that ChooseFileGridViewAdapter has bound to another file since keeps its image.
		Object shownPath = imageView.getTag(R.id.iv_preview);
		if (shownPath != null && !path.equals(shownPath))
			return;
		if (mBitmap != null) {
			imageView.setImageBitmap(mBitmap);
		} else {
			imageView.setImageResource(R.drawable.black);
		}
		super.onPostExecute(bitmap);
	}
}
