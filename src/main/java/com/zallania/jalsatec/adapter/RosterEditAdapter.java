/*
 * Shows an editable list of Property rows, each with the name and an EditText holding the value.
 * Every text change writes straight back into the Property at that row's position in the caller's
 * list, so the caller reads the edits from the same objects. Each view holder keeps the watcher it
 * last attached, so a recycled row can detach it before being bound to a new position.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Property;

import java.util.ArrayList;
import java.util.List;

public class RosterEditAdapter extends BaseAdapter {
    Context mContext;
    List<Property> Properties = new ArrayList<>();
    public RosterEditAdapter(List<Property> list, Context con){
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        Property property = Properties.get(position);
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.add_roster_item, null);
            holder.et_propertyValue = (EditText) convertView.findViewById(R.id.et_property_value);
            holder.tv_propertyName = (TextView)convertView.findViewById(R.id.tv_property_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // A recycled row still carries the watcher bound to its previous position
        if (holder.watcher != null) {
            holder.et_propertyValue.removeTextChangedListener(holder.watcher);
        }
        // The old watcher is already removed and the new one not yet added, so loading the field
        // does not copy this value into any Property.
        holder.et_propertyValue.setText(property.getValue());
        holder.tv_propertyName.setText(property.getName());
        // The new watcher captures the current position. A row recycled from position 0 to
        // position 7 then writes only into Properties.get(7).
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any exception during the write-back is swallowed, so a failed update leaves the
                // Property unchanged while the field still shows the typed text.
                try {
                    // Called on every keystroke, so the Property always holds the field's full
                    // current text, not just the changed part.
                    Properties.get(position).setValue("" + s.toString());
                } catch (Exception ex) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.et_propertyValue.addTextChangedListener(holder.watcher);
        return convertView;
    }

    /**
     * Besides the views, the holder remembers the attached TextWatcher, which recycling needs in
     * order to remove it.
     */
    private class ViewHolder{
        EditText et_propertyValue;
        TextView tv_propertyName;
        TextWatcher watcher;
    }
}
