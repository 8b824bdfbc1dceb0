/*
 * Shows a read-only list of Property objects, one row each, with the property name followed by a
 * colon and its value beside it. Rows are recycled through a tag-held view holder.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Property;

import java.util.ArrayList;
import java.util.List;

public class RosterDetailsDialogAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The empty default is replaced by the constructor argument, so getCount reports the caller's
     * list.
     */
    List<Property> Properties = new ArrayList<>();
    public RosterDetailsDialogAdapter(List<Property> list, Context con){
        mContext = con;
        Properties = list;
    }
    @Override
    public int getCount() {
        return Properties.size();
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
        Property property = Properties.get(position);
        ViewHolder holder = null;
        // Inflates and looks up the two text views only for a new row. Recycled rows reuse the
        // holder stored in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.roster_details_dialog_item, null);
            holder.tv_propertyValue = (TextView) convertView.findViewById(R.id.tv_property_value);
            holder.tv_propertyName = (TextView)convertView.findViewById(R.id.tv_property_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_propertyValue.setText(property.getValue());
        // A name such as "Grade" is shown as "Grade:". The colon is added here, not stored in the
        // Property.
        holder.tv_propertyName.setText(property.getName() + ":");
        return convertView;
    }

    private class ViewHolder{
        TextView tv_propertyValue;
        TextView tv_propertyName;
    }
}
