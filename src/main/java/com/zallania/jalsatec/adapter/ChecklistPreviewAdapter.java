/*
 * Shows a read-only preview of checklist items. For each item it picks which widgets of a shared
 * row layout are visible, based on its type: checkbox, header or textbox, matched
 * case-insensitively. Every row also gets edit and delete buttons, wired in getView. Edit stores
 * the position in a static field of ChecklistItemEditActivity, starts that activity and finishes
 * the host. Delete removes the item from the shared list and asks for a redraw. The edit path
 * needs the context to be an Activity.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zallania.jalsatec.activity.createfile.createChecklist.ChecklistItemEditActivity;
import com.zallania.jalsatec.entity.CheckItem;

import java.util.ArrayList;
import java.util.List;

public class ChecklistPreviewAdapter extends BaseAdapter {
	boolean hasTextChanged;
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount then
	 * reports zero rows.
	 */
	List<CheckItem> list = new ArrayList<CheckItem>();
	Context mContext;

	public ChecklistPreviewAdapter(Context context, List<CheckItem> list) {
		super();
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	final class HolderView {
		private CheckBox checkBox;
		private TextView textView, checkbox_textview;
		private EditText editText;
		private LinearLayout right_lay;
		private Button editBtn, deleteBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		// A new row looks up every widget once and stores them in the tag; a recycled row gets
		// them back from the tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.checklist_preview_adapter_item, null);

			holderView.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holderView.textView = (TextView) convertView
					.findViewById(R.id.textview);
			holderView.editText = (EditText) convertView
					.findViewById(R.id.edittext);
			holderView.right_lay = (LinearLayout) convertView
					.findViewById(R.id.right_lay);
			holderView.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
			holderView.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			holderView.checkbox_textview = (TextView) convertView.findViewById(R.id.checkbox_textview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// Show only the widgets that match the item type; all are read-only in preview
		if (list.get(position).getType().toLowerCase().equals("checkbox")) {
			holderView.checkbox_textview.setVisibility(View.VISIBLE);
			holderView.checkBox.setVisibility(View.VISIBLE);
			holderView.checkbox_textview.setText(list.get(position).getName());
			// Disabled and not focusable, so the preview box cannot be ticked and does not take
			// focus from the row.
			holderView.checkBox.setEnabled(false);
			holderView.checkBox.setFocusable(false);
			holderView.checkBox.setFocusableInTouchMode(false);
			holderView.textView.setVisibility(View.GONE);
			holderView.editText.setVisibility(View.GONE);
			holderView.right_lay.setVisibility(View.GONE);
			

		} else if (list.get(position).getType().toLowerCase().equals("header")) {
			holderView.checkbox_textview.setVisibility(View.GONE);
			holderView.checkBox.setVisibility(View.GONE);
			holderView.textView.setVisibility(View.VISIBLE);
			holderView.textView.setText(list.get(position).getName());
			holderView.editText.setVisibility(View.GONE);
			holderView.right_lay.setVisibility(View.GONE);
			

		} else if (list.get(position).getType().toLowerCase().equals("textbox")) {
			holderView.checkbox_textview.setVisibility(View.GONE);
			holderView.checkBox.setVisibility(View.GONE);
			holderView.textView.setVisibility(View.VISIBLE);
			holderView.textView.setText(list.get(position).getName());
			holderView.editText.setVisibility(View.VISIBLE);
			// The input box is shown for layout only; locking it keeps the preview from accepting
			// text.
			holderView.editText.setEnabled(false);
			holderView.editText.setFocusable(false);
			holderView.editText.setFocusableInTouchMode(false);
			holderView.right_lay.setVisibility(View.GONE);
			
		}

		// Listeners are set again on every bind, because a recycled row would otherwise keep the
		// position of the item it showed before.
		holderView.editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position must be stored before the editor starts, since this static field is
				// how it is passed on. The next lines cast mContext to Activity.
				ChecklistItemEditActivity.checkItenPostion = position;
				Intent intent = new Intent(mContext, ChecklistItemEditActivity.class);
				Activity  mActivity = (Activity) mContext;
				mActivity.startActivity(intent);
				// Closing this screen keeps it from staying on the back stack behind the editor.
				mActivity.finish();
			}
		});
		
		holderView.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This removes the item from the caller's own list. For example, deleting position
				// 1 of [A, B, C] leaves [A, C]. notifyDataSetChanged then rebinds the rows, so C's
				// delete button now holds position 1.
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

}
