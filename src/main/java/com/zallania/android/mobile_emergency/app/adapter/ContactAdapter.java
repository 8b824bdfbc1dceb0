/*
 * Shows contacts as rows of name and short number, sorted by name without regard to case. The
 * constructor sorts the given list in place with shellsort, so the caller's list is reordered too,
 * and then keeps that list by reference. getView reuses rows through a holder stored in the view's
 * tag, and shows a string resource where a contact has no name.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.List;

public class ContactAdapter extends BaseAdapter{


	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Contact> mLists;

	public ContactAdapter(Context context, List<Contact> lists) {
		mContext = context;
		if(lists!=null){
			// Any exception thrown while sorting, such as one from a contact with a null name, is
			// caught, and the list keeps whatever order it had reached.
			try {
				if (lists.size() > 1) {
					shellsort(lists, lists.size());
				}
			} catch (Exception e) {
				
			}
			
		}
		mLists = lists;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Shell sort with gaps n/2, n/4 and so on down to 1, comparing lower-cased names. For n = 5
	 * the gaps are 2 and 1, so elements 0, 2, 4 and then 1, 3 are insertion-sorted first, and then
	 * the whole list.
	 */
	public void shellsort(List<Contact> data, int n) {
		int i, j, h;
		for (h = n / 2; h > 0; h /= 2) {
			for (i = 0; i < h; i++) {
				for (j = i + h; j < n; j = j + h) {
					String objectStr = data.get(j).getContactName().toLowerCase();
					String objectStrPre = data.get(j - h).getContactName().toLowerCase();

					if (objectStr.compareTo(objectStrPre) < 0) {
						Contact t = data.get(j);
						int k = 0;
						// Shift larger names one gap to the right until the saved contact's slot
						// is found; k ends one gap before that slot.
						for (k = j - h; k >= 0; k = k - h) {
							String temp = data.get(k).getContactName().toLowerCase();
							String tempT = t.getContactName().toLowerCase();
							if (temp.compareTo(tempT) > 0) {
								data.set(k + h, data.get(k));
							} else
								break;
						}
						data.set(k + h, t);
					}
				}
			}
		}

	}

	@Override
	public int getCount() {
		if (mLists == null) {
			return 0;
		} else {
			return mLists.size();
		}
		
	}

	@Override
	public Object getItem(int arg0) {
		return mLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hondler hondler;
		if (convertView == null) {
			hondler = new Hondler();
			convertView = mLayoutInflater.inflate(R.layout.call_contact_item, null);
			hondler.call_contact_item_username = (TextView) convertView.findViewById(R.id.call_contact_item_username);
			hondler.call_contact_item_usernumber = (TextView) convertView
					.findViewById(R.id.call_contact_item_usernumber);
			convertView.setTag(hondler);
		}else{
			hondler = (Hondler) convertView.getTag();
		}
		if (mLists.get(position).getContactName()!=null) {
			hondler.call_contact_item_username.setText(mLists.get(position).getContactName());
			
		}else{hondler.call_contact_item_username.setText(mContext.getResources().getString(R.string.VideoCallInActivity_str8));}
		hondler.call_contact_item_usernumber.setText(mLists.get(position).getContactShortNum());
		return convertView;
	}
	final class Hondler {
		public TextView call_contact_item_username;
		public TextView call_contact_item_usernumber;
	}
	
}
