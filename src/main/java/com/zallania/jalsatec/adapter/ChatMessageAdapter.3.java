package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.utils.Constants;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for chat message rows; the shown methods set each row's send-state views and its
 * multi-delete checkbox from a MessageEntity.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * process files: key:messageId; value:current process
     */
    public static Map<String, Integer> proccessMap=new HashMap<String, Integer>();
    private Context currentContext;
    private Handler handler;
    /**
     * Selected messages for multi-delete, keyed by autoId as a string, not by message id.
     */
    private Map<String, MessageEntity> mutiDeleteList;

    private MutiDeleteListener mutiDeleteListener;

    /**
     * btn_resend, sendProgress and cb_delete are always dereferenced and must not be null.
     * percent, tvStatus, icon and layout may be null. ivStatus is used only when tvStatus is
     * non-null and must be set whenever tvStatus is.
     */
    public void initItemState(final ImageView icon, BubbleLayout layout, final MessageEntity messageEntity, TextView percent, final ImageView btn_resend, final ProgressBar sendProgress, TextView tvStatus, View ivStatus, final ImageView cb_delete) {
        byte messageType = messageEntity.getMessageType();
        // A message still marked as sending but no longer in the sending list is treated as failed
        try {
            // State 1 is kept only while sendingMessageList holds an entry with the same autoId.
            // Otherwise the entity itself is rewritten to 2, so the change outlasts this bind. Any
            // exception, such as a null list, is swallowed and leaves the state at 1.
            if (messageEntity.getMessageState()==1){
                boolean flag=false;
                for (String key:ChatActivity.sendingMessageList.keySet()){
                    MessageEntity tempMessage=ChatActivity.sendingMessageList.get(key);
                    if (tempMessage!=null){
                        if (tempMessage.getAutoId()==messageEntity.getAutoId())
                        {flag=true;
                            break;}}
                }
                if (!flag)  {messageEntity.setMessageState((byte) 2);}
            }} catch (Exception e) {
        }
        // States 1 and 3 show progress, 0 is success, 2 failure, 4 a further status. Any other
        // state leaves these views as they were.
        if (messageEntity.getMessageState() == 1 || messageEntity.getMessageState() == 3) {
            if (percent != null) {
                percent.setVisibility(View.VISIBLE);
                percent.setText(messageEntity.getProgress() + "%");
            }
            btn_resend.setVisibility(View.GONE);
            sendProgress.setVisibility(View.VISIBLE);
        } else if (messageEntity.getMessageState() == 0) { // 发送成功
            if (percent != null) {
                percent.setVisibility(View.GONE);
            }
            btn_resend.setVisibility(View.GONE);
            sendProgress.setVisibility(View.GONE);
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                boolean isGPS = ChatActivity.isGPSEnable(currentContext);
                ConcurrentHashMap<String, Panic> u = MainActivity.panicMaps.get("" + messageEntity.getGroupId());
                boolean flag = false;
                long mId = 0l;
                // Takes the panicId of the first entry in this group's map whose userId is this
                // user. Map order decides if there are several.
                if (u != null && u.size() > 0) {
                    // If an entry is removed between keySet and get, get returns null and the
                    // exception is swallowed. flag stays false and no warning is shown.
                    try {
                        Iterator<String> iter = u.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (u.get(key).getUserId() == Constants.shortNum) {
                                flag = true;
                                mId = u.get(key).getPanicId();
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                boolean ggpsFlag=true;
                // ggpsFlag is false only when the group's GPS state is 0 and its type is not 8.
                // Without a groupEntity it stays true.
                if (ChatActivity.groupEntity!=null) ggpsFlag=       ChatActivity.groupEntity.getGpsState()==0&&ChatActivity.groupEntity.getGroupType()!=8?false :true;
                // The GPS warning needs all four conditions, including this message's id equal to
                // the user's panicId. flag is checked because mId defaults to 0.
                if (!isGPS && messageEntity.getMessageId() == mId && flag&&ggpsFlag) {
                    if (tvStatus != null) {
                        ivStatus.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.ChatActivity_str62);
                        tvStatus.setTextColor(Color.RED);
                        if (icon != null) icon.setImageResource(R.mipmap.panic_red);
                        if (layout != null) {
                            layout.setBubbleColor(currentContext.getResources().getColor(R.color.panic_failed_message_color));
                        }
                    }
                }

            }

        } else if (messageEntity.getMessageState() == 2) { // 发送失败
            if (percent != null) {
                percent.setVisibility(View.GONE);
            }
            btn_resend.setVisibility(View.VISIBLE);
            sendProgress.setVisibility(View.GONE);

            // Set on every bind so the listener captures the message currently shown in this row.
            btn_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    initPopResend(btn_resend, messageEntity);
                }
            });
            // For type 17 messages sent by this user, stateCodes 1, 2 and 5 replace the resend
            // button with a status text. Other stateCodes keep the resend button visible.
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str56);
                    tvStatus.setTextColor(Color.RED);
                    if (layout != null) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.panic_failed_message_color));
                    }
                    if (icon != null) icon.setImageResource(R.mipmap.panic_red);
                }

                // Overrides the VISIBLE set above, so this branch ends with resend hidden.
                btn_resend.setVisibility(View.GONE);
            } else if (messageType == 17 && messageEntity.getStateCode() == 2 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str58);
                    tvStatus.setTextColor(Color.RED);
                }
                btn_resend.setVisibility(View.GONE);
            } else if (messageType == 17 && messageEntity.getStateCode() == 5 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str61);
                    tvStatus.setTextColor(Color.RED);
                }
                btn_resend.setVisibility(View.GONE);
            }
        } else if (messageEntity.getMessageState() == 4) {
            if (percent != null) {
                percent.setVisibility(View.GONE);
            }
            sendProgress.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str55);
                    tvStatus.setTextColor(Color.RED);
                }
                if (layout != null) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.panic_failed_message_color));
                }
                if (icon != null) icon.setImageResource(R.mipmap.panic_red);

            } else if (messageType == 17 && messageEntity.getStateCode() == 2 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str57);
                    tvStatus.setTextColor(Color.RED);
                }
            } else if (messageType == 17 && messageEntity.getStateCode() == 5 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str59);
                    tvStatus.setTextColor(Color.RED);
                }
            }

        }
        // In multi-edit mode the checkbox mirrors whether this autoId is in mutiDeleteList.
        if (ChatActivity.moreEditFlag) {
            cb_delete.setVisibility(View.VISIBLE);
            if (mutiDeleteList.get(messageEntity.getAutoId() + "") != null) {
                cb_delete.setImageResource(R.mipmap.iv_checked);
            } else {
                cb_delete.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            cb_delete.setVisibility(View.GONE);
        }
        // The click toggles the message in mutiDeleteList, then reports the new selection count.
        // Message 71 goes to ChatActivity's handler only while it is not hidden and the handler
        // exists.
        cb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ChatActivity.isHidden&&ChatActivity.handler != null)
                    ChatActivity.handler.sendEmptyMessage(71);
                if (mutiDeleteList.get(messageEntity.getAutoId() + "") == null) {
                    mutiDeleteList.put(messageEntity.getAutoId() + "", messageEntity);
                    cb_delete.setImageResource(R.mipmap.iv_checked);
                } else {
                    mutiDeleteList.remove(messageEntity.getAutoId() + "");
                    cb_delete.setImageResource(R.mipmap.iv_no_checked);
                }
                if (mutiDeleteListener != null) {
                    mutiDeleteListener.onSelect(mutiDeleteList.size());
                }
            }
        });
    }

    /**
     * Show chat message exception state
     *
     * @return Whether we need show process UI
     */
    public boolean initMediaItemState(final FrameLayout layout, MessageEntity messageEntity, RoundProgressBar rProcess, final ImageView btn_resend, final ProgressBar sendProgress, TextView tvStatus, View ivStatus, final ImageView cb_delete) {
        byte messageType = messageEntity.getMessageType();
        boolean isShowProcessUI=false;
        // A message still marked as sending but no longer in the sending list is treated as failed
        try {
            // Same rule as in initItemState: state 1 without a matching autoId in
            // sendingMessageList becomes 2 on the entity.
            if (messageEntity.getMessageState()==1){
                boolean flag=false;
                for (String key:ChatActivity.sendingMessageList.keySet()){
                    MessageEntity tempMessage=ChatActivity.sendingMessageList.get(key);
                    if (tempMessage!=null){
                        if (tempMessage.getAutoId()==messageEntity.getAutoId())
                        {flag=true;
                            break;}}
                }
                if (!flag)  {messageEntity.setMessageState((byte) 2);}
            }} catch (Exception e) {
        }

        // A proccessMap entry shows progress whatever the state, so a state 0 message with an
        // entry still shows the ring until the entry is removed.
        if (messageEntity.getMessageState() == 1 || messageEntity.getMessageState() == 3 || proccessMap.get(messageEntity.getMessageId() + "") != null) {
            isShowProcessUI=true;
            if (rProcess != null) {
                layout.setVisibility(View.VISIBLE);
                Log.i("chatdev", "file Process=" + messageEntity.getProgress());
                if (proccessMap != null) {

                    if (proccessMap.get(messageEntity.getMessageId() + "") != null) {
                        try {
                            // The value is read again and null-checked because the entry may be
                            // removed after the check above.
                            Integer messageProcess = proccessMap.get(messageEntity.getMessageId() + "");
                            if (messageProcess != null) {
                                Log.i("chatdev", "file Process2=" + messageProcess);
                                rProcess.setProgress(messageProcess);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Without a map entry the ring falls back to the entity's own progress.
                        rProcess.setProgress(messageEntity.getProgress());
                    }
                } else {
                    rProcess.setProgress(messageEntity.getProgress());
                }
            } else {
                // With no ring view nothing is shown, so the caller gets false even in a sending
                // state.
                isShowProcessUI=false;
            }
            btn_resend.setVisibility(View.GONE);
            sendProgress.setVisibility(View.GONE);
        } else if (messageEntity.getMessageState() == 0) { // 发送成功
            btn_resend.setVisibility(View.GONE);
            sendProgress.setVisibility(View.GONE);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            // Same GPS warning rule as in initItemState, but only the status text changes here;
            // icon and bubble are left alone.
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {

                boolean  isGPS = ChatActivity.isGPSEnable(currentContext);
                ConcurrentHashMap<String, Panic> u = MainActivity.panicMaps.get("" + messageEntity.getGroupId());
                boolean flag = false;
                long mId = 0l;
                if (u != null && u.size() > 0) {
                    try {
                        Iterator<String> iter = u.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (u.get(key).getUserId() == Constants.shortNum) {
                                flag = true;
                                mId = u.get(key).getPanicId();
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                boolean ggpsFlag=true;
                if (ChatActivity.groupEntity!=null)ggpsFlag=ChatActivity.groupEntity.getGpsState()==0&&ChatActivity.groupEntity.getGroupType()!=8 ?false:true;
                if (!isGPS && messageEntity.getMessageId() == mId && flag&&ggpsFlag) {
                    if (tvStatus != null) {
                        ivStatus.setVisibility(View.VISIBLE);
                        tvStatus.setVisibility(View.VISIBLE);
                        tvStatus.setText(R.string.ChatActivity_str62);
                        tvStatus.setTextColor(Color.RED);
                    }

                }
            }
        } else if (messageEntity.getMessageState() == 2) { // 发送失败
            btn_resend.setVisibility(View.VISIBLE);
            sendProgress.setVisibility(View.GONE);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            btn_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    initPopResend(btn_resend, messageEntity);
                }
            });
            // Status text by stateCode as in initItemState. The resend button stays only for other
            // stateCodes.
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str56);
                    tvStatus.setTextColor(Color.RED);
                }
                btn_resend.setVisibility(View.GONE);
            } else if (messageType == 17 && messageEntity.getStateCode() == 2 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str58);
                    tvStatus.setTextColor(Color.RED);
                }
                btn_resend.setVisibility(View.GONE);
            } else if (messageType == 17 && messageEntity.getStateCode() == 5 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str61);
                    tvStatus.setTextColor(Color.RED);
                }
                btn_resend.setVisibility(View.GONE);
            }
        }
        else if (messageEntity.getMessageState() == 4) {
            sendProgress.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            // Unlike initItemState, state 4 here changes neither icon nor bubble color.
            if (messageType == 17 && messageEntity.getStateCode() == 1 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str55);
                    tvStatus.setTextColor(Color.RED);
                }
            } else if (messageType == 17 && messageEntity.getStateCode() == 2 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str57);
                    tvStatus.setTextColor(Color.RED);
                }
            } else if (messageType == 17 && messageEntity.getStateCode() == 5 && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (tvStatus != null) {
                    ivStatus.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(R.string.ChatActivity_str59);
                    tvStatus.setTextColor(Color.RED);
                }
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        // Checkbox handling matches initItemState: it reflects and toggles membership in
        // mutiDeleteList by autoId.
        if (ChatActivity.moreEditFlag) {
            cb_delete.setVisibility(View.VISIBLE);
            if (mutiDeleteList.get(messageEntity.getAutoId() + "") != null) {
                cb_delete.setImageResource(R.mipmap.iv_checked);
            } else {
                cb_delete.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            cb_delete.setVisibility(View.GONE);
        }
        cb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ChatActivity.isHidden&&ChatActivity.handler != null)
                    ChatActivity.handler.sendEmptyMessage(71);
                if (mutiDeleteList.get(messageEntity.getAutoId() + "") == null) {
                    mutiDeleteList.put(messageEntity.getAutoId() + "", messageEntity);
                    cb_delete.setImageResource(R.mipmap.iv_checked);
                } else {
                    mutiDeleteList.remove(messageEntity.getAutoId() + "");
                    cb_delete.setImageResource(R.mipmap.iv_no_checked);
                }
                if (mutiDeleteListener != null) {
                    mutiDeleteListener.onSelect(mutiDeleteList.size());
                }
            }
        });
        return isShowProcessUI;
    }
}
