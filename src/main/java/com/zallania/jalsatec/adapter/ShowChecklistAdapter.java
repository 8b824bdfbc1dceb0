package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.CheckItem;

import java.util.List;

/**
 * Read-only view of a saved checklist (ShowChecklistActivity). Each item shows as a checkbox with
 * its saved state, a header, or a text box with its saved value, by its type. The row's right_lay
 * (shown by the screen after a left swipe) holds a delete button that removes the item from the
 * list shown. The list is held by reference.
 */
public class ShowChecklistAdapter extends BaseAdapter {
	Context mContext;
	List<CheckItem> list;

	public ShowChecklistAdapter(Context context, List<CheckItem> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_checklist, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.checkbox_textview = (TextView) convertView.findViewById(R.id.checkbox_textview);
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			holder.editText = (EditText) convertView.findViewById(R.id.edittext);
			holder.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			holder.checkBox.setEnabled(false);
			holder.checkBox.setFocusable(false);
			holder.editText.setEnabled(false);
			holder.editText.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.right_lay.setVisibility(View.GONE);
		CheckItem checkItem = list.get(position);
		String type = (checkItem.getType() + "").trim().toLowerCase();
		if (type.equals("checkbox")) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkbox_textview.setVisibility(View.VISIBLE);
			holder.checkbox_textview.setText(checkItem.getName());
			holder.checkBox.setChecked(checkItem.isChoosed());
			holder.textView.setVisibility(View.GONE);
			holder.editText.setVisibility(View.GONE);
		} else if (type.equals("textbox")) {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkbox_textview.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(checkItem.getName());
			holder.editText.setVisibility(View.VISIBLE);
			String value = checkItem.getValue();
			holder.editText.setText(value == null || value.equals("null") ? "" : value);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkbox_textview.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(checkItem.getName());
			holder.editText.setVisibility(View.GONE);
		}
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class HolderView {
		CheckBox checkBox;
		TextView checkbox_textview;
		TextView textView;
		EditText editText;
		LinearLayout right_lay;
		Button deleteBtn;
	}
}
