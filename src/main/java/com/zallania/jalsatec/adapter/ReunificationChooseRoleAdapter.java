/*
 * Lists reunification role names from a string array as single-text rows. The role string is the
 * item and its position is the id, with a null array treated as empty.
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

public class ReunificationChooseRoleAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private String[] roleList;

    private Context currentContext;

    public ReunificationChooseRoleAdapter(Context context, String[] roleList) {
        this.currentContext = context;
        this.roleList = roleList;
        this.inflater = LayoutInflater.from(this.currentContext);
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so the list never asks getView to index into it.
        if (roleList != null) {
            return roleList.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (roleList != null) {
            return roleList[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (roleList != null) {
            // Position doubles as the id, e.g. the third role has id 2.
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout is inflated only when the list has no view to recycle, and the role
            // text is rewritten on each bind.
            convertView = inflater.inflate(R.layout.item_reunification_role, null);
        }
        TextView tv_reunification_role = ViewHolder.get(convertView, R.id.tv_reunification_role);
        tv_reunification_role.setText(roleList[position]);
        return convertView;
    }
}
