package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen for sending and browsing internal notices in one group. Two static handlers drive
 * it: noticeHandler covers list refresh, attachment opening, the long-press menu and broadcast
 * results, and handler covers the send pipeline and its native and upload replies. Both are
 * static, so other classes can post to whichever instance created them last.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    /**
     * Screen height and width in pixels, read once in initVarilad.
     */
    int h;
    int w;
    /**
     * Assigned in initVarilad, so it stays null until that has run; senders check it for null
     * before posting.
     */
    public static Handler noticeHandler = null;
    public static Handler handler = null;
    boolean isMySelf;
    Dialog dialog;
    LoadingDialog sendNoticeDialog;
    String[] items = null;
    String[] allItems = null;
    /**
     * Set when a reply goes to a special group's named receiver. The next send adds a -1 marker to
     * the receiver list and then clears this flag.
     */
    boolean isReplay = false;

    LoadingDialog myProgress;
    LoadingDialog myBroadcastProgress;

    AlertDialog.Builder callInBuilder;
    Dialog callInDialog;
    long uploadProcessUpdateTime;
    SurfaceView surfaceView;
    public static boolean isHidden = false;
    /**
     * Id of the attachment the audio player was last started for, in the form mmId + "_" + url.
     * The empty string means none.
     */
    public static String playingAudioId = "";
    public static boolean isDowning = false;
    public static String groupId = "";
    public static List<Member> allMembers = new ArrayList<Member>();
    /**
     * Attachment type passed with a chosen file. The send handler reads it back from the message
     * bundle, not from this field.
     */
    byte sendType;
    /**
     * Compared with 1 throughout, which turns on receiver selection and the reply and receiver
     * menu entries.
     */
    public static int groupType = 0;
    PullToRefreshListView historyNoticeListView;
    List<InternalNotice> myInternalNotices;

    /**
     * Notices waiting on a native or upload reply, keyed by the request's seq number as a string.
     * Every reply handler finds its notice here. The entry is moved to a new key when a follow-up
     * request returns a new seq.
     */
    public static Map<String, InternalNotice> sendingNotice = new HashMap<String, InternalNotice>();

    /**
     * Unsent draft text per conversation, keyed by groupId, or by groupId + "_special" for special
     * notices. The entry is removed once a send goes out.
     */
    public static Map<String, String> historyText = new HashMap<String, String>();
    ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
    EditText et_chat_content;
    NoticeReceiver noticeReceiver;
    ChooseFile chooseFile;
    LinearLayout lay_chat_more;

    boolean isAddFileLayShow;
    boolean isNeedStop;
    boolean isStop;
    boolean isSpecialNotice;
    TextView tv_hint_chatinfo;
    /**
     * Time of the first notice returned by the last 20-row reload.
     */
    long minNoticeSenderTime;
    /**
     * Sender short number parsed for the long-pressed notice. It is 0 when the sender field is not
     * numeric.
     */
    long sendNum;
    /**
     * Short number of the sender last chosen for a reply. When no member is selected it becomes
     * the fallback receiver of the next group send.
     */
    long revShortNum;
    String talkStr;
    /**
     * 1 while a reply or mention target is chosen. After a send it is reset to 0 and all members
     * are unchosen.
     */
    int count;
    String recordPath;
    String bstUrl;

    TranslateAnimation mShowAction;
    TranslateAnimation mHiddenAction;
    ImageView img_title_right;

    /**
     * Upload progress per notice, keyed by mmId as a string, with the percent stored as a string.
     * The entry is removed on success, failure, or a missing local file.
     */
    public static Map<String, String> noticeProcessMap = new HashMap<String, String>();

    /**
     * Keeps only the last path segment, so stored names like "a/b/c.mp3" become "c.mp3" in
     * download paths. Returns null for null.
     */
    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    public void initVarilad() {
        // Slides from one view height above its own position (-1.0) down to its place (0.0) over
        // 500 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        // The reverse of mShowAction: moves the view up by its own height over 500 ms.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        w = getWindowManager().getDefaultDisplay().getWidth();
        h = getWindowManager().getDefaultDisplay().getHeight();
        chooseFile = new ChooseFile(this);
        // The chosen file is checked for size and confirmed by the user, then handed to the send
        // handler as what 3.
        chooseFile.setChooseFileListener(new ChooseFile.ChooseFileListener() {

            @Override
            public void onFileChoose(final String mfilePath) {
                File file = new File(mfilePath);

                // 1024 * 1024 * 2 = 2,097,152 bytes. A larger file gets an info dialog and is not
                // sent. A path that does not exist is not size-checked here.
                if (file.exists() && file.length() > 1024 * 1024 * 2) {
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                    builder2.setCommentStr(R.string.emergency_str227);
                    builder2.setNegtiveInVisiable(true);

                    builder2.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder2.create().show();
                    return;
                }

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                builder.setCommentStr(getString(R.string.emergency_str397) + " " + mfilePath);

                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The text in the input box goes along as the caption. Input, mention and
                        // member choices are cleared right after posting, and the handler has
                        // already copied the text into its bundle.
                        if (handler != null) {
                            isStop = true;
                            Message msg = new Message();
                            msg.what = 3;
                            Bundle data = new Bundle();
                            data.putString("path", mfilePath);
                            data.putByte("sendType", sendType);

                            data.putString("info", et_chat_content.getText().toString());
                            msg.setData(data);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }

                            try {
                                // A chosen reply or mention target (count > 0) must be dropped
                                // together with its member flags, so the next send does not
                                // inherit them.
                                if (count > 0) {
                                    count = 0;
                                    talkStr = "";
                                    for (int a = 0; a < allMembers.size(); a++) {
                                        allMembers.get(a).setChoosed(false);
                                    }
                                    et_chat_content.setText("");

                                } else {
                                    et_chat_content.setText("");
                                }

                                // In a type-1 special group whose receiver has no member name, the
                                // hint goes back to the default prompt. Everywhere else it is
                                // blanked.
                                if (isSpecialNotice && groupType == 1 && noticeReceiver != null) {
                                    if (noticeReceiver.getMemberName().equals("")) {
                                        tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                    } else {
                                        tv_hint_chatinfo.setText("");
                                    }
                                } else {
                                    tv_hint_chatinfo.setText("");
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancle, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();

            }

            @Override
            public void onCancel() {
            }

        });
        callInBuilder = new AlertDialog.Builder(this);
        callInBuilder.setCancelable(false);
        callInDialog = callInBuilder.create();

        noticeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Reloads the last 20 notices of the current conversation from the database
                    // and replaces the in-memory list in place. The adapter keeps referring to the
                    // same list object.
                    List<InternalNotice> list = new NoticeDataBase(Constants.mContext).getNoticeByCount(groupId, 20, isSpecialNotice);
                    myInternalNotices.clear();
                    try {
                        if (list.size() > 0) {
                            minNoticeSenderTime = list.get(0).getTime();
                            Log.i("jdoe", "minNoticeSenderTime3=" + minNoticeSenderTime);
                        }
                    } catch (Exception e) {

                    }
                    myInternalNotices.addAll(list);
                    boolean needSetSelection = false;
                    try {
                        Log.i("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + historyNoticeListView.getLastVisiblePosition() + "size="
                                + (myInternalNotices.size() - 2));
                        // Jumps to the end only when the last visible row equals the new size
                        // minus 2. Otherwise a user reading older rows keeps their position.
                        if (historyNoticeListView.getLastVisiblePosition() == myInternalNotices.size() - 2) {
                            needSetSelection = true;
                        }
                        if (receiveInternalNoticeAdapter != null) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                        if (needSetSelection) {
                            if (historyNoticeListView != null) {
                                if (receiveInternalNoticeAdapter.getCount() > 0) {
                                    historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 2) {

                } else if (msg.what == 3) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();

                } else if (msg.what == 4) {
                    // After finish(), the shared member list is replaced by a new empty list
                    // rather than cleared, so holders of the old list keep its contents.
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
                    HttpSendNoticeFile.isUpFile = false;
                    finish();
                    allMembers = new ArrayList<Member>();

                } else if (msg.what == 5 || msg.what == 6) {

                } else if (msg.what == 7) {
                    if (groupType == 1 && img_title_right != null) {
                        img_title_right.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 8) {

                    Intent playIntent = new Intent();
                    playIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                    stopService(playIntent);
                } else if (msg.what == 9) {
                    // arg2 is the row position in myInternalNotices. An out-of-range value throws
                    // here.
                    int pos = msg.arg2;
                    if (isAddFileLayShow) {
                        lay_chat_more.setVisibility(View.GONE);
                        isAddFileLayShow = false;
                    }

                    Intent playIntent = new Intent();
                    playIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                    stopService(playIntent);

                    final InternalNotice internalNotice = myInternalNotices.get(pos);
                    // mmType 4 has no attachment to open. The other types are 1 audio, 2 video and
                    // 3 a file opened through OpenFile.
                    if (internalNotice.getMmType() == 4) {
                        return;
                    }
                    String url = internalNotice.getUrl();
                    String filename = localFileName(internalNotice.getFileName());
                    // Downloaded copies live under
                    // SDPath/Notifier/<account>/organization/<account>/notice/download/<groupId>/<shorNum>_<name>.
                    // For example, groupId "12", shorNum 305 and name "v.mp4" give
                    // ".../download/12/305_v.mp4". The delete paths below rebuild the same string
                    // and must stay in step with it.
                    final String filepath = (Constants.getSDPath() + "/Notifier/" + Constants.account
                            + "/organization/" + Constants.account
                            + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                            + "_" + filename);
                    // A sender field that is not numeric leaves 0 here, which never equals a
                    // logged-in short number, so such notices take the download path.
                    long sendNum = 0;
                    try {
                        sendNum = Long.parseLong(internalNotice.getsNumSender());
                    } catch (Exception e) {

                    }
                    // Notices sent from this account open the original local file stored in
                    // fileName. Received ones use the download copy.
                    if (sendNum == BusinessLoginActivity.shorNum) {
                        File files = new File(internalNotice.getFileName().trim());
                        if (files.exists()) {
                            playingAudioId = "";
                            String type = files.getName()
                                    .substring(files.getName().lastIndexOf(".") + 1)
                                    .toLowerCase();

                            if (internalNotice.getMmType() == 2) {
                                // Cleared before leaving for another activity or app.
                                isNeedStop = false;
                                Intent intent = new Intent();
                                intent.putExtra("path", internalNotice.getFileName().trim());
                                intent.setClass(InternalNoticeSendActivity.this,
                                        VideoPlayerActivity.class);
                                startActivity(intent);
                            } else if (internalNotice.getMmType() == 3) {
                                isNeedStop = false;
                                OpenFile openFile = new OpenFile();
                                Intent intent = openFile.open(
                                        internalNotice.getFileName().trim());
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            } else if (internalNotice.getMmType() == 1) {
                                playingAudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                                Intent intent = new Intent();
                                intent.putExtra("path", internalNotice.getFileName().trim());
                                intent.setClass(InternalNoticeSendActivity.this,
                                        AudioPlayerService.class);
                                // Stopping first makes the player restart with the new path even
                                // when it is already running.
                                stopService(intent);
                                startService(intent);
                            }
                        } else {
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        File file = new File(filepath);
                        // A zero-length file counts as not downloaded, so it is fetched again.
                        if (file.exists() && file.length() > 0) {
                            playingAudioId = "";
                            File files = new File(filepath);
                            if (files.exists()) {

                                String type = files.getName()
                                        .substring(files.getName().lastIndexOf(".") + 1)
                                        .toLowerCase();
                                if (internalNotice.getMmType() == 2) {
                                    isNeedStop = false;
                                    Intent intent = new Intent();
                                    intent.putExtra("path", filepath);
                                    intent.setClass(InternalNoticeSendActivity.this,
                                            VideoPlayerActivity.class);
                                    startActivity(intent);
                                } else if (internalNotice.getMmType() == 3) {
                                    isNeedStop = false;
                                    OpenFile openFile = new OpenFile();
                                    Intent intent = openFile.open(filepath);
                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                } else if (internalNotice.getMmType() == 1) {
                                    playingAudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                                    Intent intent = new Intent();
                                    intent.putExtra("path", filepath);
                                    intent.setClass(InternalNoticeSendActivity.this,
                                            AudioPlayerService.class);
                                    stopService(intent);
                                    startService(intent);
                                }

                            } else {
                                Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // When offline, a dialog is shown and no download is attempted.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                        InternalNoticeSendActivity.this);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNegtiveInVisiable(true);

                                builder.create().show();
                                return;
                            }
                            // Captured now so the finish callback can test whether this attachment
                            // is still the one marked as playing.
                            final String AudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                            // No downloads start during an emergency. downLoadThreads keyed by url
                            // also prevents a second download of the same attachment.
                            if (!BusinessMainActivity.isEmergency) {
                                if (HttpDownload.downLoadThreads.get(url) == null) {
                                    File filedir = new File(Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId);
                                    if (!filedir.exists()) {
                                        filedir.mkdirs();
                                    }
                                    final String filepathfinal = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId
                                            + "/" + BusinessLoginActivity.shorNum
                                            + "_" + filename);
                                    // The same location with a "temp_" prefix on the file name.
                                    // Both the temporary and the final path are passed to
                                    // HttpDownload.
                                    final String filepathTemfinal = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId
                                            + "/temp_" + BusinessLoginActivity.shorNum
                                            + "_" + filename);

                                    new HttpDownload(
                                            url,
                                            "" + groupId,
                                            filepathTemfinal,
                                            filepathfinal,
                                            internalNotice.getMmType(),
                                            new HttpDownload.DownListener() {

                                                @Override
                                                public void onLoading(int progress) {
                                                    // UI work goes through noticeHandler instead of
                                                    // happening in the callback. Message 23 only
                                                    // refreshes the adapter.
                                                    if (noticeHandler != null) {
                                                        noticeHandler.sendEmptyMessage(23);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFinish(int type, String path) {
                                                    if (noticeHandler != null) {
                                                        // Only acts when the finished file belongs to the
                                                        // attachment currently marked as playing. isDowning
                                                        // is cleared only on this path or on failure.
                                                        if ((AudioId + "")
                                                                .equals("" + playingAudioId)
                                                                && !playingAudioId.equals("")) {
                                                            Message msg = new Message();
                                                            msg.getData().putString("filePath", path);
                                                            msg.getData().putInt("fileType", type);
                                                            msg.what = 2;
                                                            noticeHandler.sendMessage(msg);
                                                            isDowning = false;
                                                        }
                                                    }

                                                    // MainActivity receives every finished download path
                                                    // as message 79.
                                                    if (MainActivity.handler != null) {
                                                        Message msg = new Message();
                                                        msg.getData().putString("filePath", path);
                                                        msg.what = 79;
                                                        MainActivity.handler.sendMessage(msg);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFail() {
                                                    isDowning = false;
                                                    if (noticeHandler != null) {
                                                        noticeHandler.sendEmptyMessage(3);
                                                    }
                                                }

                                            }).start();
                                }
                            }

                        }
                    }

                } else if (msg.what == 10) {
                    final int pos = msg.arg2;
                    final InternalNotice internalNotice = myInternalNotices.get(pos);
                    // revNumsData packs receiver short numbers as consecutive 8-byte values. len =
                    // length / 8 drops any trailing bytes, so 20 bytes yield 2 receivers.
                    byte[] revNums = internalNotice.getRevNumsData();
                    if (isSpecialNotice && revNums != null) {
                        int len = revNums.length / 8;

                        List<Long> revs = new ArrayList<Long>();
                        for (int i = 0; i < len; i++) {
                            byte[] revshortnum = new byte[8];
                            System.arraycopy(revNums, i * 8, revshortnum, 0, 8);
                            long revshort = ByteUtil.byteToLong(revshortnum);
                            revs.add(revshort);
                        }

                        myInternalNotices.get(pos).setRevs(revs);
                    }

                    Resources res = getResources();
                    // emergency_array12 needs at least four entries. Index 0 is always first, 2 is
                    // used for own notices, 1 for others' notices, and 3 is appended when the
                    // caption is not blank.
                    allItems = res.getStringArray(R.array.emergency_array12);
                    sendNum = 0;
                    isMySelf = false;
                    // The sender is normally a numeric short number. If parsing fails, the sender
                    // is matched by member name and that member's short number is compared with
                    // the login.
                    try {
                        sendNum = Long.parseLong(internalNotice.getsNumSender());
                        if (sendNum == BusinessLoginActivity.shorNum) {
                            isMySelf = true;
                        }
                    } catch (Exception e) {
                        if (allMembers != null && allMembers.size() > 0) {
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getName().equals(internalNotice.getsNumSender())) {
                                    Log.i("jdoe", "aaaaaaa");
                                    if (allMembers.get(a).getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
                                        isMySelf = true;
                                    } else {
                                        isMySelf = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    Log.i("jdoe", "sendNum=" + sendNum + "LoginActivity.shorNum=" + BusinessLoginActivity.shorNum);
                    // Menu sizes: group type 1 in an emergency gives 1–3 entries without entry 1.
                    // Outside an emergency it gives 2–3. Other group types give 1–2 (entry 0, plus
                    // 3 when there is a caption).
                    if (groupType == 1) {
                        if (BusinessMainActivity.isEmergency) {
                            if (isMySelf) {
                                if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                    items = new String[2];

                                } else {
                                    items = new String[3];
                                    items[2] = allItems[3];
                                }
                                items[0] = allItems[0];
                                items[1] = allItems[2];
                            } else {
                                if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                    items = new String[1];
                                } else {
                                    items = new String[2];
                                    items[1] = allItems[3];
                                }
                                items[0] = allItems[0];
                            }
                        } else {

                            if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                items = new String[2];

                            } else {
                                items = new String[3];
                                items[2] = allItems[3];
                            }
                            if (isMySelf) {
                                items[0] = allItems[0];
                                items[1] = allItems[2];
                            } else {
                                items[0] = allItems[0];
                                items[1] = allItems[1];

                                String membername = "";
                                if (noticeReceiver != null && noticeReceiver.isSpecial()) {
                                    membername = noticeReceiver.getMemberName();
                                }
                                // When a special receiver has a member name, entry 1 is removed
                                // for others' notices, so the copy entry (allItems[3]) moves to
                                // position 1.
                                if (membername.equals("")) {
                                    items[1] = allItems[1];
                                } else {
                                    int length = items.length;
                                    if (length == 2) {
                                        String[] newitems = new String[1];
                                        newitems[0] = items[0];
                                        items = newitems;
                                    } else if (length == 3) {
                                        String[] newitems = new String[2];
                                        newitems[0] = items[0];
                                        newitems[1] = items[2];
                                        items = newitems;
                                    }
                                }
                            }
                        }
                    } else {
                        if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                            items = new String[1];
                        } else {
                            items = new String[2];
                            items[1] = allItems[3];
                        }
                        items[0] = allItems[0];
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 0 is always the delete entry.
                            if (which == 0) {
                                if (isAddFileLayShow) {
                                    lay_chat_more.setVisibility(View.GONE);
                                    isAddFileLayShow = false;
                                }
                                NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                                mNoticeDataBase.deleteOne(internalNotice, isSpecialNotice);

                                // Special notices also keep their receiver list as a blob named
                                // "notice_revs_<mmId>", which must be removed with the row.
                                if (isSpecialNotice) {
                                    BlobDataBase mBlobDataBase = new BlobDataBase(InternalNoticeSendActivity.this);
                                    mBlobDataBase.deleteOne("notice_revs_" + internalNotice.getMmId());
                                }
                                myInternalNotices.remove(internalNotice);
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                                // Only received notices have a download copy to delete. A sent
                                // notice's fileName points at the user's own source file, and that
                                // file is left in place.
                                if (!internalNotice.isMineSend()) {
                                    String names = localFileName(internalNotice.getFileName());
                                    final String filepath = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                                            + "_" + names);
                                    File file = new File(filepath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } else if (which == 1) {
                                // What sits at position 1 depends on how the menu was built, so
                                // the entry is identified by its text instead of its index.
                                if (items[1].equals("" + allItems[3])) {
                                    try {
                                        // android.content.ClipboardManager extends the older
                                        // android.text one, so this cast works on newer platforms.
                                        // The catch retries with the newer type.
                                        ClipboardManager cmb = (ClipboardManager) InternalNoticeSendActivity.this
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(internalNotice.getCaption().trim());
                                    } catch (Exception e) {
                                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) InternalNoticeSendActivity.this.
                                                getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(internalNotice.getCaption().trim());
                                    }
                                } else {
                                    if (isMySelf) {
                                        List<Long> revs = internalNotice.getRevs();
                                        if (revs != null && revs.size() > 0) {
                                            String[] revsuuArray = new String[revs.size()];
                                            String membername = "";
                                            if (noticeReceiver != null) {
                                                membername = noticeReceiver.getMemberName();
                                            }
                                            // [receiver, -1] is the shape written when replying to
                                            // a special group's named receiver. In that case only
                                            // the member name is listed.
                                            if (membername != null && !membername.equals("") && revs.size() == 2 && revs.get(1) == -1) {
                                                revsuuArray = new String[1];
                                                revsuuArray[0] = membername;
                                            } else if (revs.size() > 0) {
                                                revsuuArray = new String[revs.size()];
                                                // Numbers are shown as member names when the member
                                                // list is loaded. A number with no matching member
                                                // leaves a null entry in the array.
                                                if (allMembers != null && allMembers.size() > 0) {
                                                    for (int b = 0; b < revs.size(); b++) {
                                                        for (int a = 0; a < allMembers.size(); a++) {
                                                            if (allMembers.get(a).getUserShortNum().equals(revs.get(b) + "")) {
                                                                revsuuArray[b] = allMembers.get(a).getName();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    for (int a = 0; a < revs.size(); a++) {
                                                        revsuuArray[a] = revs.get(a) + "";
                                                    }
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    InternalNoticeSendActivity.this);
                                            builder.setItems(revsuuArray, null);
                                            builder.setTitle(R.string.emergency_str294);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {

                                                        }
                                                    });

                                            builder.show();
                                        } else {
                                            // With no receiver list, a single fixed message is
                                            // shown instead.
                                            String[] revsuuArray = new String[1];
                                            revsuuArray[0] = getString(R.string.emergency_str302);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    InternalNoticeSendActivity.this);
                                            builder.setItems(revsuuArray, null);
                                            builder.setTitle(R.string.emergency_str294);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {

                                                        }
                                                    });

                                            builder.show();
                                        }

                                    } else {
                                        String num = internalNotice.getsNumSender();
                                        String num2 = "";
                                        // The previous mention is kept so it can be passed along
                                        // as "oldStr".
                                        String temptalkStr = talkStr;
                                        try {
                                            // If the sender is not numeric, revShortNum keeps its
                                            // earlier value.
                                            revShortNum = Long.parseLong(num);
                                        } catch (Exception e) {

                                        }

                                        isReplay = false;
                                        count = 1;
                                        talkStr = "";
                                        boolean isAdmin = false;
                                        // Makes the sender the only chosen member, so the next
                                        // send goes to exactly that member.
                                        for (int a = 0; a < allMembers.size(); a++) {
                                            Log.i("jdoe", "num=" + num + "allMembers.get(a).getName()=" + allMembers.get(a).getName() + "allMembers.get(a).getUserShortNum()=" + allMembers.get(a).getUserShortNum());

                                            if (allMembers.get(a).getUserShortNum().equals(num)) {
                                                allMembers.get(a).setChoosed(true);

                                                num2 = allMembers.get(a).getName();
                                                isAdmin = allMembers.get(a).isAdmin();

                                            } else {
                                                allMembers.get(a).setChoosed(false);
                                            }

                                        }

                                        String membername2 = "";
                                        if (noticeReceiver != null) {
                                            membername2 = noticeReceiver.getMemberName();
                                        }
                                        // For a special group's named receiver, a reply from a
                                        // non-admin is addressed to the receiver name, and
                                        // isReplay makes the next send add the -1 marker.
                                        if (membername2 != null && !membername2.equals("") && !isAdmin) {
                                            talkStr = "@" + membername2;
                                            isReplay = true;
                                        } else {
                                            talkStr = "@" + num2;
                                        }

                                        Log.i("jdoe", "setHint2 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
                                        tv_hint_chatinfo.setText(talkStr);

                                        if (talkStr != null && !talkStr.equals("")) {
                                            Message msg2 = new Message();
                                            msg2.what = 5;
                                            msg2.getData().putString("info", talkStr);
                                            msg2.getData().putString("oldStr", temptalkStr);
                                            noticeHandler.sendMessage(msg2);

                                        } else {
                                            Message msg2 = new Message();
                                            msg2.what = 6;
                                            noticeHandler.sendMessage(msg2);
                                        }
                                    }
                                }

                            } else if (which == 2) {
                                try {
                                    ClipboardManager cmb = (ClipboardManager) InternalNoticeSendActivity.this
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(internalNotice.getCaption().trim());
                                } catch (Exception e) {
                                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) InternalNoticeSendActivity.this.
                                            getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(internalNotice.getCaption().trim());
                                }
                            }
                        }
                    });

                    builder.show();

                } else if (msg.what == 11) {
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                } else if (msg.what == 12) {

                } else if (msg.what == 13) {
                    if (myBroadcastProgress != null && myBroadcastProgress.isShowing()) {
                        myBroadcastProgress.dismiss();
                    }
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    // Result codes 0 and 2–6 each have their own message, and 100 and 101 each
                    // have one. Any other code except 1 falls through to the default message. 1
                    // means started and shows no toast.
                    switch (result) {
                        case 0:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadCastSend_str16, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            break;
                        case 2:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str4, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str5, Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str6, Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str7, Toast.LENGTH_SHORT).show();
                            break;
                        case 6:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str8, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            switch (result) {
                                case 100:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str9, Toast.LENGTH_SHORT).show();
                                    break;
                                case 101:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str10, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str11, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                    }
                    // Only result 1 marks the broadcast sender busy and shows the preview surface.
                    // Every other result clears the busy flag.
                    if (result == 1) {
                        bstUrl = data.getString("url");
                        Log.i("jdoe", "bst_send_start_res4");
                        JNIMsgProxy.isBroadcastSendBusy = true;
                        Log.i("jdoe", "bst_send_start_res5");
                        surfaceView.setVisibility(View.VISIBLE);
                        setUpReady();
                        Log.i("jdoe", "bst_send_start_res6");
                    } else {
                        JNIMsgProxy.isBroadcastSendBusy = false;
                    }

                } else if (msg.what == 14) {

                } else if (msg.what == 15) {
                    if (img_title_right != null) {
                        img_title_right.setEnabled(true);
                    }
                } else if (msg.what == 16) {

                } else if (msg.what == 17) {

                } else if (msg.what == 18) {

                } else if (msg.what == 19) {
                    if (myBroadcastProgress != null && myBroadcastProgress.isShowing()) {
                        myBroadcastProgress.dismiss();
                    }
                } else if (msg.what == 20) {
                    // Cancels an incoming call prompt that is still showing and stops its ring
                    // service.
                    if (callInDialog != null && callInDialog.isShowing()) {
                        Intent playIntent = new Intent(InternalNoticeSendActivity.this, VideoCallSound.class);
                        stopService(playIntent);
                        callInDialog.dismiss();
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.video_call_cancle, Toast.LENGTH_SHORT).show();
                    }

                } else if (msg.what == 21) {
                    Log.i("jdoe", "memberssize=0 2");
                    readMembers();
                    if (allMembers != null) {
                        Log.i("jdoe", "memberssize=0 3 allmembers.szie=" + allMembers.size());
                    }

                } else if (msg.what == 22) {

                } else if (msg.what == 23) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 24) {

                } else if (msg.what == 25) {
                    // send the recorded audio file
                    String info = et_chat_content.getText().toString();
                    Message msg2 = new Message();
                    msg2.what = 3;
                    Bundle data = new Bundle();
                    data.putString("path", recordPath);
                    data.putString("info", info);
                    data.putByte("sendType", (byte) 3);
                    msg2.setData(data);
                    if (handler != null) {
                        handler.sendMessageDelayed(msg2, 500);
                    }
                    // MainActivity receives the recorded path as message 79, the same message used
                    // for finished downloads.
                    if (MainActivity.handler != null) {
                        Message msg3 = new Message();
                        msg3.getData().putString("filePath", recordPath);
                        msg3.what = 79;
                        MainActivity.handler.sendMessage(msg3);
                    }
                } else if (msg.what == 26) {
                    String rev = msg.getData().getString("rev");
                    // Mentions from outside apply only to a type-1 special group whose receiver
                    // has no member name.
                    if (isSpecialNotice && rev != null && !rev.equals("") && noticeReceiver != null
                            && noticeReceiver.isSpecial() && noticeReceiver.getMemberName().equals("")
                            && groupType == 1) {
                        String temptalkStr = talkStr;
                        count = 0;
                        talkStr = "";
                        boolean isFound = false;
                        try {
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getUserShortNum().equals(rev)) {
                                    // Admins are never selected as a mention target. If only an
                                    // admin matches, isFound stays false.
                                    if (!allMembers.get(a).isAdmin()) {
                                        allMembers.get(a).setChoosed(true);
                                        count = 1;
                                        talkStr = "@" + allMembers.get(a).getFirstName() + " "
                                                + allMembers.get(a).getLastNameString();
                                        isFound = true;
                                    }
                                } else {
                                    allMembers.get(a).setChoosed(false);
                                }
                            }
                        } catch (Exception e) {

                        }
                        // By this point count and talkStr are already cleared and all other
                        // members are unchosen.
                        if (!isFound) {
                            return;
                        }
                        Log.i("jdoe", "setHint1 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
                        tv_hint_chatinfo.setText(talkStr);
                        if (talkStr != null && !talkStr.equals("")) {
                            Message msg2 = new Message();
                            msg2.what = 5;
                            msg2.getData().putString("info", talkStr);
                            // oldStr is attached only when an earlier mention existed.
                            if (temptalkStr != null && !temptalkStr.trim().equals("")) {
                                msg2.getData().putString("oldStr", temptalkStr);
                            }
                            noticeHandler.sendMessage(msg2);
                        }
                    }
                } else {
                    int what = msg.what;
                }
                super.handleMessage(msg);
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("jdoe", "");
                if (msg.what == 1) {

                } else if (msg.what == 2) {

                } else if (msg.what == 3) { // send msg
                    Bundle data = msg.getData();
                    double mmId = data.getDouble("mmId");
                    byte sendType = data.getByte("sendType");
                    String caption = data.getString("info");
                    String fileName = data.getString("path");
                    // When offline, the notice is recorded as failed instead of sent. A resend
                    // (mmId > 0) is always recorded. A new notice is recorded only when it carries
                    // a file path.
                    if (Constants.isOffline) {
                        if (mmId > 0) {
                            initFaliedNotice(sendType, fileName, caption);
                        } else {
                            if (fileName != null && !fileName.equals("")) {
                                initFaliedNotice(sendType, fileName, caption);
                            }
                        }

                        return;
                    }
                    InternalNotice resendNotice = (InternalNotice) data.getSerializable("InternalNotice");
                    // A resent text notice (type 4) goes through resendTextNotice and skips the
                    // rest of this pipeline.
                    if (mmId > 0 && sendType == 4) {
                        if (resendNotice != null) {
                            resendTextNotice(resendNotice);
                        }
                        return;
                    }

                    // Fixed native buffers: 100 bytes for the caption and 50 for the file name,
                    // zero-filled past the copied bytes.
                    byte[] saftyurl = new byte[100];
                    byte[] Filename = new byte[50];
                    File file = new File(fileName);
                    String filename = file.getName();
                    // A name longer than 50 bytes keeps its last 50 bytes, so the extension
                    // survives. A 60-byte name copies bytes 10–59. Lengths use the default
                    // charset, so a multi-byte character can be cut.
                    if (filename.trim().getBytes().length <= 50) {
                        System.arraycopy(filename.trim().getBytes(), 0, Filename, 0,
                                filename.trim().getBytes().length);
                    } else {
                        System.arraycopy(filename.trim().getBytes(),
                                filename.trim().getBytes().length - 50, Filename, 0, 50);
                    }
                    // A caption keeps its first 100 bytes.
                    if (caption.trim().getBytes().length > 100) {
                        System.arraycopy(caption.trim().getBytes(), 0, saftyurl, 0, 100);
                    } else {
                        System.arraycopy(caption.trim().getBytes(), 0, saftyurl, 0,
                                caption.trim().getBytes().length);
                    }

                    Log.i("jdoe", "sendType=" + sendType);
                    // The field is overwritten on every send. The entry stored in sendingNotice
                    // keeps pointing to this object.
                    sendInternalNotice = new InternalNotice();
                    sendInternalNotice.setSaftyNotice(false);
                    sendInternalNotice.setMmType(sendType);
                    sendInternalNotice.setsNumSender("" + BusinessLoginActivity.shorNum);
                    sendInternalNotice.setSpecial(isSpecialNotice);
                    // A resend keeps its original mmId, and the existing row is updated below. A
                    // new notice takes the largest mmId in the database plus 0.0001, so 12.0003
                    // becomes 12.0004.
                    if (resendNotice != null) {
                        sendInternalNotice.setMmId(resendNotice.getMmId());
                        sendInternalNotice.setSendType(1);
                    } else {
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        double maxMMid = mNoticeDataBase.getMaxmmId();
                        maxMMid = maxMMid + 0.0001;
                        if (myInternalNotices.size() > 0) {
                            sendInternalNotice.setMmId(maxMMid);
                        } else {
                            sendInternalNotice.setMmId(maxMMid);
                        }
                    }

                    MyLog.write("jdoe", "what=3 sendNotice mmid=" + sendInternalNotice.getMmId());

                    sendInternalNotice.setFileName(fileName);
                    // Stored in seconds. Reply handlers later overwrite it with the server time.
                    sendInternalNotice.setTime(System.currentTimeMillis() / 1000);
                    // The cast keeps only the low 32 bits of the millisecond clock, so the value
                    // can be negative. It only prefixes the local url string.
                    int time = (int) System.currentTimeMillis();
                    // For a resend the untrimmed caption is copied again. A caption over 100 bytes
                    // throws inside the try and leaves the trimmed copy in place.
                    if (mmId > 0) {
                        if (caption != null) {
                            try {
                                System.arraycopy(caption.getBytes(), 0, saftyurl, 0,
                                        caption.getBytes().length);
                            } catch (Exception e) {

                            }
                        }
                        String url = data.getString("url");
                        sendInternalNotice.setUrl("" + url);
                    } else {
                        sendInternalNotice.setUrl(time + new String(saftyurl).trim());
                    }
                    sendInternalNotice.getMmId();
                    // String.trim removes the NUL padding as well as spaces, because both are at
                    // or below U+0020.
                    sendInternalNotice.setCaption(new String(saftyurl).trim());

                    sendInternalNotice.setMineSend(true);
                    try {
                        // A non-numeric groupId leaves the notice's group id unset.
                        sendInternalNotice
                                .setGroupId(Integer.parseInt(groupId));
                    } catch (Exception e) {

                    }
                    if (groupType == 1) {
                        List<Long> revs = new ArrayList<Long>();
                        List<byte[]> revums = new ArrayList<byte[]>();
                        // A resend reuses the stored receivers. A new send collects the currently
                        // chosen members.
                        if (mmId > 0 && resendNotice != null) {
                            byte[] revsData = resendNotice.getRevNumsData();
                            if (isSpecialNotice && revsData != null) {
                                int len = revsData.length / 8;
                                for (int i = 0; i < len; i++) {
                                    byte[] revItem = new byte[8];

                                    System.arraycopy(revsData, i * 8, revItem, 0, 8);
                                    long revShort = ByteUtil.byteToLong(revItem);
                                    revs.add(revShort);
                                    try {
                                        revums.add(ByteUtil.longToByte(revShort));
                                    } catch (Exception e) {

                                    }
                                }

                                resendNotice.setRevs(revs);
                            }
                        } else {
                            String revsStr = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).isChoosed()) {

                                    String name = "";
                                    try {
                                        name = allMembers.get(a).getName();
                                    } catch (Exception e) {

                                    }
                                    // A non-numeric member short number is sent as receiver 0.
                                    long sNumReceiver;
                                    try {
                                        sNumReceiver = Long.parseLong(allMembers.get(a).getUserShortNum());
                                    } catch (Exception e) {
                                        sNumReceiver = 0;
                                    }

                                    try {
                                        // Your own number is left out of the display string but is
                                        // still added to the receiver list.
                                        if (!(sNumReceiver + "").equals("" + BusinessLoginActivity.shorNum)) {
                                            if (revsStr.equals("")) {
                                                revsStr = name + "";
                                            } else {
                                                revsStr = revsStr + "," + name;
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    revs.add(sNumReceiver);
                                    revums.add(ByteUtil.longToByte(sNumReceiver));
                                }
                            }

                            sendInternalNotice.setRevStr(revsStr);
                        }

                        Log.i("jdoe", "revs.size()=" + revs.size() + "revShortNum=" + revShortNum);
                        // With no chosen members, the reply target becomes the single receiver.
                        if (revs.size() == 0 && revShortNum != 0) {
                            String name = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getUserShortNum().equals("" + revShortNum)) {
                                    try {
                                        name = allMembers.get(a).getName();
                                    } catch (Exception e) {

                                    }
                                    break;
                                }
                            }
                            sendInternalNotice.setRevStr(name);

                            byte[] revshortnum = ByteUtil.longToByte(revShortNum);
                            revs.add(revShortNum);
                            revums.add(revshortnum);

                            // The -1 marker follows the reply target, and the receiver menu
                            // recognizes the pair [n, -1]. The flag is used once.
                            if (isReplay) {
                                isReplay = false;
                                revs.add((long) -1);
                                revums.add(ByteUtil.longToByte((long) -1));
                            }
                        }
                        sendInternalNotice.setRevs(revs);

                        // 8 bytes per receiver, so 2 receivers give 16 bytes with receiver b at
                        // offset 8 × b. Each encoded entry must be at least 8 bytes long.
                        byte[] revnus = new byte[revums.size() * 8];
                        for (int a = 0; a < revums.size(); a++) {
                            System.arraycopy(revums.get(a), 0, revnus, a * 8, 8);
                        }
                        // Left null when there are no receivers, which the decoders above treat as
                        // none.
                        if (revums.size() > 0) {
                            sendInternalNotice.setRevNumsData(revnus);
                        }
                    }

                    if (!isSpecialNotice) {

                        // The returned seq is the key every later reply uses to find this notice.
                        int result = JniConfig.jniUtil.mm_notice_send_req(sendType, saftyurl, Filename);
                        sendInternalNotice.setSeq(result);

                        sendingNotice.put(result + "", sendInternalNotice);
                    } else {
                        Log.i("jdoe", "special_mm_notice_send_req1");
                        // Special notices carry the group id as an int, so groupId must be numeric
                        // here or parseInt throws.
                        int seq = JniConfig.jniUtil.special_mm_notice_send_req(Integer.parseInt(groupId), sendType,
                                saftyurl, Filename, 0, null);

                        sendInternalNotice.setSeq(seq);

                        sendingNotice.put(seq + "", sendInternalNotice);
                    }
                    // sendType 1 marks a failed notice and 2 one in progress. The reply handlers
                    // set 0 on success or 1 on failure. A resend replaces its old row by mmId,
                    // while a new notice is inserted.
                    if (sendInternalNotice.getSendType() == 1) {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == sendInternalNotice.getMmId()) {
                                    myInternalNotices.remove(a);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        sendInternalNotice.setSendType(2);

                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(sendInternalNotice, isSpecialNotice);
                        myInternalNotices.add(sendInternalNotice);

                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());

                    } else {
                        sendInternalNotice.setSendType(2);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.insertNotice(sendInternalNotice, isSpecialNotice);
                        myInternalNotices.add(sendInternalNotice);
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                    }
                    // The saved draft is dropped now that it has been sent.
                    if (isSpecialNotice) {
                        historyText.remove(groupId + "_special");
                    } else {
                        historyText.remove(groupId + "");
                    }

                    try {
                        if (count > 0) {
                            count = 0;
                            talkStr = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                allMembers.get(a).setChoosed(false);
                            }
                            et_chat_content.setText("");

                        } else {
                            et_chat_content.setText("");
                        }

                        if (isSpecialNotice && groupType == 1 && noticeReceiver != null) {
                            if (noticeReceiver.getMemberName().equals("")) {
                                tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                            } else {
                                tv_hint_chatinfo.setText("");
                            }
                        } else {
                            tv_hint_chatinfo.setText("");
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 4) {

                } else if (msg.what == 5) {
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");

                    // Replies carry the seq from the send request. An unknown seq is ignored.
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }

                    if (result == 1) {
                        msgData.setTime(time);
                        msgData.setSendType(0);

                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());

                        // The row in view is replaced only when the notice belongs to the open
                        // conversation, meaning the same group and the same special flag.
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.remove(a);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            myInternalNotices.add(msgData);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // On failure, the server time is kept only when one was sent (time > 0).
                        if (time > 0) {
                            msgData.setTime(time);
                        }

                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.remove(a);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            myInternalNotices.add(msgData);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }

                    }
                    // The notice list screen is told to refresh with message 7 when it is the
                    // current context.
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 6) {
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    byte[] urlBytes = data.getByteArray("urlBytes");
                    byte[] sendTokenBytes = data.getByteArray("sendTokenBytes");
                    double id = data.getDouble("id");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");

                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    if (time > 0) {
                        msgData.setTime(time);
                    }
                    // The server id of the notice, passed to the follow-up out-info request after
                    // upload.
                    msgData.setNoticeId((int) id);

                    MyLog.write("jdoe", "mm_sendnoticeres isSpecialNotice=" + isSpecialNotice + "noticeId=" + msgData.getGroupId() + "groupId=" + groupId + "id=" + id);
                    ByteUtil mByteUtil = new ByteUtil();
                    String sendToken;
                    String uploadLocalFilePath;
                    if (result == 1) {
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId + ""))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId + ""))) {
                            try {

                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.get(a).setTime(time);
                                        myInternalNotices.get(a).setNoticeId((int) id);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            if (receiveInternalNoticeAdapter != null) {
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                            }
                        }
                        // The upload destination comes from urlBytes. The upload is keyed by seq
                        // so its callbacks can find the notice again.
                        sendToken = ByteUtil.byteArrayToString(urlBytes);
                        uploadLocalFilePath = msgData.getFileName() + "";
                        try {
                            File uploadLocalFile = new File(uploadLocalFilePath);
                            // When the local file is gone, the notice is marked failed through
                            // message 13 and no upload starts.
                            if (!uploadLocalFile.exists()) {
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {
                                    Message msg2 = new Message();
                                    msg2.what = 13;
                                    try {
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);
                                }

                                Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {

                        }
                        // Reset so the first progress callback refreshes at once: 0 is more than
                        // 3000 ms in the past.
                        uploadProcessUpdateTime = 0;
                        HttpSendNoticeFile mHttpSend = new HttpSendNoticeFile(seq + "", sendToken,
                                uploadLocalFilePath, new HttpSendNoticeFile.HttpSendFileListener() {
                            @Override
                            public void onSuccess(String sendtoken) {
                                // The token received here is used as the sendingNotice key and
                                // parsed back to seq, so it must equal the seq string given to the
                                // constructor.
                                InternalNotice msgData = sendingNotice.get(sendtoken);
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {

                                    Message msg2 = new Message();
                                    msg2.what = 8;
                                    try {
                                        int seq = Integer.parseInt(sendtoken);
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);

                                }

                            }

                            @Override
                            public void onProgress(String sendToken,
                                                   String remotePath, int progressPercent,
                                                   int rx) {

                                InternalNotice msgData = sendingNotice.get(sendToken);
                                if (msgData != null) {
                                    noticeProcessMap.put(msgData.getMmId() + "", progressPercent + "");
                                    if (msgData != null) {
                                        msgData.setProgress(progressPercent);
                                    }
                                    if (groupId != null && (msgData.getGroupId() + "").equals(groupId + "")) {
                                        if (receiveInternalNoticeAdapter != null) {
                                            // Below 100 %, the list refreshes at most once every
                                            // 3000 ms. Reaching 100 % always refreshes.
                                            if (progressPercent < 100
                                                    && System.currentTimeMillis() - uploadProcessUpdateTime > 3000) {
                                                uploadProcessUpdateTime = System.currentTimeMillis();
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(26);
                                                }

                                            } else if (progressPercent >= 100) {
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(26);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(String sendToken) {
                                InternalNotice msgData = sendingNotice.get(sendToken);
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {

                                    Message msg2 = new Message();
                                    msg2.what = 13;
                                    try {
                                        int seq = Integer.parseInt(sendToken);
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);
                                }

                            }
                        });
                        mHttpSend.start();

                    } else {
                        // A failed file request is marked 1 without changing the stored time.
                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.get(a).setSendType(1);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            if (receiveInternalNoticeAdapter != null) {
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                            }
                            noticeProcessMap.remove(msgData.getMmId() + "");
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                    }

                } else if (msg.what == 7) {
                    final Bundle data = msg.getData();
                    int progressPercent = data.getInt("progressPercent",
                            0);
                } else if (msg.what == 8) {
                    Bundle data = msg.getData();
                    int seq = data.getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    // This value is getGroupId(). It goes into the request as the group id, with
                    // getNoticeId() as the notice id.
                    int noticeid = msgData.getGroupId();
                    byte[] noticeidBy = ByteUtil.int2byte(noticeid);

                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    int id = msgData.getNoticeId();

                    MyLog.write("jdoe", "isSpecialNotice=" + msgData.isSpecial() + "noticeId=" + id + "groupId=" + noticeid);

                    if (!msgData.isSpecial()) {

                        Log.i("jdoe", "noticeId=" + id);
                        // The follow-up request returns a new seq. The notice is moved to that key
                        // so the what 9 reply can find it.
                        int result = JniConfig.jniUtil.mm_notice_send_out_info(id, 1, noticeidBy);

                        sendingNotice.remove(seq + "");
                        msgData.setSeq(result);
                        sendingNotice.put(result + "", msgData);

                    } else {
                        byte[] noticeidByByte = ByteUtil.int2byte(noticeid);
                        byte[] idByte = ByteUtil.int2byte(id);
                        List<byte[]> revs = new ArrayList<byte[]>();
                        List<Long> shortRevs = new ArrayList<Long>();
                        // Without receiver info for the special group, the notice is marked failed
                        // through message 13.
                        NoticeReceiver noticeReceiver = BackGroundService.specialGroupList.get(msgData.getGroupId() + "");
                        if (noticeReceiver == null) {
                            if (msgData != null) {
                                noticeProcessMap.remove(msgData.getMmId() + "");
                            }
                            if (handler != null) {

                                Message msg2 = new Message();
                                msg2.what = 13;
                                try {
                                    msg2.getData().putInt("seq", seq);
                                } catch (Exception e) {

                                }
                                handler.sendMessage(msg2);
                            }

                            return;
                        }
                        MyLog.write("jdoe", "mm_notice_info getGroupRole=" + noticeReceiver.getGroupRole());
                        // Only role 1 sends an explicit receiver list. Other roles send a count of
                        // zero.
                        if (noticeReceiver.getGroupRole() == 1) {
                            byte[] revums = msgData.getRevNumsData();
                            if (msgData.isSpecial() && revums != null) {
                                int len = revums.length / 8;
                                for (int a = 0; a < len; a++) {
                                    byte[] revshortnum = new byte[8];
                                    System.arraycopy(revums, a * 8, revshortnum, 0, 8);
                                    long revshort = ByteUtil.byteToLong(revshortnum);
                                    shortRevs.add(revshort);
                                    try {
                                        revs.add(ByteUtil.longToByte(revshort));
                                    } catch (Exception e) {

                                    }
                                }

                                msgData.setRevs(shortRevs);
                            }
                        }

                        byte notice_group_type = 0;
                        // Group type is 1 when receivers are listed and 0 otherwise.
                        if (revs.size() == 0) {
                            notice_group_type = 0;
                        } else {
                            notice_group_type = 1;
                        }
                        byte[] notice_group_type_byte = new byte[]{notice_group_type};

                        byte notice_role = (byte) noticeReceiver.getGroupRole();
                        byte[] notice_role_byte = new byte[]{notice_role};

                        byte[] revnu_count = ByteUtil.int2byte(revs.size());

                        int revLength = revs.size();
                        byte[] revbyte_int = new byte[revLength * 8];
                        for (int a = 0; a < revLength; a++) {
                            // Only the first 4 bytes of each receiver's 8-byte encoding are
                            // copied. The other 4 bytes of each slot stay zero.
                            System.arraycopy(revs.get(a), 0, revbyte_int, a * 8, 4);
                        }

                        // layout: group id, notice id, role, group type, receiver count, receivers
                        byte[] byteInfo = new byte[revLength * 8 + 14];
                        System.arraycopy(noticeidByByte, 0, byteInfo, 0, 4);
                        System.arraycopy(idByte, 0, byteInfo, 4, 4);
                        System.arraycopy(notice_role_byte, 0, byteInfo, 8, 1);
                        System.arraycopy(notice_group_type_byte, 0, byteInfo, 9, 1);
                        System.arraycopy(revnu_count, 0, byteInfo, 10, 4);
                        System.arraycopy(revbyte_int, 0, byteInfo, 14, revbyte_int.length);

                        Log.i("jdoe", "special_mm_notice_send_out_info groupType=" + groupType);
                        int result = JniConfig.jniUtil.special_mm_notice_send_out_info(byteInfo.length, byteInfo);

                        sendingNotice.remove(seq + "");
                        msgData.setSeq(result);
                        sendingNotice.put(result + "", msgData);
                    }
                } else if (msg.what == 9) {
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    if (time > 0) {
                        msgData.setTime(time);
                    }

                    // Final result: success sets sendType 0 and failure sets 1. In both cases the
                    // notice leaves sendingNotice.
                    if (result == 1) {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                    myInternalNotices.get(a).setSendType(0);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        msgData.setSendType(0);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        sendingNotice.remove(seq + "");
                        if (receiveInternalNoticeAdapter != null) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                    myInternalNotices.get(a).setSendType(1);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        sendingNotice.remove(seq + "");
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 10) {

                } else if (msg.what == 11) {
                    if (sendNoticeDialog != null && sendNoticeDialog.isShowing()) {
                        sendNoticeDialog.dismiss();
                    }
                } else if (msg.what == 12) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (msg.what == 13) {
                    // Common failure path for a missing file, a failed upload, or missing receiver
                    // info. The notice stays in sendingNotice.
                    int seq = msg.getData().getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    msgData.setSendType(1);
                    NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                    mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                    try {
                        for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                            if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                myInternalNotices.get(a).setSendType(1);
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 14) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 15) {
                } else if (msg.what == 16) {
                } else if (msg.what == 17) {
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str235, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 18) {
                } else if (msg.what == 19) {
                    // Deleting is not offered during an emergency.
                    if (BusinessMainActivity.isEmergency) {
                        return;
                    }
                    Bundle data = msg.getData();
                    final InternalNotice internalNotice = (InternalNotice) data.getSerializable("notice");
                    Resources res = getResources();
                    String[] deleteItems = res.getStringArray(R.array.emergency_array10);

                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setItems(deleteItems, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (isAddFileLayShow) {
                                lay_chat_more.setVisibility(View.GONE);
                                isAddFileLayShow = false;
                            }
                            NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                            mNoticeDataBase.deleteOne(internalNotice, isSpecialNotice);

                            myInternalNotices.remove(internalNotice);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                            // As in the long-press delete, only received notices have a download
                            // copy to remove.
                            if (!internalNotice.isMineSend()) {
                                String names = localFileName(internalNotice.getFileName());
                                final String filepath = (Constants.getSDPath()
                                        + "/Notifier/" + Constants.account
                                        + "/organization/" + Constants.account
                                        + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                                        + "_" + names);
                                File file = new File(filepath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    });
                    builder.show();
                } else if (msg.what == 20) {
                    try {
                        if (historyNoticeListView != null || isDowning) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 21) {
                    try {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                    } catch (Exception e) {

                    }
                } else if (msg.what == 22) {
                    Bundle data = msg.getData();
                    InternalNotice internalNotice = (InternalNotice) data.get("internalNotice");
                    if (internalNotice != null) {
                        myInternalNotices.add(internalNotice);
                    }

                    Log.i("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + historyNoticeListView.getLastVisiblePosition() + "size="
                            + (myInternalNotices.size() - 2));
                    boolean needSetSelection = false;
                    // The notice is appended first, so size - 2 is the row that was last before
                    // it. The list follows to the end only if that row was visible as the last
                    // one.
                    if (historyNoticeListView.getLastVisiblePosition() == myInternalNotices.size() - 2) {
                        needSetSelection = true;
                    }
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }

                    if (needSetSelection) {
                        if (historyNoticeListView != null) {
                            // Scrolls only when the adapter holds at least 2 rows.
                            if (receiveInternalNoticeAdapter.getCount() - 1 > 0) {

                                historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                            }
                        }
                    }
                } else if (msg.what == 23) {
                    // toggleSoftInput flips the keyboard state, so the static isHidden flag lets
                    // it run once until something resets the flag.
                    if (!isHidden) {
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) InternalNoticeSendActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (msg.what == 24) {

                } else if (msg.what == 25) {
                    // Timeout for a pending request. It is looked up by seq and ignored when no
                    // longer pending.
                    int seq = msg.getData().getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData != null) {
                        initTimeoutNotice(msgData);
                    }

                } else if (msg.what == 26) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 27) {
                    refreshListData();
                }

                super.handleMessage(msg);
            }

        };

    }
}
