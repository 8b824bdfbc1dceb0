/*
 * Backs a list of files and folders. Each row shows the name, plus size and last-modified time for
 * files, and an icon picked by extension. Folders get a folder icon, mp4 and 3gp files a frame
 * from LoadVideoImageView, and images a thumbnail that loadImage decodes in the background and
 * caches by path. Other files get the icon of the first app that can view their MIME type.
 * Recycled rows drop their pending thumbnail request, so a late result is not drawn onto a row
 * that now shows another file.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.LoadVideoImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChooseFileAdapter extends BaseAdapter {
	private Context currentContext;
	/**
	 * May be null. In that case getCount returns 0 and getItem returns null.
	 */
	private File[] fileList;

	/**
	 * The type argument is kept in fileType. The display options use iv_group for both empty and
	 * failed images.
	 */
	public ChooseFileAdapter(Context currentContext, File[] fileList, int type) {
		this.currentContext = currentContext;
		this.fileList = fileList;
		this.fileType = type;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iv_group)
				.showImageOnFail(R.drawable.iv_group)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}
	
	/**
	 * Created lazily on the first background decode.
	 */
	GetFileImageView getFileImageView;
	/**
	 * Set once from the first image row's layout params and reused for every later thumbnail.
	 * loadImage reads it, so getView sets it before calling loadImage.
	 */
	ImageSize imageSize;
	int fileType;
	/**
	 * Decoded thumbnails keyed by trimmed path. Entries stay for the adapter's lifetime.
	 */
	Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	/**
	 * Path each image view is currently meant to show.
	 */
	Map<ImageView, String> pendingIcons = new HashMap<ImageView, String>();
	DisplayImageOptions options;

	@Override
	public int getCount() {

		if (fileList != null) {
			return fileList.length;
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		if (fileList != null) {
			return fileList[position];
		} else {
			return null;
		}
	}

	public void loadImage(final String logoUrl, final ImageView img_group_icon) {
			Bitmap bitmap;
			// Recording the path first lets onPostExecute tell whether getView reused this view
			// for another file in the meantime.
			pendingIcons.put(img_group_icon, logoUrl);
			bitmap = iconMap.get(logoUrl.trim());
			if (bitmap != null) {
				img_group_icon.setImageBitmap(bitmap);
			} else {
				// On a miss the image is decoded off the main thread and set in onPostExecute if
				// the view still shows this path. A null result leaves the placeholder in place.
				new AsyncTask<String, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... params) {
						if (getFileImageView == null) {
							getFileImageView = new GetFileImageView();
						}
						
						Bitmap bitmap =  getFileImageView.getImageThumbnail(logoUrl,
								imageSize.getWidth(), imageSize.getHeight());
						return bitmap;
					}
					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null) {
							iconMap.put(logoUrl.trim(), result);
							// Compared with the untrimmed path, as stored in pendingIcons. If the
							// view was recycled, its entry was removed or replaced, so the bitmap
							// only goes into the cache.
							if (logoUrl.equals(pendingIcons.get(img_group_icon))) {
								img_group_icon.setImageBitmap(result);
							}
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
	}

	/**
	 * Formats milliseconds since the epoch as two-digit month and day, four-digit year and 24-hour
	 * time, with a trailing space, in the default time zone.
	 */
	private String LastSmart(long time) {

		Calendar cd = Calendar.getInstance();
		cd.setTimeInMillis(time);
		String last = new Formatter(Locale.CHINA).format("%1$tm/%1$td/%1$tY %1$tT ", cd)
				.toString();
		return last;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// When a view is recycled, this fresh holder is discarded in favour of the one stored in
		// the tag.
		HolderView holder = new HolderView();
		if (view == null) {
			view = ((LayoutInflater) currentContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.choose_file_item, null);
			holder.fileImageView = (ImageView) view.findViewById(R.id.file_img);
			holder.fileNameTextView = (TextView) view
					.findViewById(R.id.file_name);
			holder.tv_file_info = (TextView) view
					.findViewById(R.id.tv_file_info);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
			// Cancels the old row's pending icon and shows a blank placeholder until the new icon
			// is set.
			pendingIcons.remove(holder.fileImageView);
			holder.fileImageView.setImageResource(R.drawable.white1);
		}
		File file = fileList[position];
		String absolutePath = file.getAbsolutePath();
		Log.i("ChooseFile",file.getName() );
		holder.fileNameTextView.setText(file.getName());
		if (file.isDirectory()) {
			holder.fileImageView.setImageResource(R.drawable.dir);
			holder.tv_file_info.setVisibility(View.GONE);
		} else if (file.isFile()) {
			/** desc:fileSize = file size + lastmodify info. */
			long lastModifiedNumber = file.lastModified();
			String fileSize = FileUtils.getFileSize(file.length()) + " | "
					+ LastSmart(lastModifiedNumber);
			// file info
			holder.tv_file_info.setVisibility(View.VISIBLE);
			holder.tv_file_info.setText(fileSize);
			
			
			int fileIndex = file.getName().lastIndexOf(".");
			// Takes the text after the last dot, lowercased. With no dot, lastIndexOf gives -1 and
			// the whole name is used, so a file named README is matched as readme and gets the
			// generic type.
			String fileSubName = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
			if (fileSubName.equals("mp4") || fileSubName.equals("3gp")) {
				try {
					new LoadVideoImageView(absolutePath, holder.fileImageView).execute();
				} catch (Exception e) {
				}
			} else if (fileSubName.equals("jpg") || fileSubName.equals("gif")
					|| fileSubName.equals("png") || fileSubName.equals("jpeg")
					|| fileSubName.equals("bmp")) {
				// The first image row fixes imageSize. Later rows reuse it even if their params
				// differ.
				int w = holder.fileImageView.getLayoutParams().width;
				int h = holder.fileImageView.getLayoutParams().height;
				Log.i("lujingang", "adapter w="+w+"h="+h);
				if (imageSize == null) {
					imageSize = new ImageSize(w, h);
				}
				loadImage(absolutePath, holder.fileImageView);
			} else {
				// Maps the extension to a MIME type. Extensions not listed get
				// application/x-maker.
				String type = "";
				String end = file.getName()
						.substring(fileIndex + 1).toLowerCase();

				if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
						|| end.equals("xmf") || end.equals("ogg")
						|| end.equals("wav") || end.equals("aac")) {
					type = "audio/*";
				} else if (end.equals("3gp") || end.equals("mp4")
						|| end.equals("mpg")) {
					type = "video/*";
				} else if (end.equals("jpg") || end.equals("gif")
						|| end.equals("png") || end.equals("jpeg")
						|| end.equals("bmp")) {
					type = "image/*";
				} else if (end.equals("apk")) {
					type = "application/vnd.android.package-archive";
				} else if (end.equals("ppt")) {
					type = "application/vnd.ms-powerpoint";
				} else if (end.equals("xls")) {
					type = "application/vnd.ms-excel";
				} else if (end.equals("doc")) {
					type = "application/msword";
				} else if (end.equals("pdf")) {
					type = "application/pdf";
				} else if (end.equals("chm")) {
					type = "application/x-chm";
				} else if (end.equals("txt")) {
					type = "text/plain";
				} else {
					type = "application/x-maker";
				}
				PackageManager pm = currentContext.getPackageManager();
				// The query uses an empty file URI with that type, so it matches viewers by MIME
				// type alone. The first match's icon is shown (for pdf, a PDF viewer's icon), and
				// with no match the unknown-file icon is shown.
				Intent fileTypeIntent = new Intent(Intent.ACTION_VIEW);
				fileTypeIntent.setDataAndType(Uri.fromParts("file", "", null),
						type);
				List<ResolveInfo> resolveInfo = pm.queryIntentActivities(
						fileTypeIntent, PackageManager.MATCH_DEFAULT_ONLY);
				// 判断是否是能打开的文件
				if (resolveInfo != null && resolveInfo.size() > 0) {
					Drawable drawable = resolveInfo.get(0).activityInfo
							.loadIcon(pm);
					holder.fileImageView.setImageDrawable(drawable);
				} else {
					holder.fileImageView
							.setImageResource(R.drawable.unknown_file_icon);
				}
			}
		}
		return view;
	}

	@Override
	public long getItemId(int pos) {
		// Positions serve as ids, so an id stays tied to its file only while fileList is
		// unchanged.
		return pos;
	}

	/**
	 * Kept in the row view's tag, so findViewById runs only when a row is inflated.
	 */
	public final class HolderView {
		private ImageView fileImageView;
		private TextView fileNameTextView;
		TextView tv_file_info;
	}

}
