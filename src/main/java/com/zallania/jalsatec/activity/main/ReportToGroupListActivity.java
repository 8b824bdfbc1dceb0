/*
 * Lets the user pick one of the receiving groups of a tip type passed in the intent, filter them
 * by name, and send a fast report to the chosen group. The intent's tipTypeEntity supplies the
 * group list, which is sorted by name and shown in one list; typing switches to a second list
 * backed by the filtered matches. Both adapters report selection through a callback that enables
 * or disables the Next button. Pressing Next bumps requestSeq and calls initTipFiles, whose worker
 * thread makes sure the group's tip file is on disk, reads an explore URL from it and posts back
 * to the UI handler. The handler either opens that URL with an ACTION_VIEW intent or starts
 * TipTypeActivity, and a result code of 1 from that screen ends this one with the same code.
 */
package com.zallania.jalsatec.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.FastReportToAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.ReadSelfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportToGroupListActivity extends BaseActivity {


    TextView tv_title;
    TextView tv_send;
    TextView tv_error_info;
    EditText et_search_content;
    FastReportToAdapter adapter;
    ImageView  back_btn;
    ListView lv_groups;
    AlertEntity alertEntity;
    ListView lv_search_groups;

    FastReportToAdapter searchAdapter;
    TipTypeEntity tipTypeEntity;
    GroupEntity selectedGroupEntity;
    LoadingDialog operateProgress;
    Handler handler;
    /**
     * Written by the global layout listener from the ratio of visible frame height to window
     * height, and logged on each layout pass.
     */
    boolean isHidden = true;
    /**
     * Starts as an empty list so sorting and the first adapter still have a list when the intent
     * carries no tipTypeEntity; otherwise it is replaced by the entity's receiving group list.
     */
    List<GroupEntity> groupEntities = new ArrayList<>();
    /**
     * Cleared and refilled in place on every text change, then handed to searchAdapter, which
     * after its creation is only notified or updated rather than rebuilt.
     */
    List<GroupEntity> searchRsults = new ArrayList<>();

    /**
     * Incremented on each Next press that has a fast tip, and captured by the worker thread for
     * that press. For example, two quick presses give threads carrying 1 and 2; if thread 1
     * finishes after the field became 2, it skips the success message and sends message 2 with
     * arg1 = 1, which the handler ignores because 1 != 2.
     */
    int requestSeq = 0;
    /**
     * Kept so onResume can detach the listener it added last time before adding a fresh one;
     * without this each resume would stack another listener on the same decor view.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @Override
    protected void onResume() {
        // Registers this activity in the shared Constants state as the current context and marks
        // the app as not stopped.
        Constants.mContext=this;
        Constants.isStop=false;
        final View decordView = getWindow().getDecorView();
        if (layoutListener != null) {
            decordView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Rect r = new Rect();
                decordView.getWindowVisibleDisplayFrame(r);
                int heightDiff = r.bottom - r.top;
                int height = decordView.getHeight();
                // the soft keyboard counts as hidden while the visible frame covers most of the window
                double i = heightDiff/(double)height;
                // Example: a 2000 px window whose visible frame is 1900 px tall gives 0.95, so
                // isHidden becomes true; a frame of 1100 px gives 0.55, so isHidden becomes false.
                if (i>0.8) {
                    if (isHidden != true) {
                        isHidden = true;
                    }
                } else {
                    if (isHidden != false) {
                        isHidden = false;
                    }
                }
                Log.i("lujingang","isHidden="+isHidden);
            }
        };
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        super.onResume();

        // finish() only schedules the close, so the code below still runs on this pass even when
        // the app is no longer active.
        if(!Constants.isActive)
        {
            finish();
        }
        // Resets the background unread count and sends message code 5 to the shared main handler,
        // but only when that handler exists.
        if (MsgHandler.mainHandler != null)
        {
            Message m = new Message();
            Constants.backgroundUnReadCount = 0;
            m.what = 5;
            MsgHandler.mainHandler.sendMessage(m);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView looks up the views, initVarilad then attaches the adapter to
        // lv_groups, and initListener hooks listeners onto tv_send, the search box and the lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_to_group_list);

        initView();
        initVarilad();
        initListener();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.ReportToGroupListActivity_str1);

        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setText(R.string.Next);
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setTextColor(getResources().getColor(R.color.gray));
        // Next stays gray and disabled until an adapter callback reports a non-null selection.
        tv_send.setEnabled(false);


        tv_error_info = (TextView) findViewById(R.id.tv_error_info);

        et_search_content = (EditText) findViewById(R.id.et_search_content);

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);


        lv_groups = (ListView) findViewById(R.id.lv_groups);
        lv_search_groups = (ListView) findViewById(R.id.lv_search_groups);

    }

    public void initVarilad() {
        // The group list comes from the serialized tip type and is sorted in place with
        // SortUtils.groupNameSort before the adapter is built over it.
        tipTypeEntity = (TipTypeEntity) getIntent().getSerializableExtra("tipTypeEntity");
        if (tipTypeEntity != null) {
            groupEntities = tipTypeEntity.getRevGroupList();
        }
        Collections.sort(groupEntities, SortUtils.groupNameSort);
        // Created on the UI thread during onCreate, so messages posted by the worker thread in
        // initTipFiles are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SEND_FAST_REPORT_SUCCESS) {
                    // The success path acts only while the progress dialog is still showing;
                    // because the dialog is cancelable, a user who dismissed it gets neither the
                    // browser nor the tip screen.
                    if (operateProgress != null && operateProgress.isShowing()) {
                        operateProgress.dismiss();
                        String exploreUrl = msg.getData().getString("exploreUrl");
                        TipTypeEntity tip = (TipTypeEntity) msg.getData().getSerializable("tipTypeEntity");
                        // A non-empty explore URL takes priority over the tip screen.
                        if (exploreUrl != null && !exploreUrl.equals("")) {
                            Uri uri = Uri.parse(exploreUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            if (tip != null) {
                                // Before starting TipTypeActivity, the chosen group is published
                                // through ChatActivity.groupEntity and the Constants group fields;
                                // the activity is started with request code 1.
                                ChatActivity.groupEntity = selectedGroupEntity;
                                Constants.inGroupId = selectedGroupEntity.getGroupId();
                                Constants.isInGroup = true;
                                Intent intent_tip = new Intent(ReportToGroupListActivity.this, TipTypeActivity.class);
                                intent_tip.putExtra("tip", tip);
                                intent_tip.putExtra("listType", (int) tip.getBullyType());
                                intent_tip.putExtra("isNeedShowGroupName", true);
                                startActivityForResult(intent_tip, 1);
                                Log.i("lujingang","StartTipActivity");
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    try {
                        // arg1 carries the sequence number of the thread that sent the message,
                        // and the dialog is dismissed only when it equals the current requestSeq,
                        // so a stale thread leaves a newer request's dialog open.
                        if (msg.arg1 == requestSeq && operateProgress != null && operateProgress.isShowing()) {
                            operateProgress.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Selection callback for the full list: a null group grays out and disables Next, any
        // other group enables it in blue.
        adapter = new FastReportToAdapter(this, groupEntities, "", new FastReportToAdapter.OnClickListener() {
            @Override
            public void selectedChanged(GroupEntity selectedGroupEntity) {
                ReportToGroupListActivity.this.selectedGroupEntity = selectedGroupEntity;
                if (ReportToGroupListActivity.this.selectedGroupEntity == null) {
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                    tv_send.setEnabled(false);
                } else {
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_send.setEnabled(true);
                }
            }
        });
        lv_groups.setAdapter(adapter);
    }

    public void initListener() {
        et_search_content.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            // Filters case-insensitively by substring of the trimmed group name and leaves out
            // groups whose id is -1. Example: typing " Math " searches for "math", so
            // "Mathematics" and "Applied math" match.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    searchRsults.clear();
                    String searchString = s.toString().trim();
                    if (!searchString.trim().equals("")) {
                        for (int i=0;i<groupEntities.size();i++) {
                            if ((groupEntities.get(i).getNoticeGroupName().toLowerCase().trim().indexOf(searchString.toLowerCase().trim())>=0) && (groupEntities.get(i).getGroupId() != -1)) {
                                searchRsults.add(groupEntities.get(i));
                            }
                        }
                        lv_groups.setVisibility(View.GONE);
                        lv_search_groups.setVisibility(View.VISIBLE);
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                        // The error text shows only when a non-empty search matched nothing.
                        if (searchRsults.size() > 0) {
                            tv_error_info.setVisibility(View.GONE);
                        } else {
                            tv_error_info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An empty or all-space search restores the full list view and copies
                        // every group into searchRsults.
                        tv_error_info.setVisibility(View.GONE);
                        searchRsults.addAll(groupEntities);
                        lv_groups.setVisibility(View.VISIBLE);
                        lv_search_groups.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // searchAdapter is created on the first text change with that change's search
                    // string; later changes pass the new string through updateMatchedInfo instead
                    // of building a new adapter.
                    if (searchAdapter != null) {
                        searchAdapter.updateMatchedInfo(searchString);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        searchAdapter = new FastReportToAdapter(ReportToGroupListActivity.this, searchRsults, searchString, new FastReportToAdapter.OnClickListener() {
                            @Override
                            public void selectedChanged(GroupEntity selectedGroupEntity) {
                                ReportToGroupListActivity.this.selectedGroupEntity = selectedGroupEntity;
                                if (ReportToGroupListActivity.this.selectedGroupEntity == null) {
                                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                                    tv_send.setEnabled(false);
                                } else {
                                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                                    tv_send.setEnabled(true);
                                }
                            }
                        });
                        lv_search_groups.setAdapter(searchAdapter);
                    }
                } catch (Exception ex) {
                }
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline nothing is sent; a dialog with only an OK button (negative button
                // hidden) reports the network error.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReportToGroupListActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                } else {
                    // Next is enabled only after a callback stored a group; if that group has no
                    // fast tip, the press does nothing and requestSeq stays unchanged.
                    TipTypeEntity fastTip = selectedGroupEntity.getFastTipTypeEntity();
                    if (fastTip != null) {
                        // Incremented before the call so the worker thread captures the new value
                        // as its own sequence number.
                        requestSeq++;
                        String fileName = fastTip.getTipName();
                        String tipFile_url = fastTip.getFilePath();
                        initTipFiles(fileName, tipFile_url, fastTip, requestSeq);
                    }

                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupEntity temp = groupEntities.get(position);
            }
        });

        lv_search_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Serves both as the handler's success message code and as the result code passed to
     * setResult; the handler's only other code is 2.
     */
    final int SEND_FAST_REPORT_SUCCESS = 1;
    /**
     * Replaces any showing progress dialog with a new cancelable one, then does the file work on a
     * new thread so the download never blocks the UI thread.
     */
    public void initTipFiles(final String fileName, final String tipFile_url, final TipTypeEntity tipTypeEntity, final int requestSeq) {
            if (operateProgress != null && operateProgress.isShowing()) {
                operateProgress.dismiss();
            }
            operateProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
            operateProgress.setCancelable(true);
            operateProgress.setCanceledOnTouchOutside(true);
            operateProgress.show();

            Thread th = new Thread() {
                @Override
                public void run() {
                    String exploreUrl = "";
                    // Tip files are stored per account and per group, e.g.
                    // <sd>/JalsaTec/<account>/42/default_tips for group 42.
                    String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + selectedGroupEntity.getGroupId() + "/"
                            + "default_tips";
                    // The tip file is looked up under the group's directory by the fast tip's file
                    // path; if it already exists it is read directly and no download happens.
                    File tipFile = new File(dstPath + "/" + tipFile_url);
                    if (!tipFile.exists()) {
                        String url = tipTypeEntity.getUrl();
                        File dir = new File(dstPath);
                        if (!dir.exists()) {
                            // The per-group directory is created first so the download has
                            // somewhere to write.
                            dir.mkdirs();
                        }
                        String fileName = tipTypeEntity.getFilePath();
                        String tipTimestamp = tipTypeEntity.getTimestamp() + "";
                        long groupId = selectedGroupEntity.getGroupId();
                        MyLog.write("lujingang", "downTipFile 1 groupId=" + groupId);
                        // The download is built from the tip's URL, file path, target directory,
                        // timestamp and group id, and downTipFile runs on this worker thread
                        // before the file check below.
                        HttpDownload HttpDownload = new HttpDownload(url, fileName, dstPath, tipTimestamp, groupId + "");
                        HttpDownload.downTipFile(1);
                        MyLog.write("lujingang", "downTipFile 2 dstPath=" + dstPath);
                        File tempFile = new File(dstPath + "/" + fileName);
                        // If the download left no file, exploreUrl stays empty and the handler
                        // takes the tip-screen branch instead of opening a URL.
                        if (tempFile.exists()) {
                            exploreUrl = ReadSelfFile.readTipExploreUrl(tipFile);
                        }
                    } else {
                        exploreUrl = ReadSelfFile.readTipExploreUrl(tipFile);
                    }

                    // only the latest request opens the tip; older ones close the progress dialog only if it is still theirs
                    if (handler != null && requestSeq == ReportToGroupListActivity.this.requestSeq) {
                        Message msg = new Message();
                        msg.what = SEND_FAST_REPORT_SUCCESS;
                        msg.getData().putString("exploreUrl", exploreUrl);
                        msg.getData().putSerializable("tipTypeEntity", tipTypeEntity);
                        handler.sendMessage(msg);
                    } else {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(2, requestSeq, 0));
                        }
                    }
                    super.run();
                }
            };
            th.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns result code 1 makes this activity set the same code and finish,
        // passing it back to whichever screen opened this one.
        if (resultCode == 1) {
            setResult(SEND_FAST_REPORT_SUCCESS);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
