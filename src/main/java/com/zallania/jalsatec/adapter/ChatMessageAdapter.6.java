package com.zallania.jalsatec.adapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {

    private Context currentContext;
    private Handler handler;

    /**
     * Shared by every adapter instance. This class only reads it: any non-null entry for a file
     * URL is treated as a download already running, and it shows a toast instead of starting
     * another.
     */
    public static Map<String, Integer> downLoadFileUrls = new HashMap();
    /**
     * Download progress per message. The key is the message id as a decimal string, for example id
     * 1024 gives key "1024". Start puts 0, progress overwrites the value, and success or failure
     * removes the key.
     */
    public static Map<String, Integer> proccessMap = new HashMap();

    /**
     * Id of the message whose download was started last from this adapter. It is set before the
     * thread starts so the success callback can compare against it.
     */
    long palyMessageId;

    PopupWindow pop_message_operate_items;

    /**
     * Progress and result callbacks for a DownFileThread. The implementations here never touch
     * views directly; they post messages to ChatActivity.handler and skip that when the handler is
     * null.
     */
    public interface DownloadCallBack {
        void onDownloadFail(MessageEntity messageEntity);

        void onDownloadStart(MessageEntity messageEntity);

        void onDownloadSuccess(MessageEntity messageEntity, String filePath);

        void onUpdateProgress(MessageEntity messageEntity, int progress);
    }

    /**
     * Binds the text, the media preview and the tap handlers for one message row. postion is the
     * list position at bind time, and every listener and callback below captures that value.
     */
    public void initMediaFileItem(final MessageEntity messageEntity,
                                  TextView textTV, final int postion,
                                  final CircleImageView imageView, final ImageView statusIV, final BubbleLayout bubbleLay,
                                  TextView textFileName, final ImageView imagePlay, boolean ping) {
        final byte msgStyle = messageEntity.getMessageType();

        if (TextUtils.isEmpty(messageEntity.getMessageContent())) {
            String revIdstr = "";
            // An "@" prefix is built only when the message has a receiver type other than 0, a
            // receiver list, and panicState is not 3. It is resolved in this order: the member's
            // user name, then the user's own alias when the list is the user's own short number
            // and the role type is 0, then a string resource for receiver type 1 with a blank
            // list, and otherwise the raw trimmed list.
            if (messageEntity.getReceiverType() != 0
                    && messageEntity.getRevListString() != null
                    && ChatActivity.panicState != 3
            ) {
                Log.i("lujingang", "chatAdapter getRevListString=" + messageEntity.getRevListString());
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
            // When the content is empty, the text view is shown only if a prefix exists, and then
            // it holds just the prefix and a space.
            if (revIdstr != null && !revIdstr.equals("")) {
                textTV.setVisibility(View.VISIBLE);
                String content = revIdstr + " " + messageEntity.getMessageContent();
                textTV.setText(content);
                SpannableStringBuilder style = new SpannableStringBuilder(
                        textTV.getText().toString());
                // Only the prefix is coloured. For "@Ann", characters 0 to 4 take the colour, and
                // the space and the message content keep the default colour.
                style.setSpan(new ForegroundColorSpan(Color.argb(255, 2, 154, 228)), 0,
                        revIdstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textTV.setText(style);
            } else {
                textTV.setVisibility(View.GONE);
            }
        } else {

            String revIdstr = "";
            if (messageEntity.getReceiverType() != 0 && messageEntity.getRevListString() != null
                    && ChatActivity.panicState != 3
            ) {
                Log.i("lujingang", "chatAdapter getRevListString=" + messageEntity.getRevListString());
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
            }

        }


        File file = null;
        // The same lookup runs in each click handler. A message sent by this user (its sender
        // short number equals Constants.shortNum) is looked up with the flag set to true.
        if (Constants.shortNum == messageEntity.getSenderShortNum()) {
            file = getFile(messageEntity, true);
        } else {
            file = getFile(messageEntity, false);
        }
        // 3 shows a video preview, 4 a picture and 5 a file row. Any other type gets no preview
        // here, and ping only affects the video preview.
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
                    // Returning false leaves the long press unconsumed. When the finger lifts,
                    // Android also delivers the click, so the click listener below runs after
                    // initLongClick.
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
                    // A zero-length file counts as missing and goes down the download path. A
                    // non-empty file is opened through handler message 7 with its position, type
                    // and absolute path.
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
                    // A file the user sent that is no longer on the device is never downloaded
                    // again; only a toast appears.
                    if (Constants.shortNum == messageEntity.getSenderShortNum()) {
                        Toast.makeText(currentContext, R.string.emergency_str226, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // While offline, a dialog with a single OK button appears and no download
                    // starts.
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

                        // The duplicate-download guard is keyed by file URL, not by message id.
                        // Two messages that share a URL block each other while one is in the map.
                        if (downLoadFileUrls.get(messageEntity.getFileUrl()) != null) {
                            Toast.makeText(currentContext, R.string.notice_str180, Toast.LENGTH_SHORT).show();
                        } else {
                            palyMessageId = messageEntity.getMessageId();
                            MyLog.write("DownFileThread tipFile", "messageEntity.getFileUrl()=" + messageEntity.getFileUrl());
                            new DownFileThread(messageEntity, messageEntity.getFileUrl(), messageEntity.getFileName(), new DownloadCallBack() {

                                @Override
                                public void onUpdateProgress(MessageEntity entity, int progress) {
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

                                    // State and progress are reset to 0 before message 65 is
                                    // posted, so the refreshed row no longer shows a progress bar.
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
                                        // Only the download the user tapped most recently may
                                        // auto-open. Earlier downloads that finish later still
                                        // post 65 so their row refreshes, but they stop here.
                                        if (message1.getMessageId() != palyMessageId)
                                            return;
                                        // A finished file opens only while the current context is
                                        // a ChatActivity showing the same group. If
                                        // Constants.mContext is null, this check is skipped and
                                        // the file opens anyway.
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
                                        // The entity's state and progress are reset only when a
                                        // handler exists to receive the failure message.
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
        // The bubble listener is set even when imageView is null, so a row without a preview image
        // can still open or download its file.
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
                    // For message type 2, a bubble tap never posts the open messages 7 or 5. A tap
                    // only downloads the file if it is missing.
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
                                    // Same rule as the image click: only the most recent tap in
                                    // this adapter leads to the open message 5.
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


    public void forward(final int type, final MessageEntity messageEntity) {
        stopPlayAudio();
        if (!ChatActivity.isHidden && ChatActivity.handler != null) {
            ChatActivity.handler.sendEmptyMessage(71);
        }
        // Types 1 and 7 are forwarded without a file check. Any other type is forwarded only when
        // checkForwardFileExits passes; otherwise a toast appears.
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
        // The popup is dismissed whether or not the forward happened. Any exception is ignored,
        // including a NullPointerException when the popup was never created.
        try {
            pop_message_operate_items.dismiss();
        } catch (Exception e) {
        }
    }


    /**
     * Writes the bitmap as PNG and creates missing parent directories first. The path must have a
     * parent directory, since getParentFile() returns null otherwise. Write errors are only
     * printed, so callers get no failure signal.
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
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    public void initGoogleMap(double lat, double lon, GoogleMap mMap) {
        // Clearing first removes any earlier marker, so the map shows only this location.
        mMap.clear();
        MarkerOptions mMarkerOption = new MarkerOptions();
        mMarkerOption.draggable(false);
        LatLng latlon = new LatLng(lat, lon);
        mMarkerOption.position(latlon);
        // An empty display name hides the label, leaving only the marker icon.
        setUpMap(mMap, mMarkerOption, "", R.mipmap.red_marker);
        mMap.addMarker(mMarkerOption);

        // Zoom level 15 is a street-level view centred on the marker.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(latlon, 15);
        if(mCameraUpdate != null)
            mMap.animateCamera(mCameraUpdate);

    }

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

    public Bitmap createDrawableFromView(Context context, View view, MarkerOptions mMarkerOption) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) currentContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
        // The view is freshly inflated, so its measured width and height are still 0. A raw
        // measure spec of 0 decodes as UNSPECIFIED with size 0, so this makes the marker view size
        // itself to its own content before layout.
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a separate bitmap because the next line releases the
        // cache. The returned bitmap must stay valid after that.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * sendTime is a string of epoch milliseconds, formatted as MM/dd/yyyy in the device's default
     * time zone. For example, "0" becomes 01/01/1970 in UTC but 12/31/1969 in zones west of UTC. A
     * null or non-numeric value is swallowed, and the view keeps its previous text.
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

}
