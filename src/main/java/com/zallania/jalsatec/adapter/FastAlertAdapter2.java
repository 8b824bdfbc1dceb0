/*
 * Shows alert types in a list whose first row holds one entity in a large layout and whose later
 * rows each hold two entities. getCount turns the list size into a row count, and getView maps row
 * r to list indices 2r-1 and 2r. Each cell shows the alert type's name and an emergency marker,
 * and gets its icon from initImage. initImage first looks in vipIconMap, then decodes the file in
 * the disc cache, then starts an asynchronous ImageLoader load. When that load completes, the
 * bitmap is stored in the map and notifyDataSetChanged makes the next getView find it there. Taps
 * on every cell share one throttle before reaching the ItemClickListener.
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
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.support.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FastAlertAdapter2 extends BaseAdapter {



    /**
     * Bitmaps from finished ImageLoader loads, keyed by the trimmed URL. onLoadingComplete fills
     * it, initImage reads it first, and the safety check removes entries from it.
     */
    Map<String,Bitmap> vipIconMap = new HashMap<>();
    /**
     * Trimmed URLs whose cached file failed the safety check. Such a URL is kept out of vipIconMap
     * and its cached file is never decoded. The set is wrapped so that adds and lookups are
     * synchronized.
     */
    Set<String> unsafeIconUrls = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Replaced by the constructor with the caller's list, so the adapter reads the caller's list
     * object directly.
     */
    List<FastAlertEntity> list = new ArrayList<FastAlertEntity>();
    Context mContext;
    /**
     * A quarter of the width left after removing the tab height and both side paddings. It caps
     * the icon size in imageSize.
     */
    int imageViewWidth = 0;
    DisplayImageOptions options;
    ImageSize imageSize;

    /**
     * The icon width from resources. Together with imageViewWidth, it sets the decode and load
     * size.
     */
    int iconWidth;

    /**
     * Time of the last tap that was passed on. All cells share it, so one accepted tap blocks taps
     * on every cell for the next second.
     */
    long clickItemTime = 0;

    ItemClickListener itemClickListener;

    public FastAlertAdapter2(List<FastAlertEntity> list, Context context, int width, ItemClickListener listener) {

        Log.i("lujingang", "FastAlertAdapter2 init getCount");
        mContext = context;
        this.list = list;
        this.itemClickListener = listener;
        vipIconMap = new HashMap<>();
        // Shows the default alert icon for an empty URI or a failed load, caches on disc, scales
        // exactly to the target size and decodes in RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.group_item_alert_icon)
                .showImageOnFail(R.mipmap.group_item_alert_icon)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        float paddingW = 2 * context.getResources().getDimension(R.dimen.org_main_item_padding);
        // The cast covers the whole difference, and then integer division by 4 follows. For
        // example, width 1080, tab height 120 and padding 20: (1080 - 120 - 40) / 4 = 230.
        imageViewWidth = (int) (width - context.getResources().getDimension(R.dimen.tab_height) - paddingW) / 4;
        iconWidth = (int) context.getResources().getDimension(R.dimen.fast_alert_icon_width);
        // A square target of the smaller of the two widths. For example, icon width 96 and quarter
        // width 230 give a 96 by 96 size for both decoding and loading.
        imageSize = new ImageSize(Math.min(iconWidth, imageViewWidth), Math.min(iconWidth, imageViewWidth));
    }

    // The first row shows one large item, every following row shows two items.
    @Override
    public int getCount() {
        int count = 0;
        double dataSize = list.size();
        Log.i("lujingang","getCount dataSize="+dataSize);
        if (list.size() > 1) {
            // Row 0 takes one entity, and the rest are paired and rounded up. For example, size 4
            // gives ceil(3 / 2) + 1 = 3 rows: index 0, then indices 1 and 2, then index 3 alone.
            // Size 0 or 1 gives that many rows.
            count = (int) Math.ceil(((dataSize - 1) / (double) 2)) + 1;
        } else {
            count = list.size();
        }
        Log.i("lujingang", "FastAlertAdapter getCount count=" + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Reads the data list directly with the position passed in; getView does its own mapping
        // from rows to list indices.
        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Log.i("lujingang","getView1 position="+position);
        // A new view is inflated on every call and the recycled convertView is never reused. Row 0
        // and the other rows use different layouts, so reusing one without checking its type could
        // give a row the wrong layout.
        if (position == 0) {
            Log.i("lujingang","getView2 position="+position);
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_alert_big_view,null);
            Log.i("lujingang","getView3 position="+position);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_alert_adapter_double_item,null);
        }
        Log.i("lujingang","getView4 position="+position);
        if(position==0){
            ImageView item_icon = ViewHolder.get(convertView, R.id.item_icon);
            TextView item_text = ViewHolder.get(convertView, R.id.item_text);
            ImageView iv_911_icon = ViewHolder.get(convertView, R.id.iv_911_icon);
            final FastAlertEntity alertEntity = list.get(position);
            if(alertEntity != null){
                // The lookup key is the alert type, trimmed and lower-cased. A match in the e911
                // map wins over the call-911 map, and a type in neither map hides the marker.
                if (MainActivity.e911AlertTypes.get(alertEntity.getAlertType().trim().toLowerCase()) != null) {
                    iv_911_icon.setVisibility(View.VISIBLE);
                    iv_911_icon.setImageResource(R.mipmap.e911_red);
                } else if (MainActivity.call911AlertTypes.get(alertEntity.getAlertType().toLowerCase().trim()) != null) {
                    iv_911_icon.setVisibility(View.VISIBLE);
                    iv_911_icon.setImageResource(R.mipmap.icon_call_emergancy);
                } else {
                    iv_911_icon.setVisibility(View.GONE);
                }


                item_text.setText(alertEntity.getAlertType());
                // A null or empty URL gets the default icon and never reaches the disc cache or
                // the loader.
                if(alertEntity.getIconUrl()!=null&&!alertEntity.getIconUrl().equals("")){
                    initImage(alertEntity.getIconUrl(), item_icon, alertEntity);
                }else{
                    item_icon.setImageResource(R.mipmap.group_item_alert_icon);
                }

            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts a tap only more than 1000 ms after the last accepted one. For
                    // example, taps at 5000, 5600 and 6100 ms: the first is sent, the second is
                    // dropped (600 ms) and the third is sent (1100 ms). Math.abs also lets a tap
                    // through if the clock has moved back by more than a second.
                    if (Math.abs(System.currentTimeMillis() - clickItemTime) > 1000) {
                        clickItemTime = System.currentTimeMillis();
                        itemClickListener.onItemClick(alertEntity);
                    }
                }
            });
            Log.i("lujingang","getView return1");
            return convertView;
        }
        // Both halves start INVISIBLE, which still takes up layout space. A last row holding one
        // entity therefore keeps an empty second slot instead of collapsing it.
        LinearLayout fast_item1 = ViewHolder.get(convertView, R.id.fast_item1);
        fast_item1.setVisibility(View.INVISIBLE);
        LinearLayout fast_item2 = ViewHolder.get(convertView, R.id.fast_item2);
        fast_item2.setVisibility(View.INVISIBLE);
        Log.i("lujingang", "getView position=" + position + "size=" + list.size());
        // The left cell holds index 2r-1. For example, with size 4, row 2 shows index 3 here, and
        // the check below (4 < 4) hides the right cell.
        if (position * 2 - 1 < list.size()) {
            fast_item1.setVisibility(View.VISIBLE);
            ImageView item_icon = ViewHolder.get(convertView, R.id.item_icon);
            TextView item_text = ViewHolder.get(convertView, R.id.item_text);
            ImageView iv_911_icon = ViewHolder.get(convertView, R.id.iv_911_icon);
            final FastAlertEntity alertEntity = list.get(position * 2 - 1);
            if (MainActivity.e911AlertTypes.get(alertEntity.getAlertType().trim().toLowerCase()) != null) {
                iv_911_icon.setVisibility(View.VISIBLE);
                iv_911_icon.setImageResource(R.mipmap.e911_red);
            } else if (MainActivity.call911AlertTypes.get(alertEntity.getAlertType().toLowerCase().trim()) != null) {
                iv_911_icon.setVisibility(View.VISIBLE);
                iv_911_icon.setImageResource(R.mipmap.icon_call_emergancy);
            } else {
                iv_911_icon.setVisibility(View.GONE);
            }
            item_text.setText(alertEntity.getAlertType());
            if (alertEntity.getIconUrl() != null && !alertEntity.getIconUrl().equals("")) {

                initImage(alertEntity.getIconUrl(), item_icon, alertEntity);
            } else {
                item_icon.setImageResource(R.mipmap.group_item_alert_icon);
            }
            fast_item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Math.abs(System.currentTimeMillis() - clickItemTime) > 1000) {
                        clickItemTime = System.currentTimeMillis();
                        itemClickListener.onItemClick(alertEntity);
                    }
                }
            });
        }
        if (position * 2 < list.size()) {
            Log.i("lujingang", "getView fast_item2-1");
            fast_item2.setVisibility(View.VISIBLE);
            // The second cell is found through its own view ids within the same row layout.
            ImageView item_icon = ViewHolder.get(convertView, R.id.item_icon2);
            TextView item_text = ViewHolder.get(convertView, R.id.item_text2);
            ImageView iv_911_icon = ViewHolder.get(convertView, R.id.iv_911_icon2);
            final FastAlertEntity alertEntity = list.get(position * 2);
            Log.i("lujingang", "getView fast_item2-2 type=" + alertEntity.getAlertType());
            if (MainActivity.e911AlertTypes.get(alertEntity.getAlertType().trim().toLowerCase()) != null) {
                iv_911_icon.setVisibility(View.VISIBLE);
                iv_911_icon.setImageResource(R.mipmap.e911_red);
            } else if (MainActivity.call911AlertTypes.get(alertEntity.getAlertType().toLowerCase().trim()) != null) {
                iv_911_icon.setVisibility(View.VISIBLE);
                iv_911_icon.setImageResource(R.mipmap.icon_call_emergancy);
            } else {
                iv_911_icon.setVisibility(View.GONE);
            }
            item_text.setText(alertEntity.getAlertType());
            if (alertEntity.getIconUrl() != null && !alertEntity.getIconUrl().equals("")) {

                initImage(alertEntity.getIconUrl(), item_icon, alertEntity);
            } else {
                item_icon.setImageResource(R.mipmap.group_item_alert_icon);
            }
            fast_item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Math.abs(System.currentTimeMillis() - clickItemTime) > 1000) {
                        clickItemTime = System.currentTimeMillis();
                        itemClickListener.onItemClick(alertEntity);
                    }
                }
            });
        }
        Log.i("lujingang", "getView return2");
        return convertView;
    }

    /**
     * Sets the icon from, in order: a stored bitmap, a decode of the cached file, or nothing while
     * an asynchronous load runs. The safety check runs first and can mark the URL so that later
     * calls skip its cached file.
     */
    public void initImage(final String iconUrl, ImageView item_icon, FastAlertEntity alertEntity) {
        try {
            if (iconUrl != null && !iconUrl.trim().equals("")) {
                // The disc-cache file for the URL. If the URL was never cached, the file does not
                // exist and the check is skipped.
                String path = ImageLoader.getInstance().getDiscCache().get(iconUrl).getPath();
                final File iconFile = new File(path);
                if (iconFile.exists()) {
                    // If the cached file fails this check and is still there, the bitmap for that URL
                    // is dropped from vipIconMap and the URL is remembered so that file is not shown
                    // again. A deleted file is loaded anew.
                    FileUtils.checkIconIsSafety(path, iconUrl, new FileUtils.CheckIconIsSafetyListener() {
                        @Override
                        public void checkIconResult(boolean flag, String iconUrl) {
                            Log.i("lujingang", "checkIconIsSafety=" + flag);
                            if (!flag) {
                                if (iconFile.exists()) {
                                    unsafeIconUrls.add(iconUrl.trim());
                                    vipIconMap.remove(iconUrl.trim());
                                }
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            // A failure in the cache lookup or the check is printed, and the method continues with
            // the steps below.
            e.printStackTrace();
        }
        // Looks up the trimmed URL, which is the same key onLoadingComplete stores under.
        Bitmap bitmap = vipIconMap.get(iconUrl.trim());
        try {
            String path = ImageLoader.getInstance().getDiscCache().get(iconUrl).getPath();
            File iconFile = new File(path);
            // Decodes only when no stored bitmap exists and the URL is not marked unsafe. The
            // decoded bitmap is not put in vipIconMap, so it is decoded again on every bind.
            if (iconFile.exists() && bitmap == null && !unsafeIconUrls.contains(iconUrl.trim())) {
                bitmap = GetFileImageView.decodeSampledBitmapFromFd(iconFile.getAbsolutePath(), imageSize.getWidth(), imageSize.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            item_icon.setImageBitmap(bitmap);
        } else {
            // loadImage is given no view, so item_icon is not set by this call. The bitmap reaches
            // the view only through vipIconMap on a later getView.
            ImageLoader.getInstance().loadImage(iconUrl, imageSize, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Log.i("lujingang", "NoticeGroupAdapter onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.i("lujingang", "NoticeGroupAdapter onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && !unsafeIconUrls.contains(imageUri.trim())) {
                        vipIconMap.put(imageUri.trim(), loadedImage);
                        FastAlertAdapter2.this.notifyDataSetChanged();
                    }
                    Log.i("lujingang", "NoticeGroupAdapter onLoadingComplete arg2==null"+(loadedImage==null) + "arg0=" + imageUri);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Log.i("lujingang", "NoticeGroupAdapter onLoadingCancelled");
                }
            });
        }
    }

    /**
     * Gets the entity of a tapped cell after the one-second throttle. It may be null if the list
     * holds a null at index 0.
     */
    public interface ItemClickListener {
        void onItemClick(FastAlertEntity alertEntity);
    }
}
