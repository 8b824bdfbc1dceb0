/*
 * Measures how much space each notice group's cached files take on external storage, lists the
 * groups that hold any data sorted by name, and deletes the folders of the entries the user
 * checks. onCreate wires the views, then initVarilad starts a scan thread that posts the sorted
 * list to the static handler as message 1, and initListener handles select-all and a confirmed
 * delete that runs on a second thread and posts message 2. Both threads and the UI share the list,
 * the jalsatecStorage total and the static handler, which onDestroy clears. Message codes 3, 4 and
 * 5 are not sent anywhere in this class.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.ClearMemoryAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.ClearMemoryEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClearMemoryActivity extends BaseActivity {
    TextView tv_jalsatec_memory, tv_surplus_memory;
    ImageView backImageView, iv_select_all_icon;
    RelativeLayout select_all_lay;
    LinearLayout delete_lay;
    LoadingDialog myProgress, deleteProgress;
    /**
     * Static so other classes can post to this screen; the worker threads copy it into a local
     * before use because onDestroy may set it to null at any time.
     */
    public static Handler handler = null;
    /**
     * Replaced as a whole when the scan result arrives; each entry's checked flag is what the
     * delete thread reads to decide what to remove.
     */
    List<ClearMemoryEntity> list = new ArrayList<ClearMemoryEntity>();
    ClearMemoryAdapter adapter;
    ListView lv_groups;
    EditText ed_feadback_info;
    /**
     * Running byte total written by getJalsaTecSize on the scan thread and read on the UI thread
     * when message 1 arrives.
     */
    float jalsatecStorage = 0;
    /**
     * Mirrors the select-all icon; the click listener flips it and handler message 5 recomputes it
     * from the list.
     */
    boolean isSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delete thread later builds its MessageDao from this context, so it must point at
        // this screen while the screen is in use.
        Constants.mContext = this;
        setContentView(R.layout.activity_clear_memory);
        // initView must run first because initVarilad writes the free-space text and initListener
        // attaches to views that initView looks up.
        initView();
        initVarilad();
        initListener();
    }

    public void initView() {
        TextView mTv = (TextView) findViewById(R.id.tv_common_title);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        mTv.setText(R.string.ClearMemory_str1);
        iv_select_all_icon = (ImageView) findViewById(R.id.iv_select_all_icon);
        lv_groups = (ListView) findViewById(R.id.lv_groups);
        tv_jalsatec_memory = (TextView) findViewById(R.id.tv_jalsatec_memory);
        tv_surplus_memory = (TextView) findViewById(R.id.tv_surplus_memory);
        select_all_lay = (RelativeLayout) findViewById(R.id.select_all_lay);
        delete_lay = (LinearLayout) findViewById(R.id.delete_lay);
        // Delete stays disabled until select-all is turned on with a non-empty list or the handler
        // gets message 4.
        delete_lay.setEnabled(false);
    }

    public void initVarilad() {
        File file = new File(Constants.getSDPath());
        // Free space is taken from the volume that holds the SD path and formatted by FileUtils,
        // before any scan starts.
        tv_surplus_memory.setText(FileUtils.getFileSize(file.getFreeSpace()));
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries the scanned list; it also shows the total computed by
                // getJalsaTecSize, which was complete before the list was posted.
                if (msg.what == 1) {
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    tv_jalsatec_memory.setText(FileUtils.getFileSize((long) jalsatecStorage));
                    list = (List<ClearMemoryEntity>) msg.obj;
                    adapter = new ClearMemoryAdapter(ClearMemoryActivity.this, list);
                    lv_groups.setAdapter(adapter);
                } else if (msg.what == 2) {
                    if (deleteProgress != null && deleteProgress.isShowing()) {
                        deleteProgress.dismiss();
                        finish();
                    }
                } else if (msg.what == 3) {
                    delete_lay.setEnabled(false);
                } else if (msg.what == 4) {
                    delete_lay.setEnabled(true);
                } else if (msg.what == 5) {
                    boolean isHightLight = true;
                    try {
                        if (list.size() == 0) {
                            isHightLight = false;
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                if (!list.get(i).isChecked()) {
                                    isHightLight = false;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        isHightLight = true;
                    }
                    if (isHightLight) {
                        isSelectAll = true;
                        iv_select_all_icon.setImageResource(R.mipmap.iv_checked);
                    } else {
                        isSelectAll = false;
                        iv_select_all_icon.setImageResource(R.mipmap.iv_no_checked);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The loading dialog covers the scan; it can be cancelled by back or an outside tap, and
        // message 1 only dismisses it if it is still showing.
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        myProgress.show();
        // Created now but shown only when a confirmed delete starts.
        deleteProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        deleteProgress.setCancelable(true);
        deleteProgress.setCanceledOnTouchOutside(true);
        // The scan runs off the UI thread because it walks every cached folder recursively.
        new Thread() {
            MessageDao messageDao = new MessageDao(ClearMemoryActivity.this);
            NoticeDataBase noticeDataBase = new NoticeDataBase(ClearMemoryActivity.this);

            @Override
            public void run() {
                // Reset before scanning because getJalsaTecSize accumulates into this field.
                jalsatecStorage = 0;
                List<ClearMemoryEntity> scanned = new ArrayList<ClearMemoryEntity>();
                // The whole JalsaTec folder is totalled, not just the per-group folders listed
                // below.
                getJalsaTecSize(new File(Constants.getSDPath() + "/JalsaTec"));
                // Reads the group list held statically by NoticeGroupsActivity, so groups appear
                // here only if that list has been filled.
                for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                    GroupEntity group = NoticeGroupsActivity.list.get(i);
                    // Four folders sit under notice/<groupId> and five under <account>/<groupId>;
                    // the delete thread builds the same nine paths, so anything measured here is
                    // what a delete removes.
                    File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group.getGroupId() + "/download");
                    File imageDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group.getGroupId() + "/image");
                    File recordAudioDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group.getGroupId() + "/recordAudio");
                    File recordVideoDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group.getGroupId() + "/recordVideo");
                    File tipDato = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.getGroupId() + "/tips");
                    File sendTipDato = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.getGroupId() + "/sendTip");
                    String tipAttachmentDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.getGroupId() + "/tipAttachment";
                    File tipAttachmentDir = new File(tipAttachmentDato);
                    String calendarDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.getGroupId() + "/download/calendar";
                    File calendarDir = new File(calendarDato);
                    String newsDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group.getGroupId() + "/download/news";
                    File newsDir = new File(newsDato);
                    // fileSize returns 0 for a folder that does not exist, so groups missing some
                    // folders still sum correctly; for example 2048 bytes in image plus 512 in
                    // tips gives 2560.
                    float size = fileSize(calendarDir) + fileSize(newsDir) +
                            fileSize(downloadDir) + fileSize(imageDir) + fileSize(recordAudioDir) + fileSize(recordVideoDir) +
                            fileSize(tipDato) + fileSize(sendTipDato) + fileSize(tipAttachmentDir);
                    ClearMemoryEntity entity = new ClearMemoryEntity();
                    entity.setName(group.getNoticeGroupName());
                    entity.setIconUrl(group.getLogoUrl());
                    entity.setGroupIdStr(group.getGroupId() + "");
                    // Group type 1 maps to entry type 1 and type 8 to entry type 2; any other
                    // group type leaves the entry's type at whatever ClearMemoryEntity starts
                    // with.
                    if (group.getGroupType() == 1) {
                        entity.setType(1);
                    } else if (group.getGroupType() == 8) {
                        entity.setType(2);
                    }

                    // Always 0 here, so the stored size equals the file total.
                    float dateBaseSize = 0;

                    entity.setMemorySize(size + dateBaseSize);
                    // Only groups with some data and a positive id are listed, so an empty or id-0
                    // group never appears for deletion.
                    if ((size + dateBaseSize) > 0 && group.getGroupId() > 0) {
                        scanned.add(entity);
                    }
                }

                // Normal and special receivers use the organization layout keyed by receiver id
                // and get type 3, which is what tells the delete thread to use those paths.
                for (String key : BackGroundService.normalGroupList.keySet()) {
                    NoticeReceiver receiver = BackGroundService.normalGroupList.get(key);
                    ClearMemoryEntity entity = new ClearMemoryEntity();
                    entity.setName(receiver.getName());
                    entity.setIconUrl("");
                    entity.setType(3);
                    entity.setGroupIdStr(receiver.getId() + "");

                    long dateBaseSize = 0;

                    File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + receiver.getId());
                    File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + receiver.getId());
                    float size = fileSize(downloadDir) + fileSize(recordDir);
                    entity.setMemorySize(size + dateBaseSize);
                    Log.i("devuser", "size=" + size + "dateBaseSize=" + dateBaseSize);
                    if ((size + dateBaseSize) > 0) {
                        scanned.add(entity);
                    }
                }

                // Same handling as the normal receivers; a receiver id present in both maps yields
                // two entries for the same folders.
                for (String key : BackGroundService.specialGroupList.keySet()) {
                    NoticeReceiver receiver = BackGroundService.specialGroupList.get(key);
                    ClearMemoryEntity entity = new ClearMemoryEntity();
                    entity.setName(receiver.getName());
                    entity.setIconUrl("");
                    entity.setType(3);
                    entity.setGroupIdStr(receiver.getId() + "");

                    long dateBaseSize = 0;

                    File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + receiver.getId());
                    File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + receiver.getId());
                    float size = fileSize(downloadDir) + fileSize(recordDir);
                    entity.setMemorySize(size + dateBaseSize);
                    Log.i("devuser", "size=" + size + "dateBaseSize=" + dateBaseSize);
                    if ((size + dateBaseSize) > 0) {
                        scanned.add(entity);
                    }
                }

                // 对list中的item按照name排序
                Collections.sort(scanned, comparator);

                // Reading the static handler once avoids it turning null between the check and the
                // send if the screen is destroyed meanwhile.
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(h.obtainMessage(1, scanned));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Adds into the jalsatecStorage field instead of returning a value, so the caller must reset
     * the field first. It counts everything under the JalsaTec folder, so the total can exceed the
     * sum of the listed entries.
     */
    public void getJalsaTecSize(File f) {
        // A plain file passed in is counted directly; a folder that cannot be listed returns null
        // from listFiles and adds nothing.
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()) {
                        jalsatecStorage += flist[i].length();
                    } else {
                        getJalsaTecSize(flist[i]);
                    }
                }
            }
        } else if (f.isFile()) {
            jalsatecStorage += f.length();
        }
    }


    /**
     * Returns the total bytes of regular files under a folder, recursing into subfolders; for
     * example a 100-byte file plus a subfolder holding 50 bytes gives 150. A missing path or a
     * plain file gives 0 because listFiles returns null.
     */
    public long fileSize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isFile()) {
                    size = size + flist[i].length();
                } else if (flist[i].isDirectory()) {
                    size = size + fileSize(flist[i]);
                }
            }
        }
        return size;
    }

    /**
     * Deletes every file beneath the given path but leaves the folders themselves in place; a
     * missing path matches neither branch and does nothing, and failed deletions are ignored.
     */
    private void deleteFileDirSafely(File fileDir) {
        if (fileDir.isFile()) {
            deleteFileSafely(fileDir);
        } else if (fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                deleteFileDirSafely(files[i]);
            }
        }
    }

    /**
     * Renames the file to the current time in milliseconds within the same parent and deletes that
     * new name; the result therefore reports only whether the renamed path was removed, and is
     * false when the rename did not happen. A null argument returns false.
     */
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    public void initListener() {
        select_all_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Select-all toggles on the stored flag rather than on the real checked states, so
                // a later message 5 may be needed to bring the two back in line.
                if (isSelectAll) {
                    isSelectAll = false;
                    iv_select_all_icon.setImageResource(R.mipmap.iv_no_checked);
                    // Clearing all checks also disables delete, since nothing remains to remove.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    delete_lay.setEnabled(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    isSelectAll = true;
                    iv_select_all_icon.setImageResource(R.mipmap.iv_checked);
                    // Exceptions while checking entries are swallowed, so the icon can show
                    // selected even if some entries were not updated.
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setChecked(true);
                        }
                    } catch (Exception e) {

                    }
                    // Delete is enabled only when there is something to delete; an empty list
                    // leaves it disabled even with the icon checked.
                    if (list.size() > 0) {
                        delete_lay.setEnabled(true);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Deletion runs only after the user confirms in a message dialog.
        delete_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ClearMemoryActivity.this);
                builder.setCommentStr(R.string.ClearMemory_str4);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // The progress dialog is shown before the thread starts, and
                                // message 2 later finishes the screen only while it is still
                                // visible.
                                if (deleteProgress != null
                                        && !deleteProgress.isShowing()) {
                                    deleteProgress.show();
                                }
                                new Thread() {

                                    @Override
                                    public void run() {
                                        new MessageDao(Constants.mContext);
                                        // The thread reads the shared list directly, so the
                                        // checked flags it sees are whatever the user last set
                                        // before confirming.
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).isChecked()) {
                                                String familyId = list.get(i).getGroupIdStr();
                                                // Type decides the folder layout: groups of type 1,
                                                // 2 or unset use the nine notice and group paths,
                                                // type 3 receivers use the two organization paths
                                                // keyed by id.
                                                if (list.get(i).getType() != 3) {
                                                    File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + familyId + "/download");
                                                    File imageDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + familyId + "/image");
                                                    File recordAudioDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + familyId + "/recordAudio");
                                                    File recordVideoDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + familyId + "/recordVideo");
                                                    File tipDato = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + familyId + "/tips");
                                                    File sendTipDato = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + familyId + "/sendTip");
                                                    String tipAttachmentDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + familyId + "/tipAttachment";
                                                    File tipAttachmentDir = new File(tipAttachmentDato);
                                                    String calendarDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + familyId + "/download/calendar";
                                                    File calendarDir = new File(calendarDato);
                                                    String newsDato = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + familyId + "/download/news";
                                                    File newsDir = new File(newsDato);
                                                    // The nine paths match the scan paths one for one,
                                                    // so files that were measured are the ones deleted.
                                                    deleteFileDirSafely(calendarDir);
                                                    deleteFileDirSafely(newsDir);
                                                    deleteFileDirSafely(downloadDir);
                                                    deleteFileDirSafely(imageDir);
                                                    deleteFileDirSafely(recordAudioDir);
                                                    deleteFileDirSafely(recordVideoDir);
                                                    deleteFileDirSafely(tipDato);
                                                    deleteFileDirSafely(sendTipDato);
                                                    deleteFileDirSafely(tipAttachmentDir);
                                                } else {
                                                    // These two paths match the scan for normal and
                                                    // special receivers.
                                                    File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + familyId);
                                                    File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + familyId);
                                                    deleteFileDirSafely(downloadDir);
                                                    deleteFileDirSafely(recordDir);
                                                }
                                            }
                                        }
                                        // The handler copy guards against onDestroy having run
                                        // while deleting; in that case no message is sent.
                                        Handler h = handler;
                                        if (h != null) {
                                            h.sendEmptyMessage(2);
                                        }
                                        super.run();
                                    }
                                }.start();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearMemoryActivity.this.onBackPressed(); // 按 Back 键往回走。
            }
        });
    }

    /**
     * Orders entries by their lower-cased, trimmed name. An equal pair compares as 0.
     */
    private static final Comparator<ClearMemoryEntity> comparator = new Comparator<ClearMemoryEntity>() {
        @Override
        public int compare(ClearMemoryEntity cafeInfo1, ClearMemoryEntity cafeInfo2) {
            return cafeInfo1.getName().toLowerCase().trim().compareTo(cafeInfo2.getName().toLowerCase().trim());
        }
    };

    @Override
    protected void onResume() {
        // Refreshed on every resume so the shared context points at this screen again after
        // another screen has changed it.
        Constants.mContext = this;
        super.onResume();
        // The screen closes itself when Constants.isActive is false.
        if (!Constants.isActive) {
            finish();
        }
        // The unread background count is reset before message 5 is sent to MsgHandler.mainHandler,
        // a different handler from this screen's, so the code 5 there is not the select-all check.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and clearing the static field stops late results from either
        // thread from reaching a destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

}
