/*
 * Binds a list of internal notices to chat-style rows: audio, video, picture or text, each drawn
 * as sent by the logged-in user or received from someone else. getItemViewType and getView agree
 * on eight row layouts, and getView refills a reused row through the init helpers: bubble style,
 * sender and time, send or download progress, media preview and click listeners. The rows read and
 * write static state held by InternalNoticeSendActivity, AudioPlayerService, BusinessLoginActivity
 * and Constants: the user's short number, the audio now playing, upload progress maps and message
 * handlers. A long press opens a popup that can copy the caption or delete the notice from the
 * database, from the list and from the download folder.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.notice.HttpDownload;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.utils.GetFileImageView;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.RoundProgressBar;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The deprecation warnings suppressed here come from the Resources.getColor(int) calls, the
 * android.text.ClipboardManager used for copying and the no-argument BitmapDrawable used as the
 * popup background.
 */
@SuppressWarnings("deprecation")
public class ReceiveInternalNoticeAdapter extends BaseAdapter {
    /**
     * Holds the caller's own list, not a copy, so a delete from the popup also removes the notice
     * from the list the caller holds.
     */
    List<InternalNotice> internalNotices = new ArrayList<>();
    Context mContext;
    private LayoutInflater inflater;
    /**
     * Time of the last accepted resend tap. One field serves every row, so a resend on any row
     * blocks resends on all rows for the next second.
     */
    long reSendClickTime = 0;
    /**
     * Time of the last accepted item tap. It is shared by every row and used for the 500 ms
     * debounce in initItemListener.
     */
    long clickTime = 0;
    /**
     * The popup from the most recent long press; the copy, delete and outside-touch handlers
     * dismiss whatever popup this field holds.
     */
    PopupWindow pop_message_operate_items;
    public static Map<String, List<Long>> revsmap = new HashMap<>();
    /**
     * The animation started by startPlayAnimation; it is replaced on each start and cleared by
     * stopPlayAnimation.
     */
    AnimationDrawable anim;
    /**
     * True when the list belongs to a special group. Sender naming, @-mention display, recipient
     * decoding and the blob cleanup on delete all depend on it.
     */
    boolean isSpecialNotice;

    /**
     * Keeps the given list by reference, so the caller must call notifyDataSetChanged after
     * changing it outside this adapter.
     */
    public ReceiveInternalNoticeAdapter(Context mContext, List<InternalNotice> internalNotices, boolean isSpecialNotice) {
        this.isSpecialNotice = isSpecialNotice;
        this.mContext = mContext;
        this.internalNotices = internalNotices;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Reads the size of the shared list on each call, so a removal is seen by the list view after
     * the next notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        Log.i("lujingang", "getCount=" + internalNotices.size());
        return internalNotices.size();
    }

    @Override
    public Object getItem(int position) {
        if (internalNotices != null) {
            return internalNotices.get(position);
        } else return null;
    }

    @Override
    public long getItemId(int position) {
        if (internalNotices != null) {
            // The row position serves as the item id, so ids do not stay with a notice once
            // earlier notices are removed.
            return position;
        } else return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four message kinds times two sides gives eight layouts; every value returned by
        // getItemViewType must stay in the range 0 to 7.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // Even numbers are the user's own messages, odd numbers are received ones: type 1 gives 0
        // or 1, type 2 gives 2 or 3, type 3 gives 4 or 5, and any other type gives 6 or 7. A video
        // from another member therefore maps to 3. getView inflates the same send or receive
        // layout for each pair, so a recycled row always has the widgets it expects.
        InternalNotice internalNotice = internalNotices.get(position);
        if (internalNotices.get(position).getMmType() == 1) {
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                return 0;
            } else {
                return 1;
            }
        } else if (internalNotices.get(position).getMmType() == 2) {
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                return 2;
            } else {
                return 3;
            }
        } else if (internalNotices.get(position).getMmType() == 3) {
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                return 4;
            } else {
                return 5;
            }
        } else {
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                return 6;
            } else {
                return 7;
            }
        }
    }


    /**
     * Styles the bubble in two passes: first by side (send colour with arrow on the right, receive
     * colour with arrow on the left, 30 px arrow and corner radius), then the switch below
     * replaces the colour by message type. The side test compares the sender string with the
     * user's short number turned into a string.
     */
    public void initBubbleLayout(InternalNotice internalNotice, BubbleLayout bubbleLayout) {
        if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
            bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.chat_message_item_send_color));
            bubbleLayout.setArrowDirection(ArrowDirection.RIGHT);
            bubbleLayout.setArrowHeight(30);
            bubbleLayout.setArrowWidth(30);
            bubbleLayout.setCornersRadius(30);
            bubbleLayout.setArrowPosition(0);
        } else {
            bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.chat_message_item_rev_color));
            bubbleLayout.setArrowDirection(ArrowDirection.LEFT);
            bubbleLayout.setCornersRadius(30);
            bubbleLayout.setArrowPosition(0);
            bubbleLayout.setArrowHeight(30);
            bubbleLayout.setArrowWidth(30);

        }
        // Each case sets the colour again, so the side colour from the first pass only decides the
        // look if these resources happen to match it.
        switch (internalNotice.getMmType()) {
            case 1: {
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.send_audio_message_color));
                } else {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.rev_audio_message_color));
                }
                break;
            }
            case 2: {
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.send_normal_message_color));
                    // Video and picture bubbles get a 2 px stroke. Audio and text bubbles never
                    // set a stroke here, so a recycled bubble keeps whatever stroke it had before.
                    bubbleLayout.setStrokeColor(mContext.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLayout.setStrokeWidth(2);
                } else {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.rev_normal_message_color));
                    bubbleLayout.setStrokeColor(mContext.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLayout.setStrokeWidth(2);
                }
                break;
            }
            case 3: {
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.send_normal_message_color));
                    bubbleLayout.setStrokeColor(mContext.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLayout.setStrokeWidth(2);
                } else {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.rev_normal_message_color));
                    bubbleLayout.setStrokeColor(mContext.getResources().getColor(R.color.bubble_stroke_color));
                    bubbleLayout.setStrokeWidth(2);

                }
                break;
            }
            default: {
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.send_normal_message_color));
                } else {
                    bubbleLayout.setBubbleColor(mContext.getResources().getColor(R.color.rev_normal_message_color));
                }
                break;
            }
        }
    }

    /**
     * Fills the sender label, the caption view and the timestamp of one row. The caption colour is
     * picked by side first. The sender name then depends on isSpecialGroup and on the static group
     * type, alias and member maps of InternalNoticeSendActivity. A sender of "0" gets the
     * emergency_str149 text and the user's own messages get the emergency_str262 text.
     */
    public void initSenderAndInfo(TextView senderTextView, boolean isSpecialGroup, InternalNotice internalNotice, TextView timeTextView, TextView noticeInfoTextView) {
        //***************set info  start*******************//
        noticeInfoTextView.setTextColor(("" + internalNotice.getsNumSender()).trim().equals("" + BusinessLoginActivity.shorNum) ? mContext.getResources().getColor(R.color.send_message_text_color) : mContext.getResources().getColor(R.color.rev_message_text_color));
        // The caption is shown only when it has non-blank text. A blank caption leaves the view as
        // the caller set it, which is why getView hides and clears it before calling.
        String detail = internalNotice.getCaption();
        if (detail != null && !detail.trim().equals("")) {
            detail = detail.trim();
            noticeInfoTextView.setVisibility(View.VISIBLE);
            noticeInfoTextView.setText(detail);
        }

        // In a special group the sender's name can be replaced by an alias, and the sender label
        // becomes clickable.
        if (isSpecialGroup) {
            Log.i("lujingang", "InternalNoticeSendActivity.groupType=" + InternalNoticeSendActivity.groupType);
            //************* set group sender start *********************//
            if (InternalNoticeSendActivity.groupType == 1) {
                // For group type 1, another member's notice first shows getSender(), then may be
                // renamed below.
                if (("" + internalNotice.getsNumSender()).trim().equals("" + BusinessLoginActivity.shorNum)) {
                    senderTextView.setText(mContext.getString(R.string.emergency_str262));
                } else if (("" + internalNotice.getsNumSender()).trim().equals("0")) {
                    senderTextView.setText(R.string.emergency_str149);
                } else {
                    senderTextView.setText(internalNotice.getSender() + "");

                    // The alias replaces the sender name only when it is non-empty, the member
                    // list is loaded and the sender is missing from managerMembers. Any exception,
                    // for example from a null alias, keeps the name set above.
                    try {
                        String memberAlaiName = InternalNoticeSendActivity.memberAlaiName;
                        Log.i("lujingang", "memberAlianName1=" + memberAlaiName);
                        if (!memberAlaiName.equals("")) {
                            Log.i("lujingang", "memberAlianName2=" + memberAlaiName);
                            if (!internalNotice.getsNumSender().equals(BusinessLoginActivity.shorNum + "")) {
                                Log.i("lujingang", "memberAlianName3=" + memberAlaiName);
                                if (InternalNoticeSendActivity.allMembers != null && InternalNoticeSendActivity.allMembers.size() > 0) {
                                    Log.i("lujingang", "memberAlianName4=" + memberAlaiName);
                                    if (InternalNoticeSendActivity.managerMembers.get(internalNotice.getsNumSender()) == null) {
                                        Log.i("lujingang", "memberAlianName5=" + memberAlaiName);
                                        senderTextView.setText(memberAlaiName);
                                    }
                                }

                            }
                        }
                    } catch (Exception ep) {

                    }
                }
            }
            //************* set group sender end *********************//
            else {
                // For other group types the static alias, when non-blank, names every message not
                // sent by the user, including those from sender "0".
                if (("" + internalNotice.getsNumSender()).trim().equals("" + BusinessLoginActivity.shorNum)) {
                    senderTextView.setText(mContext.getString(R.string.emergency_str262));
                } else if (("" + internalNotice.getsNumSender()).trim().equals("0")) {
                    if (InternalNoticeSendActivity.alaiName == null || InternalNoticeSendActivity.alaiName.trim().equals("")) {
                        senderTextView.setText(mContext.getString(R.string.emergency_str149));
                    } else {
                        senderTextView.setText(InternalNoticeSendActivity.alaiName + "");
                    }
                } else {
                    if (InternalNoticeSendActivity.alaiName == null || InternalNoticeSendActivity.alaiName.trim().equals("")) {
                        senderTextView.setText(internalNotice.getSender() + "");
                    } else {
                        senderTextView.setText(InternalNoticeSendActivity.alaiName + "");
                    }
                }
            }
            // Tapping a name posts message 26 with the sender's number under "rev". Nothing is
            // posted when the current context is not InternalNoticeSendActivity, when the handler
            // is gone or when the name is the user's own.
            senderTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Constants.mContext != null
                            && Constants.mContext instanceof InternalNoticeSendActivity) {
                        String shortnum = internalNotice.getsNumSender();
                        if (InternalNoticeSendActivity.noticeHandler != null && !shortnum.equals(BusinessLoginActivity.shorNum + "")) {
                            Message mg = new Message();
                            mg.what = 26;
                            mg.getData().putString("rev", internalNotice.getsNumSender());
                            InternalNoticeSendActivity.noticeHandler.sendMessage(mg);
                        }
                    }
                }
            });

            // The @-mention prefix is built only for group type 1, and only when the group's entry
            // in the special group list has an empty member name.
            NoticeReceiver bean = BackGroundService.specialGroupList.get(internalNotice.getGroupId() + "");
            if (bean != null && bean.getMemberName().equals("")) {
                if (InternalNoticeSendActivity.groupType == 1) {
                    String revstr = internalNotice.getRevStr();
                    if (revstr != null && !revstr.equals("")) {
                        // Example: recipients "Ann" become "@Ann".
                        revstr = "@" + revstr;
                    }

                    if ((detail != null && !detail.trim().equals("")) || (revstr != null && !revstr.equals(""))) {
                        noticeInfoTextView.setVisibility(View.VISIBLE);
                        if (revstr != null && !revstr.equals("")) {
                            noticeInfoTextView.setText(revstr + " " + (detail != null ? detail : ""));
                            // The colour span covers exactly the "@"-prefixed recipients. For
                            // "@Ann hello" the span covers indices 0 to 4, and the caption after
                            // the space keeps the normal colour.
                            final SpannableStringBuilder builder = new SpannableStringBuilder(noticeInfoTextView.getText().toString());
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.argb(255, 2, 154, 228));
                            builder.setSpan(redSpan, 0, revstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            noticeInfoTextView.setText(builder);
                        }
                    } else {
                        // With neither caption nor recipients the info line is hidden, which
                        // overrides any earlier visibility for this row.
                        noticeInfoTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Outside special groups the name comes from the contact map keyed by short number.
            // The raw number is shown when the entry is missing or empty.
            if (("" + internalNotice.getsNumSender()).trim().equals("" + BusinessLoginActivity.shorNum)) {
                senderTextView.setText(mContext.getString(R.string.emergency_str262));
            } else if (("" + internalNotice.getsNumSender()).trim().equals("0")) {
                senderTextView.setText(mContext.getString(R.string.emergency_str149));
            } else {
                if (ReadContactXmlByPull.allMembersMap.get("" + internalNotice.getsNumSender()) == null) {
                    Log.i("lujingang", "");
                    if (("" + internalNotice.getsNumSender()).trim().equals("0")) {
                        senderTextView.setText(mContext.getString(R.string.emergency_str149));
                    } else {
                        senderTextView.setText(internalNotice.getsNumSender() + "");
                    }
                } else {
                    String sendername = ReadContactXmlByPull.allMembersMap.get("" + internalNotice.getsNumSender());
                    if (sendername == null || sendername.equals("")) {
                        senderTextView.setText(internalNotice.getsNumSender() + "");
                    } else {
                        senderTextView.setText(sendername);
                    }
                }
            }
        }
        //***************set time start*******************//
        if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
            // The user's own messages prefer getMysenderTime and fall back to getTime when it is
            // 0. Received messages always use getTime.
            if (internalNotice.getMysenderTime() == 0) {
                timeTextView.setText(LastSmart(internalNotice.getTime()));
            } else {
                timeTextView.setText(LastSmart(internalNotice.getMysenderTime()));
            }
        } else {
            timeTextView.setText(LastSmart(internalNotice.getTime()));
        }
        //***************set time end*******************//
    }

    /**
     * Shows upload or download progress and the sending or failed state of one row, then wires the
     * resend button. Callers pass null for widgets their layout lacks, so every use of
     * process_fragment, round_progress_bar and processbar_sending_icon is null-checked. reSendBtn
     * must not be null.
     */
    public void initMessageSate(FrameLayout process_fragment, RoundProgressBar round_progress_bar, InternalNotice internalNotice, ProgressBar processbar_sending_icon, TextView tv_failed_tag, ImageView reSendBtn) {
        //***************set message state start*******************//
        if (process_fragment != null) {
            process_fragment.setVisibility(View.GONE);
        }
        // An active download registered under the notice URL takes priority over the upload
        // progress map.
        HttpDownload download = HttpDownload.downLoadThreads.get(internalNotice.getUrl());
        if (download != null) {
            try {
                long nowProgress = download.nowProgress;
                // Progress is capped at 100 before the int cast, so a value of 130 shows as 100.
                if (nowProgress > 100) {
                    nowProgress = 100;
                }
                // No progress is drawn for notices whose send type is 1, the state that shows the
                // resend button.
                if (internalNotice != null && internalNotice.getSendType() != 1) {
                    if (round_progress_bar != null && process_fragment != null) {
                        process_fragment.setVisibility(View.VISIBLE);
                        round_progress_bar.setProgress((int) nowProgress);
                    }
                    if (processbar_sending_icon != null) {
                        processbar_sending_icon.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception exp) {
            }
        } else {
            // Upload progress is looked up by the notice id as a string and is expected to hold an
            // integer percentage.
            String key = internalNotice.getMmId() + "";
            Log.i("lujingang", "adapter mmid=" + key);
            String process = InternalNoticeSendActivity.noticeProcessMap.get(key);
            // if mmid exist in process
            if (!(process == null || process.equals("")) && internalNotice != null && internalNotice.getSendType() != 1) {
                try {
                    if (round_progress_bar != null && process_fragment != null) {
                        // A non-numeric progress string throws here, is caught, and leaves the
                        // progress views as they were.
                        int progress = Integer.parseInt(process);
                        round_progress_bar.setProgress(progress);
                        process_fragment.setVisibility(View.VISIBLE);
                    }
                    if (processbar_sending_icon != null) {
                        processbar_sending_icon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            } else {
                if (process_fragment != null) {
                    process_fragment.setVisibility(View.GONE);
                }
                if (processbar_sending_icon != null) {
                    processbar_sending_icon.setVisibility(View.GONE);
                }
            }
        }

        try {
            // One of the user's own notices still marked as sending (type 2) whose id is in no
            // group's entry of sendingNotice is switched to type 1. This changes the entity
            // itself, so the resend button shows from now on.
            if (internalNotice.getsNumSender() != null && internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {// own message
                if (internalNotice.getSendType() == 2) {// marked as sending
                    boolean isSending = false;
                    for (String groupid : InternalNoticeSendActivity.sendingNotice.keySet()) {
                        InternalNotice sending = InternalNoticeSendActivity.sendingNotice.get(groupid);
                        if (sending != null && sending.getMmId() == internalNotice.getMmId()) {
                            isSending = true;
                            break;
                        }
                    }
                    if (!isSending) {
                        internalNotice.setSendType(1);
                    }
                }
            }
        } catch (Exception ep) {
        }

        // Type 1 shows the resend button and hides the spinner, type 2 shows the spinner, and any
        // other type only hides the resend button.
        if (internalNotice.getSendType() == 1) {
            reSendBtn.setVisibility(View.VISIBLE);
            if (processbar_sending_icon != null) {
                processbar_sending_icon.setVisibility(View.GONE);
            }
        } else if (internalNotice.getSendType() == 2) {
            if (processbar_sending_icon != null) {
                processbar_sending_icon.setVisibility(View.VISIBLE);
            }
            reSendBtn.setVisibility(View.GONE);
        } else {
            reSendBtn.setVisibility(View.GONE);
        }
        // The listener captures this row's notice. It is set again on every bind, so a recycled
        // button always resends the notice now shown.
        reSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long period = 1000;
                // Taps less than 1000 ms after the last accepted one are ignored. Math.abs also
                // blocks taps when the clock has moved backwards by less than a second.
                if (Math.abs(System.currentTimeMillis() - reSendClickTime) < period) {
                    return;
                }
                reSendClickTime = System.currentTimeMillis();

                // Message 23 goes to the activity handler first, whatever the outcome below, as
                // long as the activity is not hidden.
                if (InternalNoticeSendActivity.handler != null && !InternalNoticeSendActivity.isHidden) {
                    InternalNoticeSendActivity.handler.sendEmptyMessage(23);
                }
                // In emergency mode, and when offline, a toast is shown and nothing is resent.
                if (BusinessMainActivity.isEmergency) {
                    if (Constants.mContext != null) {
                        Toast.makeText(Constants.mContext, R.string.emergency_str258, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!Constants.isOffline) {
                        // Message 3 carries the file path, id, type as a byte, caption, URL, a
                        // resend flag and the whole notice, so the handler can rebuild the send.
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putString("path", internalNotice.getFileName());
                        b.putDouble("mmId", internalNotice.getMmId());
                        byte type = (byte) internalNotice.getMmType();
                        b.putByte("sendType", type);
                        b.putBoolean("isReSend", true);
                        b.putString("info", internalNotice.getCaption());
                        b.putString("url", internalNotice.getUrl());
                        b.putSerializable("InternalNotice", internalNotice);
                        msg.setData(b);

                        if (InternalNoticeSendActivity.handler != null) {
                            // The message is posted with a 500 ms delay and is dropped when the
                            // handler is null.
                            InternalNoticeSendActivity.handler.sendMessageDelayed(msg, 500);// send to InternalNoticeSendActivity
                        }
                    } else {
                        if (Constants.mContext != null) {
                            Toast.makeText(Constants.mContext, R.string.emergency_str228, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        //***************set message state end*******************//
    }

    //***************set text type info start*******************//
    public void initTextInfo(InternalNotice internalNotice, TextView textViewContent) {
        // Shows the trimmed caption. The view is visible only when the caption has non-blank text
        // and is hidden when it is null or blank.
        String detailText = internalNotice.getCaption();
        if (detailText != null) {
            detailText = detailText.trim();
        }
        textViewContent.setText(detailText);
        if (internalNotice.getCaption() != null && !internalNotice.getCaption().trim().equals("")) {
            textViewContent.setVisibility(View.VISIBLE);
        } else {
            textViewContent.setVisibility(View.GONE);
        }
    }
    //***************set text type info end*******************//

    public void showVideoImageView(InternalNotice internalNotice, CircleImageView iv_video, ImageView iv_video_default, BubbleLayout bubbleLayout, ImageView iv_video_default2) {
        //*********************Set Video self info start***************************//
        File file = null;
        // For the user's own notices the file name already holds the local path of the sent file.
        if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
            file = new File(internalNotice.getFileName().trim());
        } else {
            String fileName = internalNotice.getFileName();
            // Received files live under the SD path in a per-account tree, in a folder named after
            // the group id, with the user's short number and an underscore put before the file
            // name.
            String video_filePathString = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + internalNotice.getGroupId() + "/" + BusinessLoginActivity.shorNum + "_" + fileName;
            file = new File(video_filePathString);

        }

        // The thumbnail is only tried when the file exists; otherwise the grey placeholder shows
        // inside the bubble.
        if (file.exists()) {
            GetFileImageView getFileImageView = new GetFileImageView();
            // The thumbnail is requested at 60 dp on each side, turned into pixels for this
            // screen.
            Bitmap video_icon = getFileImageView.getVideoThumbnail(file.getAbsolutePath(),
                    dip2px(mContext, 60), dip2px(mContext, 60),
                    Thumbnails.MICRO_KIND);
            // With a thumbnail the bubble is hidden and the framed thumbnail replaces it. Its
            // arrow points right for own messages and left for received ones, and the second play
            // overlay is shown when the layout has it.
            if (video_icon != null) {
                bubbleLayout.setVisibility(View.GONE);
                iv_video.setImageBitmap(video_icon);
                iv_video.setVisibility(View.VISIBLE);
                if (iv_video_default2 != null) {
                    iv_video_default2.setVisibility(View.VISIBLE);
                }
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    iv_video.setRightArrow();
                } else {
                    iv_video.setLeftArrow();
                }
                iv_video_default.setVisibility(View.GONE);
            } else {
                // Without a thumbnail the bubble and the grey video icon are shown and the
                // thumbnail view is hidden.
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);
                bubbleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Both sides end with the same state here: bubble and grey icon visible, thumbnail
            // hidden.
            bubbleLayout.setVisibility(View.VISIBLE);
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);
            } else {
                iv_video_default.setVisibility(View.VISIBLE);
                iv_video_default.setImageResource(R.mipmap.video_gray);
                iv_video.setVisibility(View.GONE);
            }
        }
        //*********************Set Video self info end***************************//
    }


    /**
     * Picture rows follow the same rules as showVideoImageView, using the image thumbnail call and
     * the grey picture icon, with no play overlay.
     */
    public void showPictureImageView(InternalNotice internalNotice, CircleImageView iv_picture, ImageView iv_picture_default, BubbleLayout bubbleLayout) {
        //******************set picture file start **********************//
        File file = null;
        if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
            file = new File(internalNotice.getFileName().trim());
        } else {
            String fileName = internalNotice.getFileName();
            String picture_filePathString = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + internalNotice.getGroupId() + "/" + BusinessLoginActivity.shorNum + "_" + fileName;
            file = new File(picture_filePathString);
        }
        if (file.exists()) {
            GetFileImageView getFileImageView = new GetFileImageView();
            // Decodes a 60 dp by 60 dp thumbnail of the file found above.
            Bitmap icon = getFileImageView.getImageThumbnail(file.getAbsolutePath(),
                    dip2px(mContext, 60), dip2px(mContext, 60));
            // A decoded thumbnail replaces the bubble and points its arrow toward the sender's
            // side.
            if (icon != null) {
                bubbleLayout.setVisibility(View.GONE);
                iv_picture.setImageBitmap(icon);
                iv_picture.setVisibility(View.VISIBLE);
                if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    iv_picture.setRightArrow();
                } else {
                    iv_picture.setLeftArrow();
                }
                iv_picture_default.setVisibility(View.GONE);
            } else {
                bubbleLayout.setVisibility(View.VISIBLE);
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
            }
        } else {
            // A missing file ends with the bubble and grey icon visible and the picture view
            // hidden.
            iv_picture.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.VISIBLE);
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
            } else {
                iv_picture_default.setVisibility(View.VISIBLE);
                iv_picture_default.setImageResource(R.mipmap.picture_gray);
                iv_picture.setVisibility(View.GONE);
            }
        }
        //******************set picture file end **********************//
    }


    //***************set Audio  start*******************//
    public void initAudioIcon(InternalNotice internalNotice, ImageView iv_voice, ImageView iv_audio_unread_icon) {
        // A sender that is not a number parses to 0 and counts as received unless the user's own
        // short number is 0.
        long sendshortNum = 0;
        try {
            sendshortNum = Long.parseLong(internalNotice.getsNumSender());
        } catch (Exception exp) {
        }
        // For received audio the unread dot shows until a non-empty download exists at the
        // expected path. The user's own audio never changes the dot here, so it stays as getView
        // left it.
        if (sendshortNum != BusinessLoginActivity.shorNum) {
            String fileName = internalNotice.getFileName();
            String audio_filePathString = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + internalNotice.getGroupId() + "/" + BusinessLoginActivity.shorNum + "_" + fileName;
            File audio_filFile = new File(audio_filePathString);
            if (audio_filFile.exists() && audio_filFile.length() > 0) {
                iv_audio_unread_icon.setVisibility(View.GONE);
            } else {
                iv_audio_unread_icon.setVisibility(View.VISIBLE);
            }
        }
        try {
            // The icon is reset to the still image first, because a recycled row may still hold
            // the animation of another message.
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_voice.setImageResource(R.mipmap.audio_send1);
            } else {
                iv_voice.setImageResource(R.mipmap.audio_rev1);
            }
            Log.i("lujingang", "playaudio adapter 1 ");

            if (internalNotice.getMmType() == 1) {
                if (!InternalNoticeSendActivity.playingAudioPath.equals("")) {
                    File playingfile = new File(InternalNoticeSendActivity.playingAudioPath);
                    String fileName = BusinessLoginActivity.shorNum + "_" + internalNotice.getFileName();
                    Log.i("lujingang", "playaudio adapter 1 fileName=" + fileName + "playingfile.getName()=" + playingfile.getName());
                    if (playingfile.getName().equals(fileName)) {
                        AudioPlayerService.iv_voice = iv_voice;
                    }
                }
            }
        } catch (Exception exp) {
        }

        // A notice plays when "<id>_<url>" equals the stored playing id; its row gets the service
        // icon and the animation starts again after every rebind.
        if (iv_voice.getVisibility() == View.VISIBLE) {
            String playId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
            if (playId.equals("" + InternalNoticeSendActivity.playingAudioId)) {
                AudioPlayerService.iv_voice = iv_voice;
                startPlayAnimation(iv_voice, internalNotice);
            }
        }
    }

    /**
     * Sets the send-side or receive-side animation list on the icon and starts it, keeping it in
     * anim. The icon's drawable must be an AnimationDrawable, or the cast throws.
     */
    private void startPlayAnimation(ImageView ivAudio, InternalNotice internalNotice) {
        if (ivAudio != null) {
            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                ivAudio.setImageResource(R.anim.send_audio_anim);
            } else {
                ivAudio.setImageResource(R.anim.audio_rev_anim);
            }
            // The drawable set just above is read back because setImageResource creates the
            // animation object.
            anim = (AnimationDrawable) ivAudio.getDrawable();
            anim.start();
        }
    }

    //***************set Audio  end*******************//
    //*********************item click long click start*******************************//
    public void initItemListener(final InternalNotice internalNotice, View v, View v1, final int position) {
        // Sets a tap listener on v when it is not null and always sets a long-press listener on
        // v1. Callers bind both to the same bubble, and also to thumbnails and placeholders, so
        // every part of a media row reacts.
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // only audio, video and picture messages react to clicks
                    if (internalNotice.getMmType() != 1 && internalNotice.getMmType() != 2
                            && internalNotice.getMmType() != 3) {
                        return;
                    }
                    // Message 23 is posted before the debounce, so even a tap ignored by the
                    // debounce reaches the activity.
                    if (InternalNoticeSendActivity.handler != null && !InternalNoticeSendActivity.isHidden) {
                        InternalNoticeSendActivity.handler.sendEmptyMessage(23);
                    }
                    // Taps within 500 ms of the last accepted tap on any row are ignored.
                    long currentTime = System.currentTimeMillis();
                    long period = 500;
                    if (currentTime - clickTime < period) {
                        return;
                    }
                    clickTime = System.currentTimeMillis();
                    // Clearing the playing path means no row takes the service icon on the next
                    // redraw unless playback sets it again.
                    InternalNoticeSendActivity.playingAudioPath = "";

                    // For audio, any running playback is stopped: the playing id is cleared, the
                    // service's last icon is reset to the still image for this row's side, the
                    // service animation stops and the service itself is stopped.
                    if (internalNotice.getMmType() == 1) {
                        InternalNoticeSendActivity.playingAudioId = "";
                        if (AudioPlayerService.iv_voice != null) {
                            if (internalNotice.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                                AudioPlayerService.iv_voice.setImageResource(R.mipmap.audio_send1);
                            } else {
                                AudioPlayerService.iv_voice.setImageResource(R.mipmap.audio_rev1);
                            }
                        }
                        if (AudioPlayerService.anim != null) {
                            AudioPlayerService.anim.stop();
                            AudioPlayerService.anim = null;
                        }

                        Intent intent = new Intent();
                        intent.setClass(mContext, AudioPlayerService.class);
                        mContext.stopService(intent);
                    }
                    Log.i("lujingang", "OnClickListener");
                    // Message 9 asks the notice handler to open or play the item at this position,
                    // given in arg2.
                    if (InternalNoticeSendActivity.noticeHandler != null) {
                        Message mg = new Message();
                        mg.what = 9;
                        mg.arg2 = position;
                        InternalNoticeSendActivity.noticeHandler.sendMessage(mg);
                    }
                    // Redrawing the list lets every row drop the playing animation that the
                    // cleared state no longer matches.
                    notifyDataSetChanged();
                }
            });
        }
        // The long press opens the operations popup over the pressed view and returns true, so no
        // tap follows the press.
        v1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("lujingang", "setOnLongClickListener");
                // The notice is read again from the list by the position captured at bind time,
                // not from the captured notice.
                initLongClick(view, internalNotices.get(position));
                return true;
            }
        });
    }

    //*********************item click long click end*******************************//

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Builds one row: picks the layout by message type and side, reuses convertView when
        // given, resets every widget that is reused, then calls the init helpers. The return of
        // each branch relies on getItemViewType having sent a view of the same kind as
        // convertView.
        TextView tv_sender, tv_time, tv_rev, textViewContent, tv_failed_tag, tv_audio_length;
        ImageView iv_chat_icon, cb_delete, btn_resend,
                iv_audio_unread_icon, iv_voice, iv_video_default, iv_video_default2, iv_picture_default, iv_panic_state;
        FrameLayout process_fragment;
        RoundProgressBar round_progress_bar;

        //*********************member info start*******************************//
        View convertViewText;
        // m is fetched once, but the branch tests below read the type from the list again with the
        // same position.
        InternalNotice m = internalNotices.get(position);
        if (internalNotices.get(position).getMmType() == 1) {//audio
            // A new row is only inflated when there is none to reuse. It is inflated without a
            // parent, so layout params from the root of the item XML are not applied.
            if (convertView == null) {
                if (m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    convertViewText = inflater.inflate(R.layout.chat_message_send_audio_item, null);
                } else {
                    convertViewText = inflater.inflate(R.layout.chat_message_rev_audio_item, null);
                }
            } else {
                convertViewText = convertView;
            }
            // Only received layouts have the avatar and the panic state icon; the panic icon is
            // always hidden and the avatar is only looked up.
            if (!m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_chat_icon = ViewHolder.get(convertViewText, R.id.iv_chat_icon);
                iv_panic_state = ViewHolder.get(convertViewText, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }
            tv_sender = ViewHolder.get(convertViewText, R.id.tv_sender);
            tv_time = ViewHolder.get(convertViewText, R.id.tv_time);
            tv_rev = ViewHolder.get(convertViewText, R.id.tv_rev);
            cb_delete = ViewHolder.get(convertViewText, R.id.cb_delete);
            tv_failed_tag = ViewHolder.get(convertViewText, R.id.tv_failed_tag);
            btn_resend = ViewHolder.get(convertViewText, R.id.btn_resend);
            ProgressBar processbar_sending_icon = ViewHolder.get(convertViewText, R.id.processbar_sending_icon);
            //Audio
            final BubbleLayout linearLayout = ViewHolder.get(convertViewText, R.id.bubbleLay);
            tv_audio_length = ViewHolder.get(convertViewText, R.id.tv_audio_length);
            iv_voice = ViewHolder.get(convertViewText, R.id.iv_audio_icon);
            iv_audio_unread_icon = ViewHolder.get(convertViewText, R.id.iv_audio_unread_icon);
            //list init
            cb_delete.setVisibility(View.GONE);
            // Recycled widgets keep their last state, and several helpers only set a value in some
            // cases, so each one is put back to hidden or empty here before the helpers run.
            cb_delete.setImageResource(R.mipmap.iv_no_checked);
            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            iv_audio_unread_icon.setVisibility(View.GONE);
            processbar_sending_icon.setVisibility(View.GONE);
            tv_time.setText("");
            tv_rev.setText("");
            tv_rev.setVisibility(View.GONE);
            tv_sender.setText("");

            // Order matters: initSenderAndInfo may show the caption line hidden above, and
            // initMessageSate may show the resend button hidden above.
            initBubbleLayout(m, linearLayout);
            initSenderAndInfo(tv_sender, isSpecialNotice, m, tv_time, tv_rev);

            // Audio layouts have no round progress bar, so null is passed and only the spinner and
            // the resend button are updated.
            initMessageSate(null, null, m, processbar_sending_icon, null, btn_resend);
            initItemListener(m, null, linearLayout, position);
            //***************set Audio File icon  start*******************//
            initAudioIcon(m, iv_voice, iv_audio_unread_icon);
            //***************set Audio  end*******************//
            initItemListener(m, linearLayout, linearLayout, position);
            // The length label is worked out anew on every bind by opening the file with a
            // MediaPlayer; any failure leaves it at 0.
            int audio_totalTime_showTime = 0;

            try {
                //****************set time Start***************************//
                m.getUrl();
                String fileName = m.getFileName();

                // Received audio is read from the download folder. The user's own audio uses the
                // path stored in the file name, as chosen just below.
                String audio_filePathString = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + m.getGroupId() + "/" + BusinessLoginActivity.shorNum + "_" + fileName;
                long sendshortNum = 0;
                try {
                    sendshortNum = Long.parseLong(m.getsNumSender());
                } catch (Exception exp) {
                }
                if (sendshortNum == BusinessLoginActivity.shorNum) {
                    audio_filePathString = m.getFileName().trim();
                }
                // prepare() runs at once and may throw on a missing or unreadable file; the
                // finally block releases the player either way.
                MediaPlayer mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(audio_filePathString);
                    mMediaPlayer.prepare();
                    int audio_totalTime = mMediaPlayer.getDuration();// duration in milliseconds
                    // Milliseconds are rounded to whole seconds: 2400 ms shows 2 and 2500 ms shows
                    // 3, because Math.round of 2.5f gives 3.
                    audio_totalTime_showTime = Math.round(audio_totalTime / 1000f);
                } finally {
                    mMediaPlayer.release();
                }
                //****************set time End***************************//

            } catch (Exception exper) {
                audio_totalTime_showTime = 0;
            }

            // A length of 0, from a failure or from a clip under half a second, clears the label
            // instead of showing 0.
            if (audio_totalTime_showTime == 0) {
                tv_audio_length.setText("");
            } else {
                tv_audio_length.setText("" + audio_totalTime_showTime + "'s");
            }
            // The length text takes the send or receive audio text colour, matching the bubble
            // colour from initBubbleLayout.
            tv_audio_length.setTextColor(m.getsNumSender().equals("" + BusinessLoginActivity.shorNum) ? mContext.getResources().getColor(R.color.send_audio_message_text_color) : mContext.getResources().getColor(R.color.rev_audio_message_text_color));
            //*********************set audio end*******************************//
            return convertViewText;
            //*********************member info end*******************************//
        } else if (internalNotices.get(position).getMmType() == 2) {//video
            // Video rows add a round progress bar inside a frame, a thumbnail and two
            // placeholders; the second placeholder shows only over a real thumbnail.
            if (convertView == null) {
                if (m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    convertViewText = inflater.inflate(R.layout.chat_messsge_send_video_item, null);
                } else {
                    convertViewText = inflater.inflate(R.layout.chat_message_rev_video_item, null);
                }
            } else {
                convertViewText = convertView;
            }
            if (!m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_chat_icon = ViewHolder.get(convertViewText, R.id.iv_chat_icon);
                iv_panic_state = ViewHolder.get(convertViewText, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }
            process_fragment = ViewHolder.get(convertViewText, R.id.process_fragment);
            round_progress_bar = ViewHolder.get(convertViewText, R.id.round_progress_bar);
            iv_video_default = ViewHolder.get(convertViewText, R.id.iv_video_default);
            tv_sender = ViewHolder.get(convertViewText, R.id.tv_sender);
            tv_time = ViewHolder.get(convertViewText, R.id.tv_time);
            cb_delete = ViewHolder.get(convertViewText, R.id.cb_delete);
            tv_failed_tag = ViewHolder.get(convertViewText, R.id.tv_failed_tag);
            btn_resend = ViewHolder.get(convertViewText, R.id.btn_resend);
            final CircleImageView iv_video = ViewHolder.get(convertViewText, R.id.iv_video);
            iv_video_default2 = ViewHolder.get(convertViewText, R.id.iv_video_default2);
            // The thumbnail's arrow side is set here and set again by showVideoImageView once a
            // thumbnail loads.
            if (m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_video.setRightArrow();
            } else {
                iv_video.setLeftArrow();
            }
            ProgressBar processbar_sending_icon = ViewHolder.get(convertViewText, R.id.processbar_sending_icon);
            final BubbleLayout linearLayout = ViewHolder.get(convertViewText, R.id.bubbleLay);
            tv_rev = ViewHolder.get(convertViewText, R.id.tv_rev);
            tv_rev.setVisibility(View.GONE);
            //list init
            cb_delete.setVisibility(View.GONE);
            cb_delete.setImageResource(R.mipmap.iv_no_checked);
            tv_failed_tag.setVisibility(View.GONE);
            iv_video_default2.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            processbar_sending_icon.setVisibility(View.GONE);
            tv_time.setText("");
            tv_sender.setText("");
            // Caption text goes to tv_rev, which was hidden just above and is shown only when
            // initSenderAndInfo finds text.
            initBubbleLayout(m, linearLayout);
            initBubbleLayout(m, linearLayout);
            initSenderAndInfo(tv_sender, isSpecialNotice, m, tv_time, tv_rev);
            // Video and picture rows pass the round progress bar and frame but no spinner.
            initMessageSate(process_fragment, round_progress_bar, m, null, null, btn_resend);
            linearLayout.setClickable(true);
            linearLayout.setLongClickable(true);
            // The bubble, the thumbnail and the placeholder all get the same tap and long-press
            // handling, so a tap works whichever one is visible.
            initItemListener(m, linearLayout, linearLayout, position);
            initItemListener(m, iv_video, iv_video, position);
            initItemListener(m, iv_video_default, iv_video_default, position);
            // Runs last, because it decides whether the bubble or the thumbnail is visible.
            showVideoImageView(m, iv_video, iv_video_default, linearLayout, iv_video_default2);
            return convertViewText;

        } else if (internalNotices.get(position).getMmType() == 3) {//picture

            // Picture rows mirror the video branch without the second overlay.
            if (convertView == null) {
                if (m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    convertViewText = inflater.inflate(R.layout.chat_message_send_pic_item, null);
                } else {
                    convertViewText = inflater.inflate(R.layout.chat_message_rev_pic_item, null);
                }
            } else {
                convertViewText = convertView;
            }
            if (!m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_chat_icon = ViewHolder.get(convertViewText, R.id.iv_chat_icon);
                iv_panic_state = ViewHolder.get(convertViewText, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }
            process_fragment = ViewHolder.get(convertViewText, R.id.process_fragment);
            round_progress_bar = ViewHolder.get(convertViewText, R.id.round_progress_bar);
            iv_picture_default = ViewHolder.get(convertViewText, R.id.iv_picture_default);
            tv_sender = ViewHolder.get(convertViewText, R.id.tv_sender);
            tv_time = ViewHolder.get(convertViewText, R.id.tv_time);
            cb_delete = ViewHolder.get(convertViewText, R.id.cb_delete);
            tv_failed_tag = ViewHolder.get(convertViewText, R.id.tv_failed_tag);
            btn_resend = ViewHolder.get(convertViewText, R.id.btn_resend);
            final CircleImageView iv_picture = ViewHolder.get(convertViewText, R.id.iv_picture);
            if (!m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_picture.setRightArrow();
            } else {
                iv_picture.setLeftArrow();
            }
            ProgressBar processbar_sending_icon = ViewHolder.get(convertViewText, R.id.processbar_sending_icon);
            final BubbleLayout linearLayout = ViewHolder.get(convertViewText, R.id.bubbleLay);
            tv_rev = ViewHolder.get(convertViewText, R.id.tv_rev);
            tv_rev.setVisibility(View.GONE);
            //list init
            cb_delete.setVisibility(View.GONE);
            cb_delete.setImageResource(R.mipmap.iv_no_checked);
            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            processbar_sending_icon.setVisibility(View.GONE);
            tv_time.setText("");
            tv_sender.setText("");
            initBubbleLayout(m, linearLayout);
            initSenderAndInfo(tv_sender, isSpecialNotice, m, tv_time, tv_rev);
            // Only the frame and round bar report progress for pictures.
            initMessageSate(process_fragment, round_progress_bar, m, null, null, btn_resend);
            linearLayout.setClickable(true);
            linearLayout.setLongClickable(true);
            initItemListener(m, linearLayout, linearLayout, position);
            initItemListener(m, iv_picture, iv_picture, position);
            initItemListener(m, iv_picture_default, iv_picture_default, position);
            // Runs last to decide between the thumbnail and the bubble with its grey icon.
            showPictureImageView(m, iv_picture, iv_picture_default, linearLayout);

            return convertViewText;
        } else {//text type

            // Text rows have no media preview; the caption is the message body.
            if (convertView == null) {
                if (m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                    convertViewText = inflater.inflate(R.layout.chat_message_send_text_item, null);
                } else {
                    convertViewText = inflater.inflate(R.layout.chat_message_rev_text_item, null);
                }
            } else {
                convertViewText = convertView;
            }
            tv_sender = ViewHolder.get(convertViewText, R.id.tv_sender);
            tv_time = ViewHolder.get(convertViewText, R.id.tv_time);
            // The message body view is the one passed as the caption view to initSenderAndInfo.
            textViewContent = ViewHolder.get(convertViewText, R.id.tv_msg_text_content);
            cb_delete = ViewHolder.get(convertViewText, R.id.cb_delete);
            tv_failed_tag = ViewHolder.get(convertViewText, R.id.tv_failed_tag);
            btn_resend = ViewHolder.get(convertViewText, R.id.btn_resend);
            ProgressBar processbar_sending_icon = ViewHolder.get(convertViewText, R.id.processbar_sending_icon);
            final BubbleLayout linearLayout = ViewHolder.get(convertViewText, R.id.bubbleLay);
            if (!m.getsNumSender().equals("" + BusinessLoginActivity.shorNum)) {
                iv_chat_icon = ViewHolder.get(convertViewText, R.id.iv_chat_icon);
                iv_panic_state = ViewHolder.get(convertViewText, R.id.iv_panic_state);
                if (iv_panic_state != null) {
                    iv_panic_state.setVisibility(View.GONE);
                }
            }
            //default init
            cb_delete.setVisibility(View.GONE);
            cb_delete.setImageResource(R.mipmap.iv_no_checked);
            tv_failed_tag.setVisibility(View.GONE);
            btn_resend.setVisibility(View.GONE);
            processbar_sending_icon.setVisibility(View.GONE);
            tv_time.setText("");
            textViewContent.setText("");
            tv_sender.setText("");

            initBubbleLayout(m, linearLayout);
            // The caption goes into the body view with the send or receive text colour, and for
            // special groups it may get the @-mention prefix.
            initSenderAndInfo(tv_sender, isSpecialNotice, m, tv_time, textViewContent);
            initMessageSate(null, null, m, processbar_sending_icon, null, btn_resend);
            // Text rows get only the long-press listener, as v is null and taps are not handled.
            initItemListener(m, null, linearLayout, position);
            return convertViewText;
        }

    }

    /**
     * Formats a time in seconds as month/day/four-digit year and 24-hour hour:minute:second with a
     * trailing space, in the device time zone.
     */
    private String LastSmart(long createtime) {
        Calendar calendar1 = Calendar.getInstance();
        // The stored times are seconds, so they are scaled to milliseconds: 60 becomes 60000.
        calendar1.setTimeInMillis(createtime * 1000);
        // The 1$ index makes every field read the same calendar argument.
        return new Formatter(Locale.CHINA).format("%1$tm/%1$td/%1$tY %1$tT ", calendar1).toString();
    }

    /**
     * Resets the icon to the still image and stops and clears the animation kept in anim. Errors
     * are swallowed so a stale view cannot break the caller.
     */
    private void stopPlayAnimation(ImageView ivAudio) {
        try {
            if (ivAudio != null) {
                ivAudio.setImageResource(R.drawable.audio_play1);
            }

            if (anim != null) {
                anim.stop();
                anim = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns density-independent pixels into pixels, rounding to the nearest value.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.0, 60 dp gives 120.5 and truncates to 120; at density 1.5 it gives 90.5 and
        // truncates to 90.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Groups widget references of one row under a single holder object.
     */
    private class HolderView {
        TextView senderTextView, timeTextView, noticeInfoTextView, progressTextView, tv_chatWithInfo;
        ImageView imageView, reSendBtn, audioImageView, videoImage;
        RelativeLayout relativeLayout, layout;
        ProgressBar processbar_sending_icon;
    }

    /**
     * Shows the long-press popup for one notice. Copy is offered only when the caption has
     * non-blank text, delete is always offered, and reply and recipients stay hidden. For special
     * notices it also decodes the recipient list before deciding, and the popup is placed centred
     * on the screen over the pressed view.
     */
    public void initLongClick(View view, final InternalNotice internalNotice) {
        View parentView = LayoutInflater.from(mContext).inflate(
                R.layout.pop_organization_message_item, null);
        // The popup view is measured with no limits so that its width is known before showing, for
        // the centring offset below.
        parentView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        pop_message_operate_items = new PopupWindow(parentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout replayLayout = (LinearLayout) parentView.findViewById(R.id.lay_replay);
        LinearLayout copyLayout = (LinearLayout) parentView.findViewById(R.id.lay_copy);
        LinearLayout deleteLayout = (LinearLayout) parentView.findViewById(R.id.lay_delete);
        LinearLayout revsLayout = (LinearLayout) parentView.findViewById(R.id.lay_revs);
        // Every option starts hidden and only the options chosen below are made visible again.
        replayLayout.setVisibility(View.GONE);
        copyLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        revsLayout.setVisibility(View.GONE);

        // Recipients are decoded only once: when a special notice has none yet, they are rebuilt
        // from the stored bytes and saved on the notice.
        if (isSpecialNotice && (internalNotice.getRevs() == null || internalNotice.getRevs().size() == 0)) {
            byte[] buffer = internalNotice.getRevNumsData();
            List<Long> revs = new ArrayList<>();
            if (buffer != null) {
                // The bytes hold 8-byte longs one after another; a 20-byte buffer gives 2
                // recipients and its last 4 bytes are ignored.
                int size = buffer.length / 8;
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        byte[] b = new byte[8];
                        System.arraycopy(buffer, i * 8, b, 0, 8);
                        long rev = ByteUtil.byteToLong(b);
                        revs.add(rev);
                    }
                }
            }
            // An empty list is stored even when the buffer is null, so the notice always has a
            // recipient list afterwards.
            internalNotice.setRevs(revs);
        }

        // isNotSelf is true when the numeric sender differs from the user's short number.
        long sendshortNum = 0;
        boolean isNotSelf = false;
        try {
            sendshortNum = Long.parseLong(internalNotice.getsNumSender());
            if (sendshortNum == BusinessLoginActivity.shorNum) {
                isNotSelf = false;
            } else {
                isNotSelf = true;
            }
        } catch (Exception e) {
            // A sender that is not a number is taken as a member name. The sender counts as the
            // user only when the first member with that name has the user's short number.
            isNotSelf = true;
            if (InternalNoticeSendActivity.allMembers != null && InternalNoticeSendActivity.allMembers.size() > 0) {
                for (int i = 0; i < InternalNoticeSendActivity.allMembers.size(); i++) {
                    if (InternalNoticeSendActivity.allMembers.get(i).getName().equals(internalNotice.getsNumSender())) {
                        Log.i("lujingang", "aaaaaaa");
                        String usershort = InternalNoticeSendActivity.allMembers.get(i).getUserShortNum();
                        if (usershort.equals(BusinessLoginActivity.shorNum + "")) {
                            isNotSelf = false;
                        }
                        break;
                    }
                }
            }
        }
        Log.i("lujingang", "sendNum=" + sendshortNum + "LoginActivity.shorNum=" + BusinessLoginActivity.shorNum);
        boolean isCopy = false;

        // In every branch below, isCopy ends up true exactly when the caption has non-blank text.
        if (InternalNoticeSendActivity.groupType == 1) {
            NoticeReceiver bean = BackGroundService.specialGroupList.get(internalNotice.getGroupId() + "");

            if (!BusinessMainActivity.isEmergency) {
                if (internalNotice.getCaption() != null && !internalNotice.getCaption().trim().equals("")) {
                    isCopy = true;
                } else {
                    isCopy = false;
                }
                if (isNotSelf) {
                    String menberName = "";
                    if (isSpecialNotice && bean != null) {
                        menberName = bean.getMemberName();
                    }
                    menberName.equals("");
                }
            } else {
                if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                    isCopy = false;
                } else {
                    isCopy = true;
                }
            }

        } else {
            if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                isCopy = false;
            } else {
                isCopy = true;
            }
        }

        // Copying dismisses the popup first, then puts the trimmed caption on the clipboard.
        if (isCopy) {
            copyLayout.setVisibility(View.VISIBLE);
            copyLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    try {
                        pop_message_operate_items.dismiss();
                    } catch (Exception exp) {
                    }
                    try {
                        // Tries the legacy text clipboard class first.
                        ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        String str = internalNotice.getCaption().trim();
                        copy.setText(str);
                    } catch (Exception exp) {
                        // If the legacy cast or call throws, the content clipboard class is used
                        // with the same trimmed caption.
                        android.content.ClipboardManager copy = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        String str = internalNotice.getCaption().trim();
                        copy.setText(str);
                    }
                }
            });
        }
        // Deleting dismisses the popup, removes the notice from the database, for special notices
        // drops the stored recipient blob, removes it from the list, redraws, and deletes any
        // downloaded copy of a received file.
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    pop_message_operate_items.dismiss();
                } catch (Exception exp) {

                }
                NoticeDataBase database = new NoticeDataBase(mContext);
                database.deleteOne(internalNotice, isSpecialNotice);
                if (isSpecialNotice) {
                    BlobDataBase blobDataBase = new BlobDataBase(mContext);
                    // The recipient blob is keyed by "notice_revs_" followed by the notice id.
                    blobDataBase.deleteOne("notice_revs_" + internalNotice.getMmId());
                }

                // The list is changed before the redraw, so getCount and getView see the smaller
                // list at once.
                internalNotices.remove(internalNotice);
                notifyDataSetChanged();

                // Only received files are deleted, from the download folder path; files the user
                // sent keep their own path and are left on disk.
                if (!internalNotice.isMineSend()) {
                    String fileName = internalNotice.getFileName();
                    String audio_filePathString = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/" + internalNotice.getGroupId() + "/" + BusinessLoginActivity.shorNum + "_" + fileName;
                    File audio_filFile = new File(audio_filePathString);
                    if (audio_filFile.exists()) {
                        audio_filFile.delete();
                    }
                }
            }
        });

        // Outside touches and focus let a tap elsewhere or the back key close the popup.
        pop_message_operate_items.setOutsideTouchable(true);
        pop_message_operate_items.setFocusable(true);
        // A background drawable is set because PopupWindow needs one to dismiss on outside touch
        // on older platforms.
        pop_message_operate_items.setBackgroundDrawable(new BitmapDrawable());
        pop_message_operate_items.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup dismiss it and are consumed; all other touches go on
                // to the popup as usual.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        pop_message_operate_items.dismiss();
                    } catch (Exception exp) {
                    }
                    return true;
                }
                return false;
            }
        });
        Log.i("lujingang", "parentView.getHeight()=" + view.getHeight());
        // The x offset puts the popup's centre at the middle of the screen, counted from the
        // anchor's left edge; the y offset moves it up over the lower half of the anchor. With a
        // 1080 px screen, a 300 px popup and a 200 px row, the offsets are 390 and -100.
        pop_message_operate_items.showAsDropDown(view, ((InternalNoticeSendActivity.mScreenWidth / 2) - pop_message_operate_items.getContentView().getMeasuredWidth() / 2), -view.getHeight() / 2);

    }

    /**
     * A clickable span that opens the stored URL in MyWebView.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Log.i("lujingang", "url=" + mUrl);
            Intent intent = new Intent();
            intent.setClass(mContext, MyWebView.class);
            // The web view gets type 10 and the URL as extras.
            intent.putExtra("type", 10);
            intent.putExtra("url", mUrl);
            mContext.startActivity(intent);
        }
    }
}
