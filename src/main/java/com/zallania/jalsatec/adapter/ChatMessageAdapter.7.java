package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.VideoView;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.DownNewsImageThread;
import com.zallania.support.StatisticHttpReq;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter
{
    private Context currentContext;
    private Handler handler;
    private PopupWindow popupWindow;
    /**
     * Keys are "" + url, so a null url is stored as "null". A present key means a download for
     * that url is running. The map is static, so one download per url is shared by every adapter
     * instance, and the entry is removed on success or failure.
     */
    public static Map<String, String> loadingUrlMap = new HashMap();
    /**
     * Height applied to the image view when loadImage is called with isCenterCrop and a cached
     * bitmap exists.
     */
    int topImageViewHeigth;
    BubbleLayout bubbleLay;
    Map<String, Bitmap> iconMap;
    private View view_create_menu;

    /**
     * Lifecycle callbacks for a download tied to a MessageEntity; progress is reported as an int.
     */
    public interface DownloadCallBack
    {
        void onUpdateProgress(MessageEntity messageEntity, int progress);

        void onDownloadSuccess(MessageEntity messageEntity, String filePath);

        void onDownloadStart(MessageEntity messageEntity);

        void onDownloadFail(MessageEntity messageEntity);
    }

    /**
     * Fills safetyNewsEntity from the news JSON in msg. The ten fields read with get() are
     * required: if any key is missing, JSONException aborts the whole method before any setter
     * runs, so the entity is left untouched. A JSON null comes back as JSONObject.NULL and is
     * stored as the string "null".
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

            // Optional media and group fields each sit in their own try, so a missing key only
            // skips that one setter.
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

            // Any failure in this block, including a non-array "sponsors", drops the whole list
            // and setSponsors is never called. A missing field inside one sponsor only skips that
            // field.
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

                    // Sponsors get type 2 and the group id only when groupID is non-empty;
                    // otherwise the type stays at whatever Sponsor starts with.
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

            // The raw message is kept alongside the parsed fields.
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
     * Rounds the initial sample size up to a power of two while it is 8 or less, and to the next
     * multiple of 8 above that. Initial 3 gives 4, 9 gives 16, 20 gives 24.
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
     * Passing -1 for either limit disables it. lowerBound is the smallest factor that keeps w*h
     * under maxNumOfPixels. upperBound is the largest factor that keeps both sides at least
     * minSideLength. When the two conflict, the pixel limit wins. Example: 4000x3000 with a limit
     * of 1080*1920 pixels gives lowerBound ceil(sqrt(5.79)) = 3. minSideLength 3240 gives
     * upperBound 0, so the result is 3, which computeSampleSize rounds to 4.
     */
    private static int computeInitialSampleSize(int width, int height, int minSideLength, int maxNumOfPixels)
    {
        int w = width;
        int h = height;

        // The cast makes the product a double, so large dimensions cannot overflow int.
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
     * currentContext must be an Activity. The content view's drawing rect is the screen size used
     * for scaling. Returns null when the file cannot be decoded.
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
            // Bounds only: fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(path, opts2); // got the bitmap in options

            int realwidth2, reaHight2;
            realwidth2 = opts2.outWidth;
            reaHight2 = opts2.outHeight;
            // Both quotients are whole numbers computed before conversion to float. A 3000x2000
            // image on a 1080x1920 area gives scaleW 2 and scaleH 1. A zero-sized content view
            // throws ArithmeticException here, which lands in the catch below.
            float scaleW = realwidth2 / screenWidth;
            float scaleH = reaHight2 / screenHight;
            float maxScal = Math.max(scaleW, scaleH);

            // Three times the shorter screen side; with this limit computeSampleSize usually
            // returns the pixel-based lower bound.
            int minSideLength = Math.min(screenWidth * 3, screenHight * 3);

            int computedSampleSize = computeSampleSize(realwidth2, reaHight2, minSideLength, screenWidth * screenHight);

            // Images up to 5 times the screen decode at full size. Above that: 6 gives 2, 7 to 8
            // gives 3, 9 to 10 gives 4, and anything larger uses the computed size.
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
        Bitmap b3 = BitmapFactory.decodeFile(path,opts);
        return b3;
    }
    /**
     * Shows the cached file at saveUrl if it decodes. Otherwise it starts one background download
     * of url into saveUrl. The download never sets the image itself; it asks the handler to
     * refresh with message 3, and the next call finds the file. isSetBitmap skips rounding even
     * when isRound is set.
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
            // A second call while the same url is still downloading returns without starting
            // another thread.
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
                    // An empty file counts as a failure: no refresh is requested, and the url is
                    // already free for a retry.
                    if (((new File(saveUrl).length())) == 0) {
                        Log.i("chatdebug", "onDownloadSuccess return1");
                        return;
                    }

                    // Decodes only to check that the file is a usable image; the bitmap is not
                    // kept.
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
     * Plays VideoPath in a full-screen popup over parent; context must be an Activity.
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


        // A touch outside the popup dismisses it and is consumed.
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
     * Sends a fire-and-forget view record for a news item, msg_type "1". The statistic url is
     * taken from the account's preferences only while the cached value is empty. Every exception
     * is swallowed, and the result is only logged.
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
                // org.json drops a key whose value is null, so a null groupID leaves group_id out
                // of the body.
                calDataObject.put("group_id", groupID);
                calDataObject.put("online_token", Constants.online_token);
            }
            catch (Exception e)
            {

            }
            String json = calDataObject.toString();
            Log.i("chatdebug", "Constants.invitation_url=" + Constants.invitation_url);

            // Encoded with the platform default charset, which is UTF-8 on Android.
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
     * Same request as nwesStatistic, but msg_type "2" and the id is the calendar event id.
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
     * Builds and shows the author, subscribe and copy menu under parent, with its arrow near the
     * right edge. currentContext must be an Activity.
     */
    private void showCreateMenu(View parent, SafetyNewsEntity safetyNewsEntity)
    {
        // These static fields of CreateGroupMainActivity are cleared every time this menu opens.
        CreateGroupMainActivity.nimsJsonInfo = "";
        CreateGroupMainActivity.reunificationSchoolName = "";
        view_create_menu = LayoutInflater.from(currentContext).inflate(R.layout.safety_news_pop_menu, null);
        // An unspecified measure gives the content size before the popup is shown, which the arrow
        // position below depends on.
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

        // Subscribe is hidden when the news has no group or when softClientType is 2.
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
                        // ChatActivity's handler receives the entity under "safetyNewsEntity";
                        // nothing is sent if that handler is null.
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
                // News type 1 copies the text url, 2 the image url, 3 the video url; any other
                // type copies an empty string.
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
        // Places the arrow one icon width plus one arrow width in from the bubble's right side.
        bubbleLay.setArrowPosition(bubbleWidth - calendar_more_cion_width - mArrowWidth);

        int x = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();

        // The x offset is the full display width; the popup is kept on screen, so it sits against
        // the right edge.
        popupWindow.showAsDropDown(parent, x, 0);
    }

    /**
     * Opens the video in its own activity with a scale-in transition; context must be an Activity.
     */
    public void showPoPVideo(Context context, final String videoUrl)
    {
        Intent intent = new Intent(context, MyVideoViewActivity.class);
        intent.putExtra("videoPath", videoUrl);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
    }
}
