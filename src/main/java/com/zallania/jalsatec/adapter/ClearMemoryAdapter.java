/*
 * Lists items that can be cleared, each row showing a name, a readable size and a check icon. A
 * tap anywhere on the row toggles the checked flag stored in the ClearMemoryEntity itself. Each
 * toggle reports to the static ClearMemoryActivity.handler with empty messages 3, 4 and 5.
 * initImage adds a bitmap cache keyed by URL, which Universal Image Loader fills, and the list is
 * refreshed when an image arrives.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.setting.ClearMemoryActivity;
import com.zallania.jalsatec.entity.ClearMemoryEntity;
import com.zallania.jalsatec.utils.FileUtils;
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

public class ClearMemoryAdapter extends BaseAdapter {
	Context mContext;
	DisplayImageOptions options; 
	/**
	 * Replaced by the caller's list in the constructor, so checked flags set here show through the
	 * same entities.
	 */
	List<ClearMemoryEntity> list=new ArrayList<ClearMemoryEntity>();
	ImageSize imageSize;
	Map<String,Bitmap> vipIconMap=new HashMap<>();
	public ClearMemoryAdapter(Context context,List<ClearMemoryEntity> parentList) {
		mContext = context;
		list = parentList;
		vipIconMap = new HashMap<>();
        // Shows iv_group for an empty URI or a failed load, decodes to RGB_565, scales exactly,
        // caches on disk and fades images in over 300 ms.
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
		return list.size();
	}

	/**
	 * Always returns null here and 0 from getItemId, so row data is reachable only through the
	 * list given to the constructor.
	 */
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
		HoldView viewHolder;
		ClearMemoryEntity clearMemoryEntity = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.clear_memory_adapter_item,null);
			viewHolder = new HoldView();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.size = (TextView) convertView.findViewById(R.id.tv_size);
			viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HoldView) convertView.getTag();
		}
		viewHolder.name.setText(clearMemoryEntity.getName());
		// The size is cast to long and shown only when positive. The text is cleared first so a
		// recycled row never keeps another item's size; a size of 0 leaves the field blank.
		long l = (long)clearMemoryEntity.getMemorySize();
		viewHolder.size.setText("");
		if(l > 0){
			viewHolder.size.setText(FileUtils.getFileSize(l));
		}

		if(clearMemoryEntity.isChecked()){
			viewHolder.checkBox.setImageResource(R.mipmap.iv_checked);
		}else{
			viewHolder.checkBox.setImageResource(R.mipmap.iv_no_checked);
		}
		
		final HoldView holdView = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entity's flag, not the icon, decides the toggle, so the state survives row
				// recycling.
				if (clearMemoryEntity.isChecked()) {
					clearMemoryEntity.setChecked(false);
					holdView.checkBox.setImageResource(R.mipmap.iv_no_checked);
					boolean is=false;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isChecked()) {
							is=true;
							break;
						}
					}
					// Message 3 goes out only when this uncheck leaves no item in the list
					// checked. Unlike messages 4 and 5, it is sent without a null check on the
					// handler. Message 5 follows every toggle.
					if (!is) {
						ClearMemoryActivity.handler.sendEmptyMessage(3);
					}
				} else {
					clearMemoryEntity.setChecked(true);
					holdView.checkBox.setImageResource(R.mipmap.iv_checked);
					if (ClearMemoryActivity.handler != null) {
						ClearMemoryActivity.handler.sendEmptyMessage(4);
					}
				}
				if (ClearMemoryActivity.handler != null) {
					ClearMemoryActivity.handler.sendEmptyMessage(5);
				}
			}
		});
		
		return convertView;
	}

	private class HoldView
	{
		TextView name;
		TextView size;
		ImageView checkBox;
	}
	
	public void initImage(String url,ImageView imageView){
		// A cached bitmap is set at once. Otherwise the image loads in the background, and only a
		// successful load is cached and triggers a refresh, so the bitmap reaches a row on a later
		// bind. Failures and cancellations change nothing.
		Bitmap bitmap=vipIconMap.get(url.trim());
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
		}
		else{
			ImageLoader.getInstance().loadImage(url, imageSize, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String uri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String uri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
					if(loadedImage!=null){
						vipIconMap.put(uri.trim(), loadedImage);
						notifyDataSetChanged();
					}
				}
				
				@Override
				public void onLoadingCancelled(String uri, View view) {
					
				}
			});
		}
	}
}
