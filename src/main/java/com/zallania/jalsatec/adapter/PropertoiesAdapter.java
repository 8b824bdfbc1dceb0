/*
 * Renders each Property as an editable text field, and each edit is written straight back into
 * that Property's name in the caller's list. The index field remembers the last row touched, so
 * that row's field asks for focus again when the rows are rebuilt.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Property;

import java.util.ArrayList;
import java.util.List;

public class PropertoiesAdapter extends BaseAdapter {
    Context mContext;
    List<Property> ids = new ArrayList<Property>();
    /**
     * -1 means no row has been touched; otherwise it is the position of the last touch release.
     */
    int index = -1;

    public PropertoiesAdapter(Context mContext, List<Property> ids) {
        this.mContext = mContext;
        this.ids = ids;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers read items from the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called on it.
        if (ids == null) {
            return 0;
        } else {
            return ids.size();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new container and EditText are built on every call and convertView is not used, so
        // each field carries exactly one TextWatcher.
        final Property property = ids.get(position);
        LinearLayout backView = new LinearLayout(mContext);
        backView.setPadding(5, 20, 20, 5);
        EditText editText = new EditText(mContext);
        editText.setBackgroundResource(R.drawable.et_login_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        editText.setLayoutParams(params);
        editText.setText(property.getName());
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The touch is recorded on release. Returning false lets the EditText still
                    // take focus and place the cursor.
                    index = position;
                }
                return false;
            }
        });
        editText.clearFocus();
        // Only the last-touched row asks for focus; every other field is cleared.
        if (index != -1 && index == position) {
            editText.requestFocus();
        }
        // Puts the cursor after the name, e.g. "Room" gives position 4, which requires a non-null
        // name.
        editText.setSelection(property.getName().length());
        // Attached after setText, so the initial text does not fire it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change replaces the name with the field's whole current text.
                ids.get(position).setName(s.toString() + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backView.addView(editText);
        return backView;
    }


}
