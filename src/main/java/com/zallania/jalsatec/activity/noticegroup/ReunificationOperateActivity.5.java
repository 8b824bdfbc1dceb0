package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tabbed screen for running a reunification in the current group. Four swipe lists show missing,
 * pending, ongoing and released nodes, and a QR scan links a parent by numeric id. The static
 * flags and revReunificationData are shared with other screens, so every exit path resets them.
 */
@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener,
        SpellCheckerSession.SpellCheckerSessionListener {
    /**
     * True when the visible window takes more than 80% of the decor view's height, which is read
     * as the soft keyboard being closed. onGlobalLayout rewrites it on every layout pass.
     */
    public static boolean isHidden = true;
    SwipeMenuListView lv_reunification1, lv_reunification2, lv_reunification3, lv_reunification4;

    LoadingDialog myProgress;
    ReunificationOperateAdapter4 adapter1, adapter2, adapter3, adapter4;
    /**
     * Tab 3 badge counts the children of these nodes; see updateCount.
     */
    List<TreeNode> releasedNodes = new ArrayList<TreeNode>();
    List<TreeNode> ongoingNodes = new ArrayList<TreeNode>();
    List<TreeNode> pendingNodes = new ArrayList<TreeNode>();
    List<TreeNode> missNodes = new ArrayList<TreeNode>();
    /**
     * Opened in onResume and closed in onPause, so a session exists only while the screen is in
     * the foreground.
     */
    private SpellCheckerSession mScs;
    /**
     * Badge width used for counts of 999 or less; larger counts switch to WRAP_CONTENT.
     */
    int srcWidth = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Close the spell checker session before the framework pauses the activity; onResume opens
        // a fresh one.
        if (mScs != null) {
            mScs.close();
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Compare the visible frame with the full decor height to tell whether the keyboard is up.
        final View decordView = getWindow().getDecorView();
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decordView.getWindowVisibleDisplayFrame(r);
                int height = r.bottom - r.top;
                int screenHeight = decordView.getHeight();
                // For example, a visible height of 1100 on a 2000 px view gives 0.55, so isHidden
                // becomes false; 1700 of 2000 gives 0.85, so isHidden becomes true.
                if ((double) height / (double) screenHeight > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("lujingang", "isHidden=" + isHidden);
            }
        });
        TextServicesManager tsm = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        // A null locale with referToSpellCheckerLanguageSettings true uses the system spell
        // checker language. Both suggestion callbacks are empty.
        mScs = tsm.newSpellCheckerSession(null, null, this, true);
        // getAllReunificationCount reads preferences through Constants.mContext, so this must be
        // set before it is called.
        Constants.mContext = ReunificationOperateActivity.this;
        // Needs tabHost to be set already, because updateCount walks its tab widget without a null
        // check.
        updateCount(false);
        // Collapse any swipe menu left open, so rows come back closed after the screen returns.
        if (lv_reunification1 != null)
            lv_reunification1.close();
        if (lv_reunification2 != null)
            lv_reunification2.close();
        if (lv_reunification3 != null)
            lv_reunification3.close();
        if (lv_reunification4 != null)
            lv_reunification4.close();
        // Refresh each list and reset its adapter touch state; adapters are null until the lists
        // are built.
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
            adapter1.setOnTouch(false);
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
            adapter2.setOnTouch(false);
        }
        if (adapter3 != null) {
            adapter3.notifyDataSetChanged();
            adapter3.setOnTouch(false);
        }
        if (adapter4 != null) {
            adapter4.notifyDataSetChanged();
            adapter4.setOnTouch(false);
        }
        // Restart the update thread only when queued data exists and no thread is already running.
        // isNeedSleep is cleared in both cases so a running thread is not told to sleep while the
        // screen is visible.
        if (revReunificationData.size() > 0) {
            if (!ReunificationUpdateListThread.isRunining) {// 线程不在运行状态
                if (revReunificationData.size() > 0)
                    new ReunificationUpdateListThread().start();
            }
            ReunificationUpdateListThread.isNeedSleep = false;
        }
        // Message 6 is posted one second later, only while an XML read is still flagged as in
        // progress.
        if (isReadingReuificationXMLStatue && handler != null) {
            handler.sendEmptyMessageDelayed(6, 1000);
        }
        super.onResume();
        // Stop here if the current user has no assigned role or the group has no ongoing
        // reunification. The queue and flags are cleared first so a later entry starts clean.
        if (!hasReunification()) {
            if (revReunificationData != null) {
                revReunificationData.clear();
            }
            isReadingReuificationXMLStatue = false;
            ChatActivity.isNeedFinished = false;
            finish();
            return;
        }
        // This check does not return, so the unread reset and the online check below still run
        // before the activity closes.
        if (isNeedFinishActivity || !isReunificationActive) {
            isReunificationActive = false;
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            // Zero the background unread counter before telling the main handler to refresh (what
            // = 5).
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
        // Going offline from the group, or leaving it, ends the reunification view and drops its
        // queued data.
        if (!Constants.isActive || !Constants.isInGroup) {
            isReadingReuificationXMLStatue = false;
            if (revReunificationData != null) {
                revReunificationData.clear();
            }
            isReunificationActive = false;
            finish();
        }

    }

    /**
     * Returns true only when this user has an assigned role and the current group is in
     * MainActivity.ongoingReunification. If any lookup throws, it returns true, so the screen
     * stays open.
     */
    public boolean hasReunification() {
        try {
            UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
            Log.i("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            MyLog.write("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            boolean result = userEntity != null && ChatActivity.groupEntity != null
                    && MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") != null;
            return result;
        } catch (Exception ex) {
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back drops queued reunification data and the XML-reading flag, so nothing
        // carries over into the next entry.
        if (revReunificationData != null) {
            revReunificationData.clear();
        }
        isReadingReuificationXMLStatue = false;
        ChatActivity.isNeedFinished = false;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // All four tabs have their own back and close buttons, and each behaves the same as on the
        // other tabs.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.back_btn2:
                onBackPressed();
                break;
            case R.id.back_btn3:
                onBackPressed();
                break;
            case R.id.back_btn4:
                onBackPressed();
                break;
            // When offline, only an error dialog is shown. Otherwise the user confirms, and a stop
            // message (what = 50, key "stop_reunification_info") is sent to ChatActivity.handler
            // before shared state is cleared.
            case R.id.tv_close_reunification:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.network_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder.setTitle(R.string.dialog_title);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        // With no ChatActivity.handler, confirming just dismisses the dialog: no
                        // stop is sent and the screen stays open.
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
                break;

            case R.id.tv_close2:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder1 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder1.setCommentStr(R.string.network_error);
                    dialogBuilder1.setTitle(R.string.dialog_title);
                    dialogBuilder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder1.setNegtiveInVisiable(true);
                    dialogBuilder1.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder1 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder1.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder1.setTitle(R.string.dialog_title);
                dialogBuilder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder1.create().show();
                break;
            case R.id.tv_close3:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder2 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder2.setCommentStr(R.string.network_error);
                    dialogBuilder2.setTitle(R.string.dialog_title);
                    dialogBuilder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder2.setNegtiveInVisiable(true);
                    dialogBuilder2.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder2 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder2.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder2.setTitle(R.string.dialog_title);
                dialogBuilder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder2.create().show();
                break;
            case R.id.tv_close4:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder3 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder3.setCommentStr(R.string.network_error);
                    dialogBuilder3.setTitle(R.string.dialog_title);
                    dialogBuilder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder3.setNegtiveInVisiable(true);
                    dialogBuilder3.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder3 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder3.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder3.setTitle(R.string.dialog_title);
                dialogBuilder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder3.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder3.create().show();
                break;
            // Scan a parent QR code. Request code 1 and type 4 are matched in onActivityResult.
            case R.id.img_search_parent:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder4 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder4.setCommentStr(R.string.network_error);
                    dialogBuilder4.setTitle(R.string.dialog_title);
                    dialogBuilder4.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder4.setNegtiveInVisiable(true);
                    dialogBuilder4.create().show();
                    break;
                }
                Intent qrintent = new Intent();
                qrintent.setClass(ReunificationOperateActivity.this, CaptureActivity.class);
                qrintent.putExtra("type", 4);
                startActivityForResult(qrintent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started with request code 1 is handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The device may have gone offline while the scanner was open, so connectivity is
                // checked again before sending.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.network_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                    return;
                }
                String qrcode = data.getStringExtra("qrcode");
                boolean isNumeric = StringUtils.isNumeric(qrcode);
                // A numeric string of up to 19 characters can still overflow an int. For example,
                // "12345678901" passes this check, but Integer.parseInt throws, and the catch
                // below shows qrcode_error.
                if (isNumeric && qrcode.length() <= 19) {
                    if (qrcode != null && !qrcode.trim().equals("")) {
                        try {
                            int id = Integer.parseInt(qrcode);
                            // Shown before the request is sent. The user can cancel it by Back or
                            // by touching outside it.
                            myProgress = new LoadingDialog(ReunificationOperateActivity.this, R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            // The value returned by PARENT_LINK_REQ is kept in parentLinkSendSeq,
                            // and parentNode records the scanned id for the same request.
                            parentLinkSendSeq = MsgHandler.PARENT_LINK_REQ(ByteUtil.int2byte(id), ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
                            Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "id=" + id);
                            parentNode = new TreeNode("");
                            parentNode.setId(id + "");
                        } catch (Exception ex) {
                            MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            dialogBuilder.setCommentStr(R.string.qrcode_error);
                            dialogBuilder.setTitle(R.string.dialog_title);
                            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.setNegtiveInVisiable(true);
                            dialogBuilder.create().show();
                        }
                    }
                } else {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.qrcode_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                }
            }
        }
    }

    /**
     * Sums the seven unread counters stored for a group in the preference file named account +
     * "unread_reunification". For group "12" the keys are "12_1" through "12_7", and a missing key
     * counts as 0.
     */
    public int getAllReunificationCount(String groupId) {
        SharedPreferences sp = Constants.mContext.getSharedPreferences(
                Constants.account + "unread_reunification", Context.MODE_PRIVATE);
        int count = sp.getInt(groupId + "_1", 0);
        count += sp.getInt(groupId + "_2", 0);
        count += sp.getInt(groupId + "_3", 0);
        count += sp.getInt(groupId + "_4", 0);
        count += sp.getInt(groupId + "_5", 0);
        count += sp.getInt(groupId + "_6", 0);
        count += sp.getInt(groupId + "_7", 0);

        return count;
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] arg0) {

    }

    /**
     * Orders TreeNodes by title, ignoring case, in ascending order. Titles must be non-null.
     */
    private class SortNodesComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            TreeNode menu1 = (TreeNode) obj1;
            TreeNode menu2 = (TreeNode) obj2;

            String title1 = menu1.getTitle().toLowerCase();
            String title2 = menu2.getTitle().toLowerCase();
            int value = title1.compareTo(title2);
            if (value >= 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Deep copy through Java serialization. Every object reachable from obj must be Serializable,
     * or writeObject throws.
     */
    private Object cloneObject(Object obj) throws Exception {
        ByteArrayOutputStream by = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(by);
        objectOutputStream.writeObject(obj);
        ByteArrayInputStream byin = new ByteArrayInputStream(by.toByteArray());
        ObjectInputStream objectInputStream = new ObjectInputStream(byin);
        return objectInputStream.readObject();
    }

    /**
     * Static, so queued reunification messages survive when this activity is recreated. Every exit
     * path clears the list.
     */
    public static List<MessageEntity> revReunificationData = new ArrayList<MessageEntity>();

    TabHost tabHost;

    /**
     * Holds the value returned by the last PARENT_LINK_REQ call; it is 0 until a scan has been
     * sent.
     */
    int parentLinkSendSeq = 0;
    TreeNode parentNode;
    public static boolean isReunificationActive, isNeedFinishActivity = false;

    /**
     * Writes child counts onto the tab badges: tab 0 is missing, 1 is pending, 2 is ongoing and 3
     * is released. isCheckAll does not affect the result.
     */
    public void updateCount(boolean isCheckAll) {

        int count4 = 0, count1 = 0, count2 = 0, count3 = 0;
        try {
            // Each list is summed in its own try block. If one node throws, that count keeps its
            // partial sum and the other tabs still get their counts.
            for (int i = 0; i < missNodes.size(); i++) {
                TreeNode node = missNodes.get(i);
                count1 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < pendingNodes.size(); i++) {
                TreeNode node = pendingNodes.get(i);
                count2 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < ongoingNodes.size(); i++) {
                TreeNode node = ongoingNodes.get(i);
                count3 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < releasedNodes.size(); i++) {
                TreeNode node = releasedNodes.get(i);
                count4 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }

        // Tabs with index 4 or above, or tabs without an R.id.tv_new view, are left unchanged.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View vv = tabHost.getTabWidget().getChildAt(i);
            TextView tv1 = (TextView) vv.findViewById(R.id.tv_new);
            Log.i("lujingang", "tv1==null" + (tv1 == null));
            if (tv1 != null) {
                switch (i) {
                    case 0:
                        // Four or more digits, for example 1000, cannot fit the fixed srcWidth
                        // badge, so the badge grows to fit its text.
                        if (count1 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count1 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (count2 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count2 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (count3 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count3 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        if (count4 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count4 + "");
                        tv1.setVisibility(View.VISIBLE);
                        Log.i("lujingang", "count4=" + count4);
                        break;
                }
            }

        }


    }

    TextView tv_close2, tv_close3, tv_close4, tv_close_reunification;

    /**
     * Static handler used by this screen's message 6 loop. onResume posts to it only when it is
     * non-null.
     */
    public static Handler handler;
    /**
     * True while reunification XML is being read. Every exit path resets it, so a new entry does
     * not resume a stale read.
     */
    public static boolean isReadingReuificationXMLStatue = false;
}
