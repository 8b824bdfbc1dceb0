/*
 * Lists members by name with one contact detail underneath. The type passed to the constructor
 * picks the detail: 0 shows the email and any other value shows the phone. A member with a usable
 * value gets a normal-colored name and the detail line. Otherwise the name takes the disabled
 * color and the detail line is hidden.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.List;

public class ExtMemberAdapter extends BaseAdapter{
	Context mContext;
	List<UserEntity> members;
	int type=0;
	
	private class HolderView{
		TextView tv_name;
		TextView tv_member_info;
	}
	
	public ExtMemberAdapter(Context context,List<UserEntity> members,int t){
		mContext=context;
		this.members=members;
		type=t;
	}
	
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null here and 0 from getItemId; rows are read straight from the members
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView hv;
		if(null==convertView){
			hv=new HolderView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.ext_members_adapter_item, null);
			hv.tv_name=(TextView) convertView.findViewById(R.id.tv_member_name);
			hv.tv_member_info=(TextView) convertView.findViewById(R.id.tv_member_info);
			convertView.setTag(hv);
		}
		else{
			hv=(HolderView) convertView.getTag();
		}
		
		UserEntity ue=members.get(position);
		hv.tv_name.setText(ue.getUserName());
		if (type==0) {
			String emailEt=ue.getEmail();
			if (emailEt!=null && !emailEt.trim().equals("")) {
				// Both branches set color and visibility on every bind because row views are
				// reused.
				hv.tv_name.setTextColor(mContext.getResources().getColor(R.color.normal_black_color));
				hv.tv_member_info.setVisibility(View.VISIBLE);
				hv.tv_member_info.setText(emailEt);
			}else {
				hv.tv_name.setTextColor(mContext.getResources().getColor(R.color.sms_email_member_title_disable_color));
				hv.tv_member_info.setVisibility(View.GONE);
			}
			
		}
		else{
			String smsPhone="";
			// Concatenating with "" turns a null phone into the text "null", which has no ")" and
			// so falls to the hidden branch.
			smsPhone=ue.getPhone()+"";
			smsPhone=smsPhone.trim();
			int j=smsPhone.indexOf(")");
			//"(" + countryCode + ")" + localPhone  j>=0 需要执行if,否则执行else else将手机号码 "(852)" 过滤掉
			if(smsPhone!=null && !smsPhone.trim().equals("") && j>=0  && j != smsPhone.length()-1){
				hv.tv_name.setTextColor(mContext.getResources().getColor(R.color.normal_black_color));
				hv.tv_member_info.setVisibility(View.VISIBLE);
				hv.tv_member_info.setText(smsPhone);
			}else {
				hv.tv_name.setTextColor(mContext.getResources().getColor(R.color.sms_email_member_title_disable_color));
				hv.tv_member_info.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
