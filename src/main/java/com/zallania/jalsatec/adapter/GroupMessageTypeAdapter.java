/*
 * Shows a fixed array of group type names as one text row each, and keeps a list of selected names
 * alongside. updateSelection toggles a name in that list and redraws. getSelectedList returns the
 * very list the constructor received, so the caller and the adapter share one selection.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.support.ViewHolder;

import java.util.List;

public class GroupMessageTypeAdapter extends BaseAdapter {
    private Context currentContext;
    private String[] groupTyps;
    private LayoutInflater inflater;
    private List<String> selectedList;

    public GroupMessageTypeAdapter(Context context, String[] strArr, List<String> list) {
        this.currentContext = context;
        this.groupTyps = strArr;
        this.inflater = LayoutInflater.from(this.currentContext);
        this.selectedList = list;
    }

    public int getCount() {
        if (this.groupTyps != null) {
            return this.groupTyps.length;
        }
        return 0;
    }

    public Object getItem(int i) {
        // Also checks the index against the array length, returning null past the end rather than
        // throwing.
        if (this.groupTyps != null && i < this.groupTyps.length) {
            return this.groupTyps[i];
        }
        return null;
    }

    public long getItemId(int i) {
        if (this.groupTyps != null) {
            return (long) i;
        }
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_group_type, null);
        }
        ((TextView) ViewHolder.get(view, R.id.tv_set_group_type)).setText(this.groupTyps[i]);
        return view;
    }

    /**
     * Toggles membership: with the selection ["A"], passing "A" empties it and passing "B" gives
     * ["A", "B"]. remove drops only the first matching entry.
     */
    public void updateSelection(String str) {
        if (this.selectedList.contains(str)) {
            this.selectedList.remove(str);
        } else {
            this.selectedList.add(str);
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedList() {
        return this.selectedList;
    }
}
