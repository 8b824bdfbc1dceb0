/*
 * Shows a list of web entries as rows with a title, an optional information line and a thumbnail,
 * and reports taps on a row's bottom area to a registered ClickListener with the entry's content
 * URL and title. getView binds each row and passes icon URLs to initImage, which takes bitmaps
 * from an in-memory map keyed by trimmed URL or asks the shared Universal Image Loader to fetch
 * them. A finished download is stored in that map and triggers notifyDataSetChanged, so the next
 * bind of the row finds the cached bitmap. The ImageView tag under R.id.iv_news_img records which
 * URL a recycled view is meant to show.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.PrivateWebEntity;
import com.zallania.support.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateWebBarAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<PrivateWebEntity> privateWebEntityEntities;
    /**
     * Bitmaps from completed loads, keyed by trimmed URL; the map is only cleared in the
     * constructor, so it grows with each distinct icon.
     */
    Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
    /**
     * Stays null until setListener is called, and bottom-area taps are ignored while it is null.
     */
    private ClickListener clickListener;
    /**
     * Target size passed to every loadImage call.
     */
    ImageSize imageSize;
    DisplayImageOptions options;

    public PrivateWebBarAdapter(Context mContext, List<PrivateWebEntity> privateWebEntityEntities) {
        this.mContext = mContext;
        iconMap.clear();
        // Sets up the process-wide ImageLoader singleton with the default configuration, which
        // loadImage in initImage needs.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.mContext));
        this.privateWebEntityEntities = privateWebEntityEntities;
        this.inflater = LayoutInflater.from(mContext);
        imageSize = new ImageSize(200, 100);
        // With RGB_565 each pixel takes 2 bytes, so a 200 by 100 thumbnail needs 40,000 bytes in
        // the map.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_empty)
                .showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getCount() {
        return privateWebEntityEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return privateWebEntityEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent means the row root's layout attributes are not resolved against the
            // list.
            convertView = inflater.inflate(R.layout.private_web_item, null);
        }
        final PrivateWebEntity entity = privateWebEntityEntities.get(position);
        LinearLayout lay_bottom = ViewHolder.get(convertView, R.id.lay_bottom);
        ViewHolder.get(convertView, R.id.view_divider);
        TextView tv_news_title = ViewHolder.get(convertView, R.id.tv_news_title);
        ImageView iv_news_img = ViewHolder.get(convertView, R.id.iv_news_img);
        TextView tv_information = ViewHolder.get(convertView, R.id.tv_information);

        lay_bottom.setVisibility(View.VISIBLE);

        tv_news_title.setText(entity.getTitle());
        tv_information.setText(entity.getInformation());

        // Whitespace-only text such as "  " also hides the line, and visibility is set both ways
        // on each bind because a recycled row may carry the state of another entry.
        if (entity.getInformation() == null || entity.getInformation().trim().equals("")) {
            tv_information.setVisibility(View.GONE);
        } else {
            tv_information.setVisibility(View.VISIBLE);
        }
        // A new listener on each bind captures this row's entity, so a recycled view reports the
        // entry it now shows. clickListener is read at tap time, so setListener called after
        // binding still works.
        lay_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGotoDetail(entity.getContentUrl(), entity.getTitle());
                }
            }
        });
        if (entity.getIconUrl() != null && !("").equals(entity.getIconUrl())) {
            initImage(entity.getIconUrl(), iv_news_img);
        } else {
            // Clearing the tag means a pending load for the URL this view showed earlier no longer
            // matches, so its failure callback cannot overwrite the empty placeholder.
            iv_news_img.setTag(R.id.iv_news_img, null);
            iv_news_img.setImageResource(R.drawable.image_empty);
        }
        return convertView;
    }

    /**
     * On a cache hit the bitmap is shown at once. On a miss the loading image is shown and a
     * download starts. The view is not given to the loader, so the bitmap reaches the row only
     * through iconMap and the rebind that follows notifyDataSetChanged.
     */
    public void initImage(String url, final ImageView imageView) {
        final Bitmap bittmp = iconMap.get(url.trim());
        imageView.setTag(R.id.iv_news_img, url);
        if (bittmp != null) {
            imageView.setImageBitmap(bittmp);
        } else {
            imageView.setImageResource(R.drawable.image_loading);
            ImageLoader.getInstance().loadImage(url, imageSize, options, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    Log.i("imgdebug", "NoticeGroupAdapter onLoadingCancelled");

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1,
                                              Bitmap arg2) {
                    // A null bitmap is not cached, so the row keeps the loading image. After put,
                    // notifyDataSetChanged rebinds the visible rows, which then hit the cache.
                    if (arg2 != null) {
                        iconMap.put(arg0.trim(), arg2);
                        notifyDataSetChanged();
                    }
                    Log.i("imgdebug", "NoticeGroupAdapter onLoadingComplete arg2==null" + (arg2 == null) + "arg0=" + arg0);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    Log.i("imgdebug", "NoticeGroupAdapter onLoadingFailed");
                    // Only show the failure image if the view still holds the row for this URL.
                    if (arg0 != null && arg0.equals(imageView.getTag(R.id.iv_news_img))) {
                        imageView.setImageResource(R.drawable.image_error);
                    }
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    Log.i("imgdebug", "NoticeGroupAdapter onLoadingStarted");
                }
            });
        }
    }

    public interface ClickListener {
        void onGotoDetail(String contentUrl, String title);
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
