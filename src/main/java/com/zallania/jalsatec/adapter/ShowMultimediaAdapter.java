/*
 * Shows a tip's video, audio and picture attachments as list cells, each with a thumbnail, a
 * duration label and a round download-progress ring. getView resolves each item's local file,
 * either the item value when it already names an existing file or a path built from the SD root,
 * account, group id, tip id and item name. It then fills the cell and binds a tap handler that
 * opens or plays the file, or starts a DownFileThread when the file is absent. Download progress
 * lives in static maps on TipTypeActivity keyed by the item value, and worker-thread callbacks
 * post message 1 to the static handler so the list refreshes on the UI thread. Audio playback
 * state is shared through static fields of AudioPlayService: currentPlayPath, anim and iv_voice.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowMultimediaAdapter extends BaseAdapter {
    /**
     * Items in cell order; getCount returns its size and getView indexes into it directly.
     */
    List<MyTipOption> list;
    Context mContext;
    /**
     * URLs of downloads in progress: DownFileThread adds its URL in its constructor and removes it
     * on success, failure or timeout; synchronized because those removals run on worker threads.
     */
    public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keys are path + playID; startPlay adds one per playback and removes it on completion or
     * error, and a tap on any icon clears the whole map.
     */
    public static Map<String, String> playingAudioPath = new HashMap<>();
    Map<String, String> downingUrls = new HashMap<String, String>();
    Map<String, RoundProgressBar> processViews = new HashMap<String, RoundProgressBar>();
    String groupId = "";
    /**
     * Static, so each new adapter replaces the handler that earlier adapters' download callbacks
     * post to.
     */
    public static Handler handler;
    /**
     * Video thumbnail cache keyed by absolute file path; filled by the background task in getView
     * and read on the next getView pass.
     */
    HashMap<String, Bitmap> mediaNoticePreviewIconMap = new HashMap<>();
    /**
     * Keyed and valued by download URL; an entry is added when a download fails and removed when
     * the same URL later succeeds.
     */
    Map<String, String> failedDownUrl = new HashMap<String, String>();

    /**
     * Must run on a thread with a Looper, because the no-argument Handler constructor binds to the
     * current thread's Looper.
     */
    public ShowMultimediaAdapter(Context context, List<MyTipOption> list, String groupId) {
        mContext = context;
        this.list = list;
        this.groupId = groupId;

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 1 triggers a refresh; any other message just goes to the base
                // handler.
                if (msg.what == 1) {
                    notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The resource must be an animation-list, since the drawable is cast to AnimationDrawable; a
     * different resource type would throw ClassCastException here.
     */
    public static void startPlayAnimation(ImageView bt) {
        if (bt != null) {
            bt.setImageResource(R.anim.anim_chat_audio);
            AnimationDrawable animationDrawable = (AnimationDrawable) bt.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Setting a static image replaces the running frame animation; cancel also stops any view
     * animation attached to the ImageView.
     */
    public void stopPlayAnimation(ImageView bt) {
        if (bt != null) {
            bt.setImageResource(R.drawable.audio_play1);
            Animation animation = bt.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        }
    }

    /**
     * Paints an opaque rounded rectangle with a 15 px corner radius, then draws the source with
     * SRC_IN so only the pixels inside that rectangle remain. A 100x80 input gives a 100x80
     * ARGB_8888 output with transparent corners. Any exception, including a null input, returns
     * the input unchanged, so null in gives null out.
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;

        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            final float roundPx = 15;

            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent, so the area outside the rounded
            // rectangle stays empty.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the destination, the rounded rectangle, is
            // already opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);

        } catch (Exception e) {
            return bitmap;
        }
        return output;
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private class HoldView {
        ImageView iv_icon;
        ImageView iv_video_icon;
        ImageView iv_delete;
        TextView tv_time;
        RoundProgressBar round_progress_bar;
        FrameLayout process_fragment;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {

        // 获取当前位置的数据
        final MyTipOption map = list.get(index);
        HoldView holdView;// 视图容器
        if (convertView == null) {
            holdView = new HoldView();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.multimedia_adapter_item, null);
            holdView.iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            holdView.iv_video_icon = (ImageView) convertView.findViewById(R.id.iv_video_tag);
            holdView.iv_delete = (ImageView) convertView
                    .findViewById(R.id.iv_delete_icon);
            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holdView.process_fragment = (FrameLayout) convertView.findViewById(R.id.process_fragment);
            holdView.round_progress_bar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
            // 为容器设置标签
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // Recycled rows still show the previous item's label, delete icon, video tag and ring, so
        // every optional view is hidden before this item sets them again.
        holdView.tv_time.setVisibility(View.GONE);

        holdView.iv_delete.setVisibility(View.GONE);
        holdView.iv_video_icon.setVisibility(View.GONE);
        holdView.process_fragment.setVisibility(View.GONE);
        // The ring shows when a progress entry exists for this URL or the item is flagged as
        // downloading; a flagged item with no entry shows 0.
        int process = 0;
        if (TipTypeActivity.downingProcessMap.get(map.getValue()) != null) {
            process = (int) TipTypeActivity.downingProcessMap.get(map.getValue());
        }
        if (process >= 0 && (TipTypeActivity.downingProcessMap.get(map.getValue()) != null || map.isDowing())) {
            try {
                holdView.process_fragment.setVisibility(View.VISIBLE);
                holdView.round_progress_bar.setProgress(process);
            } catch (Exception e) {
            }
        }

        if (map.getTag().equals("Video")) {
            // The default location is
            // <sd>/JalsaTec/<account>/<groupId>/tipAttachment/<tipId>/<name>. If map.getValue()
            // itself names an existing file, that path is used instead. Otherwise the value is the
            // download URL, and it is also the key in downingProcessMap and downingUrlsMap.
            String path = FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account
                    + "/" + ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId();

            String filePath = path + "/" + map.getName();
            final File f = new File(map.getValue());
            Log.i("tipmedia", "video path=" + filePath + "value=" + map.getValue() + "valueFile.exits=" + f.exists());
            if (f.exists())
                filePath = map.getValue();
            final File file = new File(filePath);
            File tempFile = new File("" + map.getValue());
            // No local copy yet: show the placeholder and no duration.
            if (!file.exists()) {
                holdView.iv_icon.setImageResource(R.mipmap.tip_video_default);
            } else {
                // Prepares a player synchronously just to read the duration. Milliseconds are
                // rounded to seconds, so 1499 ms gives "1's" and 400 ms rounds to 0, which leaves
                // the label hidden.
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(file.getAbsolutePath());

                    player.prepare();
                    int duration = Math.round(player.getDuration() / 1000f);
                    player.release();
                    if (duration > 0) {
                        holdView.tv_time.setVisibility(View.VISIBLE);
                        holdView.tv_time.setText(duration + "'s");
                    }
                } catch (Exception e) {
                    // A file the player cannot open leaves the label hidden; the player is still
                    // released.
                    player.release();
                }
                holdView.iv_video_icon.setVisibility(View.VISIBLE);
                Bitmap mediaIcon = null;

                // On a cache miss the placeholder is shown now, and the background task fills the
                // cache and refreshes the list so the next pass finds the bitmap.
                mediaIcon = mediaNoticePreviewIconMap.get(file.getAbsolutePath());
                Log.i("tipmedia", "video bitmap=" + (mediaIcon != null));
                if (mediaIcon != null) {
                    holdView.iv_icon.setImageBitmap(mediaIcon);
                } else {
                    holdView.iv_icon.setImageResource(R.mipmap.tip_video_default);
                    new AsyncTask<Bitmap, Void, Bitmap>() {
                        @Override
                        protected void onPostExecute(Bitmap result) {
                            try {
                                if (result != null && mContext != null) {
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected Bitmap doInBackground(Bitmap... params) {

                            GetFileImageView tempImageView = new GetFileImageView();
                            // Runs on a background thread; the size comes from the multimedia icon
                            // width and height dimensions.
                            Bitmap videoBitmap = tempImageView.getVideoThumbnail(file.getAbsolutePath()
                                    , mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width)
                                    , mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height)
                                    , MediaStore.Video.Thumbnails.MICRO_KIND);
                            videoBitmap = GetRoundedCornerBitmap(videoBitmap);

                            mediaNoticePreviewIconMap.put(file.getAbsolutePath(), videoBitmap);
                            return videoBitmap;
                        }
                    }.execute();
                }
            }
        } else if (map.getTag().equals("Audio")) {
            // Same file resolution as the video branch.
            String path = FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account
                    + "/" + ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId();

            String filePath = path + "/" + map.getName();
            final File f = new File(map.getValue());
            Log.i("tipmedia", "audio path=" + filePath + "value=" + map.getValue() + "valueFile.exits=" + f.exists());
            if (f.exists())
                filePath = map.getValue();
            final File file = new File(filePath);
            File tempFile = new File("" + map.getValue());
            // Both branches show the same default audio icon.
            if (!file.exists()) {
                holdView.iv_icon.setImageResource(R.mipmap.tip_audio_default);
            } else {
                holdView.iv_icon.setImageResource(R.mipmap.tip_audio_default);
            }
            // If the service is playing this file, the playing animation moves to this cell's
            // icon. Recycling can change which ImageView shows the item, so the old icon is
            // stopped and reset first. currentPlayPath must not be null for this equals call.
            if (AudioPlayService.currentPlayPath.equals(file.getAbsolutePath())) {
                if (AudioPlayService.anim != null) {
                    AudioPlayService.anim.stop();
                    AudioPlayService.anim = null;
                }
                if (AudioPlayService.iv_voice != null) {
                    AudioPlayService.iv_voice.setImageResource(R.mipmap.tip_audio_paly1);
                    AudioPlayService.iv_voice = null;
                }
                AudioPlayService.iv_voice = holdView.iv_icon;
                AudioPlayService.startPlayAnimation();
            }
            // Runs even when the file is missing; setDataSource then throws and the label stays
            // hidden.
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(file.getAbsolutePath());

                player.prepare();
                int duration = Math.round(player.getDuration() / 1000f);
                player.release();
                if (duration > 0) {
                    holdView.tv_time.setVisibility(View.VISIBLE);
                    holdView.tv_time.setText(duration + "'s");
                }
            } catch (Exception e) {
                player.release();
            }
        } else if (map.getTag().equals("Picture")) {
            // Picture thumbnails are decoded synchronously on the UI thread on every getView, with
            // no cache.
            String path = FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account
                    + "/" + ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId();

            String filePath = path + "/" + map.getName();
            final File f = new File(map.getValue());
            Log.i("tipmedia", "Pic path=" + filePath + "value=" + map.getValue() + "valueFile.exits=" + f.exists());
            if (f.exists())
                filePath = map.getValue();
            final File file = new File(filePath);
            File tempFile = new File("" + map.getValue());
            if (!file.exists()) {
                holdView.iv_icon.setImageResource(R.mipmap.tip_pic_default);
            } else {

                GetFileImageView tempImageView = new GetFileImageView();
                Bitmap videoBitmap = tempImageView.getImageThumbnail(file.getAbsolutePath()
                        , mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width)
                        , mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height)
                );
                // A null thumbnail stays null through the corner rounding and falls back to the
                // default picture icon.
                videoBitmap = GetRoundedCornerBitmap(videoBitmap);
                if (videoBitmap != null) {
                    holdView.iv_icon.setImageBitmap(videoBitmap);
                } else {
                    holdView.iv_icon.setImageResource(R.mipmap.tip_pic_default);
                }
            }
        }

        // The anonymous listener can only capture effectively final locals, so the recycled holder
        // is copied here.
        final HoldView finalHoldView = holdView;
        // Resolves the file again at tap time, because a download may have finished since the cell
        // was bound.
        holdView.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account
                        + "/" + ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + TipTypeActivity.tipEntity.getTipId();

                String filePath = path + "/" + map.getName();
                File f = new File(map.getValue());
                Log.i("tipmedia", "tipoption path=" + filePath + "value=" + map.getValue() + "valueFile.exits=" + f.exists());
                if (f.exists())
                    filePath = map.getValue();
                File file = new File(filePath);
                try {
                    boolean currentPlaying = false;
                    if (file.exists() && map.getTag().equals("Audio") && AudioPlayService.currentPlayPath.equals(filePath)) {
                        currentPlaying = true;
                    }
                    // Any tap first stops the audio service and resets the animated icon, so at
                    // most one attachment plays and a video or picture tap also ends audio.
                    AudioPlayService.currentPlayPath = "";
                    mContext.stopService(new Intent(mContext, AudioPlayService.class));
                    playingAudioPath.clear();
                    if (AudioPlayService.anim != null) {
                        AudioPlayService.anim.stop();
                        AudioPlayService.anim = null;
                    }
                    if (AudioPlayService.iv_voice != null) {
                        AudioPlayService.iv_voice.setImageResource(R.mipmap.tip_audio_default);
                        AudioPlayService.iv_voice = null;
                    }

                    // Tapping the audio that is playing only stops it
                    if (currentPlaying) {
                        return;
                    }
                } catch (Exception e) {

                }
                // A local copy exists: open it according to the item tag.
                if (file.exists()) {

                    try {
                        if (map.getTag().equals("Video")) {
                            Intent intent2 = new Intent();
                            intent2.putExtra("path", file.getAbsolutePath());
                            intent2.setClass(mContext, VideoPlayerActivity.class);
                            mContext.startActivity(intent2);
                            notifyDataSetChanged();
                        } else if (map.getTag().equals("Audio")) {
                            if (AudioPlayService.anim != null) {
                                AudioPlayService.anim.stop();
                                AudioPlayService.anim = null;
                            }
                            if (AudioPlayService.iv_voice != null) {
                                AudioPlayService.iv_voice.setImageResource(R.mipmap.tip_audio_default);
                                AudioPlayService.iv_voice = null;
                            }
                            AudioPlayService.iv_voice = finalHoldView.iv_icon;
                            Intent intent = new Intent();
                            intent.setClass(mContext, AudioPlayService.class);
                            intent.putExtra("path", file.getAbsolutePath());
                            mContext.startService(intent);
                        } else if (map.getTag().equals("Picture")) {
                            // open returns null for a file it cannot build an intent for; that
                            // case and a failed launch both show the same toast.
                            OpenFile openFile = new OpenFile();
                            Intent intent2 = openFile.open(file.getAbsolutePath());
                            if (intent2 == null) {
                                Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                mContext.startActivity(intent2);
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            }
                            notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                    }
                } else if (!file.exists() && TipTypeActivity.downingUrlsMap.get(map.getValue()) == null) {
                    // Offline: show a one-button dialog instead of downloading; the negative
                    // button is hidden.
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mContext);
                        builder.setCommentStr(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                    } else {
                        File directory = new File(path);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        // The download is written under a "temp_" name and renamed at the end, so
                        // the final name, which getView checks with exists(), never points at a
                        // partial file.
                        String tempFilePath = path + "/" + "temp_" + map.getName();
                        final String finalFilePath = path + "/" + map.getName();
                        // Canonical-path check on both targets: a name whose ".." segments lead
                        // outside the attachment directory gets a toast and no download.
                        if (!isInsideFolder(directory, new File(tempFilePath))
                                || !isInsideFolder(directory, new File(finalFilePath))) {
                            Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Registering progress 0 and the URL in downingUrlsMap before the thread
                        // starts makes later taps on this item fail the check above, so one tap
                        // starts one download.
                        if (!map.isDowing() || TipTypeActivity.downingProcessMap.get(map.getValue()) == null) {
                            map.setDowing(true);
                            TipTypeActivity.downingProcessMap.put("" + map.getValue(), 0);
                            notifyDataSetChanged();
                            TipTypeActivity.downingUrlsMap.put(map.getValue(), "");
                            // These callbacks run on the download thread, or the watchdog thread
                            // on timeout, so UI refreshes go through the handler instead of
                            // calling notifyDataSetChanged directly.
                            DownFileThread downFileThread = new DownFileThread(map.getValue(), tempFilePath, finalFilePath, new DownloadCallBack() {
                                @Override
                                public void onUpdateProgress(String downUrl, int processPercent) {
                                    // The percentage is always stored; a refresh is posted only
                                    // while Constants.mContext is TipTypeActivity or
                                    // TipDetailsActivity, and both branches post the same message.
                                    TipTypeActivity.downingProcessMap.put(downUrl, processPercent);
                                    if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {

                                        try {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {
                                        try {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onDownloadStart() {

                                }

                                @Override
                                public void onDownloadSuccess(String url) {

                                    // Clears the downloading flag and both shared entries so the
                                    // next getView hides the ring and finds the renamed file.
                                    map.setDowing(false);
                                    TipTypeActivity.downingProcessMap.remove(url);
                                    TipTypeActivity.downingUrlsMap.remove(url);
                                    failedDownUrl.remove("" + url);
                                    if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                                        try {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {
                                        try {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onDownloadFail(String url) {

                                    // Records the failure and clears progress state so a later tap
                                    // can start a new download; TipTypeActivity.handler gets 19,
                                    // TipDetailsActivity.handler gets 1 and then 2.
                                    failedDownUrl.put("" + url, "" + url);
                                    TipTypeActivity.downingProcessMap.remove(url);
                                    TipTypeActivity.downingUrlsMap.remove(url);
                                    map.setDowing(false);
                                    if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                                        try {
                                            if (handler != null) {
                                                handler.sendEmptyMessage(1);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (TipTypeActivity.handler != null) {
                                            TipTypeActivity.handler.sendEmptyMessage(19);
                                        }
                                    } else if (mContext != null && Constants.mContext != null && Constants.mContext instanceof TipDetailsActivity) {
                                        if (TipDetailsActivity.handler != null) {
                                            TipDetailsActivity.handler.sendEmptyMessage(1);
                                        }
                                        if (TipDetailsActivity.handler != null) {
                                            TipDetailsActivity.handler.sendEmptyMessage(2);
                                        }
                                    }
                                }
                            });

                            // The thread does the network and file work; this listener returns
                            // immediately.
                            downFileThread.start();
                        }
                        // Refreshes even when no new download was started.
                        notifyDataSetChanged();
                    }
                }

            }

        });


        return convertView;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. A separator is
     * appended so that "/a/b" does not match "/a/bc/x"; "/a/b/x" matches. If either path cannot be
     * resolved, the answer is false.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rounds half up: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which the cast truncates to 15.
     */
    private static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * start follows a successful start of playback, finished follows completion, and palyError
     * follows a failure to open, prepare or start.
     */
    public interface AudioPlayListener {
        void start();

        void finished();

        void palyError();
    }

    @SuppressLint("NewApi")
    public void startPlay(final String playID, final String path, final AudioPlayListener listener) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        playingAudioPath.put(path + playID, "");
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);

            mediaPlayer.prepare();

            // The completion listener is set before start, so even a very short clip releases the
            // player and clears its key.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MyLog.write("tipmedia", "media play onCompletion");
                    mediaPlayer.release();
                    playingAudioPath.remove(path + playID);
                    listener.finished();
                }

            });
            mediaPlayer.start();
            listener.start();
            MyLog.write("", "AudioPlayService onStart3");
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            listener.palyError();
            playingAudioPath.remove(path + playID);
            MyLog.write("", "AudioPlayService onStart error=" + e.toString());
            return;
        }
        try {
            AudioManager audiomanage = (AudioManager) Constants.mContext.getSystemService(Context.AUDIO_SERVICE);
            int volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume == 0 && Constants.mContext != null) {
                Toast.makeText(Constants.mContext, R.string.volumn_lower_info, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    //下载
    public interface DownloadCallBack {
        void onUpdateProgress(String downUrl, int processPercent);

        void onDownloadSuccess(String url);

        void onDownloadStart();

        void onDownloadFail(String url);
    }

    /**
     * Downloads one attachment on its own thread to a temp file, then renames it to the final
     * path. A watchdog task on LoginActivity.cachedExecutorService fails the download if progress
     * stalls. processUpdateTime, isDowning and isTimeOut are shared between this thread and the
     * watchdog.
     */
    class DownFileThread extends Thread {

        String downUrl, toLocalTempPath, toLocalPath;
        DownloadCallBack downloadCallBack;
        /**
         * Time of the last progress, read by the watchdog; 0 before the transfer, -1 once it has
         * finished.
         */
        long processUpdateTime = 0;
        boolean isDowning = false;
        /**
         * Set by the watchdog on a stall; the read loop and the catch block check it so the
         * failure is reported once.
         */
        boolean isTimeOut = false;

        public DownFileThread(String downUrl, String toLoacalTempPath, String toLoacalPath, DownloadCallBack callBack) {
            this.downUrl = downUrl;
            this.downloadCallBack = callBack;
            this.toLocalPath = toLoacalPath;
            this.toLocalTempPath = toLoacalTempPath;
            downLoadFileUrls.add(downUrl);

        }

        @Override
        public void run() {
            URL url = null;
            try {
                // The "&c=download" suffix is appended literally to the stored value.
                url = new URL(downUrl + "&c=download");
            } catch (MalformedURLException e) {
                downLoadFileUrls.remove(downUrl);
                downloadCallBack.onDownloadFail(downUrl);
                e.printStackTrace();
            }
            if (url != null) {
                HttpURLConnection httpURLConnection = null;
                try {
                    downloadCallBack.onDownloadStart();
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Only a 5-second connect timeout is set here; stalls during reading are left
                    // to the watchdog.
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setRequestMethod("GET");

                    int fileLength = httpURLConnection.getContentLength();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    final File file = new File(toLocalTempPath);
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    int downLoadLength = 0;
                    int processPercent = 0;
                    // Starts at 1 to match the first progress report below, which sends 1 rather
                    // than 0.
                    int lastProcess = 1;
                    isDowning = true;
                    processUpdateTime = System.currentTimeMillis();
                    final HttpURLConnection finalHttpURLConnection = httpURLConnection;
                    // Watchdog: fails the download when progress has not advanced for a minute
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Checks once a second. On a stall it sets isTimeOut, reports failure
                            // and closes the streams and connection, so a blocked read throws and
                            // the download thread ends without reporting again.
                            while (isDowning && processUpdateTime != -1) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (System.currentTimeMillis() - processUpdateTime > 60 * 1000 && processUpdateTime > 0) {
                                    MyLog.write("tipmedia", "down timeout 30s");
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(downUrl);
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();
                                        finalHttpURLConnection.disconnect();
                                    } catch (Exception e) {
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    // The ring starts at 1 rather than 0.
                    downloadCallBack.onUpdateProgress(downUrl, processPercent == 0 ? 1 : processPercent);
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        if (isTimeOut) {
                            return;
                        }
                        fileOutputStream.write(buffer, 0, bufferLength);
                        downLoadLength += bufferLength;
                        processUpdateTime = System.currentTimeMillis();
                        // The byte count is multiplied as a long so files over about 21 MB do not
                        // overflow int. With fileLength 10000, after 400 bytes temp is 40000, so
                        // 40000 / 10000 = 4, and 4 - 1 >= 3 gives a report of 4. Later reports
                        // need a gain of at least 3 points, except the last byte, which always
                        // reports.
                        long temp = downLoadLength * 100L;
                        if ((temp / fileLength) - lastProcess >= 3 || downLoadLength == fileLength) {
                            processUpdateTime = System.currentTimeMillis();
                            processPercent = (int) (temp / fileLength);
                            lastProcess = processPercent;
                            // Pauses 30 ms on each report.
                            Thread.sleep(30);
                            downloadCallBack.onUpdateProgress(downUrl, processPercent);
                        }
                    }
                    if (isTimeOut) {
                        return;
                    }
                    // -1 and isDowning false end the watchdog loop without a timeout.
                    processUpdateTime = -1;
                    isDowning = false;
                    // After the rename, getView and the tap handler find the file under its final
                    // name.
                    file.renameTo(new File(toLocalPath));

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    // Success is reported before the URL leaves downLoadFileUrls.
                    downloadCallBack.onDownloadSuccess(downUrl);
                    downLoadFileUrls.remove(downUrl);

                } catch (Exception e) {
                    // After a timeout the watchdog has already reported the failure, so it is only
                    // reported here when no timeout occurred.
                    isDowning = false;
                    if (!isTimeOut) {
                        downLoadFileUrls.remove(downUrl);
                        downloadCallBack.onDownloadFail(downUrl);
                    }
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }
}
