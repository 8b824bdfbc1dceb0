package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createRoster.RosterEditActivity;
import com.zallania.jalsatec.entity.Roster;

import java.util.List;

/**
 * Rows of the roster being created (ShowRosterListActivity over CreateFileMainActivity.rosters),
 * shown like ShowRosterAdapter. The row's right_lay (shown after a left swipe) holds edit, which
 * opens RosterEditActivity on this entry (its static rosterPostion) in place of this screen, and
 * delete, which removes the entry. The list is held by reference.
 */
public class ShowRosterListAdapter extends BaseAdapter {
	Context mContext;
	List<Roster> rosters;

	public ShowRosterListAdapter(Context context, List<Roster> rosters) {
		this.mContext = context;
		this.rosters = rosters;
	}

	@Override
	public int getCount() {
		if (rosters == null) {
			return 0;
		}
		return rosters.size();
	}

	@Override
	public Object getItem(int position) {
		return rosters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_roster_list, null);
			holder.tv_roster_name = (TextView) convertView.findViewById(R.id.tv_roster_name);
			holder.tv_roster_info = (TextView) convertView.findViewById(R.id.tv_roster_info);
			holder.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			holder.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.right_lay.setVisibility(View.GONE);
		ShowRosterAdapter.bindRoster(rosters.get(position), holder.tv_roster_name, holder.tv_roster_info);
		holder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RosterEditActivity.rosterPostion = position;
				Activity activity = (Activity) mContext;
				activity.startActivity(new Intent(mContext, RosterEditActivity.class));
				activity.finish();
			}
		});
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rosters.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class HolderView {
		TextView tv_roster_name;
		TextView tv_roster_info;
		LinearLayout right_lay;
		Button editBtn;
		Button deleteBtn;
	}
}
