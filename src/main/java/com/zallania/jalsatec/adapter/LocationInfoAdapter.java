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
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.log.MyLog;

import java.util.List;

public  class LocationInfoAdapter extends BaseAdapter {


	Context mContext;
	List<Address> list;
	public LocationInfoAdapter(Context mContext,List<Address> list){
		this.list = list;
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
		HolderView holderView = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.location_info_adapter_item, null);
			holderView = new HolderView();
			holderView.tv_address1 = (TextView) convertView.findViewById(R.id.tv_address1);
			holderView.tv_address2 = (TextView) convertView.findViewById(R.id.tv_address2);
			holderView.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
			holderView.relay_choose_location = (RelativeLayout) convertView.findViewById(R.id.relay_choose_location);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		Address address = list.get(position);
		// Lines are joined with ", ", and a line is skipped when its text is already inside the
		// result: "12 High St", "Springfield", "12 High St" give "12 High St, Springfield". An
		// empty or null line is skipped too, since every string contains "".
		String address_original = "";
		try {
			String address0 = address.getAddressLine(0);
			if(address0==null){
				address0="";
			}
			address_original =address_original+address0;
		} catch (Exception e) {
			
		}
		try {
			String address1 = address.getAddressLine(1);
			if(address1==null){
				address1="";
			}
			MyLog.write("alexmorgan", "address2="+address1);
			if(!address_original.contains(address1)){
				address_original =address_original+(address_original.length()>0?", ":"")+address1;
			}
		} catch (Exception e) {
			
		}
		try {
			String address2 = address.getAddressLine(2);
			if(address2==null){
				address2="";
			}
			MyLog.write("alexmorgan", "address3="+address2);
			if(!address_original.contains(address2)){
				address_original =address_original+(address_original.length()>0?", ":"")+address2;
			}
		} catch (Exception e) {
			
		}
		
		holderView.tv_address1.setText(address_original);
		
		// Runs on every bind, so a new list that no longer holds the chosen text resets the
		// choice.
		if(!isLcaotionExit(list, LocationActivity.getMyAddress)){
			LocationActivity.getMyAddress = "";
		}
		
		if(LocationActivity.getMyAddress==null||LocationActivity.getMyAddress.equals("")){
			// Binding has a side effect: drawing row 0 with no choice stored makes its text the
			// choice.
			if(position==0){
				LocationActivity.getMyAddress = address_original;
				holderView.iv_location.setImageResource(R.mipmap.radio_btn_check);
			}else{
				holderView.iv_location.setImageResource(R.mipmap.radio_btn_no_check);
			}
				
		}else if(LocationActivity.getMyAddress.equals(address_original)){
			holderView.iv_location.setImageResource(R.mipmap.radio_btn_check);
		}else{
			holderView.iv_location.setImageResource(R.mipmap.radio_btn_no_check);
		}
		
		// The icon and the whole row both select. Each rebuilds the text the same way, so it
		// equals what getView compares.
		holderView.iv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address_original = "";
				try {
					String address0 = address.getAddressLine(0);
					if(address0==null){
						address0="";
					}
					address_original =address_original+address0;
				} catch (Exception e) {
					
				}
				try {
					String address1 = address.getAddressLine(1);
					if(address1==null){
						address1="";
					}
					if(!address_original.contains(address1)){
						address_original =address_original+(address_original.length()>0?", ":"")+address1;
					}
				} catch (Exception e) {
					
				}
				try {
					String address2 = address.getAddressLine(2);
					if(address2==null){
						address2="";
					}
					if(!address_original.contains(address2)){
						address_original =address_original+(address_original.length()>0?", ":"")+address2;
					}
				} catch (Exception e) {
					
				}
				LocationActivity.getMyAddress = address_original;
				// The refresh rebinds every row, so the old radio mark turns off.
				notifyDataSetChanged();
				
			}
		});
		
		holderView.relay_choose_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address_original = "";
						try {
							String address0 = address.getAddressLine(0);
							if(address0==null){
								address0="";
							}
							address_original =address_original+address0;
						} catch (Exception e) {
							
						}
						try {
							String address1 = address.getAddressLine(1);
							if(address1==null){
								address1="";
							}
							if(!address_original.contains(address1)){
								address_original =address_original+(address_original.length()>0?", ":"")+address1;
							}
						} catch (Exception e) {
							
						}
						try {
							String address2 = address.getAddressLine(2);
							if(address2==null){
								address2="";
							}
							if(!address_original.contains(address2)){
								address_original =address_original+(address_original.length()>0?", ":"")+address2;
							}
						} catch (Exception e) {
							
						}
				LocationActivity.getMyAddress = address_original;
				notifyDataSetChanged();
				
			}
		});
		return convertView;
	}
	
	
	
	/**
	 * Returns true when any row's built text equals address. A null or unmatched address gives
	 * false, and so does an empty list.
	 */
	public boolean isLcaotionExit(List<Address> list,String address){
		
		for(int i=0;i<list.size();i++){
			Address address2 = list.get(i);
			
			String address_original = "";
			try {
				String address0 = address2.getAddressLine(0);
				if(address0==null){
					address0="";
				}
				address_original =address_original+address0;
			} catch (Exception e) {
				
			}
			try {
				String address1 = address2.getAddressLine(1);
				if(address1==null){
					address1="";
				}
				if(!address_original.contains(address1)){
					address_original =address_original+(address_original.length()>0?", ":"")+address1;
				}
			} catch (Exception e) {
				
			}
			try {
				String address3 = address2.getAddressLine(2);
				if(address3==null){
					address3="";
				}
				if(!address_original.contains(address3)){
					address_original =address_original+(address_original.length()>0?", ":"")+address3;
				}
			} catch (Exception e) {
				
			}
			
			if(address_original.equals(address)){
				return true;
			}
		}
		return false;
		
	}

	private class HolderView{
		public TextView tv_address1;
		public TextView tv_address2;
		public ImageView iv_location;
		public RelativeLayout relay_choose_location;
		
	}
	
	
	

}
