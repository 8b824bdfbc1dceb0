/*
 * Backs a list of attachment slots for a tip report, where each MyTipOption row is tagged Video,
 * Audio or Picture and is either empty (showing a capture icon) or filled (showing a thumbnail or
 * duration and a delete button). Tapping a filled slot plays or opens its file; tapping an empty
 * one asks for permissions and then either messages TipTypeActivity.handler to capture video or a
 * picture, or opens the audio recording panel built from views that the constructor looked up in
 * the host activity. Rows are changed in place by the delete and record callbacks, followed by
 * notifyDataSetChanged and a message 1 to TipReportAdapter.handler. Static state is shared with
 * TipTypeActivity (thumbnail cache, recordTipOption) and AudioPlayService (current path,
 * animation, bound icon).
 */
package com.zallania.jalsatec.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.RecordAudioView;
import com.zallania.jalsatec.widget.Mydialog;
import com.zallania.support.RecordMp4File;

import java.io.File;
import java.util.List;

public class MultimediaAdapter extends BaseAdapter {
    /**
     * Read only by the handler below, which updates its countdown text and switches it to the
     * completed state; null checks guard every use except the one in message 2, which relies on
     * the catch instead.
     */
    Mydialog recordTimeDialog;
    LinearLayout lay_record_audio = null;
    RelativeLayout layout_record_audio, layout_choose_audio;
    PopupWindow pop_audio;
    RippleBackground record_audio_anim;
    ImageView iv_record_audio_cancel, iv_select_audio, iv_delete_audio, iv_audio_icon;
    TextView tv_audio_time;
    FrameLayout bottom_frame_lay;
    View audio_record_lay;
    /**
     * Recorder that the handler stops on timeout, message 2 or a microphone error; it is nulled
     * after each stop, so a second stop message finds null and skips it.
     */
    RecordMp4File recordMp4File;
    /**
     * Start of the current recording in milliseconds, used by message 1 to compute the seconds
     * left.
     */
    long startTime;
    /**
     * Filled only when the 60-second limit is reached, taken from the recorder before it is
     * stopped and nulled.
     */
    String recoedAudioPath = "";
    Handler handler;
    Context mContext;
    /**
     * Slot rows shown by this adapter; getView and the listeners change these objects directly
     * rather than copying them.
     */
    List<MyTipOption> list = null;
    String groupId = "";
    /**
     * When false, getView disables the icon of each row it binds, so taps neither play nor
     * capture.
     */
    boolean editable = false;

    /**
     * The context is cast to Activity, so it must be one whose content holds all of these view
     * ids; the shared bottom frame starts hidden.
     */
    public MultimediaAdapter(Context context, List<MyTipOption> list, String groupId, boolean editable) {
        mContext = context;
        this.list = list;
        this.groupId = groupId;
        this.editable = editable;
        record_audio_anim = (RippleBackground) ((Activity) mContext).findViewById(R.id.record_audio_anim);
        audio_record_lay = ((Activity) mContext).findViewById(R.id.audio_record_lay);
        bottom_frame_lay = (FrameLayout) ((Activity) mContext).findViewById(R.id.bottom_frame_lay);
        bottom_frame_lay.setVisibility(View.GONE);
        tv_audio_time = (TextView) ((Activity) mContext).findViewById(R.id.record_info);
        iv_select_audio = (ImageView) ((Activity) mContext).findViewById(R.id.iv_select_audio);
        iv_delete_audio = (ImageView) ((Activity) mContext).findViewById(R.id.iv_delete_audio);
        iv_audio_icon = (ImageView) ((Activity) mContext).findViewById(R.id.iv_audio_record_icon);
        lay_record_audio = (LinearLayout) ((Activity) mContext).findViewById(R.id.lay_record_audio);
        iv_record_audio_cancel = (ImageView) ((Activity) mContext).findViewById(R.id.iv_record_audio_cancel);
        // A Handler made with no looper argument binds to the looper of the thread that builds the
        // adapter, so every message branch runs on that thread and can touch views directly.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message 1 is a countdown tick: if the recording started 45.8 s ago, time is 45
                // and leftTime is 15, which is shown; at 60 s or more the path is saved, the
                // recorder is stopped and the dialog shows completion.
                if (msg.what == 1) {
                    // seconds left of the 60-second recording limit
                    long time = (System.currentTimeMillis() - startTime) / 1000;
                    long leftTime = 60 - time;
                    if (leftTime <= 0) {
                        if (recordTimeDialog != null) {
                            recordTimeDialog.updateRecordTime("0");
                        }
                        if (recordMp4File != null) {
                            recoedAudioPath = recordMp4File.getSavePath();
                            recordMp4File.stopMediaRecorderAudio();
                            recordMp4File = null;
                        }
                        if (recordTimeDialog != null) {
                            recordTimeDialog.initCompleteDialog();
                        }
                    } else {
                        if (recordTimeDialog != null) {
                            recordTimeDialog.updateRecordTime(leftTime + "");
                        }
                    }
                } else if (msg.what == 2) {
                    if (recordMp4File != null) {
                        recordMp4File.stopMediaRecorderAudio();
                        recordMp4File = null;
                    }
                    try {
                        recordTimeDialog.initCompleteDialog();
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    if (recordTimeDialog != null && recordTimeDialog.isShowing()
                            && mContext != null) {
                        if (recordMp4File != null) {
                            recordMp4File.stopMediaRecorderAudio();
                            recordMp4File = null;
                        }
                        try {
                            if (recordTimeDialog.isShowing()) {
                                recordTimeDialog.dismiss();
                            }
                        } catch (Exception e1) {
                        }
                        try {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mContext);
                            builder.setCommentStr(R.string.mic_error);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setTitle(R.string.mic_error_title);
                            // Hides the negative button, so OK is the only way to close this
                            // message.
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }
                }
                // Passed to the base class last, after this message's branch has run.
                super.handleMessage(msg);
            }

        };
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem always returns null and getItemId always 0, so callers must index list themselves
     * instead of using these.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MyTipOption myTipOption = list.get(position);
        final HoldView holdView;
        String tempFileLocation = FileUtils.getSDPath() + "/JalsaTec/" +
                Constants.account + "/" + ChatActivity.groupEntity.getGroupId()
                + "/" + "tempAttachmentFiles";

        // Standard view recycling: a fresh row is inflated once and its child views are cached in
        // a HoldView tag, and a recycled row reuses that tag.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.multimedia_adapter_item, null);
            holdView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            holdView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holdView.iv_video_icon = (ImageView) convertView.findViewById(R.id.iv_video_tag);
            holdView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // A recycled row may carry the video badge and duration label of an earlier row, so both
        // are hidden first and only shown again by the branches below.
        holdView.iv_video_icon.setVisibility(View.GONE);
        holdView.tv_time.setVisibility(View.GONE);
        // Recorded video lives under the SD path, account, notice, group id and recordVideo; an
        // empty name or a missing file is treated as an empty slot.
        if (myTipOption.getTag().equals("Video")) {
            final File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                    Constants.account + "/notice/" + groupId + "/recordVideo/" + myTipOption.getName());
            if (!myTipOption.getName().equals("") && file.exists()) {
                holdView.iv_video_icon.setVisibility(View.VISIBLE);
                holdView.iv_delete.setVisibility(View.VISIBLE);
                // Duration is read by preparing a MediaPlayer synchronously: 2499 ms gives 2.499
                // and rounds to 2, while 2500 ms rounds up to 3, shown as "3's"; under 500 ms
                // rounds to 0 and the label stays hidden.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    float recordTime = (float) mediaPlayer.getDuration() / 1000f;
                    int recordTime_s = Math.round(recordTime);
                    mediaPlayer.release();
                    if (recordTime_s > 0) {
                        holdView.tv_time.setVisibility(View.VISIBLE);
                        holdView.tv_time.setText(recordTime_s + "'s");
                    }
                } catch (Exception e) {
                    // A file that cannot be prepared is left without a duration, and the player is
                    // still released.
                    mediaPlayer.release();
                }
                // Thumbnails are cached in TipTypeActivity.mediaNoticePreviewIconMap by absolute
                // path, so a row bound again reuses the rounded bitmap instead of decoding the
                // video again.
                Bitmap returnBitmap = TipTypeActivity.mediaNoticePreviewIconMap.get(file.getAbsolutePath());
                if (returnBitmap != null) {
                    holdView.iv_icon.setImageBitmap(returnBitmap);
                } else {
                    holdView.iv_icon.setImageResource(R.mipmap.tip_video_default);
                    // On a cache miss the placeholder is shown at once and the thumbnail is made
                    // off the main thread; when it finishes, notifyDataSetChanged rebinds the
                    // rows, and this row then finds its bitmap in the cache.
                    new AsyncTask<Bitmap, Void, Bitmap>() {

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            try {
                                // A null thumbnail causes no refresh, so the placeholder stays
                                // until the list is rebound for another reason.
                                if (result != null && mContext != null) {
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected Bitmap doInBackground(Bitmap... params) {
                            // The micro thumbnail is requested at the icon size set in the dimens
                            // resources, then rounded before it is cached.
                            GetFileImageView gfov = new GetFileImageView();
                            Bitmap bitmap = gfov.getVideoThumbnail(file.getAbsolutePath(),
                                    mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                                    mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height),
                                    MediaStore.Video.Thumbnails.MICRO_KIND);
                            Bitmap returnBitmap = GetRoundedCornerBitmap(bitmap);
                            TipTypeActivity.mediaNoticePreviewIconMap.put(file.getAbsolutePath(), returnBitmap);
                            return returnBitmap;
                        }
                    }.execute();
                }
            } else {
                holdView.iv_icon.setImageResource(R.mipmap.tip_video_record);
                holdView.iv_delete.setVisibility(View.GONE);
            }
        } else if (myTipOption.getTag().equals("Audio")) {
            // Audio files use the same layout as video but under recordAudio.
            final File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                    Constants.account + "/notice/" + groupId + "/recordAudio/" + myTipOption.getName());
            if (!myTipOption.getName().equals("") && file.exists()) {
                holdView.iv_delete.setVisibility(View.VISIBLE);
                holdView.iv_icon.setImageResource(R.mipmap.tip_audio_default);
                // If AudioPlayService is already playing this file, its animation is moved to this
                // row: the old animation stops, the old icon returns to its first frame, and this
                // row's icon becomes the one animated, so the animation follows the file even when
                // the row view was recycled.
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
                // Same duration rule as for video: milliseconds over 1000, rounded, and shown only
                // when above 0.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    float recordTime = (float) mediaPlayer.getDuration() / 1000f;
                    int recordTime_s = Math.round(recordTime);
                    mediaPlayer.release();
                    if (recordTime_s > 0) {
                        holdView.tv_time.setVisibility(View.VISIBLE);
                        holdView.tv_time.setText(recordTime_s + "'s");
                    }
                } catch (Exception e) {
                    mediaPlayer.release();
                }
            } else {
                holdView.iv_icon.setImageResource(R.mipmap.tip_audio_record);
                holdView.iv_delete.setVisibility(View.GONE);
            }

        } else if (myTipOption.getTag().equals("Picture")) {
            // Pictures keep a full path in value rather than a file name, but an empty name still
            // counts as an empty slot.
            final File file = new File(myTipOption.getValue());
            if (!myTipOption.getName().equals("") && file.exists()) {
                holdView.iv_delete.setVisibility(View.VISIBLE);
                // The picture thumbnail is decoded on the calling thread and is not cached, so
                // each bind decodes it again; a null result falls back to the default picture
                // icon.
                GetFileImageView gfov = new GetFileImageView();
                Bitmap bitmap = gfov.getImageThumbnail(file.getAbsolutePath(),
                        mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        mContext.getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                Bitmap returnBitmap = GetRoundedCornerBitmap(bitmap);
                if (returnBitmap != null) {
                    holdView.iv_icon.setImageBitmap(returnBitmap);
                } else {
                    holdView.iv_icon.setImageResource(R.mipmap.tip_pic_default);
                }
            } else {
                holdView.iv_icon.setImageResource(R.mipmap.tip_pic_take);
                holdView.iv_delete.setVisibility(View.GONE);
            }
        }
        // Delete removes the slot's file, then clears name, value and length so the next bind
        // draws the row as an empty capture slot; errors while deleting are ignored and the fields
        // are cleared anyway.
        holdView.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (myTipOption.getTag().equals("Video")) {
                        File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                                Constants.account + "/notice/" + groupId + "/recordVideo/" + myTipOption.getName());
                        file.delete();
                    } else if (myTipOption.getTag().equals("Audio")) {
                        File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                                Constants.account + "/notice/" + groupId + "/recordAudio/" + myTipOption.getName());
                        file.delete();
                    } else if (myTipOption.getTag().equals("Picture")) {
                        File file = new File(myTipOption.getValue());
                        file.delete();
                    }
                } catch (Exception e) {
                }
                myTipOption.setName("");
                myTipOption.setValue("");
                myTipOption.setFileLength(0);
                // Audio deletion also stops the play animation and AudioPlayService, in case it
                // was playing the file just removed.
                if (myTipOption.getTag().equals("Audio")) {
                    if (AudioPlayService.anim != null) {
                        AudioPlayService.anim.stop();
                        AudioPlayService.anim = null;
                    }
                    Intent bi = new Intent();
                    bi.setClass(mContext, AudioPlayService.class);
                    mContext.stopService(bi);
                }
                MultimediaAdapter.this.notifyDataSetChanged();
                // Message 1 goes to TipReportAdapter's handler only when that handler exists,
                // after this list has been refreshed.
                if (TipReportAdapter.handler != null) {
                    TipReportAdapter.handler.sendEmptyMessage(1);
                }
            }

        });
        holdView.iv_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For an empty video slot the option gets a new id from the current time and, if
                // the camera, microphone and storage check passes, it is placed in
                // TipTypeActivity.recordTipOption before message 16 is sent, so the option is set
                // when the message is handled.
                if (myTipOption.getTag().equals("Video")) {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                            Constants.account + "/notice/" + groupId + "/recordVideo/" + myTipOption.getName());
                    Log.i("MultimediaAdapter", "videoname=" + myTipOption.getName() + "groupId=" + groupId
                            + "id=" + myTipOption.getId());
                    if (TipTypeActivity.recordTipOption != null) {
                        Log.i("MultimediaAdapter", "videoname2=" + TipTypeActivity.recordTipOption.getName()
                                + "TipTypeActivity.recordTipOption.id=" + TipTypeActivity.recordTipOption.getId());
                    }
                    if (!myTipOption.getName().equals("") && file.exists()) {
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getAbsolutePath());
                        intent.setClass(mContext, VideoPlayerActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        long id = System.currentTimeMillis();
                        myTipOption.setId(id);
                        if (TipTypeActivity.handler != null) {
                            String[] permissions = new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (PermissionUtils.checkAndApplyfPermissionActivity((Activity) mContext, permissions, 1)) {
                                TipTypeActivity.recordTipOption = myTipOption;
                                Message message = new Message();
                                message.what = 16;
                                // arg1 picks the capture type for message 16: 1 here for video, 2
                                // in the picture branch.
                                message.arg1 = 1;
                                TipTypeActivity.handler.sendMessage(message);
                            }
                        }
                    }
                } else if (myTipOption.getTag().equals("Audio")) {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" +
                            Constants.account + "/notice/" + groupId + "/recordAudio/" + myTipOption.getName());
                    Log.i("MultimediaAdapter", "audioName=" + myTipOption.getName());
                    // Playing a recorded clip moves AudioPlayService's animation to this row: the
                    // previous animation stops, the previous icon returns to the default image,
                    // and this icon is bound before the service starts with the file path.
                    if (!myTipOption.getName().equals("") && file.exists()) {
                        if (AudioPlayService.anim != null) {
                            AudioPlayService.anim.stop();
                            AudioPlayService.anim = null;
                        }
                        if (AudioPlayService.iv_voice != null) {
                            AudioPlayService.iv_voice.setImageResource(R.mipmap.tip_audio_default);
                            AudioPlayService.iv_voice = null;
                        }
                        AudioPlayService.iv_voice = holdView.iv_icon;
                        Intent intent = new Intent();
                        intent.setClass(mContext, AudioPlayService.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        mContext.startService(intent);
                    } else {
                        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // An empty audio slot checks permissions here with request code 2, and
                        // showPopAudio checks again with code 4 before opening the recorder.
                        if (!PermissionUtils.checkAndApplyfPermissionActivity((Activity) mContext, permissions, 2))
                            return;
                        showPopAudio(myTipOption);
                    }
                } else if (myTipOption.getTag().equals("Picture")) {
                    File file = new File(myTipOption.getValue());
                    // OpenFile picks an intent for the file; if it returns null or no activity can
                    // handle the intent, a toast is shown instead.
                    if (!myTipOption.getName().equals("") && file.exists()) {
                        OpenFile openFile = new OpenFile();
                        Intent intent = openFile.open(file.getAbsolutePath());
                        if (intent == null) {
                            Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        String[] permissions = new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // An empty picture slot requires camera and storage permissions; after
                        // that, and only while TipTypeActivity.handler exists, the id is set, the
                        // option is stored and message 16 with arg1 2 is sent.
                        if (!PermissionUtils.checkAndApplyfPermissionActivity((Activity) mContext, permissions, 4))
                            return;
                        if (TipTypeActivity.handler != null) {
                            long id = System.currentTimeMillis();
                            myTipOption.setId(id);
                            TipTypeActivity.recordTipOption = myTipOption;
                            Message message = new Message();
                            message.what = 16;
                            message.arg1 = 2;
                            TipTypeActivity.handler.sendMessage(message);
                        }
                    }
                }
            }

        });
        // Only the icon is disabled, so a non-editable row still shows its delete button as set
        // above.
        if (!editable) {
            holdView.iv_icon.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Converts dp to whole pixels with round-half-up: at density 2.75, 10 dp is 27.5, plus 0.5 is
     * 28.0, which gives 28.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Child views cached on each recycled row by getView, so rebinding skips findViewById.
     */
    private class HoldView {
        ImageView iv_icon;
        ImageView iv_delete;
        ImageView iv_video_icon;
        TextView tv_time;
    }

    /**
     * Opens the audio recording panel for one slot, using the activity views that the constructor
     * looked up, after a permission check with request code 4.
     */
    private void showPopAudio(final MyTipOption myTipOption) {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.checkAndApplyfPermissionActivity((Activity) mContext, permissions, 4))
            return;
        RecordAudioView recordAudioView = new RecordAudioView(iv_record_audio_cancel, iv_audio_icon,
                groupId + "", bottom_frame_lay, mContext, audio_record_lay, lay_record_audio,
                iv_select_audio, iv_delete_audio, record_audio_anim, tv_audio_time, new RecordAudioView.RecordAudioListener() {

            // When recording ends, the slot takes the file's name, full path and byte length (cast
            // to int), then the list refreshes and TipReportAdapter's handler gets message 1, as
            // after a delete.
            @Override
            public void recordFinished(String absolutePath) {
                File newFile = new File(absolutePath);
                myTipOption.setName(newFile.getName());
                myTipOption.setValue(absolutePath);
                myTipOption.setFileLength((int) newFile.length());
                notifyDataSetChanged();
                if (TipReportAdapter.handler != null) {
                    TipReportAdapter.handler.sendEmptyMessage(1);
                }
            }

        });
        // After the panel is shown, vibration, alert sound, the scheduled panic sound message,
        // panic sound and the emergency receiver service are all stopped; each static flag is
        // cleared before stopService, so the flag reads false from that point on.
        recordAudioView.showAudioRecord();
        if (VibrateService.isVibrateServiceRunning) {
            VibrateService.isVibrateServiceRunning = false;
            mContext.stopService(new Intent(Constants.mContext, VibrateService.class));
        }
        if (AlertSoundService.isAlertSoundPlaying) {
            AlertSoundService.isAlertSoundPlaying = false;
            mContext.stopService(new Intent(Constants.mContext, AlertSoundService.class));
        }
        MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
        if (PanicAoundService.isPanicSoundPalying) {
            PanicAoundService.isPanicSoundPalying = false;
            mContext.stopService(new Intent(Constants.mContext, PanicAoundService.class));
        }
        if (ReceiverEmergencyService.isRunnig) {
            ReceiverEmergencyService.isRunnig = false;
            mContext.stopService(new Intent(Constants.mContext, ReceiverEmergencyService.class));
        }
    }

    /**
     * Rounds a bitmap's corners by drawing a black rounded rectangle with a 15 px radius into a
     * transparent ARGB_8888 bitmap of the same size, then drawing the source with SRC_IN so it
     * keeps only the pixels inside that shape; a 100x80 input gives a 100x80 output with
     * transparent corners.
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        try {
            Bitmap output_bitmap = Bitmap.createBitmap(
                    bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output_bitmap);
            Paint paint = new Paint();
            Rect src_rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst_rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            // Clears the output to fully transparent, so the corners outside the rounded shape
            // stay see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, 15, 15, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src_rect, dst_rect, paint);
            return output_bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }


}
