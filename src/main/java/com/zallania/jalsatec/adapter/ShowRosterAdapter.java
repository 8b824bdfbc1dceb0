package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.entity.Roster;

import java.util.List;

/**
 * Rows of a saved roster (ShowRosterActivity): the first property's value as the name, the other
 * values after it. The row's right_lay (shown by the screen after a left swipe) holds a delete
 * button that removes the entry from the list shown. The list is held by reference.
 */
public class ShowRosterAdapter extends BaseAdapter {
	Context mContext;
	List<Roster> rosters;

	public ShowRosterAdapter(Context context, List<Roster> rosters) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_roster, null);
			holder.tv_roster_name = (TextView) convertView.findViewById(R.id.tv_roster_name);
			holder.tv_roster_info = (TextView) convertView.findViewById(R.id.tv_roster_info);
			holder.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.right_lay.setVisibility(View.GONE);
		bindRoster(rosters.get(position), holder.tv_roster_name, holder.tv_roster_info);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rosters.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Name from the first property, the remaining values joined by two spaces.
	 */
	static void bindRoster(Roster roster, TextView tv_name, TextView tv_info) {
		List<?> properties = roster.getProperties();
		String name = "";
		StringBuilder info = new StringBuilder();
		if (properties != null) {
			for (int i = 0; i < properties.size(); i++) {
				String value = ((Property) properties.get(i)).getValue();
				if (value == null) {
					value = "";
				}
				if (i == 0) {
					name = value;
				} else if (!value.trim().equals("")) {
					if (info.length() > 0) {
						info.append("  ");
					}
					info.append(value);
				}
			}
		}
		tv_name.setText(name);
		tv_info.setText(info.toString());
		tv_info.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private class HolderView {
		TextView tv_roster_name;
		TextView tv_roster_info;
		LinearLayout right_lay;
		Button deleteBtn;
	}
}
