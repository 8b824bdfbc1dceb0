/*
 * Shows a school contact tree in a ListView and keeps app-wide state in Constants in step with
 * this screen's lifecycle. Data flows from the shared list
 * ReadContactXmlByPull.departMentTreeNodes into the activity's own treeNodes list, which backs a
 * TreeListAdapter. The static handler is the entry point for other code: message 2 refreshes the
 * list, and message 1 carries a tapped "node" for a call attempt. onCreate must find the views,
 * then build the handler, then post message 2, and only then wire the listeners, because each step
 * uses what the one before set up.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.TreeListAdapter;
import com.zallania.android.mobile_emergency.app.entity.VideoCallOutReq;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SchoolContactActivity extends BaseActivity {

    ImageView iv_back;

    /**
     * Toggled between 0 and 1 by sort_lay1 and reset to 0 in onCreate. Being static, it also
     * outlives any one instance.
     */
    public static int sortType = 0;
    public static FrameLayout bottom_frame_lay;
    public static View pop_show_call_item_view;
    RelativeLayout layout_cancel;
    LinearLayout video_call_lay, voice_call_lay, add_contact_lay;

    public static ImageView imageView1 = null;

    LinearLayout sort_lay1;
    /**
     * Static, so code outside this activity can post to it. It is nulled on back press, and in
     * onDestroy if this is still the current instance.
     */
    public static Handler handler;

    TextView tv_title;
    TextView tv_sort_tag1;
    ListView treeListView;
    public static Context mContext;

    TreeListAdapter adapter;
    /**
     * Backing list handed to the adapter, so it is refilled in place with clear and addAll rather
     * than replaced, keeping the adapter's reference valid.
     */
    List<TreeNode> treeNodes = new ArrayList<TreeNode>();
    private VideoCallOutReq videoCallOutReq;
    boolean pushNotification = true;//默认开启

    LoadingDialog sortProgress;

    protected void onResume() {
        // Folders are ensured before anything else runs, since Constants.account may have changed
        // since the last visit.
        makDir();
        Constants.mContext = this;
        super.onResume();
        // finish() does not return, so the unread-count reset and message below still run even
        // when the activity is closing.
        if (Constants.isActive == false) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            // The count is zeroed before message 5 is sent, so the main handler sees zero when it
            // processes it.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }

    /**
     * Builds per-account folders under the storage root returned by Constants.getSDPath(). mkdirs
     * also creates any missing parents, so the order of the checks does not matter. Any exception,
     * such as storage being unavailable, is swallowed, leaving whatever folders were already made.
     */
    public void makDir() {
        try {
            Log.i("devlog", "makDir1");
            File folder = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Log.i("devlog", "makDir2");
            File folder6 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account + "/xml/roster");
            File folder7 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account + "/map/");
            File folder4 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account + "/xml/map");
            File folder8 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/");

            File folder10 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");
            File folder11 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account
                    + "/xml/absence/");
            File folder12 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account
                    + "/sponsor_image/");
            File folder13 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/"
                    + Constants.account
                    + "/xml/group_members/");
            if (!folder11.exists()) {
                folder11.mkdirs();
            }
            if (!folder12.exists()) {
                folder12.mkdirs();
            }
            if (!folder13.exists()) {
                folder13.mkdirs();
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            if (!folder6.exists()) {
                folder6.mkdirs();
            }
            if (!folder7.exists()) {
                folder7.mkdirs();
            }
            if (!folder4.exists()) {
                folder4.mkdirs();
            }
            if (!folder8.exists()) {
                folder8.mkdirs();
            }

            if (!folder10.exists()) {
                folder10.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake only when the Chromebook flag is set; otherwise the default
        // timeout applies.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Static value, reset so a new instance starts on the label matching value 0 rather than
        // one left by an earlier instance.
        sortType = 0;
        setContentView(R.layout.school_contact_activity);
        Constants.mContext = this;
        Constants.isStop = false;
        // Must follow setContentView, since it looks up views in that layout; initVarilad then
        // needs treeListView for its refresh branch.
        initView();
        initVarilad();
        mContext = this;

        // keep only top-level nodes, collapsed
        try {
            // Edits the shared static list in place, not a copy. After a removal, i-- re-checks
            // the same index, because the later items shift down. For levels [0,1,1,0]: index 1 is
            // removed twice, then the last 0 is kept, giving [0,0]. Every kept node is collapsed.
            for (int i = 0; i < ReadContactXmlByPull.departMentTreeNodes.size(); i++) {
                if (ReadContactXmlByPull.departMentTreeNodes.get(i).getLevel() > 0) {
                    ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
                    ReadContactXmlByPull.departMentTreeNodes.remove(i);
                    i--;
                } else {
                    ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
                }
            }
        } catch (Exception e) {
        }
        // The handler was just created by initVarilad, so this queues a refresh. It runs after
        // onCreate returns and copies the trimmed list into treeNodes.
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
        initListener();
    }

    /**
     * Views are looked up again whenever bottom_frame_lay or the instance field layout_cancel is
     * null. A new instance therefore re-binds even if the static views still point at an older
     * instance's layout.
     */
    public void showPopCallItem(TreeNode node, final long shortNum) {
        if (bottom_frame_lay == null || layout_cancel == null) {
            bottom_frame_lay = (FrameLayout) findViewById(R.id.bottom_frame_lay);
            pop_show_call_item_view = findViewById(R.id.pop_show_call_item_view);
            layout_cancel = (RelativeLayout) findViewById(R.id.layout_cancel);
            video_call_lay = (LinearLayout) findViewById(R.id.video_call_lay);
            voice_call_lay = (LinearLayout) findViewById(R.id.voice_call_lay);
            add_contact_lay = (LinearLayout) findViewById(R.id.add_contact_lay);
        }

        pop_show_call_item_view.setVisibility(View.VISIBLE);
        // The panel slides in from the animation built by AnimationUtil; the cancel handler below
        // hides it with no reverse animation.
        final TranslateAnimation transAnimation = AnimationUtil.moveToViewLocation();
        bottom_frame_lay.setVisibility(View.VISIBLE);
        bottom_frame_lay.setAnimation(transAnimation);

        video_call_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        voice_call_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        add_contact_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Hides both the overlay and the panel, the same state onBackPressed checks for before
        // closing the screen.
        layout_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_show_call_item_view.setVisibility(View.GONE);
                bottom_frame_lay.setVisibility(View.GONE);
            }
        });


    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.emergency_str34);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        imageView1 = (ImageView) findViewById(R.id.alert_image1);

        treeListView = (ListView) findViewById(R.id.tree_list);
        sort_lay1 = (LinearLayout) findViewById(R.id.sort_lay1);
        tv_sort_tag1 = (TextView) findViewById(R.id.tv_sort_tag);
    }

    public void initVarilad() {
        // A no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so both branches may touch views directly.
        handler = new Handler() {
            // Kept across messages: if a later short number fails to parse, the value from the
            // previous message, starting at 0, is compared instead.
            long num = 0;

            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {

                    try {
                        Bundle b = msg.getData();
                        TreeNode n = (TreeNode) b.getSerializable("node");
                        // A null short number is treated as blank, so it reaches the toast below.
                        String shorNm = n.getUserShortNum() == null ? "" : n.getUserShortNum().trim();
                        try {
                            num = Long.valueOf(shorNm);
                        } catch (Exception e) {
                        }
                        // Only numbers that differ from the logged-in user's own short number go
                        // on. A tap on one's own entry does nothing.
                        if (num != BusinessLoginActivity.shorNum) {
                            // When offline, the call path stops here with a network toast, before
                            // the number is validated.
                            if (Constants.isOffline) {
                                Toast.makeText(Constants.mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // This checks the raw value from the node, not num. A blank number
                            // reaches the toast even if num still holds an older value.
                            if (n.getUserShortNum() != null && !n.getUserShortNum().trim().equals("")) {
                                videoCallOutReq = new VideoCallOutReq();
                            } else {
                                Toast.makeText(SchoolContactActivity.this, R.string.number_not_null, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                    }
                } else if (msg.what == 2) {
                    try {
                        treeNodes.clear();
                        // The copy is shallow: treeNodes holds the same node objects as the shared
                        // list, so expand or collapse changes made through the adapter show up in
                        // both.
                        treeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
                        // The adapter is created on the first refresh only; later refreshes reuse
                        // it and just notify it of the new contents of treeNodes.
                        if (adapter == null) {
                            adapter = new TreeListAdapter(SchoolContactActivity.this, treeNodes, 3, false);
                            treeListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public void initListener() {

        // Cancelable, so the user can dismiss the spinner early; the background task still runs,
        // and onPostExecute checks isShowing before dismissing.
        sortProgress = new LoadingDialog(SchoolContactActivity.this, R.layout.view_tips_loading2);
        sortProgress.setCancelable(true);
        sortProgress.setCanceledOnTouchOutside(true);

        sort_lay1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips sortType and the label. Both branches then rebuild the same
                // top-level-only list in the background.
                if (sortType == 0) {
                    sortType = 1;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);

                    sortProgress.show();
                    new AsyncTask<Void, Void, List<TreeNode>>() {

                        @Override
                        protected void onPostExecute(List<TreeNode> result) {

                            if (sortProgress != null && sortProgress.isShowing()) {
                                sortProgress.dismiss();
                            }

                            // Results are applied only once a refresh has created the adapter.
                            // Before that, the computed list is dropped.
                            if (adapter != null) {
                                treeNodes.clear();
                                treeNodes.addAll(result);
                                adapter.notifyDataSetChanged();
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected List<TreeNode> doInBackground(Void... arg0) {

                            // The list itself is a new copy, but setExpanded below changes node
                            // objects shared with the static list and the adapter, and it does so
                            // off the main thread.
                            List<TreeNode> departMentTreeNodes = new ArrayList<TreeNode>();
                            departMentTreeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);

                            try {
                                // Collapses every node, then drops those with level above 0,
                                // moving i back after each removal so no shifted item is skipped.
                                for (int i = 0; i < departMentTreeNodes.size(); i++) {
                                    departMentTreeNodes.get(i).setExpanded(false);
                                    if (departMentTreeNodes.get(i).getLevel() > 0) {
                                        departMentTreeNodes.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return departMentTreeNodes;

                        }
                    }.execute();

                } else {
                    sortType = 0;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);

                    sortProgress.show();
                    new AsyncTask<Void, Void, List<TreeNode>>() {

                        @Override
                        protected void onPostExecute(List<TreeNode> result) {

                            if (sortProgress != null && sortProgress.isShowing()) {
                                sortProgress.dismiss();
                            }

                            if (adapter != null) {
                                treeNodes.clear();
                                treeNodes.addAll(result);
                                adapter.notifyDataSetChanged();
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected List<TreeNode> doInBackground(Void... arg0) {
                            List<TreeNode> departMentTreeNodes = new ArrayList<TreeNode>();
                            departMentTreeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);

                            try {
                                for (int i = 0; i < departMentTreeNodes.size(); i++) {
                                    departMentTreeNodes.get(i).setExpanded(false);
                                    if (departMentTreeNodes.get(i).getLevel() > 0) {
                                        departMentTreeNodes.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return departMentTreeNodes;

                        }
                    }.execute();


                }

            }
        });

        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // These statics point at this activity's context, handler and views, so they are cleared
        // when it goes away, unless a newer instance has already replaced them.
        if (mContext == this) {
            mContext = null;
            imageView1 = null;
            handler = null;
            bottom_frame_lay = null;
            pop_show_call_item_view = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // isStop is false while this screen is visible and true after onStop; onCreate also clears
        // it.
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // If the call panel or its overlay is showing, back only hides them and the screen stays
        // open.
        if (pop_show_call_item_view != null && bottom_frame_lay != null
                && (pop_show_call_item_view.getVisibility() == View.VISIBLE
                || bottom_frame_lay.getVisibility() == View.VISIBLE)) {
            pop_show_call_item_view.setVisibility(View.GONE);
            bottom_frame_lay.setVisibility(View.GONE);
        } else {
            // Nulling the handler before finishing stops outside code from posting refreshes to
            // this closing instance.
            handler = null;
            finish();
            super.onBackPressed();
        }
    }

}
