/*
 * Renders tip options as read-only rows and lets the user open or download file attachments.
 * getView builds a new vertical LinearLayout for each position, and initView fills it according to
 * the option's tag. For Choice options, initView calls itself on the sub-options stored in
 * selectionMap. Tapping an attachment opens the local copy through openFile, which maps the file
 * extension to a VIEW intent with a MIME type. If there is no local copy, a DownFileThread fetches
 * the file; download state is shared through static maps on TipTypeActivity, the static
 * downLoadFileUrls list and failedDownUrl. Progress and completion are reported to
 * TipDetailsActivity.handler as message codes 1 and 2.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are built from scratch on every bind, so each bind re-reads the current
 * download progress and whether the file exists on disk.
 */
public class TipDetailsAdapter extends BaseAdapter {
    /**
     * Options shown one per row; getCount returns the size of this list, and getView indexes it by
     * position.
     */
    List<MyTipOption> myTipOptions;

    /**
     * Outer key is a Choice option's name, inner key is the name of a chosen answer, and the value
     * is the list of sub-options drawn beneath that answer; initView reads it only for answers
     * whose value is "1".
     */
    Map<String, Map<String, List<MyTipOption>>> selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();

    Context mContext;

    /**
     * Static, so it is shared by every adapter instance. A URL is added when a DownFileThread is
     * constructed and removed when that download succeeds or fails; the synchronized wrapper is
     * needed because removals happen on the download thread.
     */
    public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Epoch milliseconds at which this adapter was constructed.
     */
    long last_tip_process_req_time = 0;

    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            return null;
        // The extension is the text after the last '.', lowercased; for example "Scan.JPG" gives
        // "jpg" and routes to getImageFileIntent. For a name with no dot, lastIndexOf returns -1,
        // the substring starts at 0, and the whole name is compared as if it were the extension.
        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            return getAudioFileIntent(filePath);
        } else if (end.equals("3gp") || end.equals("mp4")) {
            return getVideoFileIntent(filePath);
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            return getImageFileIntent(filePath);
        } else if (end.equals("apk")) {
            return getApkFileIntent(filePath);
        } else if (end.equals("ppt")) {
            return getPptFileIntent(filePath);
        } else if (end.equals("xls")) {
            return getExcelFileIntent(filePath);
        } else if (end.equals("doc")) {
            return getWordFileIntent(filePath);
        } else if (end.equals("pdf")) {
            return getPdfFileIntent(filePath);
        } else if (end.equals("chm")) {
            return getChmFileIntent(filePath);
        } else if (end.equals("txt")) {
            // Passing false makes the text helper treat the argument as a filesystem path rather
            // than as a URI string.
            return getTextFileIntent(filePath, false);
        } else {
            return getAllIntent(filePath);
        }
    }

    //Android 获取一个用于打开文件的intent
    public static Intent getAllIntent(String param) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "*/*");
        return intent;
    }

    //Android 获取一个用于打开APK文件的intent
    public static Intent getApkFileIntent(String param) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    //Android 获取一个用于打开VIDEO文件的intent
    public static Intent getVideoFileIntent(String param) {

        // Unlike the document and image helpers, the audio and video intents carry
        // FLAG_ACTIVITY_CLEAR_TOP instead of FLAG_ACTIVITY_NEW_TASK, and they add the "oneshot"
        // and "configchange" extras set to 0.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    //Android 获取一个用于打开AUDIO文件的intent
    public static Intent getAudioFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }

    //Android 获取一个用于打开Html文件的intent
    public static Intent getHtmlFileIntent(String param) {

        // Builds a content URI with the authority com.android.htmlfileprovider and the given path,
        // rather than a file URI. The string is used as the encoded path unchanged, so the caller
        // must supply it already encoded.
        Uri uri = Uri.parse(param).buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(param).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        return intent;
    }

    //Android 获取一个用于打开图片文件的intent
    public static Intent getImageFileIntent(String param) {

        // Like the other document helpers below, this adds the DEFAULT category, and it sets a
        // wildcard image subtype so that any image viewer can match.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    //Android 获取一个用于打开PPT文件的intent
    public static Intent getPptFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        return intent;
    }

    //Android 获取一个用于打开Excel文件的intent
    public static Intent getExcelFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        return intent;
    }

    //Android 获取一个用于打开Word文件的intent
    public static Intent getWordFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }

    //Android 获取一个用于打开CHM文件的intent
    public static Intent getChmFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/x-chm");
        return intent;
    }

    //Android 获取一个用于打开文本文件的intent
    public static Intent getTextFileIntent(String param, boolean paramBoolean) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When paramBoolean is true, param is parsed as a ready-made URI string; when it is false,
        // param is wrapped as a file path with Uri.fromFile.
        if (paramBoolean) {
            Uri uri1 = Uri.parse(param);
            intent.setDataAndType(uri1, "text/plain");
        } else {
            Uri uri2 = Uri.fromFile(new File(param));
            intent.setDataAndType(uri2, "text/plain");
        }
        return intent;
    }

    //Android 获取一个用于打开PDF文件的intent
    public static Intent getPdfFileIntent(String param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    /**
     * The list and the map are kept as references, not copies, so later changes the caller makes
     * to them show up on the next bind. A null selectionMap is replaced with an empty map, so that
     * the selectionMap.get call in initView never runs on null.
     */
    public TipDetailsAdapter(Context mContext, List<MyTipOption> myTipOptions, Map<String, Map<String, List<MyTipOption>>> selectionMap) {
        super();
        this.mContext = mContext;
        this.myTipOptions = myTipOptions;
        if (selectionMap == null) {
            this.selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
        } else {
            this.selectionMap = selectionMap;
        }

        last_tip_process_req_time = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        return myTipOptions.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Positions are not mapped to objects here; every position gives null from getItem and 0
        // from getItemId.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        // The recycled view (arg1) is ignored and a fresh container is built on each call. The
        // padding and orientation are set before initView appends the child views.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setPadding(5, 5, 5, 5);
        layout.setOrientation(LinearLayout.VERTICAL);
        initView(layout, myTipOptions.get(position));
        return layout;
    }

    /**
     * Callback contract for DownFileThread, whose methods run on the download thread rather than
     * the UI thread. A normal run calls onDownloadStart, then onUpdateProgress one or more times,
     * then exactly one of success or fail. A malformed URL produces only onDownloadFail.
     */
    public interface DownloadCallBack {
        public void onDownloadStart();

        public void onDownloadSuccess(String downUrl);

        public void onDownloadFail(String downUrl);

        public void onUpdateProgress(String downUrl, int curProgress);
    }

    /**
     * Keyed and valued by the download URL string; an entry is added on failure and removed on
     * success. It is synchronized because both of those writes come from the download thread.
     */
    Map<String, String> failedDownUrl = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Both paths are canonicalized, which resolves "." and ".." segments and symbolic links, and
     * then compared by prefix. The prefix includes a trailing separator so that a sibling such as
     * "/x/tip12" does not count as inside "/x/tip1". For example, dir "/x/t" and path
     * "/x/t/../u/f" canonicalize to "/x/u/f", which gives false. An IOException during
     * canonicalization also yields false.
     */
    private static boolean isInDirectory(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Chooses the widgets by the option's tag. Tags are compared exactly, except for Location and
     * Time, which are trimmed first; a tag that matches no branch adds nothing. Every view is
     * appended to the given layout, and the Choice branch calls this method again on its
     * sub-options, which nests them in the same layout.
     */
    public void initView(LinearLayout layout, final MyTipOption myTipOption) {
        if (myTipOption.getTag().equals("Multimedia")) {
            // The Multimedia heading appears only when the name is non-null and non-empty.
            if (myTipOption.getName() != null && !myTipOption.getName().equals("")) {
                TextView titleTextView = new TextView(mContext);
                titleTextView.setTextColor(Color.BLACK);
                titleTextView.setText(myTipOption.getName());
                titleTextView.setTextAppearance(mContext,
                        R.style.content_normal_text);
                titleTextView.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.setMargins(5, 10, 5, 10);
                titleTextView.setLayoutParams(layoutParams);
                layout.addView(titleTextView);
            }

            LinearLayout multimediaLinearLayout = null;
            LinearLayout partLinearLayout = null;
            GridView multimediaGridView = null;
            View headerView = null;

            headerView = LayoutInflater.from(mContext).inflate(
                    R.layout.tip_report_adapter_part6, null);
            multimediaLinearLayout = (LinearLayout) headerView
                    .findViewById(R.id.lay_tip_report_adapter_part6_parent);
            partLinearLayout = (LinearLayout) headerView
                    .findViewById(R.id.lay_tip_report_adapter_part6);
            multimediaGridView = (GridView) headerView.findViewById(R.id.gridview);
            // Clears the inflated parent's children so that the inner layout, if it is one of
            // them, has no parent when it is added at the end. ViewGroup.addView throws
            // IllegalStateException for a child that already has a parent. The same clear-then-add
            // pattern is used for each inflated row below.
            multimediaLinearLayout.removeAllViews();
            List<MyTipOption> multimediaOptions = myTipOption.getOptions();
            String filePath = "";
            // The group id becomes the folder argument for ShowMultimediaAdapter; it stays an
            // empty string when no group is set.
            if (ChatActivity.groupEntity != null) {
                filePath = ChatActivity.groupEntity.getGroupId() + "";
            }
            // Removes nameless entries in place from the option's own list, so the model itself
            // changes. The i-- rechecks the index that the next element has shifted into. For
            // example, with [a, "", b], the empty entry at 1 is removed, i drops to 0, and the
            // loop then checks b at index 1.
            for (int i = 0; i < multimediaOptions.size(); i++) {
                if (multimediaOptions.get(i).getName()==null||multimediaOptions.get(i).getName().equals("")) {
                    multimediaOptions.remove(i);
                    i--;
                }
            }
            ShowMultimediaAdapter adpater = new ShowMultimediaAdapter(mContext, multimediaOptions, filePath);
            multimediaGridView.setAdapter(adpater);
            Log.i("tipdebug", "showtipadapter Multimedia multimediaOptions=" + multimediaOptions.size());
            layout.addView(partLinearLayout);
        } else if (myTipOption.getTag().equals("Attachment")) {
            TextView attacthmentTextView = new TextView(mContext);
            attacthmentTextView.setTextColor(Color.BLACK);
            attacthmentTextView.setText(myTipOption.getName());
            attacthmentTextView.setTextAppearance(mContext,
                    R.style.content_normal_text);
            attacthmentTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams attacthmentLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            attacthmentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            attacthmentLayoutParams.setMargins(5, 10, 5, 10);
            attacthmentTextView.setLayoutParams(attacthmentLayoutParams);
            layout.addView(attacthmentTextView);

            // With no files, the Attachment heading is kept in the layout but hidden with GONE, so
            // it takes up no space.
            if (myTipOption.getOptions().size() == 0) {
                attacthmentTextView.setVisibility(View.GONE);
            } else {
                attacthmentTextView.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < myTipOption.getOptions().size(); i++) {
                final MyTipOption fileOption = myTipOption.getOptions().get(i);
                View itemView = LayoutInflater.from(mContext).inflate(
                        R.layout.show_tip_adapter_part1, null);
                LinearLayout demo_parent_LinearLayout = (LinearLayout) itemView
                        .findViewById(R.id.show_tip_adapter_part1_parent);
                RelativeLayout demo_linearLayout = (RelativeLayout) itemView
                        .findViewById(R.id.show_tip_adapter_part1);
                ImageView icon = (ImageView) itemView.findViewById(R.id.img_file_icon);
                ImageView img_file_error = (ImageView) itemView.findViewById(R.id.img_file_failed_icon);
                TextView name = (TextView) itemView.findViewById(R.id.tv_file_name);
                name.setText(fileOption.getName());
                name.setTextAppearance(mContext, R.style.content_small_text);
                Log.i("tipdebug", "fileOption.getName()=" + fileOption.getName());
                TextView tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                TextView data = (TextView) itemView.findViewById(R.id.tv_file_info);
                demo_parent_LinearLayout.removeAllViews();
                // The size label is derived from the option's own length field, not from a file on
                // disk, so it shows even before the file is downloaded.
                int fileLength=fileOption.getFileLength();
                data.setText(FileUtils.getFileSize(fileLength));
                data.setTextAppearance(mContext, R.style.content_small_text);
                img_file_error.setVisibility(View.GONE);

                int filepersent = 0;
                // Progress is looked up by the option's value, which is also the download URL used
                // below. A missing entry or a 0 hides the percentage with INVISIBLE, which keeps
                // its space in the row; for example, a stored 42 shows as "42%".
                if (TipTypeActivity.downingProcessMap.get(fileOption.getValue()) != null) {
                    filepersent = TipTypeActivity.downingProcessMap.get(fileOption.getValue());
                }
                if (filepersent == 0) {
                    tv_progress.setVisibility(View.INVISIBLE);
                } else {
                    tv_progress.setVisibility(View.VISIBLE);
                    tv_progress.setText(filepersent + "%");
                }

                // Requires ChatActivity.groupEntity and TipTypeActivity.tipEntity to be set. The
                // layout <sd>/JalsaTec/<account>/<groupId>/tipAttachment/<tipId>/<name> matches
                // the download target below, so a finished download is found on the next bind.
                String filePath = FileUtils.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/"
                        + ChatActivity.groupEntity.getGroupId()
                        + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId() + "/" + fileOption.getName();
                final File file = new File(filePath);

                String filePath2;
                // The option's value is also tried as a local path, because the same string serves
                // as the download URL at the download step.
                filePath2 = "" + fileOption.getValue();
                final File localfile = new File(filePath2);

                // Any existing copy, either the downloaded file or the local path, gets the normal
                // icon; otherwise the download icon shows that a tap will start a download.
                if (file.exists()) {
                    icon.setImageResource(R.drawable.file_normal);
                } else if (localfile.exists()) {
                    icon.setImageResource(R.drawable.file_normal);
                } else {
                    icon.setImageResource(R.drawable.file_download);
                }

                demo_linearLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The downloading flag is set just before the thread starts and cleared in
                        // both the success and the fail callback, so repeated taps during a
                        // download do nothing.
                        if(fileOption.isDowing()){
                            return;
                        }

                        // The static isHidden flag makes the keyboard toggle run only once, and
                        // only when the host is a TipTypeActivity; toggleSoftInput would otherwise
                        // show the keyboard again on a second call.
                        if (!TipTypeActivity.isHidden) {
                            if (mContext instanceof TipTypeActivity) {
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                TipTypeActivity.isHidden = true;
                            }
                        }

                        // The downloaded copy takes priority over the path stored in the option's
                        // value.
                        File shown = file.exists() ? file : localfile;
                        if (shown.exists()) {
                            try {
                                Intent intent = openFile(shown
                                        .getAbsolutePath());
                                if (intent != null) {
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(
                                            mContext,
                                            mContext.getResources().getString(
                                                    R.string.notice_str184),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Catches the case where startActivity fails, for example when no
                                // installed app handles the intent, and shows the same toast as a
                                // missing file.
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.notice_str184),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //文件正在下载时不再重复下载
                            if (!file.exists() && TipTypeActivity.downingUrlsMap.get(fileOption.getValue()) != null) {
                                return;
                            }

                            // When offline, a one-button dialog is shown and the tap ends here
                            // without setting the downloading flag, so a later tap can try again.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mContext);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                                return;
                            }

                            String downUrl = fileOption.getValue();
                            // The directory here is the attachment path described above minus the
                            // file name; mkdirs creates any missing parent folders.
                            String filePath = FileUtils.getSDPath() + "/JalsaTec/"
                                    + Constants.account + "/"
                                    + ChatActivity.groupEntity.getGroupId()
                                    + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId();
                            File fileDir = new File(filePath);
                            if (!fileDir.exists()) {
                                fileDir.mkdirs();
                            }
                            // The download is written under a "temp_" name and renamed only at the
                            // end. Until then, file.exists() stays false for the final name, so
                            // the bind code does not treat a partial file as ready.
                            String toLocalTempPath = filePath + "/temp_" + fileOption.getName();
                            String toLocalPath = filePath + "/" + fileOption.getName();
                            // Rejects a file name that resolves outside the tip folder, for
                            // example one containing "../", and shows the same toast instead of
                            // starting a download.
                            if (!isInDirectory(fileDir, toLocalTempPath) || !isInDirectory(fileDir, toLocalPath)) {
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.notice_str184),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The flag must be set before start(), so that a tap arriving while
                            // the thread starts up already returns early.
                            fileOption.setDowing(true);
                            DownFileThread downFileThread = new DownFileThread(downUrl, toLocalTempPath,
                                    toLocalPath, new DownloadCallBack() {
                                        @Override
                                        public void onDownloadStart() {
                                        }

                                        @Override
                                        public void onDownloadSuccess(String downUrl) {
                                            // Runs on the download thread, so it only clears the
                                            // shared state and posts message 1 to the handler
                                            // instead of changing any views.
                                            fileOption.setDowing(false);
                                            TipTypeActivity.downingProcessMap.remove(downUrl);
                                            TipTypeActivity.downingUrlsMap.remove(downUrl);
                                            // Keys are built with "" + downUrl, so a null URL is
                                            // stored and removed under the string "null". This
                                            // matches the put in onDownloadFail.
                                            failedDownUrl.remove("" + downUrl);
                                            // Messages are posted only while Constants.mContext is
                                            // a TipDetailsActivity and its static handler exists;
                                            // otherwise the state is cleared without any refresh.
                                            if (mContext != null && Constants.mContext != null
                                                    && Constants.mContext instanceof TipDetailsActivity
                                                    && TipDetailsActivity.handler != null) {
                                                TipDetailsActivity.handler.sendEmptyMessage(1);
                                            }
                                        }

                                        @Override
                                        public void onDownloadFail(String downUrl) {
                                            // Records the URL as failed, then clears the progress
                                            // entry and the in-flight entry. This lets the next
                                            // bind hide the percentage and lets a later tap start
                                            // a new download.
                                            failedDownUrl.put("" + downUrl, "" + downUrl);
                                            TipTypeActivity.downingProcessMap.remove(downUrl);
                                            TipTypeActivity.downingUrlsMap.remove(downUrl);
                                            fileOption.setDowing(false);
                                            // A failure sends message 1 followed by message 2,
                                            // while success and progress send only message 1.
                                            if (mContext != null && Constants.mContext != null
                                                    && Constants.mContext instanceof TipDetailsActivity) {
                                                if (TipDetailsActivity.handler != null)
                                                    TipDetailsActivity.handler.sendEmptyMessage(1);
                                                if (TipDetailsActivity.handler != null)
                                                    TipDetailsActivity.handler.sendEmptyMessage(2);
                                            }
                                        }

                                        @Override
                                        public void onUpdateProgress(String downUrl, int curProgress) {
                                            // Stores the latest percent under the URL; it is read
                                            // back when the row is bound again after message 1.
                                            TipTypeActivity.downingProcessMap.put(downUrl, curProgress);
                                            if (mContext != null && Constants.mContext != null
                                                    && Constants.mContext instanceof TipDetailsActivity
                                                    && TipDetailsActivity.handler != null) {
                                                TipDetailsActivity.handler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                            downFileThread.start();
                        }
                    }
                });
                layout.addView(demo_linearLayout);
            }
        } else if (myTipOption.getTag().trim().equals("Location")) { // location
            // A location at exactly 0,0 for both coordinates is treated as absent, and the
            // Location block is skipped entirely.
            if (myTipOption.getLatitude() == 0
                    && myTipOption.getLongitude() == 0) {
            } else {
                TextView locationTextView = new TextView(mContext);
                locationTextView.setTextColor(Color.BLACK);
                locationTextView.setText(myTipOption.getName());
                locationTextView.setTextAppearance(mContext, R.style.content_normal_text);
                locationTextView.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams locationTitleLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                locationTitleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                locationTitleLayoutParams.setMargins(5, 10, 5, 10);
                locationTextView.setLayoutParams(locationTitleLayoutParams);
                layout.addView(locationTextView);

                View itemView = LayoutInflater.from(mContext).inflate(
                        R.layout.showtip_location_adapter_items, null);
                LinearLayout item_parent_linearLayout = (LinearLayout) itemView
                        .findViewById(R.id.showtip_location_adapter_item_parent);
                LinearLayout item_LinearLayout = (LinearLayout) itemView
                        .findViewById(R.id.showtip_location_adapter_item_linelayout);
                ImageView item_locationIcon = (ImageView) itemView
                        .findViewById(R.id.iv_location_icon);
                TextView item_textView = (TextView) itemView.findViewById(R.id.tv_item);
                TextView item_LocationName = (TextView) itemView
                        .findViewById(R.id.tv_location_address);

                // Clears the inflated parent so that the inner row, if it is one of its children,
                // can be added to layout at the end of this branch.
                item_parent_linearLayout.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(25, 10, 5, 10);
                item_LinearLayout.setLayoutParams(lp);

                if (myTipOption.getLatitude() == 0
                        && myTipOption.getLongitude() == 0) {
                    item_LocationName.setText("");
                    item_locationIcon.setVisibility(View.GONE);
                    item_textView.setText(R.string.no);
                    item_textView.setPadding(10, 10, 10, 10);
                } else {
                    item_LocationName.setText(myTipOption.getAddress());
                    item_locationIcon.setVisibility(View.VISIBLE);
                    item_textView.setText(R.string.yes);
                    item_textView.setPadding(10, 10, 10, 10);

                    // Only a row with a real location is clickable; the tap handler captures
                    // myTipOption to send its coordinates.
                    item_LinearLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!TipTypeActivity.isHidden) {
                                if (mContext instanceof TipTypeActivity) {
                                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    TipTypeActivity.isHidden = true;
                                }
                            }

                            // When Constants.isChromeBook is set, a non-cancelable notice dialog
                            // is shown instead of sending the location on.
                            if (Constants.isChromeBook) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                        mContext);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.setCommentStr(R.string.notice_str138);
                                builder.setTitle(R.string.dialog_title);
                                MyMessageDialog myMessageDialog = builder
                                        .create();
                                myMessageDialog.setCancelable(false);
                                myMessageDialog.show();
                            } else {
                                // Sends message code 6 carrying latitude, longitude and address in
                                // the message's Bundle; getData creates the Bundle if the message
                                // has none. If the handler is null, the tap does nothing further.
                                if (TipTypeActivity.handler != null) {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.getData().putDouble("latitude",
                                            myTipOption.getLatitude());
                                    message.getData().putDouble("longitude",
                                            myTipOption.getLongitude());
                                    message.getData().putString("address",
                                            myTipOption.getAddress());
                                    TipTypeActivity.handler.sendMessage(message);
                                }
                            }

                        }
                    });
                }
                layout.addView(item_LinearLayout);
            }
        } else if (myTipOption.getTag().trim().equals("Time")) { // time
            // The Time block shows the option name as a bold heading, followed by the raw value as
            // a line of small text.
            TextView timeTitleTextView = new TextView(mContext);
            timeTitleTextView.setTextColor(Color.BLACK);
            timeTitleTextView.setText(myTipOption.getName());
            timeTitleTextView.setTextAppearance(mContext,
                    R.style.content_normal_text);
            timeTitleTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams timetitleLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            timetitleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            timetitleLayoutParams.setMargins(5, 10, 5, 10);
            timeTitleTextView.setLayoutParams(timetitleLayoutParams);
            layout.addView(timeTitleTextView);

            // This horizontal container is configured but never added to layout; only the TextView
            // built below is added.
            LinearLayout timeLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp_timeLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_timeLayout.gravity = Gravity.CENTER_VERTICAL;
            lp_timeLayout.setMargins(5, 10, 5, 10);
            timeLayout.setLayoutParams(lp_timeLayout);
            timeLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView time = new TextView(mContext);
            LinearLayout.LayoutParams lp_time = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_time.gravity = Gravity.CENTER_VERTICAL;
            lp_time.setMargins(25, 10, 5, 10);
            time.setLayoutParams(lp_time);
            time.setTextColor(Color.BLACK);
            time.setTextAppearance(mContext, R.style.content_small_text);
            // Concatenating with "" turns a null value into the text "null" rather than throwing.
            time.setText(myTipOption.getValue() + "");
            time.setPadding(10, 10, 10, 10);
            layout.addView(time);
        } else if (myTipOption.getTag().equals("Choice")) { // choice
            TextView choiceTitleTextView = new TextView(mContext);
            choiceTitleTextView.setTextColor(Color.BLACK);
            choiceTitleTextView.setText(myTipOption.getName());
            choiceTitleTextView.setTextAppearance(mContext,
                    R.style.content_normal_text);
            choiceTitleTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams choicetitleLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            choicetitleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            choicetitleLayoutParams.setMargins(5, 10, 5, 10);
            choiceTitleTextView.setLayoutParams(choicetitleLayoutParams);
            layout.addView(choiceTitleTextView);

            // Set to 1 once any answer is selected, meaning any option whose value is "1"; it
            // stays -1 when none is.
            int choice_index = -1;
            List<MyTipOption> choiceOptions = myTipOption.getOptions();

            for (int i = 0; i < choiceOptions.size(); i++) {
                final MyTipOption opt2 = choiceOptions.get(i);
                // Each selected answer gets its own row, so more than one row appears when several
                // values are "1".
                if (opt2.getValue().equals("1")) {
                    View itemView = LayoutInflater.from(mContext).inflate(
                            R.layout.showtip_adapter_other_item, null);
                    LinearLayout other_shortTextParent = (LinearLayout) itemView
                            .findViewById(R.id.other_item_lay_parent);
                    LinearLayout other_shortText_LinearLayout = (LinearLayout) itemView
                            .findViewById(R.id.other_item_lay);
                    TextView tag = (TextView) itemView
                            .findViewById(R.id.tv_other_tag);
                    TextView text_answer = (TextView) itemView
                            .findViewById(R.id.tv_other_info);
                    tag.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);
                    LinearLayout.LayoutParams shortTextlp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    shortTextlp.gravity = Gravity.CENTER_VERTICAL;
                    shortTextlp.setMargins(25, 10, 5, 10);
                    other_shortText_LinearLayout.setLayoutParams(shortTextlp);
                    tag.setPadding(10, 10, 10, 10);

                    // An answer of type "other option" shows a localized label, plus ": " and its
                    // name when the name is non-empty. For example, the name "Bus" gives the label
                    // followed by ": Bus". Any other answer shows its own name alone.
                    if (opt2.getType().equals("other option")) {
                        if (opt2.getName() != null && !opt2.getName().equals("")) {
                            tag.setText(mContext.getString(R.string.TipReportAdapter_str1));
                            text_answer.setText(": " + opt2.getName());
                        } else {
                            tag.setText(mContext.getString(R.string.TipReportAdapter_str1));
                            text_answer.setVisibility(View.GONE);
                        }
                    } else {
                        tag.setText(opt2.getName());
                        text_answer.setVisibility(View.GONE);
                    }
                    tag.setTextAppearance(mContext,
                            R.style.content_small_text);
                    text_answer.setTextAppearance(mContext,
                            R.style.content_small_text);
                    other_shortTextParent.removeAllViews();
                    layout.addView(other_shortText_LinearLayout);
                    choice_index = 1;
                }
            }
            // With no selected answer, a row with an empty tag is still added, so the question
            // keeps an answer line below its heading.
            if (choice_index == -1) {
                View itemView = LayoutInflater.from(mContext).inflate(
                        R.layout.showtip_adapter_other_item, null);
                LinearLayout other_shortTextParent = (LinearLayout) itemView
                        .findViewById(R.id.other_item_lay_parent);
                LinearLayout other_shortText_LinearLayout = (LinearLayout) itemView
                        .findViewById(R.id.other_item_lay);
                TextView tag = (TextView) itemView
                        .findViewById(R.id.tv_other_tag);
                TextView text_answer = (TextView) itemView
                        .findViewById(R.id.tv_other_info);
                LinearLayout.LayoutParams shortTextlp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                shortTextlp.gravity = Gravity.CENTER_VERTICAL;
                shortTextlp.setMargins(25, 10, 5, 10);
                other_shortText_LinearLayout.setLayoutParams(shortTextlp);
                tag.setPadding(10, 10, 10, 10);
                tag.setText("");
                text_answer.setVisibility(View.GONE);
                other_shortTextParent.removeAllViews();
                layout.addView(other_shortText_LinearLayout);
            }

            // A second pass runs after all the answer rows are added, so the nested sub-options
            // appear below every answer rather than between them.
            for (int i = 0; i < choiceOptions.size(); i++) {
                final MyTipOption opt = choiceOptions.get(i);
                if (opt.getValue().equals("1")) {

                    // The lookup uses the question's name first and then the answer's name. For
                    // example, selectionMap["Vehicle"]["Car"] gives the sub-options drawn under
                    // the answer "Car". A missing level at either step adds nothing.
                    if (selectionMap.get(myTipOption.getName()) != null) {
                        List<MyTipOption> list = selectionMap.get(
                                myTipOption.getName()).get(opt.getName());
                        if (list != null) {
                            for (MyTipOption sub : list) {
                                initView(layout, sub);
                            }
                        }
                    }
                }
            }
        } else if (myTipOption.getTag().equals("Text")) {
            // The "radio" type is shown as a disabled CheckBox, so the answer is visible but
            // cannot be changed; any other type shows just the bold label.
            if (myTipOption.getType().equals("radio")) {
                CheckBox checkbox = new CheckBox(mContext);
                checkbox.setTextColor(Color.BLACK);
                checkbox.setText(myTipOption.getName());
                checkbox.setTextAppearance(mContext,
                        R.style.content_normal_text);
                checkbox.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams check_lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                check_lp.gravity = Gravity.CENTER_VERTICAL;
                check_lp.setMargins(5, 10, 5, 10);
                checkbox.setLayoutParams(check_lp);
                checkbox.setText(myTipOption.getName());
                layout.addView(checkbox);
                // Only the exact string "1" counts as checked; any other value leaves the box
                // unchecked.
                if (myTipOption.getValue().equals("1")) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                checkbox.setEnabled(false);
            } else {
                TextView itemTextView = new TextView(mContext);
                itemTextView.setTextColor(Color.BLACK);
                itemTextView.setText(myTipOption.getName());
                itemTextView.setTextAppearance(mContext,
                        R.style.content_normal_text);
                itemTextView.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                item_lp.gravity = Gravity.CENTER_VERTICAL;
                item_lp.setMargins(5, 10, 5, 10);
                itemTextView.setLayoutParams(item_lp);
                layout.addView(itemTextView);
            }
        } else if (myTipOption.getTag().equals("Textbox")) { // textbox
            // The Textbox block is a bold heading for the question name, followed by a row whose
            // tag shows the entered value.
            TextView textboxTextView = new TextView(mContext);
            textboxTextView.setTextColor(Color.BLACK);
            textboxTextView.setText(myTipOption.getName());
            textboxTextView.setTextAppearance(mContext,
                    R.style.content_normal_text);
            textboxTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams textboxLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textboxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            textboxLayoutParams.setMargins(5, 10, 5, 10);
            textboxTextView.setLayoutParams(textboxLayoutParams);
            textboxTextView.setText(myTipOption.getName());
            textboxTextView.setTextColor(Color.BLACK);

            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.showtip_adapter_other_item, null);
            LinearLayout other_shortTextParent = (LinearLayout) itemView
                    .findViewById(R.id.other_item_lay_parent);
            LinearLayout other_shortText_LinearLayout = (LinearLayout) itemView
                    .findViewById(R.id.other_item_lay);
            TextView tag = (TextView) itemView
                    .findViewById(R.id.tv_other_tag);
            TextView text_answer = (TextView) itemView
                    .findViewById(R.id.tv_other_info);
            LinearLayout.LayoutParams shortTextlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            shortTextlp.gravity = Gravity.CENTER_VERTICAL;
            shortTextlp.setMargins(25, 10, 5, 10);
            other_shortText_LinearLayout.setLayoutParams(shortTextlp);
            tag.setPadding(10, 10, 10, 10);
            // The value is shown in the tag view, and the second text view is hidden with GONE, so
            // the row shows only the answer text.
            tag.setText(myTipOption.getValue());
            text_answer.setVisibility(View.GONE);
            tag.setTextAppearance(mContext, R.style.content_small_text);
            other_shortTextParent.removeAllViews();
            layout.addView(textboxTextView);
            layout.addView(other_shortText_LinearLayout);
        } else if (myTipOption.getTag().equals("Title")) { // title
            // Same layout as Textbox, a bold name heading followed by the value row, plus one side
            // effect on shared state at the end of the branch.
            TextView titleTextView = new TextView(mContext);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setText(myTipOption.getName());
            titleTextView.setTextAppearance(mContext,
                    R.style.content_normal_text);
            titleTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            titleLayoutParams.setMargins(5, 10, 5, 10);
            titleTextView.setLayoutParams(titleLayoutParams);
            titleTextView.setText(myTipOption.getName());
            titleTextView.setTextColor(Color.BLACK);

            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.showtip_adapter_other_item, null);
            LinearLayout other_shortTextParent = (LinearLayout) itemView
                    .findViewById(R.id.other_item_lay_parent);
            LinearLayout other_shortText_LinearLayout = (LinearLayout) itemView
                    .findViewById(R.id.other_item_lay);
            TextView tag = (TextView) itemView
                    .findViewById(R.id.tv_other_tag);
            TextView text_answer = (TextView) itemView
                    .findViewById(R.id.tv_other_info);
            LinearLayout.LayoutParams shortTextlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            shortTextlp.gravity = Gravity.CENTER_VERTICAL;
            shortTextlp.setMargins(25, 10, 5, 10);
            other_shortText_LinearLayout.setLayoutParams(shortTextlp);
            tag.setPadding(10, 10, 10, 10);
            tag.setText(myTipOption.getValue());
            text_answer.setVisibility(View.GONE);
            tag.setTextAppearance(mContext, R.style.content_small_text);
            other_shortTextParent.removeAllViews();
            // Every bind of a Title option overwrites the static TipTypeActivity.title with this
            // value; a null value is stored as the text "null".
            TipTypeActivity.title = myTipOption.getValue() + "";
            layout.addView(titleTextView);
            layout.addView(other_shortText_LinearLayout);
        }
    }

    /**
     * download thread
     */
    class DownFileThread extends Thread {
        // The url of download file
        String downUrl;
        // The path to save file which is downloaded
        String toLocalPath;
        // The temporary path written while downloading
        String toLocalTempPath;

        /**
         * Receives start, progress, success and fail notifications; every call is made on this
         * thread.
         */
        DownloadCallBack downloadCallBack;

        /**
         * Registers the URL in downLoadFileUrls at construction, on the calling thread, so it is
         * listed as soon as the thread object exists, before start() runs.
         */
        public DownFileThread(String downUrl, String toLoalTemPath,
                              String toLocalPath, DownloadCallBack downloadCallBack) {
            this.downUrl = downUrl;
            this.downloadCallBack = downloadCallBack;
            this.toLocalPath = toLocalPath;
            this.toLocalTempPath = toLoalTemPath;
            downLoadFileUrls.add(downUrl);
        }

        @Override
        public void run() {
            URL url = null;
            try {
                url = new URL(downUrl + "&c=download");
            } catch (MalformedURLException e) {
                downLoadFileUrls.remove(downUrl);
                downloadCallBack.onDownloadFail(downUrl);
                e.printStackTrace();
            }

            if (url != null) {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    downloadCallBack.onDownloadStart();
                    conn = (HttpURLConnection) url.openConnection();
                    // The connect timeout is 5000 milliseconds; no read timeout is set here.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // The content length is -1 when the server does not send one. In that case the
                    // quotient in the throttle check below is never 3 or more, so only the initial
                    // 1% is reported before success.
                    int total_length = conn.getContentLength();
                    is = conn.getInputStream();
                    File file = new File(toLocalTempPath);
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    // Reports 1% before the first read so that the row shows progress at once;
                    // precurrent starts at 1 to match this first report.
                    downloadCallBack.onUpdateProgress(downUrl, 1);
                    int total = 0;
                    int len = is.read(buf);
                    int precurrent = 1;

                    // Each chunk of up to 1024 bytes is written as soon as it is read, so memory
                    // use stays constant however large the file is.
                    while (len != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        long pro = total * 100L;
                        // Skips reporting until the percent has grown by at least 3 since the last
                        // report, unless this is the last byte. For example, with 100000 bytes,
                        // reads of 1024, 2048 and 3072 give 1, 2 and 3 and are skipped, while 4096
                        // gives 4 and is reported.
                        if ((pro / total_length - precurrent < 3 && total != total_length)) {
                            len = is.read(buf);
                            continue;
                        }
                        // The product is computed as a long (total * 100L) before the division, so
                        // an int overflow cannot distort the percent for large files.
                        precurrent = (int) (pro / total_length);
                        // The 30 ms pause happens only on reported steps, which spaces out the
                        // handler messages that each progress callback can trigger.
                        Thread.sleep(30);
                        downloadCallBack.onUpdateProgress(downUrl,
                                precurrent);
                        len = is.read(buf);
                    }
                    // The file appears under its final name only after the read loop has finished
                    // without an exception; an exception leaves only the "temp_" file behind.
                    file.renameTo(new File(toLocalPath));
                    fos.flush();
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // The success callback runs before the URL is removed from downLoadFileUrls.
                    downloadCallBack.onDownloadSuccess(downUrl);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    downLoadFileUrls.remove(downUrl);
                    downloadCallBack.onDownloadFail(downUrl);
                    e.printStackTrace();
                } finally {
                    // The finally block releases the stream and the connection on the exception
                    // path as well. On the success path they are closed a second time, which has
                    // no further effect.
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }
            }
            // The thread was created without a Runnable, so Thread.run here has nothing to call.
            super.run();
        }

    }
}
