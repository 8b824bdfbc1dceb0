/*
 * Shows files as grid cells: image files get a decoded thumbnail, mp4 and 3gp files a frame loaded
 * by LoadVideoImageView, and every cell gets a check mark. The selection lives in the static
 * ChooseFileActivity.selectedPath, so a tap writes it there, messages both registered handlers and
 * redraws the grid. Each preview ImageView carries its current absolute path as a tag under
 * R.id.iv_preview. getView uses the tag to drop cached bitmaps of files scrolled away, and
 * initImage uses it to discard decodes that finish after their cell was rebound.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.support.LoadVideoImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFileGridViewAdapter extends BaseAdapter {
    List<File> files;
    Context mContext;
    DisplayImageOptions options;
    ImageSize imageSize;
    GetFileImageView getFileImageView;
    /**
     * Decoded thumbnails keyed by trimmed absolute path. Only initImage adds entries, and an entry
     * is dropped when its cell is bound to another file, so the map holds the images on screen.
     */
    Map<String,Bitmap> vipIconMap = new HashMap<String, Bitmap>();
    public ChooseFileGridViewAdapter(Context mContext, List<File> files) {
        this.mContext = mContext;
        this.files = files;
        vipIconMap = new HashMap<>();
        // Display settings: a group icon for empty or failed loads, exact scaling, RGB_565 bitmaps
        // and a 300 ms fade-in.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.iv_group)
                .showImageOnFail(R.drawable.iv_group).resetViewBeforeLoading(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        // The list must be non-null; unlike a null check, an empty list simply yields no cells.
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        HoldView holdView;
        final File file = files.get(i);
        if (v == null) {
            holdView = new HoldView();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.choose_file_gridview_adapter_item, null);
            holdView.iv_preview = (ImageView) v.findViewById(R.id.iv_preview);
            holdView.check_file = (ImageView) v.findViewById(R.id.check_file);
            holdView.icon_lay = (RelativeLayout) v.findViewById(R.id.icon_lay);
            v.setTag(holdView);
        } else {
            holdView = (HoldView) v.getTag();
            // A recycled cell is reset to the white placeholder so the previous file's picture is
            // not shown while the new one loads.
            holdView.iv_preview.setImageResource(R.drawable.white1);
        }
        // If this cell last showed another file, that file's bitmap is evicted from the cache,
        // keeping the map limited to bound cells.
        Object oldPath = holdView.iv_preview.getTag(R.id.iv_preview);
        if (oldPath != null && !oldPath.equals(file.getAbsolutePath())) {
            vipIconMap.remove(((String) oldPath).trim());
        }
        holdView.iv_preview.setTag(R.id.iv_preview, file.getAbsolutePath());

        // Everything after the last dot, lowercased: "Clip.MP4" gives "mp4"; a name with no dot
        // gives lastIndexOf -1, so the whole name is used.
        String fileExtName = file.getName().substring(file.getName().lastIndexOf(".")+1).toLowerCase();
        if (fileExtName.equals("mp4") || fileExtName.equals("3gp")) {
            try {
                LoadVideoImageView loadVideoImageView = new LoadVideoImageView(file.getAbsolutePath(), holdView.iv_preview);
                loadVideoImageView.execute();
            } catch (Exception e) {
            }
        } else if (fileExtName.equals("jpg") || fileExtName.equals("gif") || fileExtName.equals("png") || fileExtName.equals("jpeg") || fileExtName.equals("bmp")) {
            // The thumbnail size comes from the first image cell's layout params and is then
            // reused for all later decodes.
            int w = holdView.iv_preview.getLayoutParams().width;
            int h = holdView.iv_preview.getLayoutParams().height;
            Log.i("jsmith","adapter w=" + w + "h=" + h);
            if (imageSize == null) {
                imageSize = new ImageSize(w,h);
            }
            initImage(file.getAbsolutePath(), holdView.iv_preview);
        }

        // A cell is checked only when selectedPath equals its absolute path; otherwise, including
        // when selectedPath is null, the unchecked icon shows.
        if (ChooseFileActivity.selectedPath != null) {
            if (ChooseFileActivity.selectedPath.equals(file.getAbsolutePath())) {
                holdView.check_file.setVisibility(View.VISIBLE);
                holdView.check_file.setImageResource(R.mipmap.iv_checked);
            } else {
                holdView.check_file.setVisibility(View.VISIBLE);
                holdView.check_file.setImageResource(R.mipmap.iv_no_checked);
            }

        } else {
            holdView.check_file.setVisibility(View.VISIBLE);
            holdView.check_file.setImageResource(R.mipmap.iv_no_checked);
        }

        holdView.icon_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected file clears the selection to an empty string. Tapping
                // another file selects it only while selectedPath is non-null, so a null value
                // leaves the selection unchanged until it has been set.
                if (ChooseFileActivity.selectedPath != null && ChooseFileActivity.selectedPath.equals(file.getAbsolutePath())) {
                    ChooseFileActivity.selectedPath = "";
                } else {
                    if (ChooseFileActivity.selectedPath != null) {
                        ChooseFileActivity.selectedPath = file.getAbsolutePath();
                    }
                }

                // Both listeners get message 1 after every tap, whether or not the selection
                // changed.
                if (ChooseFileActivity.handler != null) {
                    ChooseFileActivity.handler.sendEmptyMessage(1);
                }

                if (ChooseAudioFileAdapter.handler != null) {
                    ChooseAudioFileAdapter.handler.sendEmptyMessage(1);
                }
                ChooseFileGridViewAdapter.this.notifyDataSetChanged();
            }
        });
        return v;
    }


    /**
     * Shows the cached thumbnail for the trimmed path at once, or decodes one in an AsyncTask at
     * imageSize. The decode runs only after getView has set imageSize from an image cell.
     */
    public void initImage(final String logoUrl, final ImageView img_group_icon) {
        Bitmap bitmap = vipIconMap.get(logoUrl.trim());
        if (bitmap != null) {
            img_group_icon.setImageBitmap(bitmap);
        } else {
            AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    // The thumbnail helper is created lazily on the worker thread and then shared
                    // by all later decodes.
                    if (getFileImageView == null) {
                        getFileImageView = new GetFileImageView();
                    }
                    return  getFileImageView.getImageThumbnail(logoUrl,imageSize.getWidth(), imageSize.getHeight());
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // The result is cached and shown only if the view still carries this path, or
                    // has no tag; a view rebound to another file keeps its new image.
                    Object shownPath = img_group_icon.getTag(R.id.iv_preview);
                    if (result != null && (shownPath == null || logoUrl.equals(shownPath))) {
                        vipIconMap.put(logoUrl.trim(), result);
                        img_group_icon.setImageBitmap(result);
                    }
                    super.onPostExecute(result);
                }
            };
            task.execute();
        }
    }

    private class HoldView {
        ImageView iv_preview;
        ImageView check_file;
        RelativeLayout icon_lay;
    }
}
