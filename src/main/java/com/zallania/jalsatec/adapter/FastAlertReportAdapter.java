/*
 * Shows each TipTypeEntity's tip name in a list of one row per entity, using the same row layout
 * as the important alert list. Recycled views are reused and only their text is set again.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FastAlertReportAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Replaced by the constructor with the caller's list, which is read in place.
     */
    List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
    public FastAlertReportAdapter(Context context, List<TipTypeEntity> tipTypeEntities) {
        mContext = context;
        this.tipTypeEntities = tipTypeEntities;
    }

    @Override
    public int getCount() {
        return tipTypeEntities.size();
    }

    @Override
    public Object getItem(int position) {
        if (tipTypeEntities != null) {
            return tipTypeEntities.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        if (tipTypeEntities != null) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given, which works because every row uses the
        // same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_alert_important_adapter_item, null);
        }
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(tipTypeEntities.get(position).getTipName());
        return convertView;
    }

}
