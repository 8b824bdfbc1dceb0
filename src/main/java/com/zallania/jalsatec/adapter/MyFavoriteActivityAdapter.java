/*
 * Lists names in single-TextView rows, taken either from a String array or from the file names in
 * a File array. Each constructor fills only one of the two arrays, and type picks which one
 * getCount and getView read: 0 means the strings, any other value means the files.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import java.io.File;

public class MyFavoriteActivityAdapter extends BaseAdapter {
	
	Context mContext;
	File[] files;
	String[] items;
	int type=0;
	
	public MyFavoriteActivityAdapter(Context context,File[] urls,int type) {
		this.mContext= context;
		this.files = urls;
		this.type = type;
	}
	
	public MyFavoriteActivityAdapter(Context context,String[] urls,int type) {
		this.mContext= context;
		this.items = urls;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows. So an adapter built with a File array but type 0, or
		// with a String array and a nonzero type, shows an empty list instead of reading the unset
		// array.
		if(type==0){
			if(items == null){
				return 0;
			}else{
				return items.length;
			}
		}else{
			if(files == null){
				return 0;
			}else{
				return files.length;
			}
		}
		
		
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_favorite_adapter_item, null);
			holder.tv_favorite_item =(TextView) convertView.findViewById(R.id.tv_favorite_item);
			convertView.setTag(holder);
		}else{
			holder =(HolderView) convertView.getTag();
		}
		if(type==0){
			holder.tv_favorite_item.setText(items[position]);
		}else{
			holder.tv_favorite_item.setText(files[position].getName());
		}
		
		return convertView;
	}
	private class HolderView{
		TextView tv_favorite_item;
	}

}
