/*
 * Backs an expandable list in which each group is a news item shown as a date header and each
 * child is one detail entry of that item, with a title, a thumbnail and a click that reports the
 * entry's HTML URL. The list given to the constructor is held by reference: addAll empties and
 * refills that same list, then notifies. Every notifyDataSetChanged also calls the listener's
 * onExpandAll, so the host can expand groups again after each data change. Thumbnails come through
 * the shared ImageLoader, which the constructor initializes. Each image view is tagged with the
 * URL it last asked for, so a callback for an older URL on a recycled view is ignored.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.NewDetailEntity;
import com.zallania.jalsatec.entity.NewsEntity;
import com.zallania.support.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewDetailAdapter extends BaseExpandableListAdapter {

    private List<NewsEntity> mNewsList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Shared by every child thumbnail load: an empty URI shows image_empty, a failure shows
     * image_error, and RGB_565 uses 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions options;
    ImageSize imageSize;
    /**
     * Optional; clicks and onExpandAll are skipped while it is null.
     */
    private NewsListener newsListener;

    public interface NewsListener{
        void onGotoDetail(String htmImageUrl);
        void onExpandAll();
    }

    public void setNewsListener(NewsListener newsListener) {
        this.newsListener = newsListener;
    }

    public NewDetailAdapter(Context mContext, List<NewsEntity> newsList) {
        super();
        this.mContext =mContext;
        // Must run before getChildView calls loadImage on the same singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        this.mNewsList = newsList;
        inflater = LayoutInflater.from(mContext);
        // Target size passed to every thumbnail load; with ImageScaleType.EXACTLY the decoded
        // bitmap is scaled to fit it.
        imageSize = new ImageSize(200,100);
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
    public int getGroupCount() {
        // A null list reports zero groups, so no other method is asked for a group.
        return mNewsList != null ? mNewsList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the list, the news item or its detail list is null, so such a group
        // expands to nothing.
        if (mNewsList != null){
            NewsEntity newsEntity = mNewsList.get(groupPosition);
            if(newsEntity != null){
                List<NewDetailEntity> detailEntityList = newsEntity.getDetailList();
                return detailEntityList != null ? detailEntityList.size() : 0;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mNewsList != null ? mNewsList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mNewsList != null){
            NewsEntity newsEntity = mNewsList.get(groupPosition);
            if(newsEntity != null){
                List<NewDetailEntity> detailEntityList = newsEntity.getDetailList();
                // Returns null when the news item has no detail list.
                return detailEntityList != null ? detailEntityList.get(childPosition) : null;
            }
            return null;
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves: group 3 has id 3, and child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_head, null);
        }
        //新闻时间
        TextView tvNewsDate = ViewHolder.get(convertView,R.id.tv_news_date);
        NewsEntity newsEntity = mNewsList.get(groupPosition);
        Log.i("tvance","jalsatec newsEntity.getNewsDate() :" +newsEntity.getNewsDate());
        // The stored value is treated as seconds and multiplied by 1000 to get milliseconds; the
        // long literal makes the product long. A value of 60 becomes 60000 ms and prints as one
        // minute after the epoch in the device's time zone.
        Date date = new Date(newsEntity.getNewsDate() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String newsDate = sdf.format(date);
        tvNewsDate.setText(newsDate);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.item_news_detail_child,null);
        }
        // No null checks here: this relies on getChildrenCount having returned more than zero for
        // this group.
        final NewDetailEntity newDetailEntity = mNewsList.get(groupPosition).getDetailList().get(childPosition);
        LinearLayout linearLayout = ViewHolder.get(convertView,R.id.lay_new_child);
        LinearLayout linBottom = ViewHolder.get(convertView,R.id.lay_bottom);
        View childDivider = ViewHolder.get(convertView,R.id.view_divider);
        TextView tvChild = ViewHolder.get(convertView,R.id.tv_news_title);
        final ImageView iv_news_img = ViewHolder.get(convertView,R.id.iv_news_img);
        // Set on every bind, since a recycled view may carry any visibility.
        linBottom.setVisibility(View.VISIBLE);
        //分割线
        if(childPosition == getChildrenCount(groupPosition) -1){
            childDivider.setVisibility(View.GONE);
        }else {
        childDivider.setVisibility(View.VISIBLE);
        }
        tvChild.setText(newDetailEntity.getTitle());
        // A new listener is set on every bind so the click reports the entity now shown, not the
        // one bound earlier to a recycled view.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListener != null) {
                    newsListener.onGotoDetail(newDetailEntity.getHtmlUrl());
                }

            }
        });
        if (newDetailEntity.getImageUrl() != null && !"".equals(newDetailEntity.getImageUrl())) {
            Log.i("jmorrow","newDetailEntity.getImageUrl1="+newDetailEntity.getImageUrl()+"imageSize="+imageSize);
            // The tag holds the URL requested for this view; each callback below compares its URL
            // with it and does nothing on a mismatch.
            iv_news_img.setTag(R.id.iv_news_img, newDetailEntity.getImageUrl());
            // loadImage does not attach the bitmap to a view itself; only onLoadingComplete below
            // puts it into iv_news_img.
            ImageLoader.getInstance().loadImage(newDetailEntity.getImageUrl(), imageSize, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    if (s.equals(iv_news_img.getTag(R.id.iv_news_img))) {
                        iv_news_img.setImageResource(R.drawable.image_loading);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (s.equals(iv_news_img.getTag(R.id.iv_news_img))) {
                        iv_news_img.setImageResource(R.drawable.image_error);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (s.equals(iv_news_img.getTag(R.id.iv_news_img))) {
                        iv_news_img.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        }else {
            // Clearing the tag makes any load still pending for this recycled view fail the URL
            // check, so it cannot overwrite the empty placeholder.
            iv_news_img.setTag(R.id.iv_news_img, null);
            iv_news_img.setImageResource(R.drawable.image_empty);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 初始化数据
     * @param mList  筛选过的数据
     */
    public void addAll(List<NewsEntity> mList){

        // Changes the list passed to the constructor, so its owner sees the new contents too.
        mNewsList.clear();
        mNewsList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // onExpandAll runs after the base notification, so the host acts on the updated groups.
        super.notifyDataSetChanged();
        if (newsListener != null) {
            newsListener.onExpandAll();
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

}
