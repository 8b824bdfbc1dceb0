/*
 * Shows notice groups as rows with an icon, a name and a radio image, with one group selectable at
 * a time. The constructor copies the given groups into its own list, leaving out group ids -2 and
 * -3, and builds the image options for remote icons. getView sets a built-in icon by group type.
 * For a group found in MainActivity.vipGroupMap it may send a VIP info request and, when the
 * "VIP_Info" preferences hold a logo URL for it, shows that logo through initImage. Loaded logos
 * are cached in vipIconMap by trimmed URL and appear when the list redraws. Tapping a row toggles
 * the selection and reports it through onSelect or onCancelSelect.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardNoticeGroupsAdapter  extends BaseAdapter {

    /**
     * Told about each row tap: onSelect with the newly chosen group, or onCancelSelect when the
     * tap cleared the current selection.
     */
    public interface NoticeGroupSelectListener{
        void onSelect(GroupEntity groupEntity);
        void onCancelSelect();
    }

    public interface SelectListener{
        void onSelect(GroupEntity groupEntity);
    }

    private Context mContext;
    private List<GroupEntity> groupEntities;

    private GroupEntity selectGroupEntity;

    private NoticeGroupSelectListener listener;

    public ForwardNoticeGroupsAdapter(Context mContext, List<GroupEntity> groupIds, NoticeGroupSelectListener listener) {
        this.mContext = mContext;
        // Copying into a new list means adding or removing entries in the caller's list does not
        // change these rows. Example: ids [3, -2, 7] give two rows, so getCount returns 2.
        groupEntities = new ArrayList<GroupEntity>();
        for(GroupEntity entity : groupIds){
            if(entity.getGroupId() == -2 || entity.getGroupId() == -3){
                continue;
            }
            groupEntities.add(entity);
        }
        this.listener = listener;
        selectGroupEntity = null;
        // Options for VIP logos: the default group icon is shown for an empty URI or a failed
        // load, the view is reset before loading, results are cached on disk, and bitmaps are
        // decoded as RGB_565 with a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.iv_group)
                .showImageOnFail(R.drawable.iv_group).resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        return groupEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Views are looked up and the icon border is set only when a row is inflated; recycled
        // rows keep both through the cached holder.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_at_adapter, null);
            holderView.lay_group = (LinearLayout) convertView.findViewById(R.id.lay_group);
            holderView.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holderView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            holderView.img_group_icon = (CircleImageView) convertView.findViewById(R.id.img_group_icon);
            holderView.img_group_icon.setBorderColor(mContext.getResources().getColor(R.color.group_icon_circle_border_color));
            holderView.img_group_icon.setBorderWidth((int)mContext.getResources().getDimension(R.dimen.split_line_width));
            holderView.img_group_icon.setType(0);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        try {
            final GroupEntity groupEntity = groupEntities.get(position);

            // The built-in icon is chosen by group type. A type not listed here gets the default
            // group icon.
            if (groupEntity.getGroupType() == 8) {
                holderView.img_group_icon.setImageResource(R.drawable.my_circle);
            } else if (groupEntity.getGroupType() == 1 || groupEntity.getGroupType() == 9 || groupEntity.getGroupType() == 10) {
                holderView.img_group_icon.setImageResource(R.drawable.base_group);
            } else if (groupEntity.getGroupType() == 6) {
                holderView.img_group_icon.setImageResource(R.drawable.base_group);
            } else if (groupEntity.getGroupType() == -1) {
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_news);
            } else if (groupEntity.getGroupType() == -2) {
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_team);
            } else if (groupEntity.getGroupType() == -3) {
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_notification);
            } else {
                holderView.img_group_icon.setImageResource(R.drawable.iv_group);
            }

            // Layout params hold the sizes given in the layout, which can be the negative
            // MATCH_PARENT or WRAP_CONTENT constants rather than pixel counts.
            int icon_w = holderView.img_group_icon.getLayoutParams().width;
            int icon_h = holderView.img_group_icon.getLayoutParams().height;

            Log.i("tracelog", "noticegroupsAdapter w=" + icon_w + "h=" + icon_h);
            // imageSize comes from the first bound row and is then shared by every later load, so
            // all logos are requested at that size.
            if (imageSize == null) {
                imageSize = new ImageSize(icon_w, icon_h);
            }

            //检查vip
            String VIP_apple_id = MainActivity.vipGroupMap.get(groupEntity.getGroupId() + "");
            // A request goes out only while vip_verify_res_seq_map has no entry for the VIP id.
            // The value returned by vip_Infor_req is stored as a key mapping to the group id. This
            // runs on each bind, so the request is sent again on every redraw until that response
            // entry exists.
            if (VIP_apple_id != null && (JNIMsgProxy.vip_verify_res_seq_map.get(VIP_apple_id) == null)) {
                try {
                    int jniRet = MsgHandler.vip_Infor_req(groupEntity.getGroupId());
                    JNIMsgProxy.vip_verify_req_seq_map.put(jniRet + "", groupEntity.getGroupId() + "");
                } catch (Exception e) {
                }
            }

            // A stored logo URL for the VIP id replaces the built-in icon set above; an empty or
            // absent value keeps the built-in icon.
            if (VIP_apple_id != null) {
                SharedPreferences sp = Constants.mContext.getSharedPreferences("VIP_Info", Context.MODE_PRIVATE);
                String logoUrl = sp.getString(VIP_apple_id + "", "");
                Log.i("tracelog", "NoticeGroupAdapter vipID=" + VIP_apple_id + "logoUrl=" + logoUrl);
                if (logoUrl != null && !logoUrl.equals("")) {
                    initImage(logoUrl, holderView.img_group_icon);
                }
            }

            // Prefixing "" turns a null name into the text "null".
            String showName = "" + groupEntity.getNoticeGroupName();
            holderView.tv_group_name.setText(showName);

            // The radio image is checked only for the row whose group id equals the selected
            // group's id.
            if (selectGroupEntity != null && (groupEntity.getGroupId() == selectGroupEntity.getGroupId())) {
                holderView.iv_check.setImageResource(R.mipmap.radio_btn_check);
            } else {
                holderView.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
            }

            // A new listener on each bind ties a recycled row to the group now at its position.
            holderView.lay_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the selected row clears the selection and calls onCancelSelect.
                    // Tapping another row replaces the selection and calls onSelect. Example: with
                    // id 4 selected, tapping 4 cancels it, and tapping 9 selects group 9.
                    boolean is_equal = selectGroupEntity != null && (selectGroupEntity.getGroupId() == groupEntity.getGroupId());

                    if (is_equal) {
                        selectGroupEntity = null;

                        if(listener != null){
                            listener.onCancelSelect();
                        }

                    } else {
                        selectGroupEntity = groupEntity;
                        if(listener != null){
                            listener.onSelect(selectGroupEntity);
                        }
                    }
                    // Redraw after notifying the listener so only the new selection shows a
                    // checked radio image.
                    notifyDataSetChanged();
                }
            });

        } catch (Exception e) {
        }

        return convertView;
    }

    ImageSize imageSize;
    /**
     * Decoded VIP logos keyed by trimmed URL, filled by onLoadingComplete and read first by
     * initImage.
     */
    Map<String, Bitmap> vipIconMap = new HashMap<String, Bitmap>();
    DisplayImageOptions options;

    /**
     * Shows a cached logo at once; otherwise it starts an asynchronous load at imageSize with
     * options. The load is not bound to iv: the bitmap reaches the view only on a later bind,
     * after onLoadingComplete caches it and notifyDataSetChanged makes getView call initImage
     * again for the same URL.
     */
    public void initImage(String url, final ImageView iv) {

        // Keys are trimmed both here and when caching, so URLs that differ only by surrounding
        // spaces share one entry.
        Bitmap b = vipIconMap.get(url.trim());
        if (b != null) {
            iv.setImageBitmap(b);
            return;
        }
        // Load image, decode it to Bitmap and return Bitmap to callback
        ImageLoader.getInstance().loadImage(url, imageSize, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        Log.i("tracelog", "NoticeGroupAdapter onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {
                        Log.i("tracelog", "NoticeGroupAdapter onLoadingFailed");
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        // Only a non-null bitmap is cached and triggers a redraw; otherwise
                        // nothing is stored, and the next bind of that row starts a new load.
                        if (arg2 != null) {
                            vipIconMap.put(arg0.trim(), arg2);
                            notifyDataSetChanged();
                        }
                        Log.i("tracelog", "NoticeGroupAdapter onLoadingComplete arg2==null" + (arg2 == null)
                                + "arg0="
                                + arg0);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        Log.i("tracelog", "NoticeGroupAdapter onLoadingCancelled");
                    }
                });
    }

    /**
     * Cached child views of one row, stored in that row's tag.
     */
    private class HolderView {
        LinearLayout lay_group;
        TextView tv_group_name;
        ImageView iv_check;
        CircleImageView img_group_icon;
    }
}
