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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs the chat list. Each row's layout is chosen from the message type and from whether the
 * sender's short number equals Constants.shortNum (the local user).
 */
public class ChatMessageAdapter extends BaseAdapter {

    public interface MutiDeleteListener {
        void onSelect(int position);
    }

    public interface LOCATIONCallBack {
        void onLocation(double latitude, double longitude, String address, String name, long time);
    }

    public interface DownloadCallBack {
        void onDownloadFail(MessageEntity entity);

        void onDownloadStart(MessageEntity entity);

        void onDownloadSuccess(MessageEntity entity, String filePath);

        void onUpdateProgress(MessageEntity entity, int progress);
    }

    private final String TAG = "ChatMessageAdapter";

    private Context currentContext;

    private LayoutInflater inflater;

    private List<MessageEntity> messageList = null;
    private GroupEntity mGroupEntity;

    public static boolean isUpdateList = true;
    public static Map<String, String> loadingUrlMap = new HashMap<String, String>();
    public static Map<String, Integer> downLoadFileUrls = new HashMap<String, Integer>();

    AnimationDrawable anim;
    BubbleLayout bubbleLay;
    private LOCATIONCallBack locationListener;
    private MutiDeleteListener mutiDeleteListener;
    DisplayImageOptions options;
    PopupWindow pop_message_operate_items;
    PopupWindow pop_resend;
    private PopupWindow popupWindow;
    private View view_create_menu;
    private Map<String, MessageEntity> mutiDeleteList = new HashMap<String, MessageEntity>();
    long palyMessageId = 0;
    long lastPanicSendTime = 0;
    float topImageViewWidth = 0;
    int topImageViewHeigth = 0;
    Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
    Map<String, Bitmap> mediaNoticePreviewIconMap = new HashMap<String, Bitmap>();
    int maxTopImageWidth = 0;
    private Handler handler;

    /**
     * isUpdateList is static, so every refresh sets the flag for all adapter instances.
     */
    @Override
    public void notifyDataSetChanged() {
        isUpdateList = true;
        super.notifyDataSetChanged();
    }

    public ChatMessageAdapter(Context context, List<MessageEntity> messageList, GroupEntity mGroupEntity) {
        this.currentContext = context;
        // The list must not be null. A list of 0 or 1 messages is kept as given. The adapter keeps
        // this same list object, so whatever the call does to it is what gets shown.
        if (messageList.size() > 1)
        {
            shellNoticeMessageSortByTime(messageList, messageList.size());
        }
        this.messageList = messageList;
        this.mGroupEntity = mGroupEntity;
        inflater = LayoutInflater.from(currentContext);

        WindowManager wm = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
        // Screen width minus four paddings. For example, a 1080 px screen with 20 px padding gives
        // 1000 px.
        topImageViewWidth = wm.getDefaultDisplay().getWidth() - currentContext.getResources().getDimension(R.dimen.calendar_message_padding_left) * 4;//减去4个边的填充
        // Half the width, truncated, gives a 2:1 frame. For example, 1000 px wide gives 500 px
        // high.
        topImageViewHeigth = (int) (topImageViewWidth / 2);

        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    MessageEntity updateMessage = (MessageEntity) msg.getData().getSerializable("message");
                    if (updateMessage != null) {
                        // ChatActivity.groupEntity is static and must be non-null when this
                        // message arrives. State and progress are reset only for messages of the
                        // currently open group, but the list is refreshed either way.
                        if (updateMessage.getGroupId() == (ChatActivity.groupEntity.getGroupId())) {
                            updateMessage.setMessageState(0);
                            updateMessage.setProgress(0);
                            updateDownLoadProgress(updateMessage);
                        }
                    }
                    notifyDataSetChanged();
                }
                else if (msg.what == 2) {
                    String destFilePath = msg.getData().getString("destFilePath");
                    String autoId = msg.getData().getString("autoId");
                    // The shared playback animation is stopped before either branch, so the old
                    // row's indicator does not keep running.
                    if(AudioPlayService.anim != null)
                    {
                        AudioPlayService.anim.stop();
                        AudioPlayService.anim = null;
                    }

                    // The playing key is path plus autoId concatenated. Tapping the clip that is
                    // already playing stops it. Any other clip stops the service first and then
                    // restarts it with the new path, so only one clip plays. currentPlayPath must
                    // never be null here.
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
                    // Refreshes the list 500 ms later so the rows redraw their play state after
                    // the service has switched.
                    if (handler != null) handler.sendEmptyMessageDelayed(3, 500);
                } else if (msg.what == 3) {
                    // Exceptions from the delayed refresh are swallowed, so a refresh that arrives
                    // after the list is gone does not crash.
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
     * Static, so it is shared by every adapter instance.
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
     * The id is the position, so it changes whenever rows are inserted or removed above.
     */
    @Override
    public long getItemId(int position) {
        if (messageList != null)
            return position;
        else
            return 0;
    }

    /**
     * Shows the bitmap stored at imagePath if it can be read. Otherwise starts at most one
     * background download per URL into that path.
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

        Bitmap logoBitmap = getBitMap(imagePath);
        // Preview images get the fixed 2:1 height computed in the constructor.
        if (logoBitmap != null) {
            //下载完成并且读取bitmap成功了
            if (isPreview && logoBitmap != null) {
                ViewGroup.LayoutParams para = ivIcon.getLayoutParams();
                para.height = topImageViewHeigth;
                ivIcon.setLayoutParams(para);
            }

            // Plain text wins over rounded corners when both flags are set.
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
                DownNewsImageThread downNewsImageThread = new DownNewsImageThread(imagePath, null,
                        logoUrl, new DownNewsImageThread.DownloadCallBack() {
                    @Override
                    public void onDownloadSuccess(SafetyNewsEntity safetyNewsEntity, String filePath) {
                        // The marker is cleared before the checks below. An empty or unreadable
                        // file therefore lets the next bind try again.
                        loadingUrlMap.remove(logoUrl);
                        File file = new File(filePath);
                        // A zero-length file counts as a failure and triggers no refresh.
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
                            // A successful download only refreshes the list. The next bind calls
                            // loadImage again and then finds the bitmap at imagePath.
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
                        // A failure clears the marker, so the download is retried on the next
                        // bind.
                        loadingUrlMap.remove("" + logoUrl);
                    }
                });
                downNewsImageThread.start();//异步下载图片，完成后触发onDownloadSuccess回调
            }
        }
    }

    /**
     * BaseAdapter requires every returned value to lie in 0..getViewTypeCount()-1. Values here
     * range from 0 to 32, mostly as sender/receiver pairs.
     */
    @Override
    public int getItemViewType(int position) {


        MessageEntity msEntiy = messageList.get(position);

        switch (msEntiy.getMessageType()) {
            case 1:
            {
                String msgContent = msEntiy.getCalendarInfoJson();
                // Type 1 uses a calendar layout only when the state code is 17, 18 or 19 and the
                // calendar JSON is non-empty. Code 17 returns 0 for both sender and receiver.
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
                    // Type 1 without calendar content falls back to the plain text pair.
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
}
