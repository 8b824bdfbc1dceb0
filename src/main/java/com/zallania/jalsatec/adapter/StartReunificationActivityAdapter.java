/*
 * Lists reunification entries, where an entry of non-zero type is a header that may own child
 * entries. Each time getView is called for such a header, it makes sure the children sit directly
 * after it in the backing list. It inserts any that are missing and calls notifyDataSetChanged so
 * the list redraws with the extra rows. Rows of type 0 are then bound as user rows, with the name
 * in the second layout; other rows are bound as headers, with the name in the first layout.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.ReunificationSetEntity;

import java.util.List;

public class StartReunificationActivityAdapter extends BaseAdapter {
	Context mContext;
	List<ReunificationSetEntity> list;

	public StartReunificationActivityAdapter(Context mContext, List<ReunificationSetEntity> list) {
		this.list = list;
		this.mContext = mContext;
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
		ReunificationSetEntity reunificationSetEntity = list.get(position);
		// 开始添加
		if (reunificationSetEntity.getType() != 0) {
			if (reunificationSetEntity.getReunificationSetEntities().size() > 0) {// 存在子项
				// If the next item is also a header, this header's children have not been inserted
				// yet. Walking the children from last to first and inserting each at position + 1
				// keeps their order. With header A at 0 owning c1 and c2, and header B at 1, c2
				// goes in first to give [A, c2, B], then c1 to give [A, c1, c2, B]. contains skips
				// children already somewhere in the list.
				if (position < list.size() - 1 && list.get(position + 1).getType() != 0) {
					for (int i = reunificationSetEntity.getReunificationSetEntities().size() - 1; i >= 0; i--) {
						ReunificationSetEntity reus = reunificationSetEntity.getReunificationSetEntities().get(i);
						if (!list.contains(reus)) {
							list.add(position + 1, reus);
						}
					}
					Log.i("lujingang", "ReunificationSettingAdapter notifyDataSetChanged1");
					notifyDataSetChanged();
				} else {
					if (position == list.size() - 1) {// 最后项，直接添加
						for (int i = reunificationSetEntity.getReunificationSetEntities().size() - 1; i >= 0; i--) {
							ReunificationSetEntity reus = reunificationSetEntity.getReunificationSetEntities().get(i);
							if (!list.contains(reus)) {
								list.add(position + 1, reus);
							}
						}
						Log.i("lujingang", "ReunificationSettingAdapter notifyDataSetChanged2");
						notifyDataSetChanged();
					} else {// 不是最后项，判断是否已经添加
						try {
							ReunificationSetEntity reu = reunificationSetEntity.getReunificationSetEntities().get(reunificationSetEntity.getReunificationSetEntities().size() - 1);
							// When the children are already in place, the last child sits at
							// position + child count, e.g. index 2 for a header at 0 with two
							// children. The check compares by reference and inserts only when that
							// slot is past the end or holds a different object.
							if (reunificationSetEntity.getReunificationSetEntities().size() + position >= list.size() || list.get(reunificationSetEntity.getReunificationSetEntities().size() + position) != reu) {
								Log.i("lujingang", "ReunificationSettingAdapter notifyDataSetChanged3");
								for (int i = reunificationSetEntity.getReunificationSetEntities().size() - 1; i >= 0; i--) {
									ReunificationSetEntity reus = reunificationSetEntity.getReunificationSetEntities().get(i);
									if (!list.contains(reus)) {
										list.add(position + 1, reus);
									}
								}
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							Log.i("lujingang", "ReunificationSettingAdapter error=" + e.toString());
						}
					}
				}
			}
		}
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reunification_setting_adapter_item, null);
			holder.relativeLayout1 = convertView.findViewById(R.id.item_lay1);
			holder.relativeLayout2 = convertView.findViewById(R.id.item_lay2);
			holder.iv_add = convertView.findViewById(R.id.iv_add);
			holder.tv_tag = convertView.findViewById(R.id.tv_reunification_set_type);
			holder.tv_username = convertView.findViewById(R.id.tv_reunification_set_username);
			holder.iv_member_icon = convertView.findViewById(R.id.iv_member_icon);
			holder.iv_depart_icon = convertView.findViewById(R.id.iv_depart_icon);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// All three icons are hidden on every bind, so none carries over from a recycled view.
		holder.iv_member_icon.setVisibility(View.GONE);
		holder.iv_depart_icon.setVisibility(View.GONE);
		holder.iv_add.setVisibility(View.GONE);
		if (reunificationSetEntity.getType() == 0) {
			holder.relativeLayout1.setVisibility(View.GONE);
			holder.relativeLayout2.setVisibility(View.VISIBLE);
			holder.tv_username.setText(reunificationSetEntity.getName());
		} else {
			holder.relativeLayout1.setVisibility(View.VISIBLE);
			holder.relativeLayout2.setVisibility(View.GONE);
			holder.tv_tag.setText(reunificationSetEntity.getName());
			// Resets the tag's layout parameters with a zero left margin each time a header row is
			// bound.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			holder.tv_tag.setLayoutParams(params);
		}
		return convertView;
	}

	/**
	 * Caches the row's views in the convertView tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class HolderView {
		private RelativeLayout relativeLayout1, relativeLayout2;
		private TextView tv_tag, tv_username;
		private ImageView iv_add, iv_member_icon, iv_depart_icon;

	}
}
