/*
 * Shows each FastAlertEntity in a list of one row per entity, where the row's text is the entity's
 * alert type. Rows share one layout, so recycled views are bound again instead of being inflated.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FastAlertImportantAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Replaced by the constructor with the caller's list, so changes to that list show after
     * notifyDataSetChanged.
     */
    List<FastAlertEntity> alertEntities = new ArrayList<FastAlertEntity>();

    public FastAlertImportantAdapter(Context context, List<FastAlertEntity> alertEntityList) {
        mContext = context;
        alertEntities = alertEntityList;
    }

    @Override
    public int getCount() {
        return alertEntities.size();
    }

    @Override
    public Object getItem(int position) {
        if (alertEntities != null) {
            return alertEntities.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        if (alertEntities != null) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a reused view gets its text
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_alert_important_adapter_item, null);
        }
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        tv_name.setText(alertEntities.get(position).getAlertType());
        return convertView;
    }

}
