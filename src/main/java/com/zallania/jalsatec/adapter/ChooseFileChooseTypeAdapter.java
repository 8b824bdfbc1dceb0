/*
 * Binds a list of file entities to rows that show each entry's name beside a fixed folder icon,
 * with the info line hidden. Each inflated row keeps its child views in a holder stored as the
 * view tag, so a recycled row is rebound without another lookup.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.MyFileEntity;

import java.util.List;

public class ChooseFileChooseTypeAdapter extends BaseAdapter {
    private Context currentContext;
    private List<MyFileEntity> fileList;

    public ChooseFileChooseTypeAdapter(Context context, List<MyFileEntity> filelist) {
        currentContext = context;
        fileList = filelist;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the host view asks for no rows instead of failing.
        if (fileList != null) {
            return fileList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if (fileList != null) {
            return fileList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        // A fresh holder is built on every call, but it is only filled and kept when a row is
        // inflated; a recycled row replaces it with the holder from its tag.
        HolderView holderView = new HolderView();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)this.currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.choose_file_item, null);
            holderView.fileImageView = (ImageView) v.findViewById(R.id.file_img);
            holderView.fileNameTextView = (TextView) v.findViewById(R.id.file_name);
            holderView.tv_file_info = (TextView) v.findViewById(R.id.tv_file_info);

            v.setTag(holderView);
        } else {
            holderView = (HolderView) v.getTag();
        }

        // This lookup has no null guard, unlike getItem; it is only reached for positions below
        // getCount, which is zero when the list is null.
        MyFileEntity fileObj = this.fileList.get(i);

        holderView.fileNameTextView.setText(fileObj.getName());

        holderView.tv_file_info.setVisibility(View.GONE);

        // Every row gets the same directory drawable, whatever kind of entity it shows.
        holderView.fileImageView.setImageResource(R.drawable.dir);

        return v;
    }

    public final class HolderView {
        private ImageView fileImageView;
        private TextView fileNameTextView;
        private TextView tv_file_info;
    }
}
