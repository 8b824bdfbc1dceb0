/*
 * Adapts a list of Contact entries into rows that show a name, a short number and a relationship.
 * getView inflates the row layout only when no recycled view is passed in, caches its three
 * TextViews in a HolderView stored as the view's tag, and then fills them from the contact at the
 * given position. Any field whose value is null or empty is set to GONE, so the row collapses
 * around it.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.List;

public class MyEmergencyContactDialogAdapter extends BaseAdapter {
	/**
	 * Held by reference rather than copied, so getCount reads its current size on every call and
	 * later changes to the caller's list show up on the next refresh.
	 */
	List<Contact> contacts;
	Context mContext;
	
	
	public MyEmergencyContactDialogAdapter( Context context, List<Contact> contactList) {
		mContext=context;
		contacts=contactList;
	}

	@Override
	public int getCount() {
		
		return contacts.size();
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
	    Contact itemInfo = null;
		if (convertView ==null) {
			holder =  new HolderView();
			   convertView = LayoutInflater.from(mContext).inflate(R.layout.my_emergency_dialog_adapter, null);
			   holder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
			   holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			   holder.tv_relationship = (TextView) convertView.findViewById(R.id.tv_relationship);
			   convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		itemInfo = contacts.get(position);
		// Every field sets its visibility in both branches because a recycled row may still carry
		// GONE from an earlier contact whose fields were empty.
		if (itemInfo!=null) {
			try {
				holder.tv_name.setText(itemInfo.getContactName());
				if (itemInfo.getContactName()!= null && !itemInfo.getContactName().equals("")) {
					holder.tv_name.setVisibility(View.VISIBLE);
				}else{
					holder.tv_name.setVisibility(View.GONE);
				}
				
				// Relationship text is only written when it is non-empty; when the field is hidden
				// it keeps a recycled row's old text, which is never seen.
				if (itemInfo.getRelationship()!= null && !itemInfo.getRelationship().equals("")) {
					holder.tv_relationship.setText(itemInfo.getRelationship());
					holder.tv_relationship.setVisibility(View.VISIBLE);
				}else {
					holder.tv_relationship.setVisibility(View.GONE);
				}
				holder.tv_phone.setText(itemInfo.getContactShortNum());
				if (itemInfo.getContactShortNum()!= null && !itemInfo.getContactShortNum().equals("")) {
					holder.tv_phone.setVisibility(View.VISIBLE);
				}else{
					holder.tv_phone.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
		return convertView;
	}
	private class HolderView{
		TextView tv_name;
		TextView tv_phone;
		TextView tv_relationship;
	}

}
