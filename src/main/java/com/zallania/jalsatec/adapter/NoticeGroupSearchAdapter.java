/*
 * Lists groups for a search screen: each row shows an icon chosen from the group's type, possibly
 * replaced by a VIP or channel logo, and the group name with the part matching the search text
 * styled. Logos go through initImage, which uses vipIconMap as a cache keyed by trimmed URL. A
 * finished load stores the bitmap and notifies the adapter, so the next bind of that row takes the
 * logo from the cache. For a VIP group with no stored verify result, each bind sends a VIP info
 * request and records its sequence in a shared map. Clicks on the row or the name report the
 * position to the OnClickListener.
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
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.JNIMsgProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeGroupSearchAdapter extends BaseAdapter{

    /**
     * Must be non-null, since getCount calls size on it directly.
     */
    private List<GroupEntity> groupEntities;

    private Context mContext;

    private GroupEntity selectGroupEntity;

    ImageSize imageSize;
    /**
     * Filled only by onLoadingComplete with non-null bitmaps and read by initImage before any new
     * load.
     */
    Map<String,Bitmap> vipIconMap=new HashMap<String,Bitmap>();
    DisplayImageOptions options;

    /**
     * Search text; rows whose name contains it, ignoring case, get the matched part styled.
     */
    private String matchedInfo="";

    OnClickListener listener;

    public NoticeGroupSearchAdapter(Context mContext, List<GroupEntity>groupEntities, String matchedInfo, OnClickListener listener) {
        this.mContext=mContext;
        this.groupEntities=groupEntities;
        this.matchedInfo=matchedInfo;
        selectGroupEntity = null;
        this.listener = listener;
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

    /**
     * Only stores the text; visible rows change only after the caller notifies the adapter.
     */
    public void updateMatchedInfo(String matchedInfo) {
        this.matchedInfo=matchedInfo;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Views are looked up and the icon border is set once per inflated row; recycled rows get
        // their holder back from the view tag.
        if (convertView==null){
            holderView=new HolderView();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_chat_at_adapter,null);
            holderView.lay_group = (LinearLayout)convertView.findViewById(R.id.lay_group);
            holderView.tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
            holderView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            holderView.img_group_icon = (CircleImageView) convertView.findViewById(R.id.img_group_icon);

            holderView.img_group_icon.setBorderColor(mContext.getResources().getColor(R.color.group_icon_circle_border_color));
            holderView.img_group_icon.setBorderWidth((int)mContext.getResources().getDimension(R.dimen.split_line_width));
            holderView.img_group_icon.setType(0);

            // The check mark is hidden on every new row, so the image set for it later in getView
            // stays hidden.
            holderView.iv_check.setVisibility(View.GONE);

            convertView.setTag(holderView);
        }else {
            holderView=(HolderView) convertView.getTag();

        }
        // An exception anywhere in this block stops the rest of the binding for the row, but the
        // click listeners below are still set.
        try {
            GroupEntity groupEntity=groupEntities.get(position);

            // Icon by group type. The channel or id 0 branch is reached only when no listed type
            // matches, and only that branch adds padding; other rows have none.
            holderView.img_group_icon.setPadding(0, 0, 0, 0);
            // Types 1, 9, 10 and 6 share the same base_group icon.
            if(groupEntity.getGroupType() == 8){
                holderView.img_group_icon.setImageResource(R.drawable.my_circle);
            }else if((groupEntity.getGroupType() == 1)
                    || (groupEntity.getGroupType() == 9)
                    || (groupEntity.getGroupType() == 10)){
                holderView.img_group_icon.setImageResource(R.drawable.base_group);
            }else if(groupEntity.getGroupType() == 6){
                holderView.img_group_icon.setImageResource(R.drawable.base_group);
            }else if(groupEntity.getGroupType() == -1){
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_news);
            }else if(groupEntity.getGroupType() == -2){
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_team);
            }else if(groupEntity.getGroupType() == -3){
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_notification);
            }else if(groupEntity.isChannel() || groupEntity.getGroupId()==0){
                holderView.img_group_icon.setImageResource(R.drawable.jalsatec_team);
                holderView.img_group_icon.setPadding(10, 10, 10, 10);
            }else{
                holderView.img_group_icon.setImageResource(R.drawable.iv_group);
            }

            // The size comes from the first row ever bound and is then reused by every later logo
            // load.
            int w=holderView.img_group_icon.getLayoutParams().width;
            int h=holderView.img_group_icon.getLayoutParams().height;
            Log.i("jmorrow","noticegroupsAdapter w="+w+"h="+h);
            if (imageSize == null){
                imageSize = new ImageSize(w,h);
            }

            // The map is keyed by the group id as a string, so group id 42 is looked up as "42".
            String vipID= MainActivity.vipGroupMap.get(groupEntity.getGroupId() + "");
            if(vipID != null) {
                // A request goes out only while no verify result is stored for this VIP id; its
                // returned sequence is recorded against the group id string, and a failed request
                // is ignored.
                if(JNIMsgProxy.vip_verify_res_seq_map.get(vipID) == null) {
                    try {
                        int seq = MsgHandler.vip_Infor_req(groupEntity.getGroupId());
                        JNIMsgProxy.vip_verify_req_seq_map.put(seq + "", groupEntity.getGroupId() + "");
                    } catch (Exception e) {
                    }
                }
            }
            if(vipID != null) {
                // The logo URL is read from the "VIP_Info" preferences under the VIP id; the empty
                // default means no load, so the type icon stays.
                SharedPreferences preferences = Constants.mContext.getSharedPreferences("VIP_Info", Context.MODE_PRIVATE);
                String logoUrl = preferences.getString(vipID + "", "");
                Log.i("jmorrow","NoticeGroupAdapter vipID="+vipID+"logoUrl="+logoUrl);
                if(logoUrl != null && !logoUrl.equals("")) {
                    initImage(logoUrl,holderView.img_group_icon);
                }
            }else {
                // Non-VIP channels use their own logo URL instead.
                if (groupEntity.isChannel()){
                    String url = groupEntity.getLogoUrl();
                    // A null or empty logo URL means no load is made.
                    if(url != null && !url.equals("")){
                        initImage(url,holderView.img_group_icon);
                    }
                }
            }

            // String concatenation turns a null name into the text "null", so groupName is never
            // null.
            final String groupName=groupEntity.getNoticeGroupName()+"";

            // Matching is case-insensitive. For the name "Team Alpha" and search "alp", start is 5
            // and end is 8, so characters 5 to 7 ("Alp") are styled.
            if (matchedInfo!=null&&!matchedInfo.equals("")&&groupName!=null&&groupName.toLowerCase().contains(matchedInfo.toLowerCase())){
                int start=groupName.toLowerCase().indexOf(matchedInfo.toLowerCase());
                int matchedInfoLength=matchedInfo.length();
                int end=start+matchedInfoLength;
                SpannableUtil.initTextViewColor(groupName,holderView.tv_group_name,mContext,start,end,R.style.blue_search_text_style);
            }else {
                holderView.tv_group_name.setText(groupName);
            }

            // A row is marked selected when its group id equals the selected entity's id.
            if(selectGroupEntity != null && groupEntity.getGroupId() == selectGroupEntity.getGroupId()){
                holderView.iv_check.setImageResource(R.mipmap.radio_btn_check);
            }else{
                holderView.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
            }

        }catch (Exception e){}

        // Set on every bind so a recycled view reports its current position; listener must be
        // non-null.
        holderView.tv_group_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holderView.lay_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        return convertView;
    }

    public void initImage(final String url,ImageView view){
        // A cache hit sets the bitmap at once; a miss starts an asynchronous load that never
        // touches this view, and the logo appears only on a later bind after the notify below. A
        // failed or cancelled load only logs, leaving the type icon.
        Bitmap bm=vipIconMap.get(url.trim());
        if (bm!=null){
            view.setImageBitmap(bm);
        }else {
            ImageLoader.getInstance().loadImage(url,imageSize,options,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    Log.i("jmorrow","NoticeGroupAdapter onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Log.i("jmorrow","NoticeGroupAdapter onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap bitmap) {
                    if (bitmap!=null){
                        // Trimmed the same way as the lookup above, so the next bind of this URL
                        // hits the cache.
                        vipIconMap.put(imageUri.trim(),bitmap);
                        // Rebinds the visible rows so the cached logo is picked up by initImage.
                        notifyDataSetChanged();
                    }
                    Log.i("jmorrow","NoticeGroupAdapter onLoadingComplete arg2==null"+(bitmap==null)+"arg0="+imageUri);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.i("jmorrow","NoticeGroupAdapter onLoadingCancelled");
                }
            });

        }

    }

    /**
     * Receives the adapter position of the clicked row.
     */
    public interface OnClickListener{
        void onItemClick(int position);
    }

    /**
     * Holds a row's views so recycled rows skip findViewById; kept as the row view's tag.
     */
    private class HolderView{
        LinearLayout lay_group;
        TextView tv_group_name;
        ImageView iv_check;
        CircleImageView img_group_icon;
    }

    public interface SelectListener{
        void onSelect(GroupEntity groupEntity);
    }
}
