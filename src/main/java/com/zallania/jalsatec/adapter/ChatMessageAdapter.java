/*
 * Binds a group chat's messages to list rows, choosing a sent or received layout for each message
 * and filling in the sender name, date, bubble style, delivery or panic status, receiver prefix
 * and media preview. Rows change through the add, update and delete methods, which edit the shared
 * list and then call notifyDataSetChanged. A private Handler refreshes rows and toggles audio
 * playback on the main thread. Attachments download on DownFileThread, which reports through
 * DownloadCallBack, records progress in the static proccessMap and downLoadFileUrls, and posts
 * results to ChatActivity's handler. Popups for copy, delete, forward and news actions, map
 * markers, statistics posts and image decoding helpers all use the same context.
 */
package com.zallania.jalsatec.adapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.DownNewsImageThread;
import com.zallania.support.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.Panic;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import java.util.ArrayList;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.log.MyLog;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.MediaController;
import android.widget.VideoView;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.support.StatisticHttpReq;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.style.ClickableSpan;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Reads much of its state from statics on ChatActivity and MainActivity, such as the open group,
 * its handler, the sending list, the member lookup and the panic maps. Those must be set before
 * rows are bound, because several of them are dereferenced without a null check.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Called with the number of selected messages each time a delete checkbox toggles. The int it
     * receives is mutiDeleteList.size(), not a row position.
     */
    public interface MutiDeleteListener {
        void onSelect(int position);
    }

    public interface LOCATIONCallBack {
        void onLocation(double latitude, double longitude, String address, String name, long time);
    }

    /**
     * Progress events from DownFileThread, called directly on the downloading thread, or on the
     * watchdog task when a timeout fires. The implementations in this class forward them to
     * ChatActivity.handler instead of touching views. A download reports onDownloadStart, then
     * zero or more onUpdateProgress percentages, then onDownloadSuccess with the final path or
     * onDownloadFail.
     */
    public interface DownloadCallBack {
        void onDownloadFail(MessageEntity entity);

        void onDownloadStart(MessageEntity entity);

        void onDownloadSuccess(MessageEntity entity, String filePath);

        void onUpdateProgress(MessageEntity entity, int progress);
    }

    private final String TAG = "ChatMessageAdapter";

    /**
     * Cast to Activity in getBitMap, initLongClick, createDrawableFromView, showCreateMenu and
     * showPOpVideo, so the adapter has to be built with an Activity context for those paths to
     * work.
     */
    private Context currentContext;

    private LayoutInflater inflater;

    /**
     * The caller's list object itself is kept. Sorting, appending and removal all edit it in
     * place, so the caller sees every change this adapter makes.
     */
    private List<MessageEntity> messageList = null;
    private GroupEntity mGroupEntity;

    /**
     * Set to true by every notifyDataSetChanged call on this adapter. Nothing in this class sets
     * it back to false.
     */
    public static boolean isUpdateList = true;
    /**
     * Image URLs with a download under way, keyed by the URL text. An entry blocks a second
     * DownNewsImageThread for the same URL until the success or fail callback removes it. The
     * synchronized wrapper keeps puts and removes from different threads consistent.
     */
    public static Map<String, String> loadingUrlMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Attachment URLs that have a DownFileThread, mapped to the last reported percentage. Only
     * mode 0 updates the value; the other modes leave it at 0. Each constructor adds the URL and
     * the success, failure and timeout paths remove it. A tap on a row whose URL is present shows
     * a busy toast instead of starting a second download.
     */
    public static Map<String, Integer> downLoadFileUrls = new HashMap<String, Integer>();

    /**
     * Holds the animation most recently started by startPlayAnimation.
     */
    AnimationDrawable anim;
    BubbleLayout bubbleLay;
    private LOCATIONCallBack locationListener;
    private MutiDeleteListener mutiDeleteListener;
    DisplayImageOptions options;
    PopupWindow pop_message_operate_items;
    PopupWindow pop_resend;
    private PopupWindow popupWindow;
    private View view_create_menu;
    /**
     * Messages ticked in multi-delete mode, keyed by autoId as a string, so a second tap on the
     * same message removes it. The map outlives row recycling, so each rebound checkbox redraws
     * its ticked state from here.
     */
    private Map<String, MessageEntity> mutiDeleteList = new HashMap<String, MessageEntity>();
    /**
     * messageId of the attachment most recently tapped for download. Only that download opens its
     * file automatically when it finishes; earlier downloads still complete and update their rows.
     */
    long palyMessageId = 0;
    long lastPanicSendTime = 0;
    /**
     * Preview image size, computed once in the constructor from the display width.
     */
    float topImageViewWidth = 0;
    int topImageViewHeigth = 0;
    Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
    // Cached video preview thumbnails, keyed by file path
    Map<String, Bitmap> mediaNoticePreviewIconMap = new HashMap<String, Bitmap>();
    int maxTopImageWidth = 0;
    /**
     * Main-thread handler owned by this adapter. Message 1 applies a finished download for the
     * current group, 2 toggles audio playback and 3 refreshes the rows. Download callbacks post
     * here instead of changing views from their own thread.
     */
    private Handler handler;

    /**
     * The flag is set before the refresh, so every path that redraws rows marks the list as
     * updated, including the handler and the helper methods.
     */
    @Override
    public void notifyDataSetChanged() {
        isUpdateList = true;
        super.notifyDataSetChanged();
    }

    /**
     * The initial list is sorted in place by time before it is stored; a list of 0 or 1 entries
     * skips the sort. The display size is read once here for the preview dimensions.
     */
    public ChatMessageAdapter(Context context, List<MessageEntity> messageList, GroupEntity mGroupEntity) {
        this.currentContext = context;
        if (messageList.size() > 1)
        {
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        this.messageList = messageList;
        this.mGroupEntity = mGroupEntity;
        inflater = LayoutInflater.from(currentContext);

        WindowManager wm = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
        // The preview width is the display width minus four times the left padding dimension, one
        // for each side, and the height is half of that. For example, a 1080 px display with 15 px
        // padding gives 1080 - 60 = 1020 px wide and 510 px high.
        topImageViewWidth = wm.getDefaultDisplay().getWidth() - currentContext.getResources().getDimension(R.dimen.calendar_message_padding_left) * 4;//减去4个边的填充
        topImageViewHeigth = (int) (topImageViewWidth / 2);

        // A Handler built with no arguments binds to the looper of the thread running this
        // constructor, normally the main thread. Background download code posts to it to get back
        // onto that thread.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a finished message. It is reset to state 0 and progress 0 and
                // copied into the matching row by messageId, but only when it belongs to the group
                // open in ChatActivity. The list refreshes in every case.
                if (msg.what == 1) {
                    MessageEntity updateMessage = (MessageEntity) msg.getData().getSerializable("message");
                    if (updateMessage != null) {
                        if (updateMessage.getGroupId() == (ChatActivity.groupEntity.getGroupId())) {
                            updateMessage.setMessageState(0);
                            updateMessage.setProgress(0);
                            updateDownLoadProgress(updateMessage);
                        }
                    }
                    notifyDataSetChanged();
                }
                else if (msg.what == 2) {
                    // Message 2 comes from the audio icon click in getView and carries the clip's
                    // absolute path and the message autoId as text.
                    String destFilePath = msg.getData().getString("destFilePath");
                    String autoId = msg.getData().getString("autoId");
                    // The voice animation held by AudioPlayService is stopped and dropped before
                    // playback is either stopped or switched to another clip.
                    if(AudioPlayService.anim != null)
                    {
                        AudioPlayService.anim.stop();
                        AudioPlayService.anim = null;
                    }

                    // AudioPlayService's current path is the file path joined with the autoId, so
                    // a tap on the clip that is playing stops the service and clears the path. A
                    // tap on any other clip stops the service and starts it again with the new
                    // path and autoId. For example, path /x/voice and autoId 7 match a current
                    // path of /x/voice7.
                    if(AudioPlayService.currentPlayPath.equals(destFilePath + autoId))
                    {
                        Intent calIntent = new Intent();
                        calIntent.setClass(currentContext, AudioPlayService.class);
                        currentContext.stopService(calIntent);
                        AudioPlayService.currentPlayPath = "";
                    }
                    else {
                        Intent calIntent = new Intent();
                        calIntent.setClass(currentContext, AudioPlayService.class);
                        currentContext.stopService(calIntent);//先关掉音乐播放服务

                        //再播放所选的音频文件
                        Intent playIntent = new Intent();
                        playIntent.setClass(currentContext, AudioPlayService.class);
                        playIntent.putExtra("path", destFilePath);
                        playIntent.putExtra("autoId", autoId);
                        currentContext.startService(playIntent);
                    }
                    // Half a second later, message 3 rebinds the rows so initAudiIconAnimation can
                    // start or stop the play animation on the right row.
                    if (handler != null) handler.sendEmptyMessageDelayed(3, 500);
                } else if (msg.what == 3) {
                    try {
                        notifyDataSetChanged();
                    }catch (Exception e){

                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * process files: key:messageId; value:current process
     */
    public static Map<String, Integer> proccessMap = new HashMap<String, Integer>();

    @Override
    public int getCount() {//总条数
        if (messageList != null)
            return messageList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (messageList != null)
            return messageList.get(position);
        else
            return null;
    }

    /**
     * The id is the row position, not a message id, so ids shift whenever the list is sorted,
     * appended to or trimmed.
     */
    @Override
    public long getItemId(int position) {
        if (messageList != null)
            return position;
        else
            return 0;
    }

    /**
     * Shows the image cached at imagePath, or starts a single background download of logoUrl into
     * imagePath when no bitmap can be read. The success callback only posts message 3. The rebind
     * that follows calls this method again, and this time it finds the file. isPreview sets the
     * view height to topImageViewHeigth, and isPlanText takes precedence over
     * isRoundedCornerPreview.
     */
    public void loadImage(boolean isPreview, boolean isNewsIcon, boolean isRoundedCornerPreview,boolean isPlanText, ImageView ivIcon, String logoUrl, String newsTitle, String newsSource, String imagePath) {
        if (iconMap == null)
            iconMap = new HashMap<String, Bitmap>();

        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.iv_group)
                    .showImageOnFail(R.drawable.iv_group)
                    .resetViewBeforeLoading(true)
                            .cacheOnDisc (true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .considerExifParams(true)
                            .displayer(new FadeInBitmapDisplayer(300))//300毫秒渐变显示
                    .build();
        }

        // getBitMap returns null when the file is missing or cannot be decoded, which sends
        // control to the download branch below.
        Bitmap logoBitmap = getBitMap(imagePath);
        if (logoBitmap != null) {
            //下载完成并且读取bitmap成功了
            if (isPreview && logoBitmap != null) {
                ViewGroup.LayoutParams para = ivIcon.getLayoutParams();
                para.height = topImageViewHeigth;
                ivIcon.setLayoutParams(para);
            }

            if (isPlanText)
                ivIcon.setImageBitmap(logoBitmap);
            else
                if (isRoundedCornerPreview)
                    ivIcon.setImageBitmap(BitmapUtils.GetRoundedCornerBitmap(logoBitmap));
                else
                    ivIcon.setImageBitmap(logoBitmap);
        } else {
            //下载项目没有检测到缓存，也没有处于下载状态，则开始下载
            if (loadingUrlMap.get("" + logoUrl) == null) {
                //没有下载中
                loadingUrlMap.put("" + logoUrl, "");
                // The key is "" + logoUrl, so a null URL is tracked under the text null. The entry
                // made just above stops later rebinds from starting a second thread until a
                // callback removes it.
                DownNewsImageThread downNewsImageThread = new DownNewsImageThread(imagePath, null,
                        logoUrl, new DownNewsImageThread.DownloadCallBack() {
                    @Override
                    public void onDownloadSuccess(SafetyNewsEntity safetyNewsEntity, String filePath) {
                        // The entry is removed first, so a later bind can retry even when the file
                        // below turns out to be empty or cannot be decoded.
                        loadingUrlMap.remove(logoUrl);
                        File file = new File(filePath);
                        // An empty file, or one that decodes to null, ends the callback quietly.
                        // The next bind then finds no bitmap and no loading entry, so it starts
                        // the download again.
                        if (file.length() == 0) {
                            Log.i("adapterdebug", "onDownloadSuccess return1");
                            return;
                        }

                        Bitmap bitmap = getBitMap(filePath);

                        if (bitmap == null) {
                            Log.i("adapterdebug", "onDownloadSuccess return2");
                            return;
                        }
                        try {
                            // Message 3 makes the adapter's handler rebind rows on the main
                            // thread, where the newly cached image is picked up.
                            if (handler != null) handler.sendEmptyMessage(3);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onDownloadStart(SafetyNewsEntity safetyNewsEntity) {
                    }

                    @Override
                    public void onUpdateProgress(SafetyNewsEntity safetyNewsEntity, int progress) {

                    }

                    @Override
                    public void onDownloadFail(SafetyNewsEntity safetyNewsEntity) {
                        loadingUrlMap.remove("" + logoUrl);
                    }
                });
                downNewsImageThread.start();//异步下载图片，完成后触发onDownloadSuccess回调
            }
        }
    }

    /**
     * Each message type maps to a pair of view types, the lower one for the current user's own
     * messages (sender equal to Constants.shortNum) and the higher one for others. Type 1 splits
     * further by state code when calendar JSON is present: 17 gives 0 for both sides, 18 gives 23
     * or 24, and 19 gives 25 or 26. For example, a received type 20 message returns 18.
     */
    @Override
    public int getItemViewType(int position) {


        MessageEntity msEntiy = messageList.get(position);

        switch (msEntiy.getMessageType()) {
            case 1:
            {
                String msgContent = msEntiy.getCalendarInfoJson();
                if (msEntiy.getStateCode() == 17 && msgContent != null
                        && !msgContent.equals("")) {
                    return 0;
                } else if (msEntiy.getStateCode() == 18 && msgContent != null
                        && !msgContent.equals("")) {
                    if (msEntiy.getSenderShortNum() == Constants.shortNum)
                        return 23;//发送方消息
                    else
                        return 24;//接收方消息
                } else if (msEntiy.getStateCode() == 19 && msgContent != null
                        && !msgContent.equals("")) {
                    if (msEntiy.getSenderShortNum() == Constants.shortNum)
                        return 25;//发送方消息
                    else
                        return 26;//接收方消息
                }
                else {
                    if (msEntiy.getSenderShortNum() == Constants.shortNum)
                        return 1;//发送方消息
                    else
                        return 2;//接收方消息
                }
            }
            case 2:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 3;//发送方消息
                else
                    return 4;//接收方消息
            case 3:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 5;//发送方消息
                else
                    return 6;//接收方消息
            case 4:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 7;//发送方消息
                else
                    return 8;//接收方消息
            case 5:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 9;//发送方消息
                else
                    return 10;//接收方消息
            case 15:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 11;//发送方消息
                else
                    return 12;//接收方消息
            case 17:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 13;//发送方消息
                else
                    return 14;//接收方消息
            case 31:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 15;//发送方消息
                else
                    return 16;//接收方消息
            case 20:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 17;//发送方消息
                else
                    return 18;//接收方消息
            case 19:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 19;//发送方消息
                else
                    return 20;//接收方消息
            case 7:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 21;//发送方消息
                else
                    return 22;//接收方消息
            case 100:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 27;//发送方消息
                else
                    return 28;//接收方消息
            case 101:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 29;//发送方消息
                else
                    return 30;//接收方消息
            case 102:
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 31;//发送方消息
                else
                    return 32;//接收方消息
            default://其它类型
                if (msEntiy.getSenderShortNum() == Constants.shortNum)
                    return 24;//发送方消息
                else
                    return 25;//接收方消息
        }


    }

    /**
     * Rows use the chat item layout pairs (sent or received): audio for type 2, video for 3,
     * picture for 4 and 5 (file), text for every other type. Some view types hold both a sent and
     * a received row, so a recycled row is reused only when it was inflated from the same layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageEntity messageEntity = messageList.get(position);
        final byte messageType = messageEntity.getMessageType();
        boolean isSend = messageEntity.getSenderShortNum() == Constants.shortNum;
        int layoutId;
        if (messageType == 2) {
            layoutId = isSend ? R.layout.chat_message_send_audio_item : R.layout.chat_message_rev_audio_item;
        } else if (messageType == 3) {
            layoutId = isSend ? R.layout.chat_messsge_send_video_item : R.layout.chat_message_rev_video_item;
        } else if (messageType == 4 || messageType == 5) {
            layoutId = isSend ? R.layout.chat_message_send_pic_item : R.layout.chat_message_rev_pic_item;
        } else {
            layoutId = isSend ? R.layout.chat_message_send_text_item : R.layout.chat_message_rev_text_item;
        }
        // The layout id is used as both the tag key and the tag value, so getTag(layoutId) is
        // non-null only on views inflated from that same layout. Any other recycled view is
        // replaced by a fresh inflation.
        if (convertView == null || convertView.getTag(layoutId) == null) {
            convertView = inflater.inflate(layoutId, null);
            convertView.setTag(layoutId, layoutId);
        }
        final BubbleLayout bubbleLay = ViewHolder.get(convertView, R.id.bubbleLay);
        TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_msg_text_content = ViewHolder.get(convertView, R.id.tv_msg_text_content);
        ImageView iv_chat_icon = ViewHolder.get(convertView, R.id.iv_chat_icon);
        ImageView iv_panic_state = ViewHolder.get(convertView, R.id.iv_panic_state);
        ImageView cb_delete = ViewHolder.get(convertView, R.id.cb_delete);
        ImageView btn_resend = ViewHolder.get(convertView, R.id.btn_resend);
        ProgressBar processbar_sending_icon = ViewHolder.get(convertView, R.id.processbar_sending_icon);
        TextView tv_failed_tag = ViewHolder.get(convertView, R.id.tv_failed_tag);
        View iv_failed_tag = ViewHolder.get(convertView, R.id.iv_failed_tag);
        // The state methods only ever show the status views, so a recycled row starts with them hidden.
        tv_failed_tag.setVisibility(View.GONE);
        iv_failed_tag.setVisibility(View.GONE);

        // The panic check runs first because initSenderName needs its result to decide whether to
        // hide the sender flag. When the layout has no panic icon view, the sender is treated as
        // having no active panic.
        boolean isPanicSender = iv_panic_state != null && initPanicIconState(iv_panic_state, messageEntity);
        // The bubble is styled before the state step, because initItemState may then recolour a
        // failed own panic bubble with the failure colour.
        initBubbleLayout(messageEntity, bubbleLay);
        initSenderName(isPanicSender, iv_chat_icon, tv_sender, mGroupEntity, messageEntity, null);
        // Times are kept in seconds; sendTime falls back to messageTime when unset.
        initTime(tv_time, (messageEntity.getSendTime() != 0 ? messageEntity.getSendTime() : messageEntity.getMessageTime()) * 1000 + "");

        // Video, picture and file rows (types 3 to 5) carry a round progress overlay and go
        // through initMediaItemState. Text and audio rows use the initItemState overload that
        // takes the bubble, so a panic failure can recolour it, and they pass null for the percent
        // text.
        if (messageType >= 3 && messageType <= 5) {
            FrameLayout process_fragment = ViewHolder.get(convertView, R.id.process_fragment);
            RoundProgressBar round_progress_bar = ViewHolder.get(convertView, R.id.round_progress_bar);
            initMediaItemState(process_fragment, messageEntity, round_progress_bar, btn_resend, processbar_sending_icon, tv_failed_tag, iv_failed_tag, cb_delete);
        } else {
            initItemState(iv_panic_state, bubbleLay, messageEntity, null, btn_resend, processbar_sending_icon, tv_failed_tag, iv_failed_tag, cb_delete);
        }
        // Audio, video, picture and file rows go through initMediaFileItem for the receiver
        // prefix, the preview and the tap and long-press handlers. Video rows look up the video
        // views; the other types use the picture views.
        if (messageType >= 2 && messageType <= 5) {
            CircleImageView iv_media = ViewHolder.get(convertView, messageType == 3 ? R.id.iv_video : R.id.iv_picture);
            ImageView iv_media_default = ViewHolder.get(convertView, messageType == 3 ? R.id.iv_video_default : R.id.iv_picture_default);
            ImageView iv_video_default2 = ViewHolder.get(convertView, R.id.iv_video_default2);
            TextView tv_file_name = ViewHolder.get(convertView, R.id.tv_file_name);
            initMediaFileItem(messageEntity, tv_msg_text_content, position, iv_media, iv_media_default, bubbleLay, tv_file_name, iv_video_default2, isPanicSender);
            if (messageType == 2) {
                // A downloaded clip plays through handler message 2, which toggles it by path and autoId.
                final ImageView iv_voice = ViewHolder.get(convertView, R.id.iv_audio_icon);
                initAudiIconAnimation(iv_voice, messageEntity);
                iv_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is resolved when the icon is tapped, not when the row is bound,
                        // so a clip that finished downloading after binding still plays. A null,
                        // missing or empty file does nothing.
                        File file = getFile(messageEntity, messageEntity.getSenderShortNum() == Constants.shortNum);
                        if (file != null && file.exists() && file.length() > 0 && handler != null) {
                            Message message = Message.obtain();
                            message.what = 2;
                            message.getData().putString("destFilePath", file.getAbsolutePath());
                            message.getData().putString("autoId", "" + messageEntity.getAutoId());
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        } else {
            // The plain text is set first. initReceiverText then replaces it with the prefixed,
            // coloured version when the message names a receiver.
            tv_msg_text_content.setText(messageEntity.getMessageContent());
            initReceiverText(messageEntity, tv_msg_text_content);
            // The operations popup is built when the press happens, from the message and position
            // captured at bind time.
            bubbleLay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    initLongClick(bubbleLay, messageEntity, position, messageEntity.getMessageContent());
                    return false;
                }
            });
        }
        return convertView;
    }

    /**
     * Styles the bubble in two passes. First the sender decides the arrow side, arrow size, corner
     * radius and text padding. Then the message type and state code pick the fill colour and, for
     * some types, a 2 px stroke. Types not listed in the switch keep the colour from the first
     * pass.
     */
    public void initBubbleLayout(MessageEntity messageEntity, BubbleLayout layout) {

        if (messageEntity.getSenderShortNum() == Constants.shortNum) {
            layout.setBubbleColor(currentContext.getResources().getColor(
                    R.color.chat_message_item_send_color));
            layout.setArrowDirection(ArrowDirection.RIGHT);
            layout.setArrowHeight(30);
            layout.setArrowWidth(30);
            layout.setCornersRadius(30);
            layout.setArrowPosition(0);

            // message types 2, 3 and 4 keep their own padding
            if (messageEntity.getMessageType() != 3
                    && messageEntity.getMessageType() != 4
                    && messageEntity.getMessageType() != 2) {
                int bubblePadding = (int) currentContext.getResources().getDimension(R.dimen.chat_text_item_bubbleLayout_padding);
                // The extra 30 px goes on the arrow side, equal to the arrow width set above, so
                // the text clears the arrow. With a 12 px padding dimension, a sent text bubble
                // gets 12, 12, 42, 12 for left, top, right and bottom.
                layout.setPadding(bubblePadding, bubblePadding, bubblePadding + 30, bubblePadding);
            }
        } else {
            layout.setBubbleColor(currentContext.getResources().getColor(
                    R.color.chat_message_item_rev_color));
            layout.setArrowDirection(ArrowDirection.LEFT);
            layout.setCornersRadius(30);
            layout.setArrowPosition(0);
            layout.setArrowHeight(30);
            layout.setArrowWidth(30);

            if (messageEntity.getMessageType() != 3
                    && messageEntity.getMessageType() != 4
                    && messageEntity.getMessageType() != 2) {
                int bubblePadding = (int) currentContext.getResources().getDimension(R.dimen.chat_text_item_bubbleLayout_padding);
                // Received bubbles mirror this, with the extra 30 px on the left where their arrow
                // is.
                layout.setPadding(bubblePadding + 30, bubblePadding, bubblePadding, bubblePadding);
            }
        }

        String calendarJsonString = messageEntity.getCalendarInfoJson();

        switch (messageEntity.getMessageType()) {
            case 1:
                // Type 1 messages with calendar JSON and state code 18 or 19 get the location
                // colour and a stroke on both sides. Other type 1 messages use the normal send or
                // receive colour.
                if (messageEntity.getStateCode() == 18 && calendarJsonString != null && !calendarJsonString.equals("")) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    }
                } else if (messageEntity.getStateCode() == 19 && calendarJsonString != null && !calendarJsonString.equals("")) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                        layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                        layout.setStrokeWidth(2);
                    }
                } else {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 2:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_audio_message_color));
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_audio_message_color));
                }
                break;
            case 3:
            case 4:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);
                }
                break;
            case 5:
            // Types 5, 7, 19, 20 and 100 share the location colour and a stroke, whoever sent
            // them.
            case 7:
            case 19:
            case 20:
            case 100:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);

                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.location_message_color));
                    layout.setStrokeColor(currentContext.getResources().getColor(R.color.bubble_stroke_color));
                    layout.setStrokeWidth(2);

                }
                break;
            case 15:
                // Type 15 with state code 3 uses the alert colour on both sides, and state code 4
                // uses the normal colours. Any other state code keeps the colour from the first
                // pass.
                if (messageEntity.getStateCode() == 3) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.alert_message_color));
                } else if (messageEntity.getStateCode() == 4) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 17:
                // Type 17 with state code 1 uses the panic success colour, and state codes 2 and 5
                // use the normal colours. The initItemState overload that takes a BubbleLayout may
                // later replace the state 1 colour on the user's own bubbles with the failure
                // colour.
                if (messageEntity.getStateCode() == 1) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.panic_success_message_color));
                } else if (messageEntity.getStateCode() == 2) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                } else if (messageEntity.getStateCode() == 5) {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                    } else {
                        layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                    }
                }
                break;
            case 31:
            case 101:
            case 102:
                if (messageEntity.getSenderShortNum() == Constants.shortNum) {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.send_normal_message_color));
                } else {
                    layout.setBubbleColor(currentContext.getResources().getColor(R.color.rev_normal_message_color));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sets a row's delivery indicators. States 1 and 3 show the spinner (and the percent text when
     * one is given), 0 shows nothing, 2 shows the resend button and 4 shows nothing. For the
     * user's own panic messages (type 17) it also writes a red status line chosen by state and
     * state code. Last, it shows the multi-delete checkbox when ChatActivity.moreEditFlag is set
     * and rebinds its toggle. progressTxt, status and picLevel may be null.
     */
    public void initItemState(ImageView picLevel,
                              View divider,
                              final MessageEntity messageEntity,
                              final TextView progressTxt,
                              final ImageView resendImg,
                              final ProgressBar progressBar,
                              final TextView status,
                              final View statusView,
                              final ImageView muti_delete_check) {

        try {
            // a message still marked as sending but no longer queued has failed
            if (messageEntity.getMessageState() == 1) {
                // Matching is by autoId against ChatActivity.sendingMessageList. Any exception
                // during the scan is swallowed and the state is left unchanged.
                boolean containFlag = false;
                for (Iterator<String> iterator = ChatActivity.sendingMessageList.keySet().iterator(); iterator.hasNext(); ) {
                    String mapKey = iterator.next();
                    MessageEntity sendingMessageEntity = ChatActivity.sendingMessageList.get(mapKey);
                    if (sendingMessageEntity != null && sendingMessageEntity.getAutoId() == messageEntity.getAutoId()) {
                        containFlag = true;
                        break;
                    }
                }

                // The change to state 2 is written into the shared entity, so later binds already
                // see it as failed and skip this scan.
                if (!containFlag) {
                    messageEntity.setMessageState(2);
                }
            }
        } catch (Exception e) {

        }

        // States 1 and 3 show progress; the percent text uses the entity's own progress, for
        // example 40%.
        if (messageEntity.getMessageState() == 1 || messageEntity.getMessageState() == 3) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.VISIBLE);
                progressTxt.setText(messageEntity.getProgress() + "%");
            }
            resendImg.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (messageEntity.getMessageState() == 0) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            resendImg.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // For the user's own delivered panic (type 17, state code 1), the GPS warning appears
            // only when all of these hold: GPS is off on the device, the group's panic map has an
            // entry for this user whose panicId equals this messageId, and the group-level flag
            // computed below allows it.
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                boolean isGpsEnable = ChatActivity.isGPSEnable(currentContext);
                boolean isNoGroupGpsState = true;
                if (ChatActivity.groupEntity != null) {
                    // isNoGroupGpsState is false only when the open group has gpsState 0 and is
                    // not type 8. Without an open group it stays true.
                    if (ChatActivity.groupEntity.getGpsState() == 0 && ChatActivity.groupEntity.getGroupType() != 8) {
                        isNoGroupGpsState = false;
                    } else {
                        isNoGroupGpsState = true;
                    }
                }
                ConcurrentHashMap<String, Panic> currentHashMap = MainActivity.panicMaps.get("" + messageEntity.getGroupId());
                long panicTime = 0L;
                boolean containSelfAlertFlag = false;
                // The first panic entry whose user is the current user supplies panicTime.
                // Iterating a ConcurrentHashMap's keys does not throw when entries change during
                // the loop.
                if (currentHashMap != null && currentHashMap.size() > 0) {
                    try {
                        for (Iterator<String> iterator = currentHashMap.keySet().iterator(); iterator.hasNext(); ) {
                            String mapKey = iterator.next();
                            Panic panic = currentHashMap.get(mapKey);
                            if (panic.getUserId() == Constants.shortNum) {
                                containSelfAlertFlag = true;
                                panicTime = currentHashMap.get(mapKey).getPanicId();
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // the user's own current panic was sent while GPS was off
                if (!isGpsEnable && (messageEntity.getMessageId() == panicTime) && containSelfAlertFlag && isNoGroupGpsState) {
                    if (status != null) {
                        status.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.VISIBLE);
                        status.setText(R.string.ChatActivity_str62);
                        status.setTextColor(0xffff0000);
                        if (picLevel != null) {
                            picLevel.setImageResource(R.mipmap.panic_red);
                        }
                    }
                }

            }
        } else if (messageEntity.getMessageState() == 2) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            // State 2 offers the resend button, whose click goes through initPopResend. The user's
            // own panic messages hide it again below and show a red reason instead.
            resendImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            resendImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    initPopResend(resendImg, messageEntity);
                }
            });
            // State codes 1, 2 and 5 on the user's own panic each pick their own status string,
            // and the resend button is then hidden for all three. Only state code 1 also turns the
            // panic icon red.
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {

                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str56);
                    status.setTextColor(0xffff0000);
                    if (picLevel != null) {
                        picLevel.setImageResource(R.mipmap.panic_red);
                    }
                }
                resendImg.setVisibility(View.GONE);

            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 2
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str58);
                    status.setTextColor(0xffff0000);
                }
                resendImg.setVisibility(View.GONE);
            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 5
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str61);
                    status.setTextColor(0xffff0000);
                }
                resendImg.setVisibility(View.GONE);
            }
        } else if (messageEntity.getMessageState() == 4) {
            if (progressTxt != null) {
                progressTxt.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            resendImg.setVisibility(View.GONE);
            // State 4 shows no controls. The user's own panic messages get a red status line
            // chosen by state code, and state code 1 also turns the panic icon red even when there
            // is no status view.
            if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 1
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str55);
                    status.setTextColor(0xffff0000);

                }
                if (picLevel != null) {
                    picLevel.setImageResource(R.mipmap.panic_red);
                }

            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 2
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str57);
                    status.setTextColor(0xffff0000);
                }
            } else if (17 == messageEntity.getMessageType() && messageEntity.getStateCode() == 5
                    && messageEntity.getSenderShortNum() == Constants.shortNum) {
                if (status != null) {
                    status.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    status.setText(R.string.ChatActivity_str59);
                    status.setTextColor(0xffff0000);
                }
            }
        }

        // The checkbox follows the screen's edit mode. Its ticked image comes from mutiDeleteList,
        // so a recycled view shows the state of the message now bound to it.
        if (ChatActivity.moreEditFlag) {
            muti_delete_check.setVisibility(View.VISIBLE);
            if (mutiDeleteList.get("" + messageEntity.getAutoId()) != null) {
                muti_delete_check.setImageResource(R.mipmap.iv_checked);
            } else {
                muti_delete_check.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            muti_delete_check.setVisibility(View.GONE);
        }
        // A tap toggles membership by autoId, swaps the image and reports the new count to the
        // listener. ChatActivity receives message 71 first when it is not hidden.
        muti_delete_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(71);
                }
                if (mutiDeleteList.get("" + messageEntity.getAutoId()) == null) {
                    mutiDeleteList.put("" + messageEntity.getAutoId(), messageEntity);
                    muti_delete_check.setImageResource(R.mipmap.iv_checked);
                } else {
                    mutiDeleteList.remove("" + messageEntity.getAutoId());
                    muti_delete_check.setImageResource(R.mipmap.iv_no_checked);
                }
                if (mutiDeleteListener != null) {
                    mutiDeleteListener.onSelect(mutiDeleteList.size());
                }
            }
        });

    }

    /**
     * Follows the same state rules as the other initItemState, but takes the row's BubbleLayout.
     * An own panic with state code 1 that failed, is in state 4, or meets the GPS warning case
     * also gets the panic failure colour on its bubble. getView's call passes a BubbleLayout, so
     * Java picks this more specific overload for text and audio rows.
     */
    public void initItemState(final ImageView icon, BubbleLayout layout, final MessageEntity messageEntity, TextView percent, final ImageView btn_resend, final ProgressBar sendProgress, TextView tvStatus, View ivStatus, final ImageView cb_delete) {
        byte messageType = messageEntity.getMessageType();
        // A message still marked as sending but no longer in the sending list is treated as failed
        try {
            // This is the same sending-list scan as in the other overload. A message that is still
            // marked as sending but has no autoId match becomes state 2, and exceptions are
            // swallowed.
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
                // ggpsFlag is false only for an open group that has gpsState 0 and is not type 8.
                if (ChatActivity.groupEntity!=null) ggpsFlag=       ChatActivity.groupEntity.getGpsState()==0&&ChatActivity.groupEntity.getGroupType()!=8?false :true;
                // The warning shows when device GPS is off, this message is the user's current
                // panic by id, and the group flag allows it. The bubble then also takes the
                // failure colour.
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

            // Each bind replaces the previous listener, so a recycled button always resends the
            // message that is bound now.
            btn_resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    initPopResend(btn_resend, messageEntity);
                }
            });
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
            // An own panic with state code 1 in state 4 gets the failure colour and the red icon
            // even when the status view is missing.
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

        // A messageId present in proccessMap outranks every other state, so a download in flight
        // shows progress until its callback removes the entry.
        if (messageEntity.getMessageState() == 1 || messageEntity.getMessageState() == 3 || proccessMap.get(messageEntity.getMessageId() + "") != null) {
            isShowProcessUI=true;
            if (rProcess != null) {
                layout.setVisibility(View.VISIBLE);
                Log.i("chatdev", "file Process=" + messageEntity.getProgress());
                if (proccessMap != null) {

                    // Download progress from proccessMap is preferred over the entity's progress,
                    // which serves uploads. For example, if proccessMap holds 35 for message 1001
                    // while the entity still says 0, the bar shows 35.
                    if (proccessMap.get(messageEntity.getMessageId() + "") != null) {
                        try {
                            Integer messageProcess = proccessMap.get(messageEntity.getMessageId() + "");
                            if (messageProcess != null) {
                                Log.i("chatdev", "file Process2=" + messageProcess);
                                rProcess.setProgress(messageProcess);
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        rProcess.setProgress(messageEntity.getProgress());
                    }
                } else {
                    rProcess.setProgress(messageEntity.getProgress());
                }
            } else {
                // Without a round progress bar view the method reports that no progress UI is
                // shown, but the resend controls are still hidden.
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
                // Uses the same GPS warning test as initItemState, but here only the status text
                // changes, not the bubble or the icon.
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
            // Any state not handled above hides the progress overlay.
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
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

    /**
     * Resets the icon to the static send or receive image, then restarts the play animation only
     * on the row whose file path plus autoId equals AudioPlayService.currentPlayPath. The matching
     * icon is handed to AudioPlayService.iv_voice, so the service side can reach the view that now
     * shows that clip. Errors are swallowed, including a null file from getFile.
     */
    public void initAudiIconAnimation(ImageView iv_voice, MessageEntity ivMessageEntity) {
        try {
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

    /**
     * Swaps in the send or receive animation list, starts it, and keeps the drawable in anim.
     */
    private void startPlayAnimation(ImageView iv_voice, MessageEntity entity) {
        if (iv_voice != null) {
            if (Constants.shortNum == entity.getSenderShortNum())// 发送
                iv_voice.setImageResource(R.anim.send_audio_anim);
            else
                iv_voice.setImageResource(R.anim.audio_rev_anim);

            anim = (AnimationDrawable) iv_voice.getDrawable();
            anim.start();
        }
    }

    /**
     * Own messages show a fixed string resource as the name. For other senders, ordinary members
     * (group role type 0) see the group's manager alias unless it is blank, the message is flagged
     * as using the manager alias name, or the message is type 15; managers always see the sender's
     * name. The sender flag and its click handling then depend on the sender's role and the
     * viewer's group role.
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
                if (managerAlias == null || managerAlias.equals("") || currentMessageEntity.isManagerAliasName() || currentMessageEntity.getMessageType() == 15) {// 该条消息普通成员别名没有
                    senderByNameText.setText(senderAlias);
                } else {// 该条消息普通成员别名有
                    senderByNameText.setText(managerAlias);
                }
            } else {// 主管理员或普通主管理员
                senderByNameText.setText(senderAlias);
            }
            // A blank name falls back to the sender's short number; for example, sender 5012 with
            // an empty name shows 5012.
            if (senderByNameText.getText().toString().trim().equals("")) {
                senderByNameText.setText("" + currentMessageEntity.getSenderShortNum());
            }
        }
        // The flag beside the name appears only when the sender's member role is 0, the viewer
        // holds a non-zero role in the open group, that group's member alias is blank, and the
        // sender has no active panic.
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
        // Managers (role 1, 2 or 3) outside type 8 groups who are looking at someone else's
        // message with edit mode off get a flag click that posts message 41 with the sender as a
        // UserEntity. In every other case the click only posts 71.
        if (mGroupEntity.getGroupType() != 8 && (roleType == 2 || roleType == 1 || roleType == 3) && (currentMessageEntity.getSenderShortNum() != Constants.shortNum) && !ChatActivity.moreEditFlag) {
            if (senderEntifyFlag != null) {
                senderEntifyFlag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ChatActivity.isHidden) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(71);
                            }
                        }
                        if (ChatActivity.handler != null) {
                            // Messages with state code 12 never post message 41.
                            if (currentMessageEntity.getStateCode() != 12) {
                                Message message = Message.obtain();
                                message.what = 41;
                                UserEntity userEntity = new UserEntity();
                                userEntity.setUserId(currentMessageEntity.getSenderShortNum());
                                userEntity.setUserName(currentMessageEntity.getSenderName());
                                byte roleType = -1;
                                // The sender's role is taken from the group's member list. A
                                // sender missing from the list keeps -1, and any non-zero role
                                // returns here, so message 41 is only sent for members whose role
                                // is 0.
                                for (UserEntity user : mGroupEntity.getMemberList()) {
                                    if (userEntity.getUserId() == user.getUserId()) {
                                        roleType = user.getRoleType();
                                        break;
                                    }
                                }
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
                                // Unlike the flag click, the row click lets a panic sender through
                                // even when the sender's role is not 0.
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

    /**
     * Resolves a message's local attachment: the stored file URL for the user's own messages, and
     * the download folder path for received ones. Returns null only when the chosen path is null
     * or empty; the returned file may not exist.
     */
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

        if (path == null || "".equals(path)) {
            return null;
        }
        return new File(path);
    }

    /**
     * Appends the message without sorting and records it as its group's latest message in
     * MainActivity.lastMessageMap.
     */
    public void addNewOne(MessageEntity me) {
        messageList.add(me);
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        notifyDataSetChanged();
    }

    /**
     * Like addNewOne, but then re-sorts the whole list by time, so a message with an older
     * timestamp lands in its proper place.
     */
    public void addNewOneSort(MessageEntity me) {
        MainActivity.lastMessageMap.put(me.getGroupId() + "", me);
        Log.i("adapterTrace", "addNewOneSort messageList.size1=" + messageList.size());
        messageList.add(me);
        Log.i("adapterTrace", "addNewOneSort messageList.size2=" + messageList.size());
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
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Moves a resent message to the end of the list. The first entry with the same autoId is
     * removed, and the new object is appended without sorting. For example, autoIds 3, 7, 9 with 7
     * resent become 3, 9, 7.
     */
    public void addResendMessage(MessageEntity me) {
        try {
            for (int i = 0; i < messageList.size(); i++) {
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

    /**
     * Finds the row by autoId. Progress only moves forward: a stored 40 with an update of 30 stays
     * 40, while an update of 60 replaces it. The state is always copied.
     */
    public void updateUploadProgress(MessageEntity me) {
        long messageid = me.getAutoId();
        Log.i("adapterTrace", "update progress9 id=" + messageid);
        for (MessageEntity e : messageList) {
            if (messageid == e.getAutoId()) {
                Log.i("adapterTrace", "update progress10");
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

    /**
     * Matches by messageId, whereas uploads match by autoId. Both progress and state are
     * overwritten, and any exception is swallowed.
     */
    public void updateDownLoadProgress(MessageEntity me) {
        try {
            long messageid = me.getMessageId();
            Log.i("adapterTrace", "update updateDownLoadProgress1 messageid=" + messageid);
            for (int i = 0; i < messageList.size(); i++) {
                MessageEntity e = messageList.get(i);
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

    /**
     * Copies only the state, to the first row with the same messageId.
     */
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

    /**
     * Shows a 60 dp square thumbnail of the local picture in the rounded image view, puts its
     * arrow on the sender's side, and hides the text bubble. A missing file or a failed thumbnail
     * falls back to the gray picture icon with the bubble shown.
     */
    @SuppressLint("NewApi")
    public void showPictureImageView(File file, final MessageEntity messageEntity, CircleImageView picMessageImg, ImageView voiceIcon, final BubbleLayout messageTextLayout) {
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
        // The 60 dp size is converted with dip2px, for example to 120 px at density 2.0.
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

    /**
     * File rows show the file name whether or not the file is present locally; the icon view is
     * left as it is.
     */
    public void showFileImageView(final MessageEntity messageEntity, File file, ImageView image, TextView fileShowText) {
        int messageType = messageEntity.getMessageType();
        if (file != null && file.exists()) {
            fileShowText.setVisibility(View.VISIBLE);
            fileShowText.setText(messageEntity.getFileName());
        } else {
            fileShowText.setVisibility(View.VISIBLE);
            fileShowText.setText(messageEntity.getFileName());
        }
    }

    /**
     * Video thumbnails come from mediaNoticePreviewIconMap. On a miss, an AsyncTask builds a 60 dp
     * micro thumbnail in the background, stores it by path and refreshes the list, while this pass
     * shows the gray video icon. The next bind then finds the cached bitmap. The play flag appears
     * over the thumbnail unless the sender has an active panic.
     */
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
        if (mediaNoticePreviewIconMap.get(file.getAbsolutePath()) != null) {
            thumbImg = mediaNoticePreviewIconMap.get(file.getAbsolutePath());
        } else {
            new AsyncTask<Bitmap, Void, Bitmap>() {
                @Override
                protected void onPostExecute(Bitmap result) {
                    try {
                        if (result != null && currentContext != null) {
                            // The list is refreshed only when a thumbnail was produced; a null
                            // result leaves the gray icon in place.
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

    /**
     * Shows a per-type icon, voice icon, video marker or file name for a media message. Without a
     * local file it shows a placeholder, using the send variant for own messages and the download
     * variant for received ones. With a file it shows the content: the voice icon for type 2, 60
     * dp thumbnails with fallback icons for types 3 and 4, and the file name for type 5.
     */
    private void showContent(File file, ImageView fileImage, ImageView voiceImage, ImageView videoImage, int messageType, TextView fileName, final MessageEntity messageEntity, TextView messageText) {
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
            // The text is hidden once progress is 0 or has reached at least 100.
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
     * Matches by local autoId and copies the result from the server: state, messageId, message
     * time and send time. The list is then re-sorted, since the new message time can move the
     * message to another position.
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
     * Sorts in place in ascending order of messageTime, with ties ordered by autoId. The double
     * loop compares every index pair and swaps whenever element i belongs before element j, which
     * leaves the list ascending after n squared comparisons. Example: times 5, 3, 5 with autoIds
     * 2, 1, 1 end as (3, 1), (5, 1), (5, 2).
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

    /**
     * Replaces the group used for names, roles, panic lookup and download paths, then redraws the
     * rows.
     */
    public void setGroupEntity(GroupEntity groupEntity) {
        this.mGroupEntity = groupEntity;
        notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: 60 dp at density 1.5 gives
     * 90.5, which becomes 90.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Deletes the row's message from the database by autoId, then reloads the group's latest
     * message from the database to update MainActivity's group and last-message maps. When no
     * message remains, the group is dropped from those maps. The row leaves the list last, and
     * exceptions are swallowed.
     */
    public void deleteOneMessageByPosition(final int position) {
        try {
            MessageDao messageDao = new MessageDao(currentContext);
            int deleteNum = messageDao.deleteMessageById(messageList.get(position).getAutoId());
            MessageEntity deleteMsg = messageList.get(position);
            if (deleteMsg != null) {
                MessageDao groupDao = new MessageDao(currentContext);
                MessageEntity lastEntity = groupDao.getLastNoticeByCount(deleteMsg.getGroupId() + "");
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

    /**
     * Clears all selections and redraws, so every checkbox shows as unticked.
     */
    public void initDeleteMuti() {
        mutiDeleteList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns true as soon as the selection map has one key, and false when it is empty.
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
     * Deletes the selected messages from the database in one call, then removes each one from the
     * list by autoId. It then recomputes the latest message for ChatActivity's open group,
     * dropping the group from MainActivity's maps when nothing is left.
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
     * Removes the first row with this autoId from the in-memory list only; this method does not
     * touch the database.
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

    /**
     * Resets the entity's progress to 0 and hands it to ChatActivity as message 24. ChatActivity
     * first receives message 71 when it is not hidden.
     */
    public void initPopResend(View view, final MessageEntity messageEntity) {
        if (!ChatActivity.isHidden && ChatActivity.handler != null) {
            ChatActivity.handler.sendEmptyMessage(71);
        }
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

    /**
     * The playing path is cleared before the service is stopped, so rebinding rows treats no clip
     * as playing.
     */
    public void stopPlayAudio() {
        try {
            AudioPlayService.currentPlayPath = "";
            Intent intent = new Intent();
            intent.setClass(currentContext, AudioPlayService.class);
            currentContext.stopService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Installs a long-press listener that opens the operations popup with copy and forward hidden,
     * leaving delete and more. The method does nothing in edit mode, and the listener checks edit
     * mode again when the press happens.
     */
    public void initLongClick(final View parentView, final MessageEntity messageEntity, final int postion) {
        if (ChatActivity.moreEditFlag) {
            return;
        }
        if (parentView != null) {

            parentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (ChatActivity.moreEditFlag) {
                        return false;
                    }
                    final byte forwardMessageType = messageEntity.getMessageType();
                    View view = inflater.inflate(R.layout.pop_message_operate_items, null);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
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

                    // The popup is centred horizontally on the screen: the x offset is half the
                    // screen width minus half the popup width, so a 1080 px screen and a 400 px
                    // popup give 340. Vertically it is raised by half the anchor's height.
                    pop_message_operate_items.showAsDropDown(parentView, ChatActivity.mScreenWidth / 2 - pop_message_operate_items.getContentView()
                            .getMeasuredWidth() / 2, (-parentView.getHeight() / 2));
                    return false;
                }

            });
        }
    }

    /**
     * Builds and immediately shows the operations popup for a row. Copy is offered for types 1 and
     * 19, using the message text, and for other types except 2 to 5 when copyStr is non-empty.
     * Forward is offered for types 1 and 7 and for attachments whose local file exists. The widths
     * of hidden items are added up so the bubble arrow can be placed relative to the anchor.
     */
    public void initLongClick(View view, final MessageEntity messageEntity, final int postion, final String copyStr) {
        if (ChatActivity.moreEditFlag) {
            return;
        }

        final byte forwardMessageType = messageEntity.getMessageType();
        View v = inflater.inflate(R.layout.pop_message_operate_items, null);
        // Measured before any item is hidden, so getMeasuredWidth later returns each item's full
        // width for the goneWidth sum.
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
        // For types 1 and 19 the copied text is always the entity's message content, not copyStr.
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
                    // Below API 11 the legacy text clipboard is used. Both clipboard paths go
                    // through Constants.mContext, not the adapter's context.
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
            // Audio, video, picture and file rows never offer copy, even when a file name is
            // passed as copyStr.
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
                // Delete acts on the position captured when the popup was built.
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

        // Arrow placement: the visible width is the bubble width minus the hidden items. When that
        // is narrower than the anchor, the arrow sits at its centre. Otherwise the arrow sits two
        // arrow widths plus the item margin in from the right when the anchor starts more than 100
        // px from the left edge, and that far in from the left otherwise. Example: bubble 600 px,
        // hidden items 150 px, anchor 500 px wide gives 450 < 500, so the arrow is at 225.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int arrowPostion = ((Activity) currentContext).getWindowManager().getDefaultDisplay().getWidth() -
                location[0] + view.getMeasuredWidth() / 2;
        Log.i("jdoe", "location[0]=" + location[0] + "location[1]=" + location[1]+"view.getMeasuredHeight()"+ v.getMeasuredHeight() + "parentView=" + view.getMeasuredWidth()+"arrowPostion="+arrowPostion);
        int bubbleArrowWidth = (int) currentContext.getResources().getDimension(R.dimen.bubble_arrow_width);
        int chatItemMargin = (int) currentContext.getResources().getDimension(R.dimen.chat_item_margin);
        int bubbleWidth = bubbleLay.getMeasuredWidth() - goneWidth;
        Log.i("jdoe", "arrowPosition bubbleLay.getMeasuredWidth()=" + bubbleLay.getMeasuredWidth() + "bubbleWidth=" + bubbleWidth+ "goneWidth="+goneWidth);
        if (bubbleWidth < view.getMeasuredWidth()) {
            bubbleLay.setArrowPosition(bubbleWidth / 2);
        } else {
            if (location[0] > 100) {
                bubbleLay.setArrowPosition(bubbleWidth - bubbleArrowWidth * 2 - chatItemMargin);
            } else {
                bubbleLay.setArrowPosition(bubbleArrowWidth * 2 + chatItemMargin);
            }
        }
        // The popup appears at the anchor's screen position, moved down by half of the popup's
        // measured height.
        pop_message_operate_items.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + v.getMeasuredHeight() / 2);
    }

    /**
     * Type 1 always counts as present, and any type outside 1 to 5 counts as missing.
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
     * Shows the panic icon when the sender's short number, cast to int, matches the user of any
     * entry in this group's panic map, and returns that result. getView passes the result on as
     * the panic-sender flag.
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

    /**
     * A text gets its receiver as a coloured "@name " prefix: "@kim.o Lab report is due", "@All
     * ..." for receiver type 1 with an empty list. The prefix is built only when the message has a
     * receiver type other than 0, a receiver list, and panicState is not 3. It is resolved in this
     * order: the member's user name, then the user's own alias when the list is the user's own
     * short number and the role type is 0, then a string resource for receiver type 1 with a blank
     * list, and otherwise the raw trimmed list. Only the prefix is coloured. Without a prefix the
     * text is left as it is. Returns whether a prefix was set.
     */
    private boolean initReceiverText(MessageEntity messageEntity, TextView textTV) {
        String revIdstr = "";
        if (messageEntity.getReceiverType() != 0 && messageEntity.getRevListString() != null
                && ChatActivity.panicState != 3
        ) {
            Log.i("lujingang", "chatAdapter getRevListString=" + messageEntity.getRevListString());
            // The trimmed receiver list string is used directly as the member map key, and that
            // map is keyed by short number text, so a name is found only when the string holds one
            // short number.
            UserEntity mUserEntity = ChatActivity.allGroupMembersUserEntity.get(messageEntity.getRevListString().trim());
            if (mUserEntity != null) {
                String nameString = mUserEntity.getUserName();
                revIdstr = "@" + nameString;
            } else if (messageEntity.getRevListString().trim().equals(Constants.shortNum + "") && ChatActivity.groupEntity.getGroupRoleType() == 0) {
                revIdstr = "@" + ChatActivity.groupEntity.getMyAlias();
            } else if (messageEntity.getReceiverType() == 1 && messageEntity.getRevListString().trim().equals("")) {
                revIdstr = "@" + currentContext.getString(R.string.ChatActivity_str63);
            } else if ((messageEntity.getRevListString() != null && (!messageEntity.getRevListString().trim().equals(""))) &&
                    (ChatActivity.allGroupMembersUserEntity != null && (!ChatActivity.allGroupMembersUserEntity.isEmpty()))) {
                revIdstr = "@" + messageEntity.getRevListString().trim();
            }
        }

        if (revIdstr != null && !revIdstr.equals("")) {
            String content = revIdstr + " " + messageEntity.getMessageContent();
            textTV.setText(content);
            SpannableStringBuilder style = new SpannableStringBuilder(
                    textTV.getText().toString());
            style.setSpan(new ForegroundColorSpan(Color.argb(255, 2, 154, 228)), 0,
                    revIdstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textTV.setText(style);
            return true;
        }
        return false;
    }

    /**
     * Fills the receiver prefix and the preview, then wires up tap and long-press. A tap on the
     * thumbnail or bubble opens a local non-empty file through ChatActivity message 7. Otherwise,
     * own messages get a missing-file toast, an offline user gets a dialog, an already running
     * download gets a busy toast, and anything else starts DownFileThread for the file URL.
     */
    public void initMediaFileItem(final MessageEntity messageEntity,
                                  TextView textTV, final int postion,
                                  final CircleImageView imageView, final ImageView statusIV, final BubbleLayout bubbleLay,
                                  TextView textFileName, final ImageView imagePlay, boolean ping) {
        final byte msgStyle = messageEntity.getMessageType();

        boolean prefixed = initReceiverText(messageEntity, textTV);
        // Media rows with no caption hide the text view, unless a receiver prefix was written into
        // it.
        if (TextUtils.isEmpty(messageEntity.getMessageContent())) {
            textTV.setVisibility(prefixed ? View.VISIBLE : View.GONE);
        }


        File file = null;
        if (Constants.shortNum == messageEntity.getSenderShortNum()) {
            file = getFile(messageEntity, true);
        } else {
            file = getFile(messageEntity, false);
        }
        switch (msgStyle) {
            case 3:
                showVideoImageView(file, messageEntity, imageView, statusIV,
                        bubbleLay, imagePlay, ping);
                break;
            case 4:
                showPictureImageView(file, messageEntity, imageView, statusIV,
                        bubbleLay);
                break;
            case 5:
                showFileImageView(messageEntity, file, statusIV, textFileName);
                break;
        }

        bubbleLay.setClickable(true);
        if (imageView != null) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String fileName = messageEntity.getFileName();
                    if (fileName == null)
                        fileName = "";
                    initLongClick(bubbleLay, messageEntity, postion, fileName);
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("lujingang", "Myclick1");
                    if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(71);
                    }
                    File file = null;
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                        file = getFile(messageEntity, true);
                    } else {
                        file = getFile(messageEntity, false);
                    }
                    if (file != null && file.exists() && file.length() > 0) {
                        Log.i("lujingang", "Myclick2");
                        Log.i("zhujian", "file.length():" + file.length());
                        if (ChatActivity.handler != null) {
                            Log.i("lujingang", "Myclick3");
                            Message message = Message.obtain();
                            Bundle bundle = new Bundle();// 存放数据
                            bundle.putInt("position", postion);
                            bundle.putInt("messageType", msgStyle);
                            bundle.putString("filePath", file.getAbsolutePath());
                            message.setData(bundle);
                            message.what = 7;
                            ChatActivity.handler.sendMessage(message);
                        }
                        return;
                    }
                    Log.i("lujingang", "Myclick3");
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                        Toast.makeText(currentContext, R.string.emergency_str226, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(currentContext);
                        builder.setCommentStr(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    } else {

                        if (downLoadFileUrls.get(messageEntity.getFileUrl()) != null) {
                            Toast.makeText(currentContext, R.string.notice_str180, Toast.LENGTH_SHORT).show();
                        } else {
                            // Recorded so that only the most recently tapped download opens itself
                            // when it finishes.
                            palyMessageId = messageEntity.getMessageId();
                            MyLog.write("DownFileThread tipFile", "messageEntity.getFileUrl()=" + messageEntity.getFileUrl());
                            new DownFileThread(messageEntity, messageEntity.getFileUrl(), messageEntity.getFileName(), new DownloadCallBack() {

                                @Override
                                public void onUpdateProgress(MessageEntity entity, int progress) {
                                    // Progress goes to proccessMap for the round overlay and to
                                    // ChatActivity as message 3, with the percentage in arg1.
                                    // These callbacks run on the download thread, so they only
                                    // post messages and touch no views.
                                    if (entity != null && proccessMap != null) {
                                        proccessMap.put(entity.getMessageId() + "", progress);
                                    }
                                    if (ChatActivity.handler != null) {
                                        Message message1 = Message.obtain();
                                        message1.what = 3;
                                        message1.arg1 = progress;
                                        message1.getData().putSerializable("message", entity);
                                        ChatActivity.handler.sendMessage(message1);
                                    }
                                }

                                @Override
                                public void onDownloadSuccess(MessageEntity message1, String filePath) {

                                    // On success the entity returns to state 0 with progress 0,
                                    // and its proccessMap entry is dropped so the overlay hides on
                                    // the next bind. Message 65 carries the message and the row
                                    // position.
                                    message1.setMessageState(0);
                                    message1.setProgress(0);
                                    if (proccessMap != null && message1 != null) {
                                        proccessMap.remove(message1.getMessageId() + "");
                                    }
                                    Message message = Message.obtain();
                                    message.arg1 = postion;
                                    message.what = 65;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("message", message1);
                                    message.setData(bundle);
                                    if (ChatActivity.handler != null) {
                                        ChatActivity.handler.sendMessage(message);
                                        // The file opens automatically (message 5) only for the
                                        // last tapped message, and only while Constants.mContext
                                        // is a ChatActivity showing the same group.
                                        if (message1.getMessageId() != palyMessageId)
                                            return;
                                        if (Constants.mContext != null && (!(Constants.mContext instanceof ChatActivity)
                                                || ChatActivity.groupEntity.getGroupId() != message1.getGroupId()))
                                            return;
                                        Message message2 = Message.obtain();
                                        message2.arg1 = postion;
                                        message2.what = 5;
                                        Bundle bundle2 = new Bundle();// 存放数据
                                        bundle2.putString("filePath", filePath);
                                        bundle2.putInt("messageType", msgStyle);
                                        bundle2.putSerializable("message", message1);
                                        message2.setData(bundle2);
                                        ChatActivity.handler.sendMessage(message2);
                                    }
                                }

                                @Override
                                public void onDownloadStart(MessageEntity obj) {
                                    // A 0 entry in proccessMap makes the row show the progress
                                    // overlay at 0 from the start.
                                    if (proccessMap != null && obj != null) {
                                        proccessMap.put(obj.getMessageId() + "", 0);
                                    }
                                    if (ChatActivity.handler != null) {
                                        Message message = Message.obtain();
                                        message.what = 4;
                                        message.obj = obj;
                                        ChatActivity.handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void onDownloadFail(MessageEntity entity) {
                                    // A failure clears the proccessMap entry, resets the entity to
                                    // state 0 with progress 0, and posts message 6 with it.
                                    MyLog.write("DownFile", "onDownloadFail");
                                    if (proccessMap != null && entity != null) {
                                        proccessMap.remove(entity.getMessageId() + "");
                                    }
                                    if (ChatActivity.handler != null) {
                                        Message message = Message.obtain();
                                        message.what = 6;
                                        entity.setMessageState(0);
                                        entity.setProgress(0);
                                        message.getData().putSerializable("message", entity);
                                        ChatActivity.handler.sendMessage(message);
                                    }
                                }
                            }).start();
                        }

                    }

                }
            });
        }
        // The bubble tap follows the same flow as the thumbnail tap, except that audio (type 2) is
        // neither opened on tap nor opened after a download; audio plays from its icon instead.
        bubbleLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("lujingang", "Myclick1");
                if (!ChatActivity.isHidden && ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(71);
                }
                File file = null;
                if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                    file = getFile(messageEntity, true);
                } else {
                    file = getFile(messageEntity, false);
                }
                if (file != null && file.exists() && file.length() > 0) {
                    Log.i("lujingang", "Myclick2");
                    Log.i("zhujian", "file.length():" + file.length());
                    if (msgStyle != 2 && ChatActivity.handler != null) {
                        Log.i("lujingang", "Myclick3");
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();// 存放数据
                        bundle.putInt("position", postion);
                        bundle.putInt("messageType", msgStyle);
                        bundle.putString("filePath", file.getAbsolutePath());
                        message.setData(bundle);
                        message.what = 7;
                        ChatActivity.handler.sendMessage(message);
                    }
                    return;
                }
                Log.i("lujingang", "Myclick3");
                if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                    Toast.makeText(currentContext, R.string.emergency_str226, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(currentContext);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                } else {
                    if (downLoadFileUrls.get(messageEntity.getFileUrl()) != null) {
                        Toast.makeText(currentContext, R.string.notice_str180, Toast.LENGTH_SHORT).show();
                    } else {
                        palyMessageId = messageEntity.getMessageId();
                        MyLog.write("DownFileThread tipFile", "messageEntity.getFileUrl()=" + messageEntity.getFileUrl());
                        new DownFileThread(messageEntity, messageEntity.getFileUrl(), messageEntity.getFileName(), new DownloadCallBack() {

                            @Override
                            public void onUpdateProgress(MessageEntity entity, int progress) {
                                if (proccessMap != null && entity != null) {
                                    proccessMap.put(entity.getMessageId() + "", progress);
                                }
                                if (ChatActivity.handler != null) {
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    message.arg1 = progress;
                                    message.getData().putSerializable("message", entity);
                                    ChatActivity.handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onDownloadSuccess(MessageEntity message1, String filePath) {

                                message1.setMessageState(0);
                                message1.setProgress(0);
                                if (proccessMap != null && message1 != null) {
                                    proccessMap.remove(message1.getMessageId() + "");
                                }
                                Message message = Message.obtain();
                                message.arg1 = postion;
                                message.what = 65;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("message", message1);
                                message.setData(bundle);
                                if (ChatActivity.handler != null) {
                                    ChatActivity.handler.sendMessage(message);
                                    if (message1.getMessageId() != palyMessageId)
                                        return;

                                    if (Constants.mContext != null && (!(Constants.mContext instanceof ChatActivity)
                                            || ChatActivity.groupEntity.getGroupId() != message1.getGroupId()))
                                        return;
                                    if (msgStyle != 2) {
                                        Message message2 = Message.obtain();
                                        message2.arg1 = postion;
                                        message2.what = 5;
                                        Bundle bundle2 = new Bundle();// 存放数据
                                        bundle2.putString("filePath", filePath);
                                        bundle2.putInt("messageType", msgStyle);
                                        bundle2.putSerializable("message", message1);
                                        message2.setData(bundle2);
                                        ChatActivity.handler.sendMessage(message2);
                                    }
                                }

                            }

                            @Override
                            public void onDownloadStart(MessageEntity obj) {
                                if (proccessMap != null && obj != null) {
                                    proccessMap.put(obj.getMessageId() + "", 0);
                                }
                                if (ChatActivity.handler != null) {
                                    Message message = Message.obtain();
                                    message.what = 4;
                                    message.obj = obj;
                                    ChatActivity.handler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onDownloadFail(MessageEntity entity) {
                                MyLog.write("DownFile", "onDownloadFail");
                                if (proccessMap != null && entity != null) {
                                    proccessMap.remove(entity.getMessageId() + "");
                                }
                                if (ChatActivity.handler != null) {
                                    Message message = Message.obtain();
                                    message.what = 6;
                                    entity.setMessageState(0);
                                    entity.setProgress(0);
                                    message.getData().putSerializable("message", entity);
                                    ChatActivity.handler.sendMessage(message);
                                }

                            }
                        }).start();
                    }
                }
            }
        });
        bubbleLay.setLongClickable(true);
        // A long press on the bubble opens the same popup as the thumbnail, with the file name as
        // the copy text, or an empty string when the name is null.
        bubbleLay.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String fileName = messageEntity.getFileName();
                if (fileName == null)
                    fileName = "";
                initLongClick(bubbleLay, messageEntity, postion, fileName);

                return false;
            }
        });
    }

    /**
     * Posts message 70 with the entity to ChatActivity when the message can be forwarded: types 1
     * and 7 always, other types when checkForwardFileExits finds the local file. Otherwise it
     * shows a toast. The operations popup is dismissed in both cases.
     */
    public void forward(final int type, final MessageEntity messageEntity) {
        stopPlayAudio();
        if (!ChatActivity.isHidden && ChatActivity.handler != null) {
            ChatActivity.handler.sendEmptyMessage(71);
        }
        if (type == 1 || type == 7 || checkForwardFileExits(messageEntity)) {
            Message mesage = new Message();
            mesage.what = 70;
            mesage.getData().putSerializable("messageEntity", messageEntity);
            if (ChatActivity.handler != null) {
                ChatActivity.handler.sendMessage(mesage);
            }

        } else {
            Toast.makeText(Constants.mContext, R.string.notice_str179, Toast.LENGTH_SHORT).show();
        }
        try {
            pop_message_operate_items.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as a PNG to path, creating missing parent folders first. PNG is lossless,
     * so the quality value 90 has no effect. Failures are only printed.
     */
    public void saveBitmap(String path, Bitmap bitmap) {

        // 首先保存图片
        Log.e("ChatMessageAdapter", "保存图片");
        File file = new File(path);
        File pathFile = new File(file.getParentFile().getAbsolutePath());
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears the map, adds a single non-draggable marker at the point using the red marker icon
     * with no label, and animates the camera there at zoom level 15.
     */
    public void initGoogleMap(double lat, double lon, GoogleMap mMap) {
        mMap.clear();
        MarkerOptions mMarkerOption = new MarkerOptions();
        mMarkerOption.draggable(false);
        LatLng latlon = new LatLng(lat, lon);
        mMarkerOption.position(latlon);
        setUpMap(mMap, mMarkerOption, "", R.mipmap.red_marker);
        mMap.addMarker(mMarkerOption);

        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(latlon, 15);
        if(mCameraUpdate != null)
            mMap.animateCamera(mCameraUpdate);

    }

    /**
     * Renders the marker layout into a bitmap and uses it as the marker icon. An empty display
     * name hides the label, so only the icon is drawn.
     */
    private void setUpMap(GoogleMap mMap, MarkerOptions mMarkerOption, String displayname, int mipmap) {
        View mView = LayoutInflater.from(currentContext).inflate(R.layout.red_marker_option, null);
        TextView markName = (TextView) mView.findViewById(R.id.tv_marker_info);
        ImageView mIV = (ImageView) mView.findViewById(R.id.iv_marker_icon);
        if (displayname.equals("")) {
            markName.setText("");
            markName.setVisibility(View.GONE);
        } else {
            markName.setText(displayname);
            markName.setVisibility(View.VISIBLE);

        }
        mIV.setImageResource(mipmap);
        mMarkerOption.icon(BitmapDescriptorFactory
                .fromBitmap(createDrawableFromView(currentContext, mView, mMarkerOption)));


    }

    /**
     * Lays the view out at its measured size and snapshots its drawing cache into a new Bitmap,
     * then turns the cache off again. Needs an Activity context because of the cast.
     */
    public Bitmap createDrawableFromView(Context context, View view, MarkerOptions mMarkerOption) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) currentContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Formats a millisecond timestamp string as month/day/year using the default locale. A string
     * that is not a number is ignored and the previous text stays, which on a recycled row is the
     * last bound row's date.
     */
    public void initTime(TextView showTimeTV, String sendTime) {
        try {
            Log.i("lujingang", "time=" + sendTime);
            Date date = new Date(Long.parseLong(sendTime));
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            showTimeTV.setText(sdf.format(date));
        } catch (Exception e) {

        }
    }

    /**
     * Fills a news entity from its JSON text. The ten keys read first are required: if one is
     * missing, JSONException is thrown before any setter runs, so the entity stays as it was.
     * Media URLs, group id, forward info and sponsors are optional; each is read in its own try
     * and set as soon as it is found.
     */
    public void initSafetyNews(SafetyNewsEntity safetyNewsEntity, String msg, String groupID)
    {
        try
        {
            JSONObject newsObj = new JSONObject(msg);

            String channel_id = newsObj.get("channel_id").toString();

            String news_id = newsObj.get("news_id").toString();

            String push_timestamp = newsObj.get("push_timestamp").toString();

            String cp_creator_image_url = newsObj.get("cp_creator_image_url").toString();

            String cp_org_name = newsObj.get("cp_org_name").toString();

            String cp_creator = newsObj.get("cp_creator").toString();

            String cp_creator_url = newsObj.get("cp_creator_url").toString();

            String subject = newsObj.get("subject").toString();

            String news_type = newsObj.get("news_type").toString();

            String preview_image_url = newsObj.get("preview_image_url").toString();

            try
            {
                String media_image_url = newsObj.get("media_image_url").toString();
                safetyNewsEntity.setMedia_image_url(media_image_url);
            }
            catch (Exception e)
            {
            }

            try
            {

                String media_video_url = newsObj.get("media_video_url").toString();
                safetyNewsEntity.setMedia_video_url(media_video_url);
            }
            catch (Exception e)
            {

            }

            try
            {
                String media_text_url = newsObj.get("media_text_url").toString();
                safetyNewsEntity.setMedia_text_url(media_text_url);
            }
            catch (Exception e)
            {

            }

            try
            {
                String group_id = newsObj.get("group_id").toString();
                safetyNewsEntity.setGroup_id(group_id);
            }
            catch (Exception e)
            {

            }

            try
            {
                String forward_info = newsObj.get("forward_info").toString();
                safetyNewsEntity.setForward_info(forward_info);
            }
            catch (Exception e)
            {

            }

            // Each sponsor takes its name, logo URL and details URL when present, plus the news
            // id, and, when a group id was passed in, type 2 and that group. A malformed sponsors
            // array leaves the sponsor list unset, but the other fields are still filled.
            try
            {
                String sponsorsString = newsObj.get("sponsors").toString();
                JSONArray sponsorsArrray = newsObj.getJSONArray("sponsors");
                List<Sponsor> sponsorList = new ArrayList<>();
                for (int i = 0; i < sponsorsArrray.length(); i++)
                {
                    JSONObject sponsorObject = sponsorsArrray.getJSONObject(i);
                    Sponsor sponsor = new Sponsor();
                    try
                    {
                        sponsor.setName(sponsorObject.getString("sponsor_name"));
                    }
                    catch (Exception e)
                    {

                    }
                    try
                    {
                        sponsor.setLogoUrl(sponsorObject.getString("sponsor_logo_url"));
                    }
                    catch (Exception e)
                    {

                    }

                    try
                    {
                        sponsor.setDetailsUrl(sponsorObject.getString("sponsor_details_url"));
                    }
                    catch (Exception e)
                    {

                    }

                    sponsor.setNewsId(news_id);

                    if (groupID != null && !groupID.equals(""))
                    {
                        sponsor.setType(2);
                        sponsor.setgroupID(groupID);
                    }

                    sponsorList.add(sponsor);
                }
                Log.i("chatdebug", "sponsors=" + sponsorList.size());
                safetyNewsEntity.setSponsors(sponsorList);
            }
            catch (Exception e)
            {
                Log.i("chatdebug", "sponsors e=" + e.toString());
            }

            // The required fields and the raw JSON are stored only after all of the parsing above
            // has succeeded.
            safetyNewsEntity.setJsonData(msg);
            safetyNewsEntity.setChannel_id(channel_id);
            safetyNewsEntity.setNews_id(news_id);
            safetyNewsEntity.setPush_timestamp(push_timestamp);
            safetyNewsEntity.setCp_creator_url(cp_creator_url);
            safetyNewsEntity.setCp_org_name(cp_org_name);
            safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
            safetyNewsEntity.setCp_creator(cp_creator);


            safetyNewsEntity.setSubject(subject);
            safetyNewsEntity.setNews_type(news_type);
            safetyNewsEntity.setPreview_image_url(preview_image_url);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rounds the initial sample size up to a power of two when it is at most 8, and otherwise up
     * to the next multiple of 8. Examples: 3 becomes 4, 5 becomes 8, 9 becomes 16 and 17 becomes
     * 24.
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels)
    {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that brings w times h under maxNumOfPixels, and upperBound
     * is the largest factor that keeps both sides at least minSideLength. A value of -1 disables
     * either limit, with upperBound then fixed at 128. A conflict between the two returns
     * lowerBound. Example: 4000 x 3000 with a 921600-pixel cap and a 2160 px minimum side gives
     * lowerBound ceil(sqrt(13.02)) = 4 and upperBound min(1, 1) = 1, so the result is 4.
     */
    private static int computeInitialSampleSize(int width, int height, int minSideLength, int maxNumOfPixels)
    {
        int w = width;
        int h = height;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));

        int upperBound;
        if (minSideLength == -1)
        {
            upperBound = 128;
        }
        else
        {
            upperBound = (int) Math.min(Math.floor(w / (double) minSideLength), Math.floor(h / (double) minSideLength));
        }

        if (upperBound < lowerBound)
        {
            return lowerBound;
        }

        if (maxNumOfPixels == -1 && minSideLength == -1)
        {
            return 1;
        }
        else if (minSideLength == -1)
        {
            return lowerBound;
        }
        else
        {
            return upperBound;
        }
    }

    /**
     * Decodes a file scaled to the activity's content view. The first pass reads only the bounds,
     * and the scale per side is the whole-number ratio of image size to view size. Ratios up to 5
     * decode at full size; 6 uses inSampleSize 2, 7 to 8 use 3, 9 to 10 use 4, and anything larger
     * uses computeSampleSize with a minimum side of three view sizes and a pixel cap of one view.
     * Returns null when the file cannot be decoded.
     */
    public Bitmap getBitMap(String path)
    {

        View topView = ((Activity) currentContext).getWindow().findViewById(android.R.id.content);
        Rect frame = new Rect();
        topView.getDrawingRect(frame);
        int screenWidth = frame.width();
        int screenHight = frame.height();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        try {
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            int inSampleSize = 1;
            opts2.inJustDecodeBounds = true; // get details of the bitmap in options
            BitmapFactory.decodeFile(path, opts2); // got the bitmap in options

            int realwidth2, reaHight2;
            realwidth2 = opts2.outWidth;
            reaHight2 = opts2.outHeight;
            float scaleW = realwidth2 / screenWidth;
            float scaleH = reaHight2 / screenHight;
            float maxScal = Math.max(scaleW, scaleH);

            int minSideLength = Math.min(screenWidth * 3, screenHight * 3);

            // Example: a 6000 x 3000 image on a 1000 x 1500 view gives ratios 6 and 2, so the
            // larger ratio 6 selects inSampleSize 2.
            int computedSampleSize = computeSampleSize(realwidth2, reaHight2, minSideLength, screenWidth * screenHight);

            if(scaleW < 1 && scaleH <1) {
                Log.i("chatdebug","minSideLength1="+minSideLength+"maxScal="+maxScal);
            }else if(maxScal>5) {
                if(maxScal<=6)
                    inSampleSize = 2;
                else if(maxScal<=8)
                    inSampleSize = 3;
                else if(maxScal<=10)
                    inSampleSize = 4;
                else {
                    inSampleSize = computedSampleSize;
                }
                Log.i("chatdebug","minSideLength2="+minSideLength+"maxScal="+maxScal);
            }else{
                Log.i("chatdebug","minSideLength3="+Math.min((int)(screenWidth * maxScal),(int)(screenHight * maxScal))+"maxScal="+maxScal);
            }
            opts.inSampleSize = inSampleSize;
            Log.i("chatdebug","options.inSampleSize="+inSampleSize+"realwidth="+realwidth2+"realheight="+reaHight2);
            opts.inJustDecodeBounds = false; // so now we will read real data
        }
        catch (Exception ex) {
            // size could not be determined, fall back to a heavy downsample
            opts.inSampleSize = 9;
            opts.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path,opts);
    }

    /**
     * News image loader: shows the bitmap cached at saveUrl, or downloads url into saveUrl once
     * per URL. isCenterCrop sets the view height to topImageViewHeigth, and isSetBitmap shows the
     * plain bitmap and takes precedence over isRound. After the download, message 3 rebinds the
     * rows, so this method runs again and finds the file.
     */
    public void loadImage(boolean isCenterCrop, boolean isUseOption, boolean isRound, boolean isSetBitmap, SafetyNewsEntity safetyNewsEntity, ImageView imageView, String url, final String saveUrl) {
        if (iconMap == null) {
            iconMap = new HashMap<String, Bitmap>();
        }

        Bitmap tempBmp = getBitMap(saveUrl);
        if (tempBmp != null) {
            if (isCenterCrop && tempBmp != null) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = topImageViewHeigth;
                imageView.setLayoutParams(lp);
            }

            if (isSetBitmap) {
                imageView.setImageBitmap(tempBmp);
                return;
            }

            if (isRound) {
                imageView.setImageBitmap(BitmapUtils.GetRoundedCornerBitmap(tempBmp));
            }
            else {
                imageView.setImageBitmap(tempBmp);
            }
        } else {
            // A URL that is already loading returns here immediately, and its registration happens
            // before the thread is built.
            if (loadingUrlMap.get("" + url) == null) {
                loadingUrlMap.put("" + url, "");
            } else {
                return;
            }
            DownNewsImageThread downThread = new DownNewsImageThread(saveUrl, safetyNewsEntity, url, new DownNewsImageThread.DownloadCallBack() {

                @Override
                public void onUpdateProgress(SafetyNewsEntity safetyNewsEntity, int position) {

                }

                @Override
                public void onDownloadStart(SafetyNewsEntity safetyNewsEntity) {

                }

                @Override
                public void onDownloadSuccess(SafetyNewsEntity safetyNewsEntity, String saveUrl) {
                    loadingUrlMap.remove("" + url);
                    if (((new File(saveUrl).length())) == 0) {
                        Log.i("chatdebug", "onDownloadSuccess return1");
                        return;
                    }

                    Bitmap tempBmp = getBitMap(saveUrl);
                    if (tempBmp == null) {
                        Log.i("chatdebug", "onDownloadSuccess return2");
                        return;
                    }

                    try {
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onDownloadFail(SafetyNewsEntity safetyNewsEntity) {
                    loadingUrlMap.remove("" + url);
                }
            });
            downThread.start();
        }
    }

    /**
     * Plays a video path in a full-screen popup with media controls. Playback starts before the
     * popup is shown, centred over parent, and a touch outside the popup dismisses it.
     */
    public void showPOpVideo(Context context, String VideoPath, View parent, String newsId)
    {
        // 初始化一个 pop
        View view = LayoutInflater.from(context).inflate(R.layout.pop_video_view, null);
        Activity activity = (Activity) context;
        int w = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();

        final PopupWindow videoPopWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);


        videoPopWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    try
                    {
                        videoPopWindow.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                    return true;
                }
                return false;
            }
        });

        videoPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                Log.i("ChatMessageAdapter","onDismiss");
            }
        });
        videoPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        videoPopWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        videoPopWindow.setTouchable(true);
        videoPopWindow.setFocusable(true);
        videoPopWindow.setOutsideTouchable(true);
        videoPopWindow.setBackgroundDrawable(new BitmapDrawable());

        videoPopWindow.setAnimationStyle(R.anim.my_scale_action);
        VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
        MediaController mc = new MediaController(context);
        videoView.setMediaController(mc);
        String videoUrl = VideoPath;
        videoView.setVideoPath(videoUrl);
        videoView.start();

        videoPopWindow.showAtLocation(parent, Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Posts a view statistic for a news item: JSON with the user id, msg_type 1, the news id, the
     * group id and the online token, sent to Constants.statistic_url. When that URL is empty it is
     * loaded from the account's preferences first. The reply is only logged, and every failure is
     * swallowed.
     */
    public void nwesStatistic(SafetyNewsEntity safetyNewsEntity, Context context,String groupID)
    {
        try
        {
            if (Constants.statistic_url.equals(""))
            {
                SharedPreferences sp;
                sp = context.getSharedPreferences("" + Constants.account, Context.MODE_PRIVATE);
                Constants.statistic_url = sp.getString("statistic_url", "");
            }
            JSONObject calDataObject = new JSONObject();
            try
            {
                calDataObject.put("user_id", "" + Constants.shortNum);
                calDataObject.put("msg_type", "1");
                calDataObject.put("id", "" + safetyNewsEntity.getNews_id());
                calDataObject.put("group_id", groupID);
                calDataObject.put("online_token", Constants.online_token);
            }
            catch (Exception e)
            {

            }
            String json = calDataObject.toString();
            Log.i("chatdebug", "Constants.invitation_url=" + Constants.invitation_url);

            byte[] bytes = json.getBytes();
            StatisticHttpReq statisticHttpReq = new StatisticHttpReq();
            statisticHttpReq.initPostHttp(Constants.statistic_url, bytes, new StatisticHttpReq.ReqListener()
            {
                @Override
                public void onLoadFinish(String result)
                {

                    MyLog.write("statisticHttpReq", "result=" + result);
                }

                @Override
                public void onLoadFail()
                {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends the same post as nwesStatistic, but with msg_type 2 and the calendar event id.
     */
    public void calendarStatistic(String eventID,Context context, String groupID)
    {
        try
        {
            if (Constants.statistic_url.equals(""))
            {
                SharedPreferences sp;
                sp = context.getSharedPreferences("" + Constants.account, Context.MODE_PRIVATE);
                Constants.statistic_url = sp.getString("statistic_url", "");
            }
            JSONObject calDataObject = new JSONObject();
            try
            {
                calDataObject.put("user_id", "" + Constants.shortNum);
                calDataObject.put("msg_type", "2");
                calDataObject.put("id", "" + eventID);
                calDataObject.put("group_id", groupID);
                calDataObject.put("online_token", Constants.online_token);
            }
            catch (Exception e)
            {

            }
            String json = calDataObject.toString();
            Log.i("chatdebug", "Constants.invitation_url=" + Constants.invitation_url);

            byte[] bytes = json.getBytes();
            StatisticHttpReq statisticHttpReq = new StatisticHttpReq();
            statisticHttpReq.initPostHttp(Constants.statistic_url, bytes, new StatisticHttpReq.ReqListener()
            {
                @Override
                public void onLoadFinish(String result)
                {

                    MyLog.write("statisticHttpReq", "result=" + result);
                }

                @Override
                public void onLoadFail()
                {

                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds the news actions popup for an item: the author page in MyWebView with type 11,
     * subscribe through ChatActivity message 0x5c, and a copy of the media URL. Two static fields
     * on CreateGroupMainActivity are cleared first.
     */
    private void showCreateMenu(View parent, SafetyNewsEntity safetyNewsEntity)
    {
        CreateGroupMainActivity.nimsJsonInfo = "";
        CreateGroupMainActivity.reunificationSchoolName = "";
        view_create_menu = LayoutInflater.from(currentContext).inflate(R.layout.safety_news_pop_menu, null);
        view_create_menu.measure(0, 0);
        bubbleLay = (BubbleLayout) view_create_menu.findViewById(R.id.bubbleLay);
        bubbleLay.setBubbleColor(Color.WHITE);
        bubbleLay.setArrowDirection(ArrowDirection.TOP);
        bubbleLay.setCornersRadius(20);
        bubbleLay.setStrokeColor(currentContext.getResources().getColor(R.color.gray));
        bubbleLay.setStrokeWidth((float) 2);
        int w2 = view_create_menu.getMeasuredWidth();
        int h2 = view_create_menu.getMeasuredHeight();
        Log.i("chatdebug", "w=" + view_create_menu.getWidth() + "h=" + view_create_menu.getHeight() + "w2=" + w2 + "h2=" + h2);
        popupWindow = new PopupWindow(view_create_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout layout_createChat = (LinearLayout) view_create_menu.findViewById(R.id.lay_author);
        LinearLayout layout_createGroup = (LinearLayout) view_create_menu.findViewById(R.id.lay_subscribe);
        LinearLayout layout_createNim = (LinearLayout) view_create_menu.findViewById(R.id.lay_copy);
        layout_createChat.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent();
                intent.setClass(currentContext, MyWebView.class);
                intent.putExtra("type", 11);
                intent.putExtra("url", safetyNewsEntity.getCp_creator_url());
                intent.putExtra("title", currentContext.getString(R.string.webview_title_str1));
                currentContext.startActivity(intent);

                popupWindow.dismiss();
            }
        });

        // Subscribe is hidden when the news has a blank group id or the client type is 2.
        if (safetyNewsEntity.getGroup_id().trim().equals("") || (Constants.softClientType == 2))
        {
            layout_createGroup.setVisibility(View.GONE);
        }
        else
        {
            layout_createGroup.setVisibility(View.VISIBLE);
            layout_createGroup.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    popupWindow.dismiss();
                    if (ChatActivity.handler != null)
                    {
                        Message msg_child = new Message();
                        msg_child.what = 0x5c;
                        msg_child.getData().putSerializable("safetyNewsEntity", safetyNewsEntity);
                        ChatActivity.handler.sendMessage(msg_child);
                    }
                }
            });

        }

        layout_createNim.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String cpyContent = "";
                // The copied URL depends on news_type: 1 gives the text URL, 2 the image URL and 3
                // the video URL. Any other type copies an empty string.
                if (safetyNewsEntity.getNews_type().equals("1"))
                {
                    cpyContent = safetyNewsEntity.getMedia_text_url();
                }
                else if (safetyNewsEntity.getNews_type().equals("2"))
                {
                    cpyContent = safetyNewsEntity.getMedia_image_url();
                }
                else if (safetyNewsEntity.getNews_type().equals("3"))
                {
                    cpyContent = safetyNewsEntity.getMedia_video_url();
                }
                try
                {
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                        ClipboardManager cmb = (ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("simple text", cpyContent));
                    }
                    else
                    {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(safetyNewsEntity.getMedia_text_url());
                    }
                }
                catch (Exception e)
                {

                }

                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);// 设置可以获取焦点
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 确定pop的显示位置
        int[] location = new int[2];
        // 控件在屏幕中的位置
        parent.getLocationOnScreen(location);
        Activity activity = (Activity) currentContext;
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int arrowPostion = displayWidth - location[0] + parent.getMeasuredWidth() / 2;
        int mArrowWidth = (int) currentContext.getResources().getDimension(R.dimen.bubble_arrow_width);
        Log.i("chatdebug", "location[0]=" + location[0] + "location[1]=" + location[1] + "view.getMeasuredHeight()" + view_create_menu.getMeasuredHeight() + "parentView=" + parent.getMeasuredWidth() + "arrowPostion=" + arrowPostion);
        int calendar_more_cion_width = (int) currentContext.getResources().getDimension(R.dimen.calendar_more_cion_width);
        int bubbleWidth = bubbleLay.getMeasuredWidth();
        Log.i("chatdebugg", "arrowPosition bubbleLay.getMeasuredWidth()=" + bubbleLay.getMeasuredWidth() + "bubbleWidth=" + bubbleWidth + "mArrowWidth=" + mArrowWidth + "calendar_more_cion_width=" + calendar_more_cion_width);
        // The arrow sits one icon width plus one arrow width in from the right edge, for example
        // 500 - 60 - 20 = 420.
        bubbleLay.setArrowPosition(bubbleWidth - calendar_more_cion_width - mArrowWidth);

        int x = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();

        popupWindow.showAsDropDown(parent, x, 0);
    }

    /**
     * Opens the video in MyVideoViewActivity with the scale-in and fade transition.
     */
    public void showPoPVideo(Context context, final String videoUrl)
    {
        Intent intent = new Intent(context, MyVideoViewActivity.class);
        intent.putExtra("videoPath", videoUrl);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
    }

    /**
     * Returns true when the current user has an entry in ChatActivity.selectAssignRoleMap and the
     * open group has an ongoing reunification in MainActivity. Any exception also returns true.
     */
    public boolean hasReunification() {
        try {
            UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
            Log.i("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            MyLog.write("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            if ((userEntity != null)
                    && (ChatActivity.groupEntity != null)
                    && (MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") != null)) {
                return true;
            }else
                return false;
        }catch (Exception e){
            return true;
        }


    }

    /**
     * getItemViewType returns values from 0 to 32, so a count of 33 keeps every returned type in
     * range.
     */
    @Override
    public int getViewTypeCount() {
        return 33;
    }

    public void sort() {
    }

    /**
     * inner class
     */
    class DownFileThread extends Thread {

        /**
         * Downloads one file to a temp name and renames it when complete, in three modes chosen by
         * the constructor: 0 stores a notice attachment in the group's download folder, 1 stores a
         * tip file in the tips folder, and 2 stores any URL in the group's download folder under
         * its last path segment. A watchdog task on LoginActivity.cachedExecutorService fails the
         * download after 60 seconds without data.
         */
        MessageEntity mMessageEntity;
        String downUrl;
        String fileName;
        DownloadCallBack downloadCallBack;

        /**
         * Set to 0, 1 or 2 by whichever constructor is used, and selects the branch in run.
         */
        int type = 0;

        String eventID = "";

        /**
         * Time of the last read in milliseconds. The value -1 tells the watchdog the download has
         * ended.
         */
        long processUpdateTime = 0;
        boolean isDowning = false;
        /**
         * Set by the watchdog on timeout. The read loop then returns without renaming the file or
         * calling back.
         */
        boolean isTimeOut = false;

        /**
         * Kept as fields in mode 0 so the watchdog can close them on timeout; modes 1 and 2 use
         * locals captured by their own watchdog.
         */
        FileOutputStream fileOutputStream;
        InputStream inputStream;

        /**
         * Each constructor registers the URL in downLoadFileUrls at 0 right away, so taps see a
         * download in progress even before the thread starts.
         */
        public DownFileThread(MessageEntity mMessageEntity, String downUrl, String file, DownloadCallBack callBack) {
            this.downUrl = downUrl;
            this.fileName = file;
            this.downloadCallBack = callBack;
            this.mMessageEntity = mMessageEntity;
            type = 0;
            downLoadFileUrls.put(downUrl, 0);
        }

        public DownFileThread(MessageEntity mMessageEntity, String downUrl, DownloadCallBack callBack) {
            this.mMessageEntity = mMessageEntity;
            this.downUrl = downUrl;
            this.downloadCallBack = callBack;
            type = 1;
            downLoadFileUrls.put(downUrl, 0);
        }

        /**
         * Mode 2 takes no message entity, so every callback receives null for it.
         */
        public DownFileThread(String downUrl, String file, String eventID, DownloadCallBack callBack) {
            this.downUrl = downUrl;
            this.eventID = eventID;
            this.downloadCallBack = callBack;
            type = 2;
            downLoadFileUrls.put(downUrl, 0);
        }

        @Override
        public void run() {
            // Holds the last reported percentage, used to throttle progress callbacks.
            Integer processNum = 0;
            isDowning = true;
            if (type == 0) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    processUpdateTime = System.currentTimeMillis();
                    // The watchdog wakes every second and stops once isDowning is false or
                    // processUpdateTime is -1. On timeout it marks isTimeOut, frees the URL,
                    // reports the failure and closes the streams.
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // processUpdateTime is refreshed at every read, so the 60 s limit
                                // is measured between reads. In this branch the watchdog starts
                                // before openConn, so connecting also counts toward the limit.
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    MyLog.write("DownFile", "onDownloadFail timeout1");
                                    try {
                                        if (fileOutputStream != null) {
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        }

                                        if (inputStream != null)
                                            inputStream.close();

                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });
                    // openConn leaves the stream null when it cannot connect, so the first read
                    // throws and the catch below reports onDownloadFail.
                    HttpConnectEntity httpConnectEntity = openConn(downUrl + "&c=download");
                    inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();
                    File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download");

                    if (fileFolder.exists() == false) {
                        boolean flag = fileFolder.mkdirs();
                        Log.i("zhujian", "flag:" + flag);
                    }
                    Log.i("zhujian", "fileFolder.exists:" + fileFolder.exists());
                    // Data is written to temp_<messageId>_<fileName> beside the final
                    // <messageId>_<fileName>, for example temp_1001_a.jpg and then 1001_a.jpg.
                    File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download/" + "temp_" + mMessageEntity.getMessageId() + "_" + fileName);

                    // Both the temp name and the final name must resolve inside the download
                    // folder. A file name whose separators and dot segments lead out of the folder
                    // fails this check, and the catch reports a failure.
                    if (!isInsideFolder(fileFolder, file)
                            || !isInsideFolder(fileFolder, new File(fileFolder, mMessageEntity.getMessageId() + "_" + fileName))) {
                        throw new IOException("File name outside download folder: " + fileName);
                    }

                    fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;
                    // Reads are 1 KB each, and every read refreshes processUpdateTime for the
                    // watchdog.
                    while ((len = inputStream.read(buffer)) != -1) {

                        if (isTimeOut) {
                            return;
                        }

                        fileOutputStream.write(buffer, 0, len);
                        process += len;
                        processUpdateTime = System.currentTimeMillis();

                        // Progress is reported on every step of at least 5 points and at the end.
                        // Example: with 10,000 bytes in total, curPro is 6 after 600 bytes, so 6
                        // is reported and the next report waits for 11.
                        int curPro = (process * 100) / totalLength;

                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processNum = curPro;
                            Thread.sleep(30);
                            // Only mode 0 mirrors the progress into downLoadFileUrls.
                            downLoadFileUrls.put(downUrl, processNum);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }

                    if (isTimeOut) {
                        return;
                    }

                    // The end is marked before the rename, so the watchdog cannot fail a download
                    // that has already completed.
                    processUpdateTime = -1;
                    isDowning = false;
                    String targetFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download/" + mMessageEntity.getMessageId() + "_" + fileName;
                    file.renameTo(new File(targetFile));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    // MainActivity receives message 79 with the final path before the success
                    // callback runs.
                    if (MainActivity.handler != null) {
                        Message fileMessage = new Message();
                        fileMessage.getData().putString("filePath", targetFile);
                        fileMessage.what = 79;
                        MainActivity.handler.sendMessage(fileMessage);
                    }

                    downloadCallBack.onDownloadSuccess(mMessageEntity, targetFile);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            } else if (type == 1) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    HttpConnectEntity httpConnectEntity = openConn(downUrl + "&c=download");
                    InputStream inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();

                    Log.i("lujingang", "down totalLength=" + totalLength + "inputStream.isnull=" + (inputStream == null) + "downUrl=" + downUrl);

                    // Tip files go to <sd>/JalsaTec/<account>/<open groupId>/tips as
                    // temp_<tipId>.tip and are renamed to <tipId>.tip. The group comes from
                    // ChatActivity, not from this adapter.
                    File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips");

                    if (fileFolder.exists() == false) {
                        fileFolder.mkdirs();
                    }

                    File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips/" + "temp_" + mMessageEntity.getTipId() + ".tip");

                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;

                    // In modes 1 and 2 the watchdog starts after the connection and the file are
                    // open, so only the transfer counts toward the 60 seconds.
                    processUpdateTime = System.currentTimeMillis();
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();
                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });


                    while ((len = inputStream.read(buffer)) != -1) {
                        if (isTimeOut) {
                            return;
                        }
                        fileOutputStream.write(buffer, 0, len);
                        process += len;
                        processUpdateTime = System.currentTimeMillis();
                        int curPro = (process * 100) / totalLength;
                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processNum = curPro;

                            Thread.sleep(30);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }
                    if (isTimeOut) {
                        return;
                    }

                    processUpdateTime = -1;
                    isDowning = false;
                    String targetFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips/" + mMessageEntity.getTipId() + ".tip";
                    file.renameTo(new File(targetFile));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    downloadCallBack.onDownloadSuccess(mMessageEntity, targetFile);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    MyLog.write("DownFileThread tipFile", "down error=" + e.toString());
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    HttpConnectEntity httpConnectEntity = openConn(downUrl);
                    InputStream inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();

                    Log.i("lujingang", "down totalLength=" + totalLength + "inputStream.isnull=" + (inputStream == null) + "downUrl=" + downUrl);

                    // The saved name is the URL's last path segment, so a URL ending in
                    // /files/a.pdf gives a.pdf. A URL without a slash keeps the whole string.
                    String fileName = "";
                    try {
                        int index = downUrl.lastIndexOf("/");
                        fileName = downUrl.substring(index + 1);
                    } catch (Exception e) {
                    }
                    String target = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/download/" + fileName;
                    File targetFile2 = new File(target);
                    File downloadFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/download");
                    // Only the final target is checked here; the temp file sits in the same parent
                    // folder.
                    if (!isInsideFolder(downloadFolder, targetFile2)) {
                        throw new IOException("File name outside download folder: " + fileName);
                    }
                    String savePath = targetFile2.getParentFile().toString();
                    File fileFolder = new File(savePath);
                    if (fileFolder.exists() == false) {
                        fileFolder.mkdirs();
                    }

                    File local = new File(savePath + "/temp_" + targetFile2.getName());

                    final FileOutputStream fileOutputStream = new FileOutputStream(local);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;

                    processUpdateTime = System.currentTimeMillis();
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();
                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });


                    while ((len = inputStream.read(buffer)) != -1) {
                        if (isTimeOut) {
                            return;
                        }
                        fileOutputStream.write(buffer, 0, len);
                        process += len;
                        processUpdateTime = System.currentTimeMillis();
                        int curPro = (process * 100) / totalLength;
                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processNum = curPro;

                            Thread.sleep(30);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }
                    if (isTimeOut) {
                        return;
                    }

                    processUpdateTime = -1;
                    isDowning = false;
                    local.renameTo(new File(target));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    downloadCallBack.onDownloadSuccess(mMessageEntity, target);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    MyLog.write("DownFileThread tipFile", "down error=" + e.toString());
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            }
            // The flags are cleared after any mode that did not return early on a timeout.
            processUpdateTime = -1;
            isDowning = false;
            super.run();
        }



        /**
         * Opens path and returns its stream and content length in an HttpConnectEntity. A first
         * probe request follows redirects on its own; a 301 or 302 that remains, such as one
         * between http and https that HttpURLConnection does not follow by itself, restarts
         * openConn on the Location target. An empty path returns an empty entity, and connection
         * errors are logged and leave the stream null.
         */
        public HttpConnectEntity openConn(String path){
            HttpConnectEntity httpConnectEntity = new HttpConnectEntity();
            InputStream inputStream = null;
            int totalLen = 0;
            if (path != null && !path.trim().equals("")) {
                boolean isReDirect = false;
                // The branch is chosen by the path's scheme, in any case.
                if (path.trim().toLowerCase().startsWith("https:")) {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
                        conn.setInstanceFollowRedirects(true);
                        int statusCode = conn.getResponseCode();
                        // First request is only a probe. If it still reports 301 or 302, the
                        // Location target replaces path and openConn recurses on it. There
                        // is no limit on how many times this repeats.
                        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            // Location may be relative, so it is resolved against the URL the
                            // probe actually reached.
                            path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
                            isReDirect = true;
                        }

                        conn.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("lujingang", "ChatMessageadapter openUrl error3=" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lujingang", "ChatMessageadapter openUrl error4=" + e.toString());
                    }
                } else {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                        conn.setInstanceFollowRedirects(true);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
                            isReDirect = true;
                        }
                        conn.disconnect();

                    } catch (MalformedURLException e) {
                        Log.i("lujingang", "ChatMessageadapter openUrl error1=" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lujingang", "ChatMessageadapter openUrl error2=" + e.toString());
                    }
                }

                Log.i("lujingang", "path=" + path + "isReDirect=" + isReDirect);
                if (isReDirect) {
                    return openConn(path);
                }

                try {
                    // The second request does the download. The content length is read first,
                    // which also opens the connection, and reads time out after 30 seconds.
                    if (path.trim().toLowerCase().startsWith("https:")) {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(path).openConnection();
                            totalLen = httpsConn.getContentLength();
                            httpsConn.setInstanceFollowRedirects(true);
                            Log.i("lujingang", "rePath=" + (httpsConn.getURL().toString()).trim());
                            // Sets the HttpsURLConnection defaults used by connections created
                            // after this call.
                            HttpsURLConnectionTest(httpsConn);
                            httpsConn.setReadTimeout(30000);
                            Log.i("lujingang", "totalLen=" + totalLen);
                            Log.i("lujingang", "ChatMessageadapter openUrl 1");
                            inputStream = httpsConn.getInputStream();
                            Log.i("lujingang", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("lujingang", "ChatMessageadapter openUrl error7=" + e.toString());
                        }
                    } else {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            HttpURLConnection httpConn = (HttpURLConnection) new URL(path).openConnection();
                            totalLen = httpConn.getContentLength();
                            httpConn.setInstanceFollowRedirects(true);
                            Log.i("lujingang", "rePath=" + (httpConn.getURL().toString()).trim());
                            httpConn.setReadTimeout(30000);
                            Log.i("lujingang", "rePath2=" + (httpConn.getURL().toString()).trim() + "totalLen=" + totalLen);
                            inputStream = httpConn.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("lujingang", "ChatMessageadapter openUrl error6=" + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("lujingang", "ChatMessageadapter openUrl error5=" + e.toString());
                }

                httpConnectEntity.setInputStream(inputStream);
                httpConnectEntity.setLength(totalLen);
                return httpConnectEntity;
            }

            return httpConnectEntity;
        }

        /**
         * Compares canonical paths, so dot segments and links are resolved first. The separator
         * suffix stops a sibling such as download2 from passing as inside download. Example:
         * folder /a/download and file /a/download/../x resolve to /a/x, which fails the check.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String basePath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }

        /**
         * Builds a TLS context whose trust manager delegates to the platform default, and makes it
         * and the strict hostname verifier the process-wide defaults for HttpsURLConnection. If no
         * TLS context can be created, only the hostname verifier is set.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection httpsConn) {
            SSLContext sc = null;
            X509TrustManager xtm = new MyX509TrustManager();
            X509TrustManager mytm[] = {xtm};
            try {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, mytm, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            if (sc != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }

        /**
         * Delegates client and server checks to the first X509 trust manager of the default
         * TrustManagerFactory. The factory is initialised with a null KeyStore, so it uses the
         * platform's default trust store. If no such manager is found, every check throws and no
         * issuers are accepted.
         */
        private class MyX509TrustManager implements X509TrustManager {
            // platform trust manager that does the actual certificate validation
            private X509TrustManager defaultTrustManager;

            MyX509TrustManager() {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager) trustManager;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }

            public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default trust manager");
                }
                defaultTrustManager.checkClientTrusted(cert, s);
            }

            public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default trust manager");
                }
                defaultTrustManager.checkServerTrusted(cert, s);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
            }
        }
    }

    /**
     * A clickable link span that, on click, opens its URL in MyWebView with type 10.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Log.i("lujingang","url="+mUrl);
            Intent intent = new Intent();
            intent.setClass(currentContext, MyWebView.class);
            intent.putExtra("type", 10);
            intent.putExtra("url", mUrl);
            currentContext.startActivity(intent);

        }
    }
}
