/*
 * Lists report cycle labels from a string array, one text row each. The label string is the item
 * and its position is the id.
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

public class ReportCycleAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private String[] cycleList;

    private Context currentContext;

    public ReportCycleAdapter(Context context, String[] cycleList) {
        this.currentContext = context;
        this.cycleList = cycleList;
        this.inflater = LayoutInflater.from(this.currentContext);
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, which is why getView can index the array without a check.
        if (cycleList != null) {
            return cycleList.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (cycleList != null) {
            return cycleList[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (cycleList != null) {
            // Ids equal positions, so they stay stable only while the array is not changed.
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered. The label is set on every bind so a
            // reused row shows its new position.
            convertView = inflater.inflate(R.layout.item_report_cycle, null);
        }
        TextView reportCycleTV = ViewHolder.get(convertView, R.id.tv_report_cycle);
        reportCycleTV.setText(cycleList[position]);
        return convertView;
    }
}
