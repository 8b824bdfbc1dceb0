package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.LoadVideoImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List rows of ChooseFileActivity: folders and, for audio (chooseType 0) and other files (3), the
 * files themselves. A tap on a folder asks the activity to open it (message 2, "path"). A tap on a
 * file selects it, or clears the selection when it is already selected (message 3, "path"). The
 * selection is ChooseFileActivity.selectedPath; the static handler redraws the rows when the grid
 * changes it (message 1).
 */
public class ChooseAudioFileAdapter extends BaseAdapter {
    public static Handler handler;
    Context mContext;
    List<File> files;
    /**
     * 0 audio, 1 video, 2 image, 3 other files, as in ChooseFileActivity.
     */
    int chooseType;

    public ChooseAudioFileAdapter(Context mContext, List<File> files, int chooseType) {
        this.mContext = mContext;
        this.files = files;
        this.chooseType = chooseType;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public int getCount() {
        if (files == null) {
            return 0;
        }
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_audio_file, null);
            holder.file_img = (ImageView) convertView.findViewById(R.id.file_img);
            holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            holder.tv_file_info = (TextView) convertView.findViewById(R.id.tv_file_info);
            holder.check_file = (ImageView) convertView.findViewById(R.id.check_file);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        final File file = files.get(position);
        holder.file_name.setText(file.getName());
        if (file.isDirectory()) {
            holder.file_img.setImageResource(R.drawable.dir);
            holder.check_file.setVisibility(View.GONE);
            // The media folders show how many matching files they hold.
            List<File> mediaFiles = null;
            if (chooseType == 0) {
                mediaFiles = ChooseFileActivity.audioMapFiles.get(file.getAbsolutePath());
            } else if (chooseType == 1) {
                mediaFiles = ChooseFileActivity.videoMapFiles.get(file.getAbsolutePath());
            } else if (chooseType == 2) {
                mediaFiles = ChooseFileActivity.picMapFiles.get(file.getAbsolutePath());
            }
            if (mediaFiles != null) {
                holder.tv_file_info.setVisibility(View.VISIBLE);
                holder.tv_file_info.setText("" + mediaFiles.size());
            } else {
                holder.tv_file_info.setVisibility(View.GONE);
            }
        } else {
            holder.tv_file_info.setVisibility(View.VISIBLE);
            holder.tv_file_info.setText(FileUtils.getFileSize(file.length()) + " | "
                    + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date(file.lastModified())));
            initFileIcon(file, holder.file_img);
            holder.check_file.setVisibility(View.VISIBLE);
            if (file.getAbsolutePath().equals(ChooseFileActivity.selectedPath)) {
                holder.check_file.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.check_file.setImageResource(R.mipmap.iv_no_checked);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChooseFileActivity.handler == null) {
                    return;
                }
                Message message = new Message();
                if (file.isDirectory()) {
                    message.what = 2;
                    message.getData().putString("path", file.getAbsolutePath());
                } else {
                    message.what = 3;
                    if (file.getAbsolutePath().equals(ChooseFileActivity.selectedPath)) {
                        message.getData().putString("path", "");
                    } else {
                        message.getData().putString("path", file.getAbsolutePath());
                    }
                }
                ChooseFileActivity.handler.sendMessage(message);
                if (!file.isDirectory()) {
                    // The activity sets selectedPath when it handles message 3; redraw after it.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        return convertView;
    }

    /**
     * Videos get a frame preview; other files the icon of the first app that views their type, or
     * the unknown-file icon.
     */
    private void initFileIcon(File file, ImageView imageView) {
        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        if (end.equals("mp4") || end.equals("3gp")) {
            imageView.setImageResource(R.drawable.white1);
            try {
                new LoadVideoImageView(file.getAbsolutePath(), imageView).execute();
            } catch (Exception e) {
            }
            return;
        }
        String type;
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav") || end.equals("aac") || end.equals("amr")) {
            type = "audio/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("txt")) {
            type = "text/plain";
        } else if (end.equals("doc")) {
            type = "application/msword";
        } else if (end.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else {
            type = "application/x-maker";
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromParts("file", "", null), type);
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                imageView.setImageDrawable(resolveInfo.get(0).activityInfo.loadIcon(pm));
                return;
            }
        } catch (Exception e) {
        }
        imageView.setImageResource(R.drawable.unknown_file_icon);
    }

    private class HolderView {
        ImageView file_img;
        TextView file_name;
        TextView tv_file_info;
        ImageView check_file;
    }
}
