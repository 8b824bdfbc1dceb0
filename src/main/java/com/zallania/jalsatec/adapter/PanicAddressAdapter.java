/*
 * Adapts a list of Android Address results into rows that each show one joined line. Up to the
 * first three address lines are read, nulls become empty, and each line is appended after ", "
 * unless the text built so far already contains it.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import java.util.List;

public class PanicAddressAdapter extends BaseAdapter{
	/**
	 * Used by reference and must not be null, since getCount reads its size directly.
	 */
	List<Address>   list;
	Context mContext=null;
	public PanicAddressAdapter(Context mContext,List<Address>   list) {
		this.list=list;
		this.mContext=mContext;
	}
	@Override
	public int getCount() {
		return list.size();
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
		HolderView holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.location_info_adapter_item,null);

			holder = new HolderView();
			holder.tv_address1 = (TextView)convertView.findViewById(R.id.tv_address1);
			holder.tv_address2 = (TextView)convertView.findViewById(R.id.tv_address2);
			holder.redio_location = (ImageView)convertView.findViewById(R.id.iv_location);
			holder.relay_choose_location=(RelativeLayout)convertView.findViewById(R.id.relay_choose_location);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		// The location icon is hidden on every row.
		holder.redio_location.setVisibility(View.GONE);
		Address address=list.get(position);
		String   allAddress="";
		// Each line is read in its own try block, so a failure on one still lets the others be
		// added.
		try{
			String address0= address.getAddressLine(0);
			if(address0==null){
				address0="";
			}
			allAddress=allAddress+address0;
		}catch (Exception e){
		}
		try{
			String address1= address.getAddressLine(1);
			if(address1==null){
				address1="";
			}
			// The contains check skips repeats and also empty lines, because every string contains
			// "": e.g. "12 Main St, Springfield" followed by "Springfield" stays unchanged.
			if(!allAddress.contains(address1))
			allAddress=allAddress+(allAddress.length()>0?", ":"")+address1;
		}catch (Exception e){
		}
		try{
			String address2= address.getAddressLine(2);
			if(address2==null){
				address2="";
			}
			if(!allAddress.contains(address2))
			allAddress=allAddress+(allAddress.length()>0?", ":"")+address2;
		}catch (Exception e){
		}
		// Only the first text view is filled; tv_address2 keeps whatever the layout or recycled
		// row holds.
		holder.tv_address1.setText(allAddress);

		return convertView;
	}

    private class HolderView{
    	TextView  tv_address1;
    	TextView  tv_address2;
		RelativeLayout relay_choose_location;
		ImageView redio_location;
        View      split_botton_line;
    }
}
