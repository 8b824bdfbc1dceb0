/*
 * Lets the user pick media from the device's MediaStore, either videos grouped by folder in tab
 * one or pictures grouped by folder and laid out in rows in tab two, and returns the choice with
 * result code 100. onCreate resets the static selection state, reads the chooseType, maxFiles and
 * attachOption extras, and works out how many picture columns fit the screen. It then builds the
 * views, the listeners and the first tab, in that order. Each tab shows a loading dialog and
 * attaches its cached adapter if it has one. It then runs an AsyncTask that queries MediaStore
 * once, caches the folder list in listFiles1 or listFiles2, and rebuilds the adapter on the main
 * thread. The query methods fill picMapFiles and videoMapFiles, which the adapters and row builder
 * read, while the static selectedPath and selectedPathMap hold the selection that the send button
 * reads.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.MyFileEntity;
import com.zallania.jalsatec.adapter.ChooseFileAdapter2;
import com.zallania.jalsatec.adapter.ChooseFilePicAdapter;
import com.zallania.jalsatec.adapter.ImageGridViewAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.FileNodeEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Most state lives in instance fields shared between click handlers and AsyncTask callbacks. These
 * run on the main thread, except doInBackground, which also reads fileType, listFiles1, listFiles2
 * and the media maps and refills those maps.
 */
public class ChooseFileActivity extends BaseActivity {
    private static final String TAG = "ChooseFile";
    /**
     * currentFile and currentPath are both set to the SD root in initVarilad.
     */
    private static File currentFile;
    /**
     * Static maps cleared in onCreate so nothing carries over from an earlier instance;
     * openedDirs1 is handed to every ChooseFileAdapter2 this class builds.
     */
    public static Map<String, String> openedDirs1 = new HashMap<String, String>();
    public static Map<String, String> openedDirs2 = new HashMap<String, String>();
    /**
     * Path of the single chosen file when chooseType is 0. While it is empty, the send button does
     * nothing; it is reset to empty in onCreate.
     */
    public static String selectedPath = "";
    /**
     * Selected paths for multiple choice, stored with key equal to value, so the same path added
     * twice keeps one entry. Pre-filled from the attachOption extra, and its size is checked
     * against maxFiles when sending.
     */
    public static Map<String, String> selectedPathMap = new HashMap<>();
    TextView tv_send_file;
    TextView tv_title;
    private static String currentPath;
    ListView fileForChooseListView;
    ChooseFileAdapter2 chooseFileAdapter1;
    ChooseFilePicAdapter chooseFileAdapter2;

    /**
     * Pictures per row in the picture tab: screen width divided by item width, set in onCreate
     * before any list is built.
     */
    int pictureColumnsCount = 0;
    Handler handler;
    File sdDir;
    ChooseFileListener listener;
    ImageView iv_back;
    /**
     * chooseType 0 means single-file mode that returns a path; any other value means multiple
     * selection. maxFiles of 0 or less means no limit on the selection count.
     */
    int chooseType = 0;
    int maxFiles = 0;
    /**
     * Handed to each new ChooseFileAdapter2, so it outlives the adapter rebuilds in initListView.
     */
    Map<String, ImageGridViewAdapter> imageAdapters = new HashMap<String, ImageGridViewAdapter>();
    /**
     * 1 selects the video tab and 2 the picture tab; the AsyncTasks read it again on completion to
     * notice a tab switch.
     */
    int fileType = 1;
    public File selectedFile;
    public TextView tv_bt_type1;
    public TextView tv_bt_type2;
    /**
     * listFiles1 (folder paths) and listFiles2 (picture tree) stay null until their first query
     * completes. They are then kept, so later visits to a tab skip the MediaStore query.
     */
    List<String> listFiles1;
    LoadingDialog loadingProgress1;
    LoadingDialog loadingProgress2;
    List<FileNodeEntity> listFiles2;
    List<MyFileEntity> myFileEntities1 = new ArrayList<>();
    List<MyFileEntity> myFileEntities2 = new ArrayList<>();

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }

        // With a main handler present, the unread count is reset to 0 and message what 5 is sent
        // to it; with no handler, the count is left as it was.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Runs for each touch before any view gets it. ACTION_UP clears
        // ChooseFileAdapter2.isClickItem, and while isNeedUpdateList is true every touch event of
        // any kind refreshes whichever adapters exist.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            Log.i("lujingang", "main onTouchEvent" + event.getAction());
            ChooseFileAdapter2.isClickItem = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i("lujingang", "main onTouchEvent" + event.getAction());
        }
        Log.i("lujingang", "main onTouchEvent isNeedUpdateList" + ChooseFileAdapter2.isNeedUpdateList);
        if (ChooseFileAdapter2.isNeedUpdateList) {
            if (chooseFileAdapter1 != null) {
                chooseFileAdapter1.notifyDataSetChanged();
            }
            if (chooseFileAdapter2 != null) {
                chooseFileAdapter2.notifyDataSetChanged();
            }
        }
        // Passing the event on keeps normal click and scroll handling in the list.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Same cleanup as the send paths (isNeedFinished false, adapters dropped) before the
        // default back handling closes the activity.
        ChatActivity.isNeedFinished = false;
        chooseFileAdapter1 = null;
        chooseFileAdapter2 = null;
        System.gc();


        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file2);
        // Static state outlives instances, so it is cleared first; the attachOption values added
        // next are then the only preselected paths.
        openedDirs1.clear();
        openedDirs2.clear();
        selectedPathMap.clear();
        selectedPath = "";
        // Both extras default to 0: single-file mode and no limit on the count.
        chooseType = getIntent().getIntExtra("chooseType", 0);
        maxFiles = getIntent().getIntExtra("maxFiles", 0);
        MyTipOption myTipOption3 = (MyTipOption) getIntent().getSerializableExtra("attachOption");
        // Each sub-option of attachOption adds its value as both key and value, marking those
        // files as already selected.
        if (myTipOption3 != null) {
            for (int i = 0; i < myTipOption3.getOptions().size(); i++) {
                MyTipOption myTipOption = myTipOption3.getOptions().get(i);
                selectedPathMap.put(myTipOption.getValue(), myTipOption.getValue());
            }
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);

        // Integer division drops the remainder: a 1080-pixel screen with 200-pixel items gives 5
        // columns and leaves 80 pixels unused.
        int columns = screenWidth / imageWidth;
        Log.i("lujingang", "setNumColumns" + columns + "imagewidth=" + imageWidth + "imagewidth=" + imageWidth);
        pictureColumnsCount = columns;
        // initView must come first because the other two use its views. initListerner attaches
        // click handlers and then loads the first tab, which needs the views, the handler and
        // pictureColumnsCount to be set.
        initView();
        initVarilad();
        initListerner();

    }

    @Override
    protected void onDestroy() {

        System.gc();
        super.onDestroy();
    }

    /**
     * Wires the back, send and tab buttons, then loads the video tab. The tab buttons only swap
     * backgrounds and text colors, set fileType and re-run initListView.
     */
    public void initListerner() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_send_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single mode: a result is set only when selectedPath names an existing file;
                // otherwise the tap does nothing and the activity stays open.
                if (chooseType == 0) {
                    if (selectedPath != null && !selectedPath.equals("")) {
                        File selectedFile = new File(selectedPath);
                        if (selectedFile.exists()) {
                            Intent intent = new Intent();
                            if (chooseType == 0) {
                                intent.putExtra("filePath", selectedFile.getAbsolutePath());
                            }
                            // Result code 100, with the absolute path in the filePath extra.
                            setResult(100, intent);
                            ChatActivity.isNeedFinished = false;
                            chooseFileAdapter1 = null;
                            chooseFileAdapter2 = null;
                            finish();
                        }
                    }
                } else {
                    // Multiple mode: with maxFiles 3, four selected paths show the limit dialog
                    // and keep the activity open. Three or fewer, or maxFiles 0, return code 100
                    // with an intent that has no extras, leaving the choices in selectedPathMap.
                    if (maxFiles > 0 && selectedPathMap.size() > maxFiles) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChooseFileActivity.this);
                        builder.setCommentStr(R.string.TipReportAdapter_str3);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    } else {
                        Intent intent = new Intent();
                        setResult(100, intent);
                        ChatActivity.isNeedFinished = false;
                        chooseFileAdapter1 = null;
                        chooseFileAdapter2 = null;
                        finish();
                    }

                }

            }
        });
        // The video tab is loaded at once, before either tab button is pressed.
        fileType = 1;
        initListView();
        tv_bt_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyles both buttons for tab one, then reloads it; its cached adapter, if any,
                // is reattached before the background task runs.
                tv_bt_type1.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
                tv_bt_type1.setTextColor(getResources().getColor(R.color.white));
                tv_bt_type2.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
                tv_bt_type2.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                fileType = 1;
                initListView();
            }
        });
        tv_bt_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bt_type2.setTextColor(getResources().getColor(R.color.white));

                tv_bt_type1.setTextColor(getResources().getColor(R.color.ongoing_top_color));
                tv_bt_type1.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
                tv_bt_type2.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
                fileType = 2;
                initListView();
            }
        });

    }

    private void initView() {
        tv_send_file = (TextView) findViewById(R.id.tv_send);
        // Only chooseType 1 changes the send button text; other values keep the layout's text.
        if (chooseType == 1) {
            tv_send_file.setText(R.string.emergency_str197);
        }
        iv_back = (ImageView) findViewById(R.id.back_btn);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.ChooseFileActiivty_str4);
        fileForChooseListView = (ListView) findViewById(R.id.lv_files);
        tv_bt_type1 = (TextView) findViewById(R.id.tv_by_type1);
        tv_bt_type2 = (TextView) findViewById(R.id.tv_by_type2);
    }


    private void initVarilad() {

        // The SD root from Constants becomes the starting directory in currentPath and
        // currentFile.
        sdDir = new File(Constants.getSDPath());
        currentPath = sdDir.getPath();
        currentFile = sdDir;
        // This handler adds nothing to the default message handling.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }

        };

    }


    public void initListView() {

        // Each call shows a fresh loading dialog for the chosen tab. A cached adapter is attached
        // at once if present, and a background task either queries MediaStore on the first load or
        // returns an empty list when the data is cached. onPostExecute then builds a new adapter
        // over the cached list and attaches it.
        if (fileType == 1) {
            loadingProgress1 = new LoadingDialog(this, R.layout.view_tips_loading2);
            loadingProgress1.setCancelable(true);
            loadingProgress1.setCanceledOnTouchOutside(true);
            loadingProgress1.show();
            if (chooseFileAdapter1 != null) {
                fileForChooseListView.setAdapter(chooseFileAdapter1);
            } else {
                // On the first visit this adapter is built over listFiles1, which is still null,
                // so the list shows nothing until the task finishes.
                chooseFileAdapter1 = new ChooseFileAdapter2(imageAdapters, 1, ChooseFileActivity.this, listFiles1, chooseType, videoMapFiles, openedDirs1, new ChooseFileAdapter2.ChooseFileListener() {
                    @Override
                    public void cancelFileListener(String path) {
                        // Deselection: in single mode any deselection hides send; in multiple mode
                        // send stays visible while selectedPathMap still has entries.
                        if (chooseType == 0) {
                            if (tv_send_file != null) {
                                tv_send_file.setVisibility(View.GONE);
                            }

                        } else {
                            if (selectedPathMap.size() == 0) {
                                tv_send_file.setVisibility(View.GONE);

                            } else {
                                tv_send_file.setVisibility(View.VISIBLE);
                            }
                        }


                    }

                    @Override
                    public void ChooseFileListener(String path) {
                        // Any selection makes the send button visible.
                        if (tv_send_file != null) {
                            tv_send_file.setVisibility(View.VISIBLE);
                        }

                    }

                });
                fileForChooseListView.setAdapter(chooseFileAdapter1);
            }
            new AsyncTask<List<String>, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(List<String>... params) {
                    List<String> parentPaths1;
                    // Same staleness check as the picture task. If the tab changed during the
                    // query and nothing is cached, null comes back and onPostExecute attaches
                    // nothing.
                    if (fileType == 1 && listFiles1 == null) {
                        parentPaths1 = getVideoAndAudioParentPath();
                        if (fileType == 1) {
                            return parentPaths1;
                        }
                    }
                    return listFiles1 != null ? new ArrayList<String>() : null;

                }

                @Override
                protected void onPostExecute(List<String> list) {
                    // The dialog closed depends on the tab current at completion, not the tab that
                    // started the task, so a switch mid-query closes the new tab's dialog.
                    if (fileType == 1) {
                        if (loadingProgress1 != null && loadingProgress1.isShowing()) {
                            loadingProgress1.dismiss();
                        }

                    } else {
                        if (loadingProgress2 != null && loadingProgress2.isShowing()) {
                            loadingProgress2.dismiss();
                        }

                    }
                    // An empty list means the folders were already cached. listFiles1 is filled
                    // only while it is null, so it is never appended to twice.
                    if (fileType == 1 && list != null) {

                        if (listFiles1 == null) {
                            listFiles1 = new ArrayList<>();
                            listFiles1.addAll(list);
                        }
                        // A new adapter replaces the one attached earlier, even when that one was
                        // reused from the cache.
                        chooseFileAdapter1 = new ChooseFileAdapter2(imageAdapters, 1, ChooseFileActivity.this, listFiles1, chooseType, videoMapFiles, openedDirs1, new ChooseFileAdapter2.ChooseFileListener() {
                            @Override
                            public void cancelFileListener(String path) {
                                if (chooseType == 0) {
                                    if (tv_send_file != null) {
                                        tv_send_file.setVisibility(View.GONE);
                                    }

                                } else {

                                    if (selectedPathMap.size() == 0) {
                                        tv_send_file.setVisibility(View.GONE);

                                    } else {
                                        tv_send_file.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                            @Override
                            public void ChooseFileListener(String path) {
                                if (tv_send_file != null) {
                                    tv_send_file.setVisibility(View.VISIBLE);
                                }

                            }

                        });
                        fileForChooseListView.setAdapter(chooseFileAdapter1);

                    }
                    super.onPostExecute(list);

                }

            }.execute();

        } else {

            // The picture tab follows the same steps; its first adapter starts over an empty list
            // instead of null.
            loadingProgress2 = new LoadingDialog(this, R.layout.view_tips_loading2);
            loadingProgress2.setCancelable(true);
            loadingProgress2.setCanceledOnTouchOutside(true);
            loadingProgress2.show();
            if (chooseFileAdapter2 != null) {
                fileForChooseListView.setAdapter(chooseFileAdapter2);
            } else {
                // Same send-button rules as the video adapter's callbacks.
                chooseFileAdapter2 = new ChooseFilePicAdapter(ChooseFileActivity.this, new ArrayList<>(), chooseType, new ChooseFilePicAdapter.ChooseFileListener() {
                    @Override
                    public void cancelFileListener(String path) {
                        if (chooseType == 0) {
                            if (tv_send_file != null) {
                                tv_send_file.setVisibility(View.GONE);
                            }

                        } else {
                            if (selectedPathMap.size() == 0) {
                                tv_send_file.setVisibility(View.GONE);

                            } else {
                                tv_send_file.setVisibility(View.VISIBLE);
                            }
                        }


                    }

                    @Override
                    public void ChooseFileListener(String path) {
                        if (tv_send_file != null) {
                            tv_send_file.setVisibility(View.VISIBLE);
                        }

                    }

                });
                fileForChooseListView.setAdapter(chooseFileAdapter2);
            }
            new AsyncTask<List<FileNodeEntity>, Void, List<FileNodeEntity>>() {
                @Override
                protected List<FileNodeEntity> doInBackground(List<FileNodeEntity>... params) {
                    List<FileNodeEntity> fileNodeEntities1;
                    List<String> parentPaths2;
                    // fileType is checked again after the slow query because the user may switch
                    // tabs meanwhile. A query that has gone stale then yields null. Once
                    // listFiles2 is loaded, the query is skipped and an empty list is returned.
                    if (fileType == 2 && listFiles2 == null) {
                        // This call also refills picMapFiles, which the loop below reads by folder
                        // path.
                        parentPaths2 = getPicParentPath();
                        if (fileType == 2) {
                            fileNodeEntities1 = new ArrayList<>();
                            for (int i = 0; i < parentPaths2.size(); i++) {
                                FileNodeEntity parent = new FileNodeEntity();
                                File parentFile = new File(parentPaths2.get(i));
                                // Folder paths come from getPicParentPath, which returns only
                                // paths that have an entry in picMapFiles.
                                List<String> fileList = picMapFiles.get(parentFile.getAbsolutePath());
                                try {
                                    // A failed sort is ignored, leaving the pictures in query
                                    // order.
                                    Collections.sort(fileList, comparator2);
                                } catch (Exception e) {
                                }
                                // Parent node: the folder's own name as title, with the directory
                                // flag set.
                                parent.setTitle(parentFile.getName());
                                parent.setDirectory(true);
                                // each branch is one row of up to pictureColumnsCount pictures
                                for (int j = 0; j < fileList.size(); j += pictureColumnsCount) {
                                    FileNodeEntity branch = new FileNodeEntity();
                                    branch.setDirectory(false);
                                    for (int k = j; k < fileList.size() && k < j + pictureColumnsCount; k++) {
                                        File file = new File(fileList.get(k));
                                        // set node

                                        FileNodeEntity node = new FileNodeEntity();
                                        node.setTitle(file.getName());
                                        node.setDirectory(false);
                                        node.setFilePath(file.getAbsolutePath());
                                        branch.getFileNodeEntities().add(node);
                                    }

                                    parent.getFileNodeEntities().add(branch);
                                }
                                fileNodeEntities1.add(parent);
                            }
                            return fileNodeEntities1;
                        }
                    }

                    return listFiles2 != null ? new ArrayList<FileNodeEntity>() : null;

                }

                @Override
                protected void onPostExecute(List<FileNodeEntity> list) {
                    // Closes the dialog of whichever tab is current at completion, as in the video
                    // task.
                    if (fileType == 1) {
                        if (loadingProgress1 != null && loadingProgress1.isShowing()) {
                            loadingProgress1.dismiss();
                        }

                    } else {
                        if (loadingProgress2 != null && loadingProgress2.isShowing()) {
                            loadingProgress2.dismiss();
                        }

                    }

                    // Same one-time caching and adapter rebuild as the video tab, using
                    // listFiles2.
                    if (fileType == 2 && list != null) {
                        if (listFiles2 == null) {
                            listFiles2 = new ArrayList<>();
                            listFiles2.addAll(list);
                        }
                        chooseFileAdapter2 = new ChooseFilePicAdapter(ChooseFileActivity.this, listFiles2, chooseType, new ChooseFilePicAdapter.ChooseFileListener() {
                            @Override
                            public void cancelFileListener(String path) {
                                if (chooseType == 0) {
                                    if (tv_send_file != null) {
                                        tv_send_file.setVisibility(View.GONE);
                                    }

                                } else {
                                    if (selectedPathMap.size() == 0) {
                                        tv_send_file.setVisibility(View.GONE);

                                    } else {
                                        tv_send_file.setVisibility(View.VISIBLE);
                                    }

                                }


                            }

                            @Override
                            public void ChooseFileListener(String path) {
                                if (tv_send_file != null) {
                                    tv_send_file.setVisibility(View.VISIBLE);
                                }

                            }

                        });
                        fileForChooseListView.setAdapter(chooseFileAdapter2);
                    }
                    super.onPostExecute(list);
                }

            }.execute();


        }

    }

    /**
     * Stores a callback of the nested ChooseFileListener type.
     */
    public void setChooseFileListener(ChooseFileListener listener) {
        this.listener = listener;
    }




    /**
     * Orders files by lastModified, compared as decimal strings with the second file's time
     * against the first. With times 500 and 400, "400".compareTo("500") is negative, so -1 puts
     * the 500 file first; for timestamps with the same digit count the later one comes first.
     * Sorting uses only the sign, so 2, -1, 1 and -2 act as plain greater or less. Equal times
     * fall back to the trimmed, lowercased CharacterParser.getSelling form of the names in
     * ascending order; any exception counts as equal.
     */
    private static final Comparator<File> comparator = new Comparator<File>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(File f1, File f2) {
            try {
                long time1 = f1.lastModified();
                long time2 = f2.lastModified();

                String str1 = "" + time1;
                String str2 = "" + time2;
                int proity2 = str2.compareTo(str1);
                Log.i("lujingang", "proity2=" + proity2 + "time1=" + time1);
                if (proity2 != 0) {
                    return proity2 > 0 ? 2 : -1;
                } else {
                    String py1 = CharacterParser.getSelling("" + f1.getName()).trim().toLowerCase();
                    String py2 = CharacterParser.getSelling("" + f2.getName()).trim().toLowerCase();

                    int proity1 = py1.compareTo(py2);
                    return proity1 != 0 ? proity1 > 0 ? 1 : -2 : 0;
                }

            } catch (Exception e) {
                Log.i("lujingang", "Comparator error=" + e.toString());
                return 0;
            }
        }

    };

    /**
     * Same ordering as comparator, applied to path strings by wrapping each in a File; used to
     * order the pictures inside one folder.
     */
    private static final Comparator<String> comparator2 = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String filePath1, String filePath2) {

            try {
                File f1 = new File(filePath1);
                File f2 = new File(filePath2);

                long time1 = f1.lastModified();
                long time2 = f2.lastModified();

                String str1 = "" + time1;
                String str2 = "" + time2;
                int proity2 = str2.compareTo(str1);
                Log.i("lujingang", "proity2=" + proity2 + "time1=" + time1);
                if (proity2 != 0) {
                    return proity2 > 0 ? 2 : -1;
                } else {
                    String py1 = CharacterParser.getSelling("" + f1.getName()).trim().toLowerCase();
                    String py2 = CharacterParser.getSelling("" + f2.getName()).trim().toLowerCase();

                    int proity1 = py1.compareTo(py2);
                    return proity1 != 0 ? proity1 > 0 ? 1 : -2 : 0;
                }

            } catch (Exception e) {
                Log.i("lujingang", "Comparator error=" + e.toString());
                return 0;
            }
        }

    };

    /**
     * Callback type with one method for a chosen path and one for cancelling.
     */
    public interface ChooseFileListener {
        void onFileChoose(String path);

        void onCancel();
    }

    final int FILE_TYPE_IAMGE = 0;
    final int FILE_TYPE_VIDEO_AUDIO = 1;


    /**
     * Keyed by folder path or the JalsaTec bucket, and rebuilt by the query methods on a
     * background thread. picMapFiles is read while building picture rows, and videoMapFiles is
     * handed to ChooseFileAdapter2.
     */
    TreeMap<String, List<String>> picMapFiles = new TreeMap<String, List<String>>();
    TreeMap<String, List<String>> videoMapFiles = new TreeMap<String, List<String>>();

    /**
     * Runs on the background thread. Clears and refills picMapFiles from every row of MediaStore's
     * external images table, then returns the folder keys that received at least one picture,
     * sorted with comparator. When the query gives no cursor, the result is an empty list.
     */
    public List<String> getPicParentPath() {
        picMapFiles.clear();
        List<String> listImagePaths = new ArrayList<>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContentResolver.query(mImageUri, projection, null, null, null);

        if (cursor != null) {
            try {
                // A row that throws, such as a path with no parent directory, ends the scan. The
                // folders gathered so far are still used, and the cursor is closed in finally.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    File fileFilter = new File(path);
                    // Integer division gives whole MiB, so mbSize <= 8 keeps files under 9 MiB:
                    // 8.9 MiB gives 8 and is kept, while exactly 9 MiB gives 9 and is skipped.
                    long mbSize = fileFilter.length() / (1024 * 1024);
                    if (mbSize <= 8) {
                        File parentDir = fileFilter.getParentFile();
                        String name = parentDir.getAbsolutePath();
                        // Every image whose path contains "JalsaTec" anywhere goes into one
                        // bucket, the SD path plus "/JalsaTec", whatever folder it is really in.
                        if (fileFilter.getAbsolutePath().contains("JalsaTec")) {
                            name = Constants.getSDPath() + "/JalsaTec";
                        }

                        // Only existing, visible, non-empty, readable files go into the map. The
                        // folder name is recorded below regardless, so later steps must drop
                        // folders that have no map entry.
                        if (fileFilter.isFile() && !fileFilter.isHidden() && fileFilter.length() > 0 && fileFilter.canRead()) {
                            if (picMapFiles.get(name) != null) {
                                picMapFiles.get(name).add(fileFilter.getAbsolutePath());
                            } else {
                                picMapFiles.put(name, new ArrayList<>());
                                picMapFiles.get(name).add(fileFilter.getAbsolutePath());
                            }

                        }
                        listImagePaths.add(name);
                    }

                    cursor.moveToNext();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                cursor.close();
            }
        }//cursor

        // The HashSet removes duplicate folders, one added per image row, and loses their order,
        // which the sort below restores.
        HashSet<String> mDirPaths = new HashSet<String>(listImagePaths);
        List<String> imageParentPaths = new ArrayList<>(mDirPaths);
        File[] files = new File[imageParentPaths.size()];
        for (int i = 0; i < imageParentPaths.size(); i++) {
            files[i] = new File(imageParentPaths.get(i));
        }
        List<File> listf = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            // Folders that are missing, hidden, unreadable or report length 0 are dropped before
            // sorting.
            if (((files[i].isDirectory() || files[i].isFile())) && (!files[i].isHidden()) && (files[i].length() > 0) && (files[i].canRead())) {
                listf.add(files[i]);
            }
        }
        try {
            Collections.sort(listf, comparator);
        } catch (Exception e) {
        }

        imageParentPaths.clear();
        for (int i = 0; i < listf.size(); i++) {
            // Only folders with an entry in picMapFiles are returned, which matches the lookup
            // made when picture rows are built.
            if (picMapFiles.get(listf.get(i).getAbsolutePath()) != null) {
                imageParentPaths.add(listf.get(i).getAbsolutePath());
            }

        }

        return imageParentPaths;

    }

    /**
     * 视频音频获取视频或音频的路径
     */
    public List<String> getVideoAndAudioParentPath() {
        // Video counterpart of getPicParentPath: it clears and refills videoMapFiles from
        // MediaStore's external video table and returns folder keys sorted with comparator. The
        // outer try catches only IllegalArgumentException and then returns the folders added so
        // far, which is none if the exception comes before the final loop.
        List<String> videoAudioPaths = new ArrayList<>();

        try {
            videoMapFiles.clear();

            List<String> listVideoAudioPaths = new ArrayList<>();
		/* 获取视频文件 */
            Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            // Images.Media.DATA and Video.Media.DATA are both MediaColumns.DATA, so this
            // projection names the path column of the video table.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = mContentResolver.query(mImageUri, projection, null, null, null);

            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File fileFilter = new File(path);
                        long mbSize = fileFilter.length() / (1024 * 1024);
                        // Same under-9-MiB rule and JalsaTec bucketing as for pictures.
                        if (mbSize <= 8) {
                            File parentDir = fileFilter.getParentFile();
                            String name = parentDir.getAbsolutePath();
                            if (fileFilter.getAbsolutePath().contains("JalsaTec")) {
                                name = Constants.getSDPath() + "/JalsaTec";
                            }

                            if (fileFilter.isFile() && !fileFilter.isHidden() && fileFilter.length() > 0 && fileFilter.canRead()) {
                                if (videoMapFiles.get(name) != null) {
                                    videoMapFiles.get(name).add(fileFilter.getAbsolutePath());
                                } else {
                                    videoMapFiles.put(name, new ArrayList<>());
                                    videoMapFiles.get(name).add(fileFilter.getAbsolutePath());
                                }

                            }
                            // As with pictures, the folder is recorded even when its file fails
                            // the checks; the map lookup at the end removes such folders.
                            listVideoAudioPaths.add(name);
                        }
                        cursor.moveToNext();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    cursor.close();
                }
            }//cursor

            HashSet<String> mDirPaths = new HashSet<String>(listVideoAudioPaths);
            List<String> videoAudioParentPaths = new ArrayList<>(mDirPaths);
            File[] files = new File[videoAudioParentPaths.size()];
            for (int i = 0; i < videoAudioParentPaths.size(); i++) {
                files[i] = new File(videoAudioParentPaths.get(i));
            }
            List<File> listf = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (((files[i].isDirectory() || files[i].isFile())) && (!files[i].isHidden()) && (files[i].length() > 0) && (files[i].canRead())) {
                    listf.add(files[i]);
                }
            }

            try {
                Collections.sort(listf, comparator);
            } catch (Exception e) {
            }


            for (int i = 0; i < listf.size(); i++) {
                // Only folders that have videos in videoMapFiles are returned; this list becomes
                // listFiles1, which ChooseFileAdapter2 receives together with videoMapFiles.
                if (videoMapFiles.get(listf.get(i).getAbsolutePath()) != null) {
                    videoAudioPaths.add(listf.get(i).getAbsolutePath());
                }

            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return videoAudioPaths;
    }

}
