/*
 * Lists file type names, each with a checkbox. The checked state reflects the static
 * CreateFileMainActivity.fileType, so that field is shared with the activity that owns it.
 * Checking a box writes that row's type into the field and redraws the list. Every other row then
 * compares unequal and shows unchecked, which gives a single choice.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;

public class FileTypeActivityAdapter extends BaseAdapter {
    Context mContext;
    String[] typeItems;

    public FileTypeActivityAdapter(Context context, String[] TypeItems) {
        mContext = context;
        typeItems = TypeItems;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        if (typeItems == null) {
            return 0;
        } else {
            return typeItems.length;
        }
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

        final ViewHolder viewHolder;
        View itemView = null;
        // A new row stores its views in a holder set as the tag, and a recycled row reads them
        // back instead of searching the view tree again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = LinearLayout.inflate(mContext, R.layout.file_type_item,
                    null);
            viewHolder.fileTypeCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_file_type);
            viewHolder.tv_fileType = (TextView) itemView.findViewById(R.id.tv_file_type);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        final String item = typeItems[position];
        viewHolder.tv_fileType.setText(item);
        // Checked state is set on every bind because recycled rows keep the previous checkbox
        // state.
        if (item.equals(CreateFileMainActivity.fileType)) {
            viewHolder.fileTypeCheckBox.setChecked(true);
        } else {
            viewHolder.fileTypeCheckBox.setChecked(false);
        }
        viewHolder.fileTypeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isChecked already shows the state after the tap. Unchecking the chosen row
                // leaves fileType unchanged, and the redraw checks it again, so the choice cannot
                // be cleared here.
                if (viewHolder.fileTypeCheckBox.isChecked()) {
                    CreateFileMainActivity.fileType = item;
                }
                FileTypeActivityAdapter.this.notifyDataSetChanged();
            }
        });
        return itemView;
    }

    /**
     * Keeps one row's checkbox and text view so that binding a recycled row needs no lookups.
     */
    private class ViewHolder {
        CheckBox fileTypeCheckBox;
        TextView tv_fileType;
    }


}
