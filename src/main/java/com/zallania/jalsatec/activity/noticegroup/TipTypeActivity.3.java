package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.adapter.TipReportAdapter;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements
        View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
    public static Handler handler;
    RelativeLayout tip_type_relay;
    GroupEntity groupEntity;
    PopupWindow pop_forward;
    ImageView iv_forward_cancel;
    LoadingDialog operateProgress;

    TipReportLineLayoutAdapter showTipAdapter;
    public static int w;
    public static int h;
    int mScreenHeight;
    int mScreenWidth;
    private SpellCheckerSession mScs;
    TipReportLineLayoutAdapter tipReportLineLayoutAdapter;

    TextView tv_forword;
    TextView tv_send;

    TextView tv_common_title;

    GroupEntity forwardGroupEntity = null;
    ListView lv_forward_groups;

    String forwardInfo = "";

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; for 90 or 270 the width and
     * height swap.
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                bmpHeight, matrix, true);

        return resizedBitmap;
    }

    /**
     * Sorts records in place by ascending getTime(), using String.compareTo, so the order is
     * lexicographic. Gaps halve from len / 2; len 10 gives gaps 5, 2, 1. len 0 or 1 leaves the
     * list as it is.
     */
    public void shellSort(List<TipDetailsEntity> records, int len) {
        // Any exception, for example len larger than the list, is swallowed and can leave the list
        // partly sorted.
        try {
            int h = len / 2;

            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < len; j += h) {
                        String time = records.get(j).getTime();
                        if (time.compareTo(records.get(j - h).getTime()) < 0) {
                            TipDetailsEntity record = records.get(j);

                            int k = j - h;
                            while (k >= 0
                                    && records.get(k).getTime()
                                    .compareTo(record.getTime()) > 0) {

                                records.set(k + h, records.get(k));
                                k -= h;

                            }

                            records.set(k + h, record);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same shell sort as shellSort with the comparisons reversed, giving descending time order.
     */
    public void shellSortDESC(List<TipDetailsEntity> records, int len) {
        try {


            int h = len / 2;

            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < len; j += h) {
                        String time = records.get(j).getTime();
                        if (time.compareTo(records.get(j - h).getTime()) > 0) {
                            TipDetailsEntity record = records.get(j);

                            int k = j - h;
                            while (k >= 0
                                    && records.get(k).getTime()
                                    .compareTo(record.getTime()) < 0) {

                                records.set(k + h, records.get(k));
                                k -= h;

                            }

                            records.set(k + h, record);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {

        }

    }

    public static boolean isHidden = true;

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void showForwardDialog(List<GroupEntity> groups) {
        MyLog.write("Forward", "Forward1");
        View pop_show_forward = LayoutInflater.from(this).inflate(
                R.layout.pop_show_forward, null);
        tv_forword = (TextView) pop_show_forward.findViewById(R.id.tv_send);
        tv_forword.setVisibility(View.VISIBLE);
        tv_forword.setText(R.string.Send);
        // Send stays disabled until a group is picked in the list; onCancelSelect disables it
        // again.
        tv_forword.setEnabled(false);
        tv_forword.setTextColor(getResources().getColor(R.color.gray));
        tv_common_title = (TextView) pop_show_forward
                .findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.forward_notice_view_str1);
        iv_forward_cancel = (ImageView) pop_show_forward
                .findViewById(R.id.back_btn);


        lv_forward_groups = (ListView) pop_show_forward
                .findViewById(R.id.lv_forward_groups);

        ForwardNoticeGroupsAdapter forwardNoticeGroupsAdapter = new ForwardNoticeGroupsAdapter(
                this, groups,
                new ForwardNoticeGroupsAdapter.NoticeGroupSelectListener() {

                    @Override
                    public void onSelect(GroupEntity forwardGroup) {
                        forwardGroupEntity = forwardGroup;
                        tv_forword.setEnabled(true);
                        tv_forword.setTextColor(getResources().getColor(
                                R.color.blue_text_color));
                    }

                    @Override
                    public void onCancelSelect() {
                        forwardGroupEntity = null;
                        tv_forword.setEnabled(false);
                        tv_forword.setTextColor(getResources().getColor(
                                R.color.gray));
                    }
                });
        lv_forward_groups.setAdapter(forwardNoticeGroupsAdapter);


        tv_forword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                MyEditDialog.Builder builder = new MyEditDialog.Builder(
                        TipTypeActivity.this);

                builder.setTitle(R.string.TipTypeActivity_str41);
                builder.clearHint(true);
                builder.setHint(getString(R.string.TipTypeActivity_str32));
                builder.setEditTextMaxLen(512);

                // A comment typed for an earlier forward is offered again as the starting text.
                if (forwardInfo != null && !forwardInfo.trim().equals("")) {
                    builder.setCommentInfo(forwardInfo);
                }

                builder.setPositiveButton(R.string.Send,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                try {
                                    pop_forward.dismiss();
                                } catch (Exception e) {

                                }

                                MyEditDialog.Builder.selectGroupEntity = forwardGroupEntity;
                                // Forwarding goes ahead only for a chosen group with a positive
                                // id.
                                if (MyEditDialog.Builder.selectGroupEntity != null
                                        && MyEditDialog.Builder.selectGroupEntity
                                        .getGroupId() > 0) {
                                    Log.i("lujingang", "forward2");
                                    // The progress dialog is shown only if it exists and is not
                                    // already on screen.
                                    if (operateProgress != null
                                            && !operateProgress.isShowing()) {
                                        operateProgress
                                                .setMessage(getString(R.string.TipTypeActivity_str12));
                                        operateProgress.show();
                                    }

                                    // The typed comment is kept so that a later forward dialog
                                    // starts with it.
                                    forwardInfo = MyEditDialog.info;

                                    forward(
                                            MyEditDialog.Builder.selectGroupEntity,
                                            MyEditDialog.info,
                                            (byte) 11,
                                            groupEntity.getNoticeGroupName(),
                                            groupEntity.getGroupId(),
                                            MyEditDialog.Builder.selectGroupEntity
                                                    .getGroupId());

                                    if (handler != null) {
                                        Message msg = new Message();
                                        msg.what = 8;

                                        if (MyEditDialog.info != null) {
                                            msg.getData().putString("comment",
                                                    MyEditDialog.info);
                                        }

                                        // The comment goes to the handler under "comment" one
                                        // second after forward() is called; without text the key
                                        // is left out.
                                        handler.sendMessageDelayed(msg, 1000);
                                    }
                                }

                                // toggleSoftInput flips the keyboard, so it runs only when the
                                // layout listener saw it shown; otherwise it would open the
                                // keyboard instead.
                                if (!isHidden) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    isHidden = true;
                                }

                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (!isHidden) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    isHidden = true;
                                }
                            }
                        });

                builder.create().show();

            }

        });

        iv_forward_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    pop_forward.dismiss();
                } catch (Exception e) {

                }

            }
        });

        pop_forward = new PopupWindow(pop_show_forward, ChatActivity.mScreenWidth,
                ChatActivity.mScreenHeight);
        // 设置点击空白区域退出
        pop_forward.setTouchInterceptor(new View.OnTouchListener() {

            // 重写触摸的方法
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch closes the popup and is consumed; every other event is passed
                // on.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        pop_forward.dismiss();

                    } catch (Exception e) {

                    }

                    return true;
                }
                return false;
            }
        });

        pop_forward.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // These override the screen-sized width and height given to the constructor.
        pop_forward.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        pop_forward.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        pop_forward.setTouchable(true);
        pop_forward.setFocusable(true);
        pop_forward.setOutsideTouchable(true);// 设置点击pop外面隐藏

        // A background drawable lets the popup receive outside touches on older platform versions,
        // which the interceptor needs to dismiss it.
        pop_forward.setBackgroundDrawable(new BitmapDrawable());
        pop_forward.setAnimationStyle(R.style.pop_style);
        pop_forward.showAtLocation(tip_type_relay, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a message entity for a tip from the given fields, with fixed message type 18, sender
     * type 1 and state 11; the sender short number comes from Constants.
     */
    private MessageEntity parseRevMessage(String id, long tipGroupId,
                                          long tipId, String tipType, String tipSenderName,
                                          long tipSendTime, String tipComment, String tipForward,
                                          String repSenderName, int repMessageId, long repMessageTime,
                                          String tipFileUrl) {
        MessageEntity msgEntity = new MessageEntity();
        msgEntity.setGroupId(tipGroupId);
        msgEntity.setMessageType((byte) 18);
        msgEntity.setMessageContent(id);
        msgEntity
                .setSenderType((byte) 1);
        msgEntity.setTipId(tipId);
        msgEntity.setTipType(tipType);
        msgEntity.setTipSenderName(tipSenderName);
        msgEntity.setTipSendTime(tipSendTime);
        msgEntity.setTipComment(tipComment);
        msgEntity.setTipForward(tipForward);
        msgEntity.setSenderName(repSenderName);
        msgEntity.setSenderShortNum(Constants.shortNum);
        msgEntity.setMessageId(repMessageId);
        Log.i("lujingang", "tipFileUrl=" + tipFileUrl);
        msgEntity.setFileUrl(tipFileUrl);
        msgEntity.setMessageTime(repMessageTime);
        msgEntity
                .setStateCode((byte) 11);

        return msgEntity;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        final TextServicesManager tsm = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        // A new spell checker session is opened on each resume and closed in onPause.
        mScs = tsm.newSpellCheckerSession(null, null, this, true);

        Constants.isStop = false;
        Constants.mContext = this;
        // Screen size is stored in static fields for use outside this activity.
        w = getWindowManager().getDefaultDisplay().getWidth();
        h = getWindowManager().getDefaultDisplay().getHeight();

        if (tipReportLineLayoutAdapter != null) {
            tipReportLineLayoutAdapter.notifyDataSetChanged();
        }

        if (showTipAdapter != null) {
            showTipAdapter.notifyDataSetChanged();
        }

        super.onResume();
        // If the app is no longer active or the user has left the group, the activity finishes and
        // the static handler is cleared so nothing is posted to it.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
            handler = null;
        }

        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            // The background unread count is reset before the main handler is notified.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }

        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your
                        // view that area still visible.
                        decorView.getWindowVisibleDisplayFrame(r);
                        int heightDiff = r.bottom - r.top;
                        int viewHeight = decorView.getHeight();

                        Double ratio = Double.valueOf(heightDiff)
                                / Double.valueOf(viewHeight);
                        // The visible frame is taken as the decor view minus the soft keyboard;
                        // above 80% the keyboard counts as hidden. With a 1920 px decor and a 1000
                        // px frame, 0.52 marks it shown.
                        if (ratio > 0.8) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        Log.i("lujingang", "isHidden=" + isHidden);

                    }
                });

    }

    @Override
    protected void onPause() {
        // Marks the app as stopped, mirroring the flag set in onResume.
        Constants.isStop = true;
        if (mScs != null) {
            mScs.close();
        }

        super.onPause();
    }

    /**
     * Deserializes one Java object from bytes; malformed or truncated data throws to the caller.
     */
    public Object byteArrayToObject(byte[] bytes) throws Exception {
        ObjectInputStream oi = null;
        oi = new ObjectInputStream(new ByteArrayInputStream(bytes));
        Object obj = oi.readObject();
        oi.close();
        return obj;
    }

    /**
     * Reports whether the edited tip options differ from the source ones; any exception, such as a
     * null tag, name or value, also counts as changed.
     */
    public boolean isChanged(List<MyTipOption> srcOptions,
                             List<MyTipOption> newOptions) {
        try {
            boolean isFind = false;
            Log.i("lujingang", "isChanged size=" + srcOptions.size() + "size2="
                    + newOptions.size());
            // A differing count is a change, so the match loop below only has to show that every
            // source option has a counterpart.
            if (srcOptions.size() != newOptions.size()) {
                Log.i("lujingang", "isChanged1");
                return true;
            }

            for (int i = 0; i < srcOptions.size(); i++) {
                isFind = false;
                MyTipOption srcOption = srcOptions.get(i);
                // Options are paired by tag and name, not by position. Matching is not one to one,
                // so one new option can satisfy several source options.
                for (int j = 0; j < newOptions.size(); j++) {
                    MyTipOption newOption = newOptions.get(j);

                    if (srcOption.getTag().equals("Multimedia")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {
                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged2");
                            return true;
                        }

                        // Sub-options are compared by index, so the same values in another order
                        // count as a change. srcMulOption here holds the new list's entry; since
                        // equals is compared both ways by position, the result is the same.
                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged3");
                                return true;
                            }
                        }

                        isFind = true;

                    } else if (srcOption.getTag().equals("Attachment")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged4");
                            return true;
                        }

                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged5");
                                return true;
                            }
                        }

                        isFind = true;

                    } else if (srcOption.getTag().equals("Choice")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged6");
                            return true;
                        }

                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged7");
                                return true;
                            }
                        }

                        isFind = true;
                    } else if (srcOption.getTag().equals("Location")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        if (!srcOption.getAddress().equals(
                                newOption.getAddress())) {
                            Log.i("lujingang", "isChanged8");
                            return true;
                        }

                        // Coordinates are compared exactly, with no tolerance.
                        if (srcOption.getLatitude() != newOption.getLatitude()) {
                            Log.i("lujingang", "isChanged9");
                            return true;
                        }

                        if (srcOption.getLongitude() != newOption.getLongitude()) {
                            return true;
                        }

                        isFind = true;
                    } else if (srcOption.getTag().equals("Time")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        // If the new value does not parse as "MM/dd/yyyy HH:mm:ss", localTime
                        // stays 0 and is compared as the epoch.
                        long localTime = 0;

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MM/dd/yyyy HH:mm:ss");
                            localTime = sdf.parse(newOption.getValue())
                                    .getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // An empty source time is compared with TipReportAdapter.srcTime, allowing
                        // up to 1000 ms of drift; for example 12:00:00.400 against a parsed
                        // 12:00:00 is unchanged.
                        if (srcOption.getValue().equals("")) {
                            if (Math.abs(TipReportAdapter.srcTime
                                    - localTime) > 1000) {
                                return true;
                            } else {
                                isFind = true;
                            }
                        } else if (srcOption.getValue().equals(
                                newOption.getValue())) {
                            isFind = true;
                        } else {
                            return true;
                        }
                    } else if (newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        if (srcOption.getValue().equals(newOption.getValue())) {
                            isFind = true;
                        } else {
                            Log.i("lujingang", "isChanged10 tag="
                                    + newOption.getTag() + "value1="
                                    + srcOption.getValue() + "value2="
                                    + newOption.getValue());
                            return true;
                        }

                    }
                }

                // A source option with no counterpart of the same tag and name means the option
                // set changed.
                if (!isFind) {
                    Log.i("lujingang", "isChanged11");
                    return true;
                }
            }

            return false;
        } catch (Exception err) {
            Log.i("lujingang", "isChanged error=" + err.toString());
            return true;
        }
    }
}
