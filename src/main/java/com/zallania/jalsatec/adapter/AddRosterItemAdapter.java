/*
 * Shows each Property as a row with a name label and an editable value field, and writes every
 * edit straight back into the same list that was passed in. getView reuses rows through a holder
 * kept in the view tag. It detaches the row's previous text watcher before filling the field, then
 * attaches a new watcher tied to the current position. The index field records the row touched
 * last, so that row gets focus back when the list redraws.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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

public class AddRosterItemAdapter extends BaseAdapter {

    List<Property> Properties = new ArrayList<>();
    Context mContext;
    /**
     * Position of the row whose value field last got a touch release, or -1 for none; getView
     * requests focus only for this row.
     */
    int index = -1;
    public AddRosterItemAdapter(List<Property> Properties, Context mContext) {
        this.mContext = mContext;
        this.Properties = Properties;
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
        ViewHolder viewHolder=null;
        Property roleStatus = Properties.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LinearLayout.inflate(mContext, R.layout.add_roster_item, null);
            viewHolder.et_propertyValue = (EditText) convertView.findViewById(R.id.et_property_value);
            viewHolder.tv_propertyName=(TextView)convertView.findViewById(R.id.tv_property_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row's old watcher is still tied to its previous position, so it must come off
        // before setText, or the setText below would overwrite that other item's value.
        if (viewHolder.watcher != null) {
            viewHolder.et_propertyValue.removeTextChangedListener(viewHolder.watcher);
        }
        viewHolder.et_propertyValue.setText(roleStatus.getValue());
        viewHolder.tv_propertyName.setText(roleStatus.getName());
        viewHolder.et_propertyValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch as usual, so the cursor
                // and keyboard behave normally.
                if (event.getAction() == MotionEvent.ACTION_UP) index = position;
                return false;
            }
        });
        // Clears any focus a recycled row kept from the position it showed before, so only the row
        // matching index can end up focused.
        viewHolder.et_propertyValue.clearFocus();
        if (index != -1 && index == position) {
            viewHolder.et_propertyValue.requestFocus();
        }
        // Places the caret after the text; getValue() must not be null at this point.
        viewHolder.et_propertyValue.setSelection(roleStatus.getValue().length());
        viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Every change is stored at once into the item at this row's position, so the
                    // list always holds what is on screen.
                    Properties.get(position).setValue("" + s.toString());
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        viewHolder.et_propertyValue.addTextChangedListener(viewHolder.watcher);
        return convertView;
    }

    /**
     * Built once per inflated row and stored as its tag; watcher keeps the listener currently
     * attached, so the next getView can remove it.
     */
    private class ViewHolder{
        EditText et_propertyValue;
        TextView tv_propertyName;
        TextWatcher watcher;
    }

}
