/*
 * Lists tip files as rows, each with a radio-style mark and a preview action. The chosen file is
 * held in the static SelectTipFilesActivity.selectFile, which is shared with that activity. Each
 * row compares its file name with that file's name, so only rows whose name matches show as
 * checked. Tapping the mark toggles the static field and rebinds all rows. Tapping the row layout
 * or the review view opens PreviewTipActivity with the file's url, name and timestamp.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.entity.TipFileEntity;

import java.util.List;

public class SelectTipFileAdapter extends BaseAdapter {
    List<TipFileEntity> files;
    Context mContext;

    public SelectTipFileAdapter(Context context, List<TipFileEntity> files) {
        mContext = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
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
        HolderView holderView;
        final TipFileEntity file = files.get(position);
        // Holders are kept in the view tag, so findViewById runs only when a row is first
        // inflated.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_tip_file_item, null);
            holderView.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            holderView.iv_check_file = (ImageView) convertView.findViewById(R.id.iv_check_file);
            holderView.view_review = convertView.findViewById(R.id.view_review);
            holderView.lay_check_file = (LinearLayout) convertView.findViewById(R.id.lay_check_file);
            convertView.setTag(holderView);
        } else
            holderView = (HolderView) convertView.getTag();

        holderView.tv_file_name.setText(file.getFileName());
        Log.i("appdebug", "path=" + file.getUrl());
        final String hashName = file.getFileName();
        // A missing selection or a null name becomes "", so equals never runs on null; with
        // nothing selected, every row shows unchecked.
        final String hashName2 = SelectTipFilesActivity.selectFile == null || SelectTipFilesActivity.selectFile.getFileName() == null ? "" : SelectTipFilesActivity.selectFile.getFileName();
        Log.i("appdebug", "hashName=" + hashName + "hashName2=" + hashName2);
        // Both mark images are set on every bind, so a recycled row never keeps the previous
        // file's mark.
        if (SelectTipFilesActivity.selectFile == null || !hashName2.equals(hashName))
            holderView.iv_check_file.setImageResource(R.mipmap.radio_btn_no_check);
        else
            holderView.iv_check_file.setImageResource(R.mipmap.radio_btn_check);
        final HolderView finalHolderView = holderView;

        // setOnClickListener replaces the listener on each bind, so a recycled row's listener
        // always refers to its current file.
        finalHolderView.iv_check_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time because the selection may have changed since this row
                // was bound. Tapping the chosen file clears the selection; tapping any other file
                // replaces it.
                String hashName2 = SelectTipFilesActivity.selectFile == null || SelectTipFilesActivity.selectFile.getFileName() == null ? "" : SelectTipFilesActivity.selectFile.getFileName();
                if (SelectTipFilesActivity.selectFile == null || !hashName2.equals(hashName)) {
                    finalHolderView.iv_check_file.setImageResource(R.mipmap.radio_btn_check);
                    SelectTipFilesActivity.selectFile = file;
                } else {
                    finalHolderView.iv_check_file.setImageResource(R.mipmap.radio_btn_no_check);
                    SelectTipFilesActivity.selectFile = null;
                }
                notifyDataSetChanged();
            }
        });
        // Both the row layout and the review view start the same preview with identical extras.
        holderView.lay_check_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PreviewTipActivity.class);
                intent.putExtra("path", file.getUrl());
                intent.putExtra("name", file.getFileName());
                intent.putExtra("timestamp", file.getTimeStamp());
                mContext.startActivity(intent);
            }
        });
        holderView.view_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PreviewTipActivity.class);
                intent.putExtra("path", file.getUrl());
                intent.putExtra("name", file.getFileName());
                intent.putExtra("timestamp", file.getTimeStamp());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class HolderView {
        TextView tv_file_name;
        ImageView iv_check_file;
        View view_review;
        LinearLayout lay_check_file;
    }
}
