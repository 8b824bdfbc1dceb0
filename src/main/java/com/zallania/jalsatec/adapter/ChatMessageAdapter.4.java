package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {
    private List<MessageEntity> messageList;
    private Context currentContext;
    private GroupEntity mGroupEntity;
    private MutiDeleteListener mutiDeleteListener;
    public interface MutiDeleteListener{
        void onSelect(int position);
    }

    private LOCATIONCallBack locationListener;
    public interface LOCATIONCallBack{
        public void onLocation(double lat, double lgt, String messageBelongUserAccount, String messageBelongGroupId, long messageId);
    }

    AnimationDrawable anim;

    // Cached video preview thumbnails, keyed by file path
    Map<String, Bitmap> mediaNoticePreviewIconMap;

    public void initAudiIconAnimation(ImageView iv_voice, MessageEntity ivMessageEntity) {
        try {
            // The still icon is set first. The animated one replaces it only when this message's
            // file is the one playing. The catch lets the row still render if resolving the file
            // or the drawable throws.
            File file;
            if (Constants.shortNum == ivMessageEntity.getSenderShortNum()) {// 发送
                iv_voice.setImageResource(R.mipmap.audio_send1);
                file = getFile(ivMessageEntity, true);
            } else {// 接收
                iv_voice.setImageResource(R.mipmap.audio_rev1);
                file = getFile(ivMessageEntity, false);
            }

            if (file.exists() && AudioPlayService.currentPlayPath != null
                    && AudioPlayService.currentPlayPath.equals(file.getAbsolutePath() + ivMessageEntity.getAutoId())) {
                // Rows are recycled, so the service is given the view that is showing the playing
                // message right now.
                AudioPlayService.iv_voice = iv_voice;
                startPlayAnimation(iv_voice, ivMessageEntity);
            } else {
                AnimationDrawable anim = (AnimationDrawable) iv_voice.getDrawable();//播放语音，声音播放中效果（动图）
                if (anim != null) {
                    anim.stop();
                    iv_voice.clearAnimation();
                }
            }
        } catch (Exception e) {
        }
    }

    private void startPlayAnimation(ImageView iv_voice, MessageEntity entity) {
        if (iv_voice != null) {
            if (Constants.shortNum == entity.getSenderShortNum())// 发送
                iv_voice.setImageResource(R.anim.send_audio_anim);
            else
                iv_voice.setImageResource(R.anim.audio_rev_anim);

            // The started drawable is kept in the anim field, and each call replaces it.
            anim = (AnimationDrawable) iv_voice.getDrawable();
            anim.start();
        }
    }



    /**
     * Sets the sender label and its click handling for one row. Own messages get a fixed label,
     * and others get an alias or a name. Listeners are set on every bind, because a recycled row
     * would otherwise keep the listener of the message shown before.
     */
    private void initSenderName(boolean isPanicSender, ImageView senderEntifyFlag, TextView senderByNameText, final GroupEntity entity, final MessageEntity currentMessageEntity, LinearLayout messageTableRow) {
        if (senderEntifyFlag != null) {
            senderEntifyFlag.setVisibility(View.GONE);
        }
        String senderAlias = null;
        if (currentMessageEntity.getSenderShortNum() == Constants.shortNum) {
            senderByNameText.setText(R.string.notice_str154);
        } else {
            String managerAlias = entity.getManagerAlias();
            String memberAlias = entity.getMemberAlias();
            senderAlias = currentMessageEntity.getSenderName();
            Log.i("ChatMessageAdapter", "managerAlias:" + managerAlias + ";memberAlias:" + memberAlias + ";senderAlias:" + senderAlias);
            if (entity.getGroupRoleType() == 0) {// 普通成员
                // A viewer with group role 0 sees managerAlias in place of the sender name, except
                // when that alias is empty, when the message already carries the manager alias
                // name, or when the message type is 15.
                if (managerAlias == null || managerAlias.equals("") || currentMessageEntity.isManagerAliasName() || currentMessageEntity.getMessageType() == 15) {// 该条消息普通成员别名没有
                    senderByNameText.setText(senderAlias);
                } else {// 该条消息普通成员别名有
                    senderByNameText.setText(managerAlias);
                }
            } else {// 主管理员或普通主管理员
                senderByNameText.setText(senderAlias);
            }
            // trim makes a whitespace-only name count as blank, and the sender's short number is
            // shown instead.
            if (senderByNameText.getText().toString().trim().equals("")) {
                senderByNameText.setText("" + currentMessageEntity.getSenderShortNum());
            }
        }
        UserEntity senderUser = ChatActivity.allGroupMembersUserEntity.get(currentMessageEntity.getSenderShortNum() + "");
        if (senderUser != null) {
            if (senderUser.getRoleType() == 0) {
                if (ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupRoleType() != 0) {
                    if (ChatActivity.groupEntity.getMemberAlias().trim().equals("")) {
                        senderByNameText.setTextColor(Color.argb(255, 2, 154, 228));
                        if (senderEntifyFlag != null && !isPanicSender) {
                            senderEntifyFlag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.gray));
                    }
                } else {
                    senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.gray));
                }
            } else {
                senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.gray));
            }
        } else {
            senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.gray));
        }
        if (mGroupEntity.getGroupRoleType() == 0) {
            if (currentMessageEntity.getSenderShortNum() != Constants.shortNum) {
                senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.gray));
            }
        }
        senderByNameText.setTextColor(currentContext.getResources().getColor(R.color.chat_item_sender_text_color));
        byte roleType = mGroupEntity.getGroupRoleType();
        // Profile clicks are wired only for viewer roles 1, 2 or 3, outside group type 8, on other
        // people's messages, and when multi-edit mode is off. Otherwise a click only sends 71.
        if (mGroupEntity.getGroupType() != 8 && (roleType == 2 || roleType == 1 || roleType == 3) && (currentMessageEntity.getSenderShortNum() != Constants.shortNum) && !ChatActivity.moreEditFlag) {
            if (senderEntifyFlag != null) {
                senderEntifyFlag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 71 is sent only while ChatActivity.isHidden is false, and before any
                        // profile request.
                        if (!ChatActivity.isHidden) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                        }
                        if (ChatActivity.handler != null) {
                            // A message with state code 12 never sends the profile request (41).
                            if (currentMessageEntity.getStateCode() != 12) {
                                Message message = Message.obtain();
                                message.what = 41;
                                UserEntity userEntity = new UserEntity();
                                userEntity.setUserId(currentMessageEntity.getSenderShortNum());
                                userEntity.setUserName(currentMessageEntity.getSenderName());
                                // roleType stays -1 when the sender is not found in the member
                                // list.
                                byte roleType = -1;
                                for (UserEntity user : mGroupEntity.getMemberList()) {
                                    if (userEntity.getUserId() == user.getUserId()) {
                                        roleType = user.getRoleType();
                                        break;
                                    }
                                }
                                // The flag sends 41 only for a sender whose role in the member
                                // list is 0. An unknown sender (-1) is ignored.
                                if (roleType != 0) {
                                    return;
                                }
                                userEntity.setRoleType(roleType);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userEntity", userEntity);
                                message.setData(bundle);
                                ChatActivity.handler.sendMessage(message);
                            }
                        }

                    }
                });
            }
            if (messageTableRow != null) {
                messageTableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ChatActivity.isHidden) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                        }
                        if (ChatActivity.handler != null) {
                            if (currentMessageEntity.getStateCode() != 12) {
                                Message message = Message.obtain();
                                message.what = 41;
                                UserEntity userEntity = new UserEntity();
                                userEntity.setUserId(currentMessageEntity.getSenderShortNum());
                                userEntity.setUserName(currentMessageEntity.getSenderName());
                                byte roleType = -1;
                                for (UserEntity user : mGroupEntity.getMemberList()) {
                                    if (userEntity.getUserId() == user.getUserId()) {
                                        roleType = user.getRoleType();
                                        break;
                                    }
                                }
                                // Unlike the flag, the row also lets a panic sender through, even
                                // with role -1 when the sender is missing from the member list.
                                if (roleType != 0 && !isPanicSender) {
                                    return;
                                }
                                userEntity.setRoleType(roleType);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userEntity", userEntity);
                                message.setData(bundle);
                                ChatActivity.handler.sendMessage(message);
                            }
                        }

                    }
                });
            }
        } else {
            if (senderEntifyFlag != null) {
                senderEntifyFlag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ChatActivity.isHidden) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                        }
                    }
                });
            }
            if (messageTableRow != null) {
                messageTableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ChatActivity.isHidden) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                        }
                    }
                });
            }
        }
    }

    public void setLocationListener(LOCATIONCallBack locationListener){
        this.locationListener = locationListener;
    }

    public void setMutiDeleteListener(MutiDeleteListener mutiDeleteListener){
        this.mutiDeleteListener = mutiDeleteListener;
    }

    private File getFile(MessageEntity messageEntity, boolean isSendMessage) {
        String path = null;
        if (isSendMessage) {
            path = messageEntity.getFileUrl();
        } else {// 接收
            // Received files are stored at
            // <sd>/JalsaTec/<account>/notice/<groupId>/download/<messageId>_<fileName>. For
            // example, group 42, message 1001 and "a.jpg" end in "/notice/42/download/1001_a.jpg".
            // The messageId prefix keeps same-named files from different messages apart.
            String basePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account;
            String groupId = mGroupEntity.getGroupId() + "";
            String fileName = messageEntity.getMessageId() + "_" + messageEntity.getFileName();
            path = basePath + "/notice/" + groupId + "/download/" + fileName;
        }

        // Only a sent message with an empty or null fileUrl reaches this, because the received
        // path is never empty. Callers then get null.
        if (path == null || "".equals(path)) {
            return null;
        }
        File file = new File(path);
        return file;
    }

    private Handler handler;

    public void addNewOne(MessageEntity me) {
        messageList.add(me);
        // lastMessageMap is keyed by the group id as a string, and it now holds this message
        // regardless of its time.
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        notifyDataSetChanged();
    }

    public void addNewOneSort(MessageEntity me) {
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        Log.i("adapterTrace", "addNewOneSort messageList.size1=" + messageList.size());
        messageList.add(me);
        Log.i("adapterTrace", "addNewOneSort messageList.size2=" + messageList.size());
        // Sorting is skipped when the list holds a single entry.
        if (messageList.size() > 1) {
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        notifyDataSetChanged();
    }

    public void addNewOneNotSort(MessageEntity me) {
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        messageList.add(me);
        notifyDataSetChanged();
    }

    public void updateNewOneSort(MessageEntity me) {
        Log.i("adapterTrace", "updateNewOneSort messageList.size1=" + messageList.size());
        if (messageList.size() > 1) {
            // The list is re-sorted because a state update may have changed message times.
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        notifyDataSetChanged();
    }

    public void addResendMessage(MessageEntity me) {
        try {
            for (int i = 0; i < messageList.size(); i++) {
                // Only the first entry with the same autoId is removed. The resent message is then
                // appended at the end without sorting.
                if (messageList.get(i).getAutoId() == me.getAutoId()) {
                    messageList.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
        messageList.add(me);
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        notifyDataSetChanged();
    }

    public void updateUploadProgress(MessageEntity me) {
        long messageid = me.getAutoId();
        Log.i("adapterTrace", "update progress9 id=" + messageid);
        for (MessageEntity e : messageList) {
            if (messageid == e.getAutoId()) {
                Log.i("adapterTrace", "update progress10");
                // Progress only moves forward, so a late, smaller report cannot pull the bar back.
                // The state is still copied every time.
                if (e.getProgress() < me.getProgress()) {
                    Log.i("adapterTrace", "update progress11");
                    e.setProgress(me.getProgress());
                }
                Log.i("adapterTrace", "update progress12 state=" + e.getMessageState());
                e.setMessageState(me.getMessageState());
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void updateDownLoadProgress(MessageEntity me) {
        try {
            long messageid = me.getMessageId();
            Log.i("adapterTrace", "update updateDownLoadProgress1 messageid=" + messageid);
            for (int i = 0; i < messageList.size(); i++) {
                MessageEntity e = messageList.get(i);
                // Downloads are matched by messageId, not autoId, and progress is overwritten even
                // when it is lower than before.
                if (messageid == e.getMessageId()) {
                    Log.i("adapterTrace", "update updateDownLoadProgress2 messageid=" + messageid);
                    e.setProgress(me.getProgress());
                    e.setMessageState(me.getMessageState());
                    break;
                }
            }
            Log.i("adapterTrace", "update updateDownLoadProgress3 messageid=" + messageid);
            notifyDataSetChanged();
            Log.i("adapterTrace", "update updateDownLoadProgress4 messageid=" + messageid);
        } catch (Exception e) {

        }
    }

    public void updateMessageState(MessageEntity me) {
        try {
            Log.i("stateTrace", "updateMessageState");
            long messageid = me.getMessageId();
            for (int i = 0; i < messageList.size(); i++) {
                MessageEntity e = messageList.get(i);
                if (messageid == e.getMessageId()) {
                    Log.i("stateTrace", "enter");
                    e.setMessageState(me.getMessageState());
                    break;
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    public void showPictureImageView(File file, final MessageEntity messageEntity, CircleImageView picMessageImg, ImageView voiceIcon, final BubbleLayout messageTextLayout) {
        // Without a local file the bubble shows the grey picture icon instead of a thumbnail, and
        // sent and received look the same.
        if (file == null || !file.exists()) {
            picMessageImg.setVisibility(View.VISIBLE);
            messageTextLayout.setVisibility(View.VISIBLE);
            if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.mipmap.picture_gray);
                picMessageImg.setVisibility(View.GONE);
            } else {// 接收
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.mipmap.picture_gray);
                picMessageImg.setVisibility(View.GONE);
            }
            return;
        }
        GetFileImageView getFileImageView = new GetFileImageView();
        // Thumbnails are decoded at a 60dp square, converted to pixels for this screen's density.
        Bitmap thumbImg = getFileImageView.getImageThumbnail(file.getAbsolutePath(), dip2px(currentContext, 60), dip2px(currentContext, 60));
        if (thumbImg != null) {
            messageTextLayout.setVisibility(View.GONE);
            picMessageImg.setImageBitmap(thumbImg);
            picMessageImg.setVisibility(View.VISIBLE);
            if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                picMessageImg.setRightArrow();
            } else {// 接收
                picMessageImg.setLeftArrow();
            }
            voiceIcon.setVisibility(View.GONE);
        } else {
            messageTextLayout.setVisibility(View.VISIBLE);
            voiceIcon.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.mipmap.picture_gray);
            picMessageImg.setVisibility(View.GONE);
        }
    }

    public void showFileImageView(final MessageEntity messageEntity, File file, ImageView image, TextView fileShowText) {
        int messageType = messageEntity.getMessageType();
        // The file name is shown whether or not the file exists.
        if (file != null && file.exists()) {
            fileShowText.setVisibility(View.VISIBLE);
            fileShowText.setText(messageEntity.getFileName());
        } else {
            fileShowText.setVisibility(View.VISIBLE);
            fileShowText.setText(messageEntity.getFileName());
        }
    }

    public void showVideoImageView(File file, final MessageEntity messageEntity, CircleImageView videoMessageImg, ImageView voiceIcon, final BubbleLayout messageTextLayout, ImageView videoFlag, boolean isPanic) {
        int messageType = messageEntity.getMessageType();
        if (file == null || !file.exists()) {
            messageTextLayout.setVisibility(View.VISIBLE);
            if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.mipmap.video_gray);
                videoMessageImg.setVisibility(View.GONE);
            } else {// 接收
                voiceIcon.setVisibility(View.VISIBLE);
                voiceIcon.setImageResource(R.mipmap.video_gray);
                videoMessageImg.setVisibility(View.GONE);
            }
            return;
        }
        Bitmap thumbImg = null;
        // The cache is looked up by absolute path, the same key the task stores under.
        if (mediaNoticePreviewIconMap.get(file.getAbsolutePath()) != null) {
            thumbImg = mediaNoticePreviewIconMap.get(file.getAbsolutePath());
        } else {
            // On the first bind of an uncached video the grey placeholder is shown. The task fills
            // the cache off the main thread, and onPostExecute rebinds the list so the next bind
            // finds the bitmap.
            new AsyncTask<Bitmap, Void, Bitmap>() {
                @Override
                protected void onPostExecute(Bitmap result) {
                    try {
                        // The list is rebound only for a non-null bitmap. A null thumbnail would
                        // otherwise start this task again on every bind.
                        if (result != null && currentContext != null) {
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected Bitmap doInBackground(Bitmap... params) {
                    GetFileImageView getFileImageView = new GetFileImageView();
                    Bitmap thumbImg = getFileImageView.getVideoThumbnail(file.getAbsolutePath(), dip2px(currentContext, 60), dip2px(currentContext, 60), MediaStore.Video.Thumbnails.MICRO_KIND);
                    mediaNoticePreviewIconMap.put(file.getAbsolutePath(), thumbImg);
                    return thumbImg;
                }
            }.execute();
        }
        if (thumbImg != null) {
            messageTextLayout.setVisibility(View.GONE);
            videoMessageImg.setImageBitmap(thumbImg);
            videoMessageImg.setVisibility(View.VISIBLE);
            if (videoFlag != null && !isPanic) {
                videoFlag.setVisibility(View.VISIBLE);
            }
            if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                videoMessageImg.setRightArrow();
            } else {// 接收
                videoMessageImg.setLeftArrow();
            }
            voiceIcon.setVisibility(View.GONE);
        } else {
            voiceIcon.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.mipmap.video_gray);
            videoMessageImg.setVisibility(View.GONE);
            messageTextLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showContent(File file, ImageView fileImage, ImageView voiceImage, ImageView videoImage, int messageType, TextView fileName, final MessageEntity messageEntity, TextView messageText) {
        // With no local file a placeholder is shown for each type. Sent and received messages use
        // different icons, except for type 18.
        if (file == null || !file.exists()) {
            voiceImage.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
            fileName.setVisibility(View.GONE);
            fileImage.setVisibility(View.VISIBLE);
            switch (messageType) {
                case 2:
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                        fileImage.setImageResource(R.mipmap.audio_send1);
                    } else {// 接收
                        fileImage.setImageResource(R.mipmap.audio_rev1);
                    }
                    break;
                case 3:
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                        fileImage.setImageResource(R.drawable.videosend);
                    } else {// 接收
                        fileImage.setImageResource(R.drawable.video_download);
                    }
                    break;
                case 4:
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                        fileImage.setImageResource(R.drawable.pic_error);
                    } else {// 接收
                        fileImage.setImageResource(R.drawable.pic_download);
                    }
                    break;
                case 5:
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {// 发送
                        fileImage.setImageResource(R.drawable.file_send);
                    } else {// 接收
                        fileImage.setImageResource(R.drawable.file_download);
                    }
                    break;
                case 18:
                    fileImage.setImageResource(R.drawable.tip_down_icon);
                    break;
                default:
                    break;
            }
        } else {
            // The message text stays visible only while progress is strictly between 0 and 100.
            if (messageEntity.getProgress() >= 100 || messageEntity.getProgress() == 0) {
                if (messageText != null) {
                    messageText.setVisibility(View.GONE);
                }
            }

            GetFileImageView getFileImageView = new GetFileImageView();
            switch (messageType) {
                case 2:// 语音
                    fileImage.setVisibility(View.GONE);
                    videoImage.setVisibility(View.GONE);
                    fileName.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.VISIBLE);
                    break;
                case 3:// 视频
                    fileImage.setImageResource(R.drawable.video_download);
                    fileImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.VISIBLE);
                    fileName.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.GONE);
                    Bitmap thumbImg = getFileImageView.getVideoThumbnail(file.getAbsolutePath(), dip2px(currentContext, 60), dip2px(currentContext, 60), MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (thumbImg != null) {
                        fileImage.setImageBitmap(thumbImg);
                    } else {
                        fileImage.setImageResource(R.drawable.videosend);
                    }
                    break;
                case 4:// 图片
                    fileImage.setImageResource(R.drawable.pic_download);
                    fileImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                    fileName.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.GONE);
                    Bitmap thumbImg2 = getFileImageView.getImageThumbnail(file.getAbsolutePath(), dip2px(currentContext, 60), dip2px(currentContext, 60));
                    if (thumbImg2 != null) {
                        fileImage.setImageBitmap(thumbImg2);
                    } else {
                        fileImage.setImageResource(R.drawable.pic_error);
                    }
                    break;
                case 5:// 文件
                    fileImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                    fileName.setVisibility(View.VISIBLE);
                    voiceImage.setVisibility(View.GONE);
                    fileName.setText(messageEntity.getFileName());
                    fileImage.setImageResource(R.drawable.file_send);
                    break;
                case 18:
                    fileImage.setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                    voiceImage.setVisibility(View.GONE);
                    fileImage.setImageResource(R.drawable.tip_file);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Matches on the local autoId and takes messageId, messageTime and sendTime from the update.
     * Since messageTime can change here, the list is sorted again afterwards.
     */
    public void updateMessageStateById(MessageEntity me) {
        Log.i("stateTrace", "updateMessageState");
        long messageid = me.getAutoId();
        for (MessageEntity e : messageList) {
            if (messageid == e.getAutoId()) {
                e.setMessageState(me.getMessageState());
                e.setMessageId(me.getMessageId());
                e.setMessageTime(me.getMessageTime());
                e.setSendTime(me.getSendTime());
                break;
            }
        }
        if (messageList.size() > 1) {
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the list in place, ascending by messageTime and then by autoId when times are equal,
     * so the newest message ends up last. Every pair (i, j) is visited, giving n² comparisons. For
     * example, times [3,1,2] become [1,3,2] at i=1 and [1,2,3] at i=2.
     */
    public static void shellNoticeMessageSortByTime(List<MessageEntity> noticeList, int size) {
        for (int i = 0; i < noticeList.size(); i++) {
            for (int j = 0; j < noticeList.size(); j++) {
                if (noticeList.get(i).getMessageTime() < noticeList.get(j).getMessageTime() ||
                        (noticeList.get(i).getMessageTime() == noticeList.get(j).getMessageTime() && noticeList.get(i).getAutoId() < noticeList.get(j).getAutoId())) {
                    MessageEntity tmpMessageEntity = noticeList.get(j);
                    noticeList.set(j, noticeList.get(i));
                    noticeList.set(i, tmpMessageEntity);
                }
            }
        }
    }

    public void setGroupEntity(GroupEntity groupEntity) {
        this.mGroupEntity = groupEntity;
        notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel for positive values. For example, 60dp at density 2.0 gives
     * 120.5, cast to 120, and at density 1.5 gives 90.5, cast to 90.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
