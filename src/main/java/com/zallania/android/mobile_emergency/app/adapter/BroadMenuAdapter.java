/*
 * Shows every broadcast menu entry as a checkbox and keeps a selection list supplied by the caller
 * in step with the boxes. A box is checked when the selection list holds an entry with the same
 * id. Ticking or unticking a box adds or removes the matching entry. The static pos holds the
 * position of the row bound most recently.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.MeetingBroadcast;

import java.util.HashMap;
import java.util.List;

public class BroadMenuAdapter extends BaseAdapter {
    private String[] keyString = null;
    private String itemString = null;
    private int[] idValue = null;
    List<MeetingBroadcast> allMenulist;
    Context context;
    public static HashMap isSelected;
    public static int pos = 0;
    List<MeetingBroadcast> selectMenuList;

    /**
     * The selection list is kept by reference, so the caller sees each change made by the
     * checkboxes.
     */
    public BroadMenuAdapter(List<MeetingBroadcast> allMenulist, List<MeetingBroadcast> selectMenuList, Context context) {
        this.allMenulist = allMenulist;
        this.selectMenuList = selectMenuList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.allMenulist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        pos = position;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) this.context.getSystemService("layout_inflater");
            convertView = li.inflate(R.layout.broadcast_name_adapter, (ViewGroup) null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.Broad_Menu_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkBox.setText(this.allMenulist.get(position).getName());
        holder.checkBox.setTextColor(-16777216);
        // The old listener is dropped before setChecked so that restoring a recycled box's state
        // does not fire the previous row's listener and change the selection list.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean checked = false;
        for (MeetingBroadcast selected : this.selectMenuList) {
            // Membership is decided by id rather than by object, so a selected entry built
            // elsewhere still checks the box.
            if (selected.getId() == this.allMenulist.get(position).getId()) {
                checked = true;
            }
        }
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Entries with this row's id are removed before the row's own object is
                    // appended, so ticking replaces a stored copy with this list's object.
                    for (int i = 0; i < BroadMenuAdapter.this.selectMenuList.size(); i++) {
                        if (BroadMenuAdapter.this.selectMenuList.get(i).getId() == BroadMenuAdapter.this.allMenulist.get(position).getId()) {
                            BroadMenuAdapter.this.selectMenuList.remove(i);
                        }
                    }
                    BroadMenuAdapter.this.selectMenuList.add(BroadMenuAdapter.this.allMenulist.get(position));
                    return;
                }
                // Unticking removes the first entry that List.remove(Object) treats as equal to
                // this row's object.
                BroadMenuAdapter.this.selectMenuList.remove(BroadMenuAdapter.this.allMenulist.get(position));
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        CheckBox checkBox;

        public ViewHolder() {
        }
    }
}
