/*
 * Lets the user pick one audio, video, image or general file and hands its absolute path back to
 * the caller as the activity result. onCreate runs initView, initVarilad and initListener in that
 * order: the first reads chooseType and binds views, the second fills per-folder maps from
 * MediaStore (or lists the storage root) and installs the static handler, and the third wires the
 * list and buttons. Folder navigation and selection are driven by messages to the public static
 * handler. Static old*Path fields and maps let a later instance reopen the last folder, and all of
 * them are reset when the user leaves from the top level.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChooseAudioFileAdapter;
import com.zallania.jalsatec.adapter.ChooseFileGridViewAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.LoadVideoImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChooseFileActivity extends BaseActivity {
    /**
     * Navigation depth, where 0 is the top-level folder list. Opening a folder through the handler
     * adds one and a back step below the top removes one. It also keys the saved scroll positions.
     */
    int fileLayer = 0;
    /**
     * Public and static so code outside this instance can post messages to it; it holds the
     * handler set by the most recent initVarilad call.
     */
    public static Handler handler;
    /**
     * This instance's own handler, kept so that onDestroy clears the static field only if no newer
     * instance has replaced it.
     */
    private Handler ownHandler;
    public int chooseType = 0; //0:音频,1:视频,2:图片,3其它文件

    ListView choose_file_listview;
    GridView gridview;
    ChooseFileGridViewAdapter gridViewAdapter;
    ImageView back_btn;
    TextView tv_common_title;
    /**
     * Directory currently shown in file mode; back navigation lists its parent.
     */
    String currentDirPath = "";
    List<File> selectedFiles = new ArrayList<File>();
    /**
     * These are static so they outlive the activity: each holds the folder last opened for its
     * type, which the next instance reopens. They are reset to empty on leaving from the top
     * level. Sending a file does not reset them.
     */
    public static String oldPicturePath = "";
    public static String oldAudioPath = "";
    public static String oldVideoPath = "";
    public static String oldFilePath = "";
    /**
     * Folder depth reached in file mode, carried across instances so that fileLayer can be
     * restored.
     */
    public static int oldLevel = 0;
    TextView tv_send_file;
    /**
     * Saved first visible row per depth, keyed by fileLayer as a string, so folders at the same
     * depth share one entry.
     */
    Map<String, ScrollPostionEntity> scroolMap = new HashMap<String, ChooseFileActivity.ScrollPostionEntity>();
    /**
     * An empty string means nothing is selected, and the send button is enabled only while it is
     * non-empty.
     */
    public static String selectedPath = "";
    /**
     * Holds the first visible row saved when the list stops scrolling. Only firstVisibleItem is
     * written and read in this class.
     */
    private class ScrollPostionEntity {
        private int scrollX = 0;
        private int scrollY = 0;
        private int firstVisibleItem = 0;

        public int getFirstVisibleItem() {
            return firstVisibleItem;
        }

        public void setFirstVisibleItem(int firstVisibleItem) {
            this.firstVisibleItem = firstVisibleItem;
        }

        public int getScrollX() {
            return scrollX;
        }

        public void setScrollX(int scrollX) {
            this.scrollX = scrollX;
        }

        public int getScrollY() {
            return scrollY;
        }

        public void setScrollY(int scrollY) {
            this.scrollY = scrollY;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_file);
        //更新内存卡
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        // Asks the media scanner to rescan the app folder on external storage. sendBroadcast
        // returns at once, so the scan need not finish before the MediaStore queries in
        // initVarilad.
        intent.setData(Uri.fromFile(new File(Constants.getSDPath() + "/JalsaTec")));
        sendBroadcast(intent);
        // Order matters: initVarilad reads chooseType and the views set by initView, and
        // initListener attaches listeners to those views.
        initView();
        initVarilad();
        initListener();
    }

    public void initView() {
        audioMapFiles.clear();
        // A missing extra gives 0, the audio mode. Any value other than 0 to 2 gets the
        // general-file title.
        chooseType = getIntent().getIntExtra("chooseType", 0);//0:音频,1:视频,2:图片
        choose_file_listview = (ListView) findViewById(R.id.choose_file_listview);
        gridview = (GridView) findViewById(R.id.gridview);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        if (chooseType == 0) {
            tv_common_title.setText(R.string.ChooseFileActiivty_str2);
        } else if (chooseType == 1) {
            tv_common_title.setText(R.string.ChooseFileActiivty_str3);
        } else if (chooseType == 2) {
            tv_common_title.setText(R.string.ChooseFileActiivty_str1);
        } else {
            tv_common_title.setText(R.string.ChooseFileActiivty_str4);
        }
        // Clears the static selection and maps left by an earlier instance, so every start begins
        // with nothing selected and the per-folder lists are rebuilt from fresh queries.
        selectedPath = "";
        picMapFiles.clear();
        videoMapFiles.clear();
        audioMapFiles.clear();
        lastPicMapFiles.clear();
        lastVideoMapFiles.clear();
        tv_send_file = (TextView) findViewById(R.id.tv_send);
        tv_send_file.setText(R.string.Send);
        tv_send_file.setEnabled(false);//不可点击
        tv_send_file.setVisibility(View.VISIBLE);
        tv_send_file.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Folder paths holding media of each type, in the order MediaStore first returned them; they
     * build the top-level list on start and on back.
     */
    List<String> picparentFiles = new ArrayList<String>();
    List<String> audioParentFiles = new ArrayList<String>();
    List<String> videoParentFiles = new ArrayList<String>();
    public void initVarilad() {
        // Created in onCreate, so it runs on the main thread and can touch views directly. Code 1
        // syncs the send button with selectedPath, code 2 opens the folder named by the bundle's
        // "path" and goes one level deeper, and code 3 stores the picked file path from the
        // bundle.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(android.os.Message msg) {
                //1.可发送状态的改变
                //2.文件的显示
                //3.选择了可发送的文件
                if (msg.what == 1) {
                    if (selectedPath.equals("")) {
                        tv_send_file.setEnabled(false);
                        tv_send_file.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tv_send_file.setEnabled(true);
                        tv_send_file.setTextColor(getResources().getColor(R.color.blue));
                    }
                } else if (msg.what == 2) {
                    // Opening a folder drops any earlier selection, so a file must be picked again
                    // inside the new folder.
                    selectedPath = "";
                    tv_send_file.setEnabled(false);//不可点击
                    tv_send_file.setTextColor(getResources().getColor(R.color.gray));
                    if (chooseType == 0) {
                        try {
                            oldAudioPath = msg.getData().getString("path");
                            // The list comes from the map filled by getAudioParentPath. An unknown
                            // path shows an empty list instead of failing.
                            List<File> listFiles = audioMapFiles.get(oldAudioPath);
                            if (null == listFiles) {
                                listFiles = new ArrayList<File>();
                            }
                            ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(ChooseFileActivity.this, listFiles, chooseType);
                            choose_file_listview.setAdapter(chooseFileAdapter);
                            choose_file_listview.setVisibility(View.VISIBLE);
                            fileLayer++;
                        } catch (Exception e) {
                        }

                    }

                    // Video and image folders switch from the list to the grid and are sorted
                    // newest first. The sort reorders, in place, the same list object that is
                    // stored in the static map.
                    if (chooseType == 1) {//Video
                        oldVideoPath = msg.getData().getString("path");
                        List<File> listFiles = videoMapFiles.get(oldVideoPath);

                        if (null == listFiles) {
                            listFiles = new ArrayList<File>();
                        }
                        gridview.setVisibility(View.VISIBLE);
                        choose_file_listview.setVisibility(View.GONE);

                        try {
                            shellFileSort(listFiles, listFiles.size());
                        } catch (Exception e) {
                        }
                        gridViewAdapter = new ChooseFileGridViewAdapter(ChooseFileActivity.this, listFiles);
                        gridview.setAdapter(gridViewAdapter);

                        fileLayer++;
                    } else if (chooseType == 2) {//Image
                        gridview.setVisibility(View.VISIBLE);
                        choose_file_listview.setVisibility(View.GONE);
                        oldPicturePath = msg.getData().getString("path");
                        List<File> listFiles = picMapFiles.get(oldPicturePath);

                        if (null == listFiles) {
                            listFiles = new ArrayList<File>();
                        }
                        try {
                            shellFileSort(listFiles, listFiles.size());
                        } catch (Exception e) {
                        }
                        gridViewAdapter = new ChooseFileGridViewAdapter(ChooseFileActivity.this, listFiles);
                        gridview.setAdapter(gridViewAdapter);

                        fileLayer++;
                    } else if (chooseType == 3) {//file
                        // Reads the directory directly rather than MediaStore. Names starting with
                        // "." are skipped, and folders only show if they contain at least one
                        // entry. If listFiles returns null for the opened folder, the resulting
                        // exception is caught and the listing stays empty.
                        try {
                            String nextDir = msg.getData().getString("path");
                            currentDirPath = nextDir;
                            oldFilePath = nextDir;
                            // File-mode depth rises with each opened folder. onBackPressed lowers
                            // it again, and a new instance uses it to rebuild fileLayer.
                            oldLevel++;
                            File parentDir = new File(nextDir);
                            List<File> listFiles = new ArrayList<File>();
                            try {
                                File[] files = parentDir.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                    String fileName = files[i].getName();
                                    int index = 0;
                                    try {
                                        index = fileName.indexOf(".");
                                    } catch (Exception e) {
                                        index = -1;
                                    }
                                    if (files[i].isDirectory() && files[i].listFiles() != null && files[i].listFiles().length > 0 && index != 0) {
                                        listFiles.add(files[i]);
                                    } else if (files[i].isFile() && index != 0) {
                                        listFiles.add(files[i]);
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                shellFileSort(listFiles, listFiles.size());
                            } catch (Exception e) {
                            }
                            ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(ChooseFileActivity.this, listFiles, chooseType);
                            choose_file_listview.setAdapter(chooseFileAdapter);
                            choose_file_listview.setVisibility(View.VISIBLE);
                            fileLayer++;
                        } catch (Exception e) {
                        }

                    }
                } else if (msg.what == 3) {
                    // A missing "path" value becomes an empty string, which disables sending.
                    selectedPath = msg.getData().getString("path");


                    Log.i("tester", "chooseFilePath3=" + selectedPath);
                    if (selectedPath == null) {
                        selectedPath = "";
                    }
                    if (selectedPath.equals("")) {
                        tv_send_file.setEnabled(false);
                        tv_send_file.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tv_send_file.setEnabled(true);
                        tv_send_file.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
                super.handleMessage(msg);
            }

            ;
        };
        ownHandler = handler;
        // Lists media folders first. If an earlier instance left a folder open, it posts code 2 so
        // the handler reopens that folder after this method returns, using the maps filled just
        // above.
        if (chooseType == 1) {//
            gridview.setVisibility(View.GONE);
            choose_file_listview.setVisibility(View.VISIBLE);
            getVideoParentPath();
            List<File> listFiles = new ArrayList<File>();
            for (int i = 0; i < videoParentFiles.size(); i++) {
                listFiles.add(new File(videoParentFiles.get(i)));
            }
            if (oldVideoPath == null || oldVideoPath.equals("")) {
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
            } else {
                Message show_message = new Message();
                show_message.what = 2;
                show_message.getData().putString("path", oldVideoPath);
                if (handler != null) {
                    handler.sendMessage(show_message);
                }
            }
            choose_file_listview.setVisibility(View.VISIBLE);
        } else if (chooseType == 2) {//图片
            gridview.setVisibility(View.GONE);
            choose_file_listview.setVisibility(View.VISIBLE);
            getPicParentPath();
            List<File> listFiles = new ArrayList<File>();
            for (int i = 0; i < picparentFiles.size(); i++) {
                listFiles.add(new File(picparentFiles.get(i)));
            }
            if (oldPicturePath == null || oldPicturePath.equals("")) {
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
            } else {
                Message show_message = new Message();
                show_message.what = 2;
                show_message.getData().putString("path", oldPicturePath);
                if (handler != null) {
                    handler.sendMessage(show_message);
                }
            }
            choose_file_listview.setVisibility(View.VISIBLE);
        } else if (chooseType == 0) {//音频
            gridview.setVisibility(View.GONE);
            choose_file_listview.setVisibility(View.VISIBLE);
            getAudioParentPath();
            List<File> listFiles = new ArrayList<File>();
            for (int i = 0; i < audioParentFiles.size(); i++) {
                listFiles.add(new File(audioParentFiles.get(i)));
            }
            if (oldAudioPath == null || oldAudioPath.equals("")) {
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
            } else {
                Message show_message = new Message();
                show_message.what = 2;
                show_message.getData().putString("path", oldAudioPath);
                if (handler != null) {
                    handler.sendMessage(show_message);
                }
            }
            choose_file_listview.setVisibility(View.VISIBLE);
        } else {//其它的文件
            gridview.setVisibility(View.GONE);
            choose_file_listview.setVisibility(View.VISIBLE);
            File parentDir = new File(Constants.getSDPath());
            List<File> listFiles = new ArrayList<File>();
            try {
                File[] files = parentDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName();
                    int index = 0;
                    try {
                        index = fileName.indexOf(".");
                    } catch (Exception e) {
                        index = -1;
                    }
                    if (files[i].isDirectory() && files[i].listFiles() != null && files[i].listFiles().length > 0 && index != 0) {
                        listFiles.add(files[i]);
                    } else if (files[i].isFile() && index != 0) {
                        listFiles.add(files[i]);
                    }
                }
            } catch (Exception e) {
            }
            if (oldFilePath == null || oldFilePath.equals("")) {
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
            } else {
                // The handler's code 2 adds one to both counters, so they are lowered here first.
                // For example, with oldLevel 2, fileLayer and oldLevel become 1 here and return to
                // 2 after the message, the depth the last instance reached.
                oldLevel--;
                fileLayer = oldLevel;
                Message show_message = new Message();
                show_message.what = 2;
                show_message.getData().putString("path", oldFilePath);
                if (handler != null) {
                    handler.sendMessage(show_message);
                }
            }
            choose_file_listview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns 0 for a null view. Otherwise it returns the first visible position times the view's
     * height, minus the view's top: position 3, height 100 and top 0 give 300.
     */
    public int getScrollY(AbsListView absListview) {
        if (absListview == null) {
            return 0;
        }
        int pos = absListview.getFirstVisiblePosition();

        return -absListview.getTop() + pos * absListview.getHeight();
    }

    @SuppressWarnings("deprecation")
    public void initListener() {
        // When scrolling stops, the first visible row is saved under the current depth so that
        // onBackPressed can restore it on returning to that depth.
        choose_file_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        switch (scrollState) {
                            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                ScrollPostionEntity scrollPostionEntity = new ScrollPostionEntity();
                                scrollPostionEntity.setFirstVisibleItem(choose_file_listview.getFirstVisiblePosition());
                                scroolMap.put(fileLayer + "", scrollPostionEntity);
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                break;
                            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                break;
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                }

        );

        // Routes the on-screen back button through onBackPressed, so it climbs one level before
        // leaving the activity.
        back_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ChatActivity.isNeedFinished = false;
                onBackPressed();
            }
        });

        tv_send_file.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Does nothing unless selectedPath names an existing file; new File("").exists()
                // is false, so an empty selection never sends.
                File file = new File(selectedPath);

                if (file.exists()) {
                    Intent it = new Intent();
                    it.putExtra("filePath", file.getAbsolutePath());
                    // The caller receives result code 100 with the absolute path under "filePath".
                    // The per-folder maps are cleared but the old*Path fields are kept, so the
                    // next pick reopens the same folder.
                    setResult(100, it);

                    picMapFiles.clear();
                    videoMapFiles.clear();
                    audioMapFiles.clear();
                    lastPicMapFiles.clear();
                    lastVideoMapFiles.clear();
                    ChatActivity.isNeedFinished = false;

                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // If Constants.isActive is false, the activity finishes as soon as it resumes.
        if (!Constants.isActive) {
            finish();
        }
        // Zeroes the background unread count and, when the main handler exists, posts message code
        // 5 to it.
        if (MsgHandler.mainHandler != null) {
            android.os.Message msg1 = new android.os.Message();
            Constants.backgroundUnReadCount = 0;
            msg1.what = 5;
            MsgHandler.mainHandler.sendMessage(msg1);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so that none reach the views of a destroyed activity. The static
        // handler is nulled only if it still belongs to this instance, since a newer instance may
        // already have installed its own.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Below the top level, each mode steps back one layer. The media modes return to the
        // folder list and forget the open folder. File mode lists the parent of currentDirPath and
        // keeps oldLevel equal to fileLayer.
        if (fileLayer > 0) {
            if (chooseType == 1) {//视频文件
                gridview.setVisibility(View.GONE);
                choose_file_listview.setVisibility(View.VISIBLE);
                List<File> listFiles = new ArrayList<File>();
                for (int i = 0; i < videoParentFiles.size(); i++) {
                    listFiles.add(new File(videoParentFiles.get(i)));
                }
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
                choose_file_listview.setVisibility(View.VISIBLE);
                fileLayer--;
                oldVideoPath = "";

            } else if (chooseType == 2) {//图片文件
                gridview.setVisibility(View.GONE);
                choose_file_listview.setVisibility(View.VISIBLE);
                List<File> listFiles = new ArrayList<File>();
                for (int i = 0; i < picparentFiles.size(); i++) {
                    listFiles.add(new File(picparentFiles.get(i)));
                }
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
                choose_file_listview.setVisibility(View.VISIBLE);
                fileLayer--;
                oldPicturePath = "";
            } else if (chooseType == 0) {//音频文件
                gridview.setVisibility(View.GONE);
                choose_file_listview.setVisibility(View.VISIBLE);
                List<File> listFiles = new ArrayList<File>();
                for (int i = 0; i < audioParentFiles.size(); i++) {
                    listFiles.add(new File(audioParentFiles.get(i)));
                }
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
                choose_file_listview.setVisibility(View.VISIBLE);
                fileLayer--;
                oldAudioPath = "";
            } else if (chooseType == 3) {//其它文件
                gridview.setVisibility(View.GONE);
                choose_file_listview.setVisibility(View.VISIBLE);
                currentDirPath = new File(currentDirPath).getParentFile().getAbsolutePath();
                oldFilePath = currentDirPath;
                File parentDir = new File(currentDirPath);
                List<File> listFiles = new ArrayList<File>();
                try {
                    File[] files = parentDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        int index = 0;
                        try {
                            index = fileName.indexOf(".");
                        } catch (Exception e) {
                            index = -1;
                        }
                        if (files[i].isDirectory() && files[i].listFiles().length > 0 && index != 0) {
                            listFiles.add(files[i]);
                        } else if (files[i].isFile() && index != 0) {
                            listFiles.add(files[i]);
                        }
                    }
                } catch (Exception e) {
                }
                ChooseAudioFileAdapter chooseFileAdapter = new ChooseAudioFileAdapter(this, listFiles, chooseType);
                choose_file_listview.setAdapter(chooseFileAdapter);
                choose_file_listview.setVisibility(View.VISIBLE);
                fileLayer--;
                oldLevel = fileLayer;
            }
            // Restores the saved row for the depth just returned to, if the list was scrolled and
            // left idle at that depth.
            ScrollPostionEntity scrollPostionEntity = scroolMap.get(fileLayer + "");
            if (null != scrollPostionEntity) {
                choose_file_listview.setSelection(scrollPostionEntity.getFirstVisibleItem());
            }
        } else {//第一层
            // At the top level, every static path, counter and map is reset, including
            // LoadVideoImageView's iconMap, so the next instance starts fresh; then the activity
            // closes.
            oldFilePath = "";
            oldLevel = 0;
            oldAudioPath = "";
            oldPicturePath = "";
            oldVideoPath = "";
            picMapFiles.clear();
            videoMapFiles.clear();
            audioMapFiles.clear();
            scroolMap.clear();
            ChatActivity.isNeedFinished = false;
            lastPicMapFiles.clear();
            lastVideoMapFiles.clear();
            LoadVideoImageView.iconMap.clear();
            System.gc();
            super.onBackPressed();
        }
    }

    /**
     * @Title: shellFileSort
     * @param list
     * @param size    void
     * @Description: 改进排序的算法
     */
    public void shellFileSort(List<File> list, int size) {
        // A Shell sort by lastModified, newest first, done in place. The gap halves from size/2
        // down to 1, and each gap pass is an insertion sort that shifts older files up. For
        // example, with times [1,3,2] the gap is 1: 3 moves ahead of 1 to give [3,1,2], then 2
        // moves ahead of 1 to give [3,2,1]. A size of 0 or 1 does nothing, and an exception stops
        // the sort, leaving the list partly ordered.
        try {
            for (int k = size / 2; k > 0; k = k / 2) {
                for (int p = 0; p < k; p++) {
                    for (int j = p + k; j < size; j = j + k) {
                        File l = list.get(j);
                        long li = l.lastModified();
                        long lo = list.get(j - k).lastModified();
                        if (li > lo) {
                            File f = list.get(j);
                            int j1 = j - k;
                            for (; j1 >= 0; j1 = j1 - k) {
                                if (list.get(j1).lastModified() < f.lastModified()) {
                                    list.set(j1 + k, list.get(j1));
                                } else {
                                    break;
                                }
                            }
                            list.set(j1 + k, f);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Static caches keyed by folder path: the last* maps keep the newest file seen in each folder,
     * and the TreeMaps keep every file found there. The get*ParentPath queries fill them, and they
     * are cleared on start, on send and on exit.
     */
    public static Map<String, File> lastPicMapFiles = new HashMap<String, File>();
    public static Map<String, File> lastVideoMapFiles = new HashMap<String, File>();
    public static TreeMap<String, List<File>> picMapFiles = new TreeMap<String, List<File>>();
    public static TreeMap<String, List<File>> audioMapFiles = new TreeMap<String, List<File>>();
    public static TreeMap<String, List<File>> videoMapFiles = new TreeMap<String, List<File>>();

    /**
     * @Title: getAudioParentPath
     * @Description: 获取全部音频
     */
    public void getAudioParentPath() {
        // Each row's DATA path is grouped under its parent folder. The folder is added once to
        // audioParentFiles, in the order of rows sorted by TITLE_KEY, and the file is appended to
        // that folder's list in audioMapFiles.
        audioParentFiles.clear();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
        };
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(uri, projection, null, null, MediaStore.Audio.Media.TITLE_KEY);
        // On an empty result the cursor sits after the last row, so the loop body does not run.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            File file = new File(path);
            String parentPath = file.getParentFile().getAbsolutePath();
            if (!audioParentFiles.contains(parentPath)) {
                audioParentFiles.add(parentPath);
            }
            if (audioMapFiles.get(parentPath) != null) {
                audioMapFiles.get(parentPath).add(file);
            } else {
                audioMapFiles.put(parentPath, new ArrayList<File>());
                audioMapFiles.get(parentPath).add(file);
            }
            c.moveToNext();
        }
        c.close();

    }

    /**
     * @Title: getVideoParentPath
     * @Description: 视频全部
     */
    public void getVideoParentPath() {
        List<File> videoList = new ArrayList<File>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
        };
        ContentResolver resolver = getContentResolver();
        // Rows come sorted by title. Only names ending in .3gp or .mp4, checked in lower case, or
        // names with no dot at all, are kept.
        Cursor c = resolver.query(uri, projection, null, null, MediaStore.Video.Media.TITLE);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            File file = new File(path);
            Log.i("tester", "getVideoFileName=" + file.getName());
            String fileNames = file.getName().toLowerCase();
            // a name without an extension has no suffix
            int dotIndex = fileNames.lastIndexOf(".");
            String postFix = dotIndex >= 0 ? fileNames.substring(dotIndex) : null;
            // For example, clip.MP4 yields .mp4 and is kept, while clip.avi yields .avi and is
            // skipped.
            if (postFix == null || postFix.equals(".3gp") || postFix.equals(".mp4")) {
                String parentPath = file.getParentFile().getAbsolutePath();
                if (!videoParentFiles.contains(parentPath)) {
                    videoParentFiles.add(parentPath);
                }
                // Keeps the most recently modified video seen so far in each folder; on equal
                // times the first one stays.
                if (lastVideoMapFiles.get(parentPath) != null) {
                    if (lastVideoMapFiles.get(parentPath).lastModified() < file.lastModified()) {
                        lastVideoMapFiles.put(parentPath, file);
                    }
                } else {
                    lastVideoMapFiles.put(parentPath, file);
                }
                if (videoMapFiles.get(parentPath) != null) {
                    videoMapFiles.get(parentPath).add(file);
                } else {
                    videoMapFiles.put(parentPath, new ArrayList<File>());
                    videoMapFiles.get(parentPath).add(file);
                }
            }
            c.moveToNext();
        }
        c.close();
    }


    public void getPicParentPath() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
        };
        ContentResolver resolver = getContentResolver();
        // Images are not filtered by extension. Rows come sorted by bucket display name, so the
        // folder order in picparentFiles follows that name.
        Cursor c = resolver.query(uri, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            File file = new File(path);
            String parentPath = file.getParentFile().getAbsolutePath();
            // Keeps the most recently modified image seen so far in each folder; on equal times
            // the first one stays.
            if (lastPicMapFiles.get(parentPath) != null) {
                if (lastPicMapFiles.get(parentPath).lastModified() < file.lastModified()) {
                    lastPicMapFiles.put(parentPath, file);
                }
            } else {
                lastPicMapFiles.put(parentPath, file);
            }
            if (!picparentFiles.contains(parentPath)) {
                picparentFiles.add(parentPath);
            }
            if (picMapFiles.get(parentPath) != null) {
                picMapFiles.get(parentPath).add(file);
            } else {
                picMapFiles.put(parentPath, new ArrayList<File>());
                picMapFiles.get(parentPath).add(file);
            }
            c.moveToNext();
        }
        c.close();

    }
}
