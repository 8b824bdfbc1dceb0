package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * List adapter over messageList. It also keeps the group summaries in MainActivity's static maps
 * in step with deletions. mutiDeleteList holds the multi-select entries keyed by id.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private List<MessageEntity> messageList;
    private LayoutInflater inflater;
    private Context currentContext;
    private GroupEntity mGroupEntity;
    private Handler handler;
    private Map<String, MessageEntity> mutiDeleteList;

    BubbleLayout bubbleLay;
    PopupWindow pop_message_operate_items;

    public void deleteOneMessageByPosition(final int position) {
        // Everything runs in one try. The in-memory removal and refresh happen only if the
        // database delete and the summary update both finish without throwing. A bad position ends
        // the call silently.
        try {
            MessageDao messageDao = new MessageDao(currentContext);
            // The row is deleted before the last-message lookup below, so the lookup sees only the
            // messages that remain.
            int deleteNum = messageDao.deleteMessageById(messageList.get(position).getAutoId());
            MessageEntity deleteMsg = messageList.get(position);
            if (deleteMsg != null) {
                MessageDao groupDao = new MessageDao(currentContext);
                MessageEntity lastEntity = groupDao.getLastNoticeByCount(deleteMsg.getGroupId() + "");
                // When the group still has a message, all three summary maps point to the new
                // newest one. When it has none, the group leaves the main list entirely. Keys are
                // the group id as a string.
                if (lastEntity != null) {
                    MainActivity.groups.get(deleteMsg.getGroupId() + "").setLastMessageEntity(lastEntity);
                    MainActivity.lastMessageMap.put(deleteMsg.getGroupId() + "", lastEntity);
                    MainActivity.lastGroupMesageEntity.put(deleteMsg.getGroupId() + "", lastEntity);
                } else {
                    MainActivity.groups.remove(deleteMsg.getGroupId() + "");
                    MainActivity.lastGroupMesageEntity.remove(deleteMsg.getGroupId() + "");
                    MainActivity.lastMessageMap.remove(deleteMsg.getGroupId() + "");
                }
            }
            Log.i("ChatMessageAdapter", "deleteOneMessageByPosition deleteNum:" + deleteNum);
            messageList.remove(position);
            this.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void initDeleteMuti() {
        mutiDeleteList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * True as soon as the selection map has any key, so this is an emptiness check. Any exception
     * reads as nothing selected.
     */
    public boolean isSelectedMessage() {
        try {
            List<MessageEntity> messageList = new ArrayList<MessageEntity>();
            for (String id : mutiDeleteList.keySet()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every selected entity from the database in one call, then from the shown list, then
     * refreshes the group summary. The selection map is left as is; initDeleteMuti clears it.
     */
    public void deleteMutiMessages() {
        final MessageDao messageDao = new MessageDao(currentContext);
        List<MessageEntity> entityList = new ArrayList<MessageEntity>();
        for (String id : mutiDeleteList.keySet()) {
            MessageEntity entity = mutiDeleteList.get(id);
            if (entity != null) {
                entityList.add(entity);
            }
        }
        messageDao.deleteMessageList(entityList);
        try {
            // Only the first list entry with a matching autoId is removed per entity. The inner
            // try lets one failing entity skip without stopping the rest.
            for (int i = 0; i < entityList.size(); i++) {
                try {
                    for (int j = 0; j < messageList.size(); j++) {
                        MessageEntity tmp = messageList.get(j);
                        if (tmp.getAutoId() == entityList.get(i).getAutoId()) {
                            messageList.remove(j);
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        try {
            // The summary is refreshed for the group open in ChatActivity, not for each deleted
            // entity's own group.
            String tmpId = ChatActivity.groupEntity.getGroupId() + "";
            MessageEntity lastEntity = messageDao.getLastNoticeByCount(tmpId);
            if (lastEntity != null) {
                GroupEntity tmpGroup = MainActivity.groups.get(tmpId);
                if (tmpGroup != null) {
                    tmpGroup.setLastMessageEntity(lastEntity);
                }
                MainActivity.lastMessageMap.put(tmpId, lastEntity);
                MainActivity.lastGroupMesageEntity.put(tmpId, lastEntity);
            } else {
                MainActivity.groups.remove(tmpId);
                MainActivity.lastGroupMesageEntity.remove(tmpId);
                MainActivity.lastMessageMap.remove(tmpId);
            }
        } catch (Exception e) {

        }
        ChatMessageAdapter.this.notifyDataSetChanged();
    }

    /**
     * Touches only the shown list, not the database, and removes at most the first entry with this
     * autoId. Matches are collected and removed afterwards because removing inside the for-each
     * would throw ConcurrentModificationException.
     */
    public void deleteMessageById(long tmpId) {
        List<MessageEntity> entityList = new ArrayList<MessageEntity>();
        for (MessageEntity entity : messageList) {
            if (tmpId == entity.getAutoId()) {
                entityList.add(entity);
                break;
            }
        }
        messageList.removeAll(entityList);
        this.notifyDataSetChanged();
    }

    public void initPopResend(View view, final MessageEntity messageEntity) {
        // Message 71 is sent only while the chat screen is visible.
        if (!ChatActivity.isHidden && ChatActivity.handler != null) {
            ChatActivity.handler.sendEmptyMessage(71);
        }
        // Progress is reset before the entity is bundled, so the resend under message 24 starts
        // from zero.
        messageEntity.setProgress(0);

        if (ChatActivity.handler != null) {
            Message information = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", messageEntity);
            information.setData(bundle);
            information.what = 24;
            ChatActivity.handler.sendMessage(information);
        }
    }

    public void stopPlayAudio() {
        try {
            // The current play path is cleared before the service is stopped. Failures are
            // ignored, so this is harmless when nothing is playing.
            AudioPlayService.currentPlayPath = "";
            Intent intent = new Intent();
            intent.setClass(currentContext, AudioPlayService.class);
            currentContext.stopService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while multi-edit mode is on. In this form copy and forward are always hidden,
     * leaving delete and more.
     */
    public void initLongClick(final View parentView, final MessageEntity messageEntity, final int postion) {
        if (ChatActivity.moreEditFlag) {
            return;
        }
        if (parentView != null) {

            parentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Checked again when the press happens, because the flag can change after the
                    // listener was attached.
                    if (ChatActivity.moreEditFlag) {
                        return false;
                    }
                    final byte forwardMessageType = messageEntity.getMessageType();
                    View view = inflater.inflate(R.layout.pop_message_operate_items, null);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // A new popup is built on every long press. The field holds the latest one, so
                    // the dismiss calls in the handlers below close the one on screen.
                    pop_message_operate_items = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout lay_copy = (LinearLayout) view.findViewById(R.id.lay_copy);
                    LinearLayout lay_delete = (LinearLayout) view.findViewById(R.id.lay_delete);
                    LinearLayout lay_forward = (LinearLayout) view.findViewById(R.id.lay_forward);
                    LinearLayout lay_more = (LinearLayout) view.findViewById(R.id.lay_more);
                    BubbleLayout bubbleLay = (BubbleLayout) view.findViewById(R.id.bubbleLay);
                    bubbleLay.setBubbleColor(currentContext.getResources().getColor(R.color.black));
                    bubbleLay.setCornersRadius(30);
                    lay_copy.setVisibility(View.GONE);
                    lay_copy.setOnClickListener(null);
                    lay_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            stopPlayAudio();
                            if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                            deleteOneMessageByPosition(postion);
                            try {
                                pop_message_operate_items.dismiss();
                            } catch (Exception e) {
                            }
                        }

                    });

                    try {
                        if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                            getFile(messageEntity, true);
                        } else {
                            getFile(messageEntity, false);
                        }
                    } catch (Exception e) {

                    }
                    lay_forward.setVisibility(View.GONE);
                    lay_forward.setOnClickListener(null);
                    lay_more.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            stopPlayAudio();
                            if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                            Message msg = new Message();
                            msg.what = 69;
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendMessage(msg);
                            }
                            try {
                                pop_message_operate_items.dismiss();
                            } catch (Exception e) {
                            }
                        }

                    });
                    // A non-null background together with outside touch lets the popup be
                    // dismissed by tapping outside it on older platform versions. The interceptor
                    // below also dismisses it on ACTION_OUTSIDE and consumes that event.
                    pop_message_operate_items.setOutsideTouchable(true);
                    pop_message_operate_items.setFocusable(true);
                    pop_message_operate_items.setBackgroundDrawable(new BitmapDrawable());
                    pop_message_operate_items.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View arg0, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                try {
                                    pop_message_operate_items.dismiss();
                                } catch (Exception e) {
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    Log.i("jdoe", "parentView.getHeight()=" + parentView.getHeight());
                    if (pop_message_operate_items.isAboveAnchor()) {
                        bubbleLay.setArrowDirection(ArrowDirection.BOTTOM);
                    } else {
                        bubbleLay.setArrowDirection(ArrowDirection.TOP);
                    }

                    // The x offset is measured from the anchor's left edge. A 1080 wide screen and
                    // a 400 wide popup give 340. The y offset lifts the popup by half the anchor's
                    // height, so a 200 px row moves it up 100.
                    pop_message_operate_items.showAsDropDown(parentView, ChatActivity.mScreenWidth / 2 - pop_message_operate_items.getContentView()
                            .getMeasuredWidth() / 2, (-parentView.getHeight() / 2));
                    // Returning false leaves the long press unconsumed, so the view's own click
                    // handling can still run on release.
                    return false;
                }

            });
        }
    }

    /**
     * Unlike the three-argument form, this builds and shows the menu at once for the given anchor,
     * rather than on a later long press.
     */
    public void initLongClick(View view, final MessageEntity messageEntity, final int postion, final String copyStr) {
        if (ChatActivity.moreEditFlag) {
            return;
        }

        final byte forwardMessageType = messageEntity.getMessageType();
        View v = inflater.inflate(R.layout.pop_message_operate_items, null);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pop_message_operate_items = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout lay_copy = (LinearLayout) v.findViewById(R.id.lay_copy);
        LinearLayout lay_delete = (LinearLayout) v.findViewById(R.id.lay_delete);
        LinearLayout lay_forward = (LinearLayout) v.findViewById(R.id.lay_forward);
        LinearLayout lay_more = (LinearLayout) v.findViewById(R.id.lay_more);
        BubbleLayout bubbleLay = (BubbleLayout) v.findViewById(R.id.bubbleLay);
        bubbleLay.setBubbleColor(currentContext.getResources().getColor(R.color.black));
        bubbleLay.setCornersRadius(30);
        int goneWidth = 0;
        // Types 1 and 19 always offer copy, and they copy the stored message content, ignoring
        // copyStr.
        if (forwardMessageType == 1 || forwardMessageType == 19) {
            final String copyStr1 = messageEntity.getMessageContent();
            Log.i("jdoe", "copyStr1=" + copyStr1);
            lay_copy.setVisibility(View.VISIBLE);
            lay_copy.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View arg0) {
                    stopPlayAudio();
                    if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(71);
                    }
                    // android.content.ClipboardManager and ClipData exist only from API 11. Older
                    // versions fall back to the text clipboard.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager clipboard = (ClipboardManager) Constants.mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clp = ClipData.newPlainText("simple text", copyStr1);
                        clipboard.setPrimaryClip(clp);
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) Constants.mContext.
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copyStr1);
                    }
                    try {
                        pop_message_operate_items.dismiss();
                    } catch (Exception e) {
                    }
                }

            });
        } else {
            Log.i("jdoe", "copyStr2=" + copyStr);
            // Types 2 to 5 never offer copy, even when copyStr is non-empty.
            if (copyStr == null || copyStr.equals("") || forwardMessageType == 2 || forwardMessageType == 3 || forwardMessageType == 4 || forwardMessageType == 5) {
                lay_copy.setVisibility(View.GONE);
                goneWidth += lay_copy.getMeasuredWidth();
                lay_copy.setOnClickListener(null);
            } else {
                lay_copy.setVisibility(View.VISIBLE);
                lay_copy.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View arg0) {
                        stopPlayAudio();
                        if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                            ChatActivity.handler.sendEmptyMessage(71);
                        }
                        if (Build.VERSION.SDK_INT >= 11) {
                            ClipboardManager clipboard = (ClipboardManager) Constants.mContext
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clp = ClipData.newPlainText("simple text", copyStr);
                            clipboard.setPrimaryClip(clp);
                        } else {
                            android.text.ClipboardManager cmb =
                                    (android.text.ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(copyStr);
                        }
                        try {
                            pop_message_operate_items.dismiss();
                        } catch (Exception e) {
                        }
                    }

                });
            }
        }
        lay_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stopPlayAudio();
                if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(71);
                }
                deleteOneMessageByPosition(postion);
                try {
                    pop_message_operate_items.dismiss();
                } catch (Exception e) {
                }
            }

        });

        File file = null;
        try {
            if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                file = getFile(messageEntity, true);
            } else {
                file = getFile(messageEntity, false);
            }
        } catch (Exception e) {

        }
        // Forwarding is offered for text, links and attachments whose file is present locally
        if (!((forwardMessageType == 1) ||
                ((forwardMessageType == 2) && (file != null) && file.exists()) ||
                ((forwardMessageType == 3) && (file != null) && file.exists()) ||
                ((forwardMessageType == 4) && (file != null) && file.exists()) ||
                ((forwardMessageType == 5) && (file != null) && file.exists()) || forwardMessageType == 7)) {
            lay_forward.setVisibility(View.GONE);
            goneWidth += lay_forward.getMeasuredWidth();
            lay_forward.setOnClickListener(null);
        } else {
            lay_forward.setVisibility(View.VISIBLE);
            // The forward handler uses the type captured when the menu was built. Unlike the other
            // items, it neither stops audio nor dismisses the popup here.
            lay_forward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    forward(forwardMessageType, messageEntity);
                }

            });
        }
        lay_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stopPlayAudio();
                if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(71);
                }
                Message msg = new Message();
                msg.what = 69;
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendMessage(msg);
                }
                try {
                    pop_message_operate_items.dismiss();
                } catch (Exception e) {
                }
            }

        });
        pop_message_operate_items.setOutsideTouchable(true);
        pop_message_operate_items.setFocusable(true);
        pop_message_operate_items.setBackgroundDrawable(new BitmapDrawable());
        pop_message_operate_items.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        pop_message_operate_items.dismiss();
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });

        if (pop_message_operate_items.isAboveAnchor()) {
            bubbleLay.setArrowDirection(ArrowDirection.BOTTOM);
        } else {
            bubbleLay.setArrowDirection(ArrowDirection.TOP);
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // currentContext must be an Activity here, or the cast throws. arrowPostion only feeds the
        // log line below and does not place anything.
        int arrowPostion = ((Activity) currentContext).getWindowManager().getDefaultDisplay().getWidth() -
                location[0] + view.getMeasuredWidth() / 2;
        Log.i("jdoe", "location[0]=" + location[0] + "location[1]=" + location[1]+"view.getMeasuredHeight()"+ v.getMeasuredHeight() + "parentView=" + view.getMeasuredWidth()+"arrowPostion="+arrowPostion);
        int bubbleArrowWidth = (int) currentContext.getResources().getDimension(R.dimen.bubble_arrow_width);
        int chatItemMargin = (int) currentContext.getResources().getDimension(R.dimen.chat_item_margin);
        // goneWidth holds the measured widths of the items hidden above. They were measured while
        // still visible, so subtracting them gives the width the bubble will have once shown. For
        // example, 600 measured minus a hidden 150 wide item gives 450.
        int bubbleWidth = bubbleLay.getMeasuredWidth() - goneWidth;
        Log.i("jdoe", "arrowPosition bubbleLay.getMeasuredWidth()=" + bubbleLay.getMeasuredWidth() + "bubbleWidth=" + bubbleWidth+ "goneWidth="+goneWidth);
        // A bubble narrower than the anchor gets a centred arrow (450 gives 225). A wider one puts
        // the arrow two arrow widths plus one item margin in from the right when the anchor starts
        // more than 100 px from the screen's left edge, and from the left otherwise. With a 20 px
        // arrow and a 16 px margin, 450 gives 394 or 56.
        if (bubbleWidth < view.getMeasuredWidth()) {
            bubbleLay.setArrowPosition(bubbleWidth / 2);
        } else {
            if (location[0] > 100) {
                bubbleLay.setArrowPosition(bubbleWidth - bubbleArrowWidth * 2 - chatItemMargin);
            } else {
                bubbleLay.setArrowPosition(bubbleArrowWidth * 2 + chatItemMargin);
            }
        }
        // Shown at the anchor's screen x, and lowered by half the popup's measured height from the
        // anchor's top.
        pop_message_operate_items.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + v.getMeasuredHeight() / 2);
    }

    /**
     * Type 1 always counts as present. Types 2 to 5 check the file on disk, and every other type
     * reports false.
     */
    public boolean checkForwardFileExits(MessageEntity messageEntity) {
        boolean isExist = true;
        String filePath = null;
        byte messageType = messageEntity.getMessageType();
        if (messageType == 1) {
            return true;
        } else if (messageType == 2 || messageType == 3 || messageType == 4 || messageType == 5) {
            // Own messages use the stored file URL. Received ones use the download folder,
            // <sd>/JalsaTec/<account>/notice/<groupId>/download/<messageId>_<fileName>. A null URL
            // counts as missing.
            if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                filePath = messageEntity.getFileUrl();
            } else {
                filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
                        + "notice" + "/" + messageEntity.getGroupId() + "/" + "download" + "/"
                        + messageEntity.getMessageId() + "_" + messageEntity.getFileName();
            }
            if (filePath != null) {
                File file = new File(filePath);
                isExist = file.exists();
            } else {
                isExist = false;
            }
        } else {
            isExist = false;
        }

        return isExist;
    }
    /**
     * Shows the icon and returns true only when the adapter's group has an open panic whose user
     * id equals the sender's short number cast to int. No panic map, or any exception, hides it
     * and returns false.
     */
    public boolean initPanicIconState(ImageView img, MessageEntity entity) {
        boolean isThisUserSOSOpen = false;
        ConcurrentHashMap<String, Panic> hashMap = MainActivity.panicMaps.get("" + mGroupEntity.getGroupId());
        try {
            if (hashMap != null) {
                for (String useris : hashMap.keySet()) {
                    Panic panic = hashMap.get(useris);

                    if (panic.getUserId() == (int) entity.getSenderShortNum()) {
                        isThisUserSOSOpen = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }

        if (isThisUserSOSOpen) {
            img.setVisibility(View.VISIBLE);
            return true;
        } else {
            img.setVisibility(View.GONE);
            return false;
        }
    }
}
