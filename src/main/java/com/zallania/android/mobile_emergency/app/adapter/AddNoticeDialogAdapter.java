/*
 * Shows members as rows with a name and a check icon, and lets a tap toggle each member in or out
 * of a selection map that the caller passes in. The map is keyed by the member's short number as a
 * string. On each tap the row icon, the member's own chosen flag and the map entry are changed
 * together.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Member;

import java.util.List;
import java.util.Map;

public class AddNoticeDialogAdapter extends BaseAdapter
{
	List<Member> members;
	Context mContext;
	Map<String, Member> choosedMembers;
	/**
	 * The member list and the selection map are held by reference, not copied, so taps here change
	 * the caller's map directly.
	 */
	public AddNoticeDialogAdapter(Context context, List<Member> members, Map<String, Member> choosedMembers)
	{
		this.mContext = context;
		this.members = members;
		this.choosedMembers = choosedMembers;
	}

	@Override
	public int getCount()
	{
		return members.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView;
		if(convertView == null)
		{
			holderView = new HolderView();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.add_notice_member_dialog_item, null);
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holderView.item_lay = (LinearLayout) convertView.findViewById(R.id.item_lay);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		// The checked state is read from the map, not from the member's chosen flag, so a recycled
		// row shows the state of the member now at this position.
		if(choosedMembers.get("" + members.get(position).getUserShortNum()) != null )
		{
			holderView.iv_check.setImageResource(R.mipmap.iv_checked);
		}
		else
		{
			holderView.iv_check.setImageResource(R.mipmap.iv_no_checked);
		}
		holderView.tv_name.setText(members.get(position).getFirstName() + " " + members.get(position).getLastNameString());
		// The listener is replaced on every bind so a reused row acts on its current position; the
		// tap updates the icon itself rather than asking the list to redraw.
		holderView.item_lay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(choosedMembers.get("" + members.get(position).getUserShortNum()) == null )
				{
					holderView.iv_check.setImageResource(R.mipmap.iv_checked);
					members.get(position).setChoosed(true);
					choosedMembers.put("" + members.get(position).getUserShortNum(), members.get(position));
				}
				else
				{
					holderView.iv_check.setImageResource(R.mipmap.iv_no_checked);
					members.get(position).setChoosed(false);
					choosedMembers.remove(""+members.get(position).getUserShortNum());
				}
			}
		});
		return convertView;
	}

	private class HolderView
	{
		TextView tv_name;
		ImageView iv_check;
		LinearLayout item_lay;
	}
}
