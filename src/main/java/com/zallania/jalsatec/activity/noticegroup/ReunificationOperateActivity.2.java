package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.log.MyLog;
import com.zallania.support.ReadXmlFile;
import com.zallania.support.ReunificationStatueFileUpdateThread;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Operator screen for reunification. It shows pending, ongoing, released and missing students in
 * four swipe lists and applies operation messages from other operators to them through the static
 * handler.
 */
@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Receives new pending directories at the same index as pendingNodes, so both must stay
     * aligned entry for entry.
     */
    public static List<TreeNode> srcPendingNodes = new ArrayList<TreeNode>();
    public static Handler handler;
    ReunificationOperateAdapter4 adapter1, adapter2, adapter3, adapter4;
    SwipeMenuListView lv_reunification1, lv_reunification2, lv_reunification3, lv_reunification4;
    LoadingDialog myProgress;
    TextView tv_close_reunification, tv_close2, tv_close3, tv_close4;
    TreeNode parentNode;
    List<TreeNode> pendingNodes = new ArrayList<TreeNode>();
    List<TreeNode> ongoingNodes = new ArrayList<TreeNode>();
    //already release
    List<TreeNode> releasedNodes = new ArrayList<TreeNode>();
    //already miss
    List<TreeNode> missNodes = new ArrayList<TreeNode>();
    int reunificationType = 0;
    /**
     * Sequence of the latest parent link request. Message 8 ignores replies carrying any other
     * sequence.
     */
    int parentLinkSendSeq = 0;
    SwipeMenuCreator creator1, creator2, creator3, creator4;
    /**
     * Maps each request sequence to its scanned id, used as the guardian id of matched students.
     */
    Map<String, String> searchParentLinkIds = new HashMap<String, String>();
    ImageView scan_icon;
    LoadingDialog pop_downloading;
    MyMessageDialog assignChangedDialog, assignRemovedDialog;

    /**
     * Reads the user's reunification type, builds the loading dialog and the handler, and attaches
     * one adapter per list. The four list views must exist before this is called.
     */
    public void initVarilad() {
        try {
            // If the lookup fails, reunificationType keeps its previous value, which is 0 on first
            // use.
            UserEntity entity = ChatActivity.selectAssignRoleMap.get(""
                    + Constants.shortNum);
            reunificationType = entity.getReunificationType();
        } catch (Exception e) {
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_show_downloading, null);
        TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag1);
        tv_tag.setText(R.string.CreateGroupMainActivity_str23);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        pop_downloading = new LoadingDialog(this,
                R.layout.view_tips_loading2);
        pop_downloading.setCancelable(true);
        pop_downloading.setCanceledOnTouchOutside(true);

        // handler is static and replaced on every call. Other threads post to it, including the
        // status file reader started from message 1.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Message 1 carries a status response. "len" is the payload size and "data"
                    // the payload: a 2-byte record count, then records of a 1-byte tag, a 2-byte
                    // length and that many bytes. Nothing is parsed when len is 0 or less.
                    int len = msg.getData().getInt("len");
                    byte[] data_value = msg.getData().getByteArray("data");
                    int seq = msg.getData().getInt("seq");
                    if (len > 0) {
                        byte[] datalen = new byte[2];
                        System.arraycopy(data_value, 0, datalen, 0, 2);
                        int rescount = ByteUtil.bytesToShort(datalen, 0);
                        // Offset into data_value, starting past the 2-byte record count. Each
                        // record moves it by 3 plus its payload length. With a first record of
                        // length 4, pos goes 2 -> 3 -> 5 -> 9, so the next tag is read at offset
                        // 9.
                        int pos = 2;
                        if (rescount > 0) {
                            for (int x = 0; x < rescount; x++) {
                                byte[] seqbyte = new byte[1];
                                System.arraycopy(data_value, pos, seqbyte, 0, 1);
                                pos += 1;
                                byte temp_seq = seqbyte[0];

                                byte[] tempdatalen = new byte[2];
                                System.arraycopy(data_value, pos, tempdatalen, 0,
                                        2);
                                pos += 2;
                                int length = ByteUtil.bytesToShort(tempdatalen, 0);
                                byte[] temp = new byte[length];
                                // The payload bytes are skipped even when the length is 0 or the
                                // tag is unknown, so the following records stay aligned.
                                System.arraycopy(data_value, pos, temp, 0, length);
                                pos += length;
                                if (length > 0) {
                                    switch (temp_seq) {
                                        case (byte) 0x01:
                                            int result = ByteUtil.bytesToInt(temp, 0);
                                            Log.i("lujingang", "reunificationstatue result=" + result);
                                            break;
                                        // Tag 2 holds a 4-byte status timestamp, a 2-byte URL
                                        // length and the URL bytes. A 30-byte URL gives a record
                                        // length of 36.
                                        case (byte) 0x02:
                                            int tempPos = 0;
                                            byte[] reunificationTimeStamp = new byte[4];
                                            System.arraycopy(temp,
                                                    tempPos, reunificationTimeStamp, 0, 4);
                                            tempPos += 4;
                                            int reunificationtimeStamp = ByteUtil.bytesToInt(
                                                    reunificationTimeStamp, 0);

                                            byte[] tempdatalen1 = new byte[2];
                                            System.arraycopy(temp, tempPos, tempdatalen1, 0,
                                                    2);
                                            tempPos += 2;
                                            int lengthUrl = ByteUtil.bytesToShort(tempdatalen1, 0);
                                            byte[] temptempUrl = new byte[lengthUrl];
                                            System.arraycopy(temp, tempPos, temptempUrl, 0, temptempUrl.length);
                                            String reunificationUrl = new String(temptempUrl).trim();
                                            Log.i("lujingang", "reunificationUrl=" + reunificationUrl);
                                            String statuepath = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/notice/"
                                                    + ChatActivity.groupEntity
                                                    .getGroupId() + "/"
                                                    + "reunification_statue.xml";
                                            File statueXmlFile = new File(statuepath);
                                            // Without a context the saved timestamp is not read.
                                            // The decimal text of an int is never this value, so
                                            // the file is then downloaded.
                                            String reunificationOldTimeStamp = "";
                                            if (Constants.mContext != null) {
                                                SharedPreferences preferences = Constants.mContext.getSharedPreferences(
                                                        "group_reunification_statue_timestamp_"
                                                                + Constants.account,
                                                        0);
                                                reunificationOldTimeStamp = preferences
                                                        .getString(
                                                                ""
                                                                        + ChatActivity.groupEntity
                                                                        .getGroupId(),
                                                                "");
                                            }
                                            // Stored before choosing between the local file and a
                                            // download. Message 5 therefore drops operations older
                                            // than this snapshot even while the file is still
                                            // being fetched or read.
                                            reunificationXmlTimeStamp = reunificationtimeStamp;
                                            Log.i("lujingang", "reunificationOperate1 reunificationOldTimestamp=" + reunificationOldTimeStamp + "reunificationtimeStamp=" + reunificationtimeStamp);
                                            // The local file is used only when it exists and the
                                            // timestamp saved for this account and group equals
                                            // the one just received. Any mismatch downloads the
                                            // file again.
                                            if (statueXmlFile.exists()
                                                    && reunificationOldTimeStamp
                                                    .equals(reunificationtimeStamp
                                                            + "")) {
                                                // the local status file is current: read it instead of downloading
                                                Thread t = new Thread() {
                                                    public void run() {
                                                        try {
                                                            String reunificationStatuePath = Constants.getSDPath()
                                                                    + "/JalsaTec/"
                                                                    + Constants.account
                                                                    + "/notice/"
                                                                    + ChatActivity.groupEntity
                                                                    .getGroupId() + "/"
                                                                    + "reunification_statue.xml";
                                                            File reunificationStatueFile = new File(reunificationStatuePath);
                                                            if (reunificationStatueFile.exists()) {
                                                                FileInputStream instream = new FileInputStream(
                                                                        reunificationStatueFile);
                                                                ReadXmlFile read = new ReadXmlFile();
                                                                // Set only once the stream is open. Message 2 clears
                                                                // it after the read. The catch blocks clear it when
                                                                // opening or parsing fails; in that case no message
                                                                // 2 is sent and the lists are not rebuilt.
                                                                isReadingReuificationXMLStatue = true;
                                                                read.readReunificationStatueFile(instream);
                                                                if (handler != null) {
                                                                    handler.sendEmptyMessage(2);
                                                                }

                                                            }
                                                        } catch (FileNotFoundException e) {
                                                            isReadingReuificationXMLStatue = false;
                                                            e.printStackTrace();
                                                        } catch (XmlPullParserException e) {
                                                            isReadingReuificationXMLStatue = false;
                                                            e.printStackTrace();
                                                        }
                                                        super.run();
                                                    }
                                                };
                                                t.start();

                                            } else {
                                                Log.i("lujingang", "reunificationOperate2");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("reunificationUrl", reunificationUrl);
                                                bundle.putString("filePath", statuepath);
                                                bundle.putString("reunificationtimeStamp", reunificationtimeStamp + "");
                                                bundle.putString("groupId",
                                                        ChatActivity.groupEntity
                                                                .getGroupId() + "");
                                                MyLog.write("lujingang", "reunificationOperate3 isRunining=" + ReunificationStatueFileUpdateThread.isRunining);
                                                // The bundle is queued only when no update thread is
                                                // running. While one is running, this bundle is not
                                                // added and no download for this timestamp is
                                                // requested from here.
                                                if (!ReunificationStatueFileUpdateThread.isRunining) {
                                                    ReunificationStatueFileUpdateThread.listBundles.add(bundle);
                                                    Log.i("lujingang", "reunificationOperate4");
                                                    ReunificationStatueFileUpdateThread t1 = new ReunificationStatueFileUpdateThread();
                                                    t1.start();
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    // This ends a status read. The loading dialog closes only while this activity
                    // is the current context; then the four lists and counters are rebuilt from
                    // what was read.
                    isReadingReuificationXMLStatue = false;
                    try {
                        if (pop_downloading != null
                                && pop_downloading.isShowing()) {
                            if (Constants.mContext != null
                                    && Constants.mContext instanceof ReunificationOperateActivity) {
                                pop_downloading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }
                    initListData(false);
                    updateCount(false);
                } else if (msg.what == 3) {
                    updateCount(false);
                } else if (msg.what == 4) {
                    String statuepath = Constants.getSDPath()
                            + "/JalsaTec/"
                            + Constants.account
                            + "/notice/"
                            + ChatActivity.groupEntity
                            .getGroupId() + "/"
                            + "reunification_statue.xml";
                    File statueXmlFile = new File(statuepath);
                    // Deleting the status file makes the next status response fail the exists()
                    // check and download the file again.
                    statueXmlFile.delete();
                    isReadingReuificationXMLStatue = false;
                    if (revReunificationData != null) {
                        revReunificationData.clear();
                    }
                    isReunificationActive = false;
                    ChatActivity.isNeedFinished = false;
                    ChatActivity.isNeedFinished = false;

                    finish();
                } else if (msg.what == 5) {
                    try {
                        MyLog.write("lujingang", "receive reunification data1" + (lv_reunification1 == null) + isReadingReuificationXMLStatue);
                        // Without list views the screen is not set up yet. The operation is
                        // dropped here, not retried.
                        if (lv_reunification1 == null) {
                            MyLog.write("lujingang", "rev_reunification4");
                            return;
                        }
                        // retry later while the status file is read or the lists are still empty
                        if (isReadingReuificationXMLStatue
                                || (missNodes.size() == 0
                                && pendingNodes.size() == 0
                                && ongoingNodes.size() == 0
                                && releasedNodes.size() == 0)) {
                            // Re-posts a copy of the message after 1000 ms. This repeats for as
                            // long as reading is flagged or all four lists stay empty.
                            if (handler != null) {
                                Message messageT = new Message();
                                messageT.what = 5;
                                MessageEntity messageEntity = (MessageEntity) msg
                                        .getData().getSerializable("messageEntity");
                                messageT.getData().putSerializable("messageEntity",
                                        messageEntity);
                                handler.sendMessageDelayed(messageT, 1000);
                            }
                            MyLog.write("lujingang", "rev_reunification3");
                            return;
                        }
                        MessageEntity messageEntity = (MessageEntity) msg
                                .getData().getSerializable("messageEntity");
                        // True when the message is a replay of an entry held in
                        // revReunificationData. Such messages are never queued a second time.
                        boolean isReunificationUpdateListThread = msg.getData().getBoolean("isReunificationUpdateListThread");

                        // while a list is touched or swiped open, queue the message
                        boolean isListBusy = false;
                        try {
                            Log.i("lujingang", "aaa adapter1.isOnTouch()=" + adapter1.isOnTouch() + "lv_reunification4.isOpen()=" + lv_reunification4.isOpen());
                            if (lv_reunification1 != null
                                    && lv_reunification2 != null
                                    && lv_reunification3 != null
                                    && lv_reunification4 != null
                                    && (lv_reunification1.isOpen()
                                    || lv_reunification2.isOpen()
                                    || lv_reunification3.isOpen()
                                    || lv_reunification4.isOpen()
                                    || adapter1.isOnTouch()
                                    || adapter2.isOnTouch()
                                    || adapter3.isOnTouch()
                                    || adapter4.isOnTouch())) {
                                // A replay that meets a busy list is not added again. Its entry is
                                // still in the queue, because entries are removed only once
                                // applied.
                                if (!isReunificationUpdateListThread) {
                                    revReunificationData.add(messageEntity);
                                }
                                isListBusy = true;
                            }
                        } catch (Exception e) {
                        }
                        // While any list has a swipe menu open or an adapter reports a touch, the
                        // operation is not applied. Only the student id is logged. A held entry is
                        // applied when it arrives again flagged isReunificationUpdateListThread
                        // and the lists are free.
                        if (isListBusy) {
                            try {
                                byte[] data = messageEntity.getReunificationInfo();
                                byte[] studentIdBt = new byte[8];
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification2" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum());

                            } catch (Exception e) {
                            }
                            return;
                        }
                        if (!isReunificationUpdateListThread && revReunificationData.size() > 0) {
                            // older messages are still queued: keep the order
                            revReunificationData.add(messageEntity);
                            if (!ReunificationUpdateListThread.isRunining) {
                                ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                                t1.start();
                            }
                            ReunificationUpdateListThread.isNeedSleep = false;
                            try {
                                byte[] data = messageEntity.getReunificationInfo();
                                byte[] studentIdBt = new byte[8];
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification1" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum());
                            } catch (Exception e) {
                            }
                            return;
                        }
                        if (isReunificationUpdateListThread) {
                            try {
                                boolean isResult = false;
                                for (int x = 0; x < revReunificationData.size(); x++) {
                                    // The replayed entry is matched by message id, not by
                                    // position, so it is removed wherever it sits. If no entry
                                    // matches, the miss is only logged and the operation is still
                                    // applied.
                                    if (revReunificationData.get(x).getMessageId() == messageEntity.getMessageId()) {
                                        try {
                                            byte[] data = revReunificationData.get(x).getReunificationInfo();
                                            byte[] studentIdBt = new byte[8];
                                            System.arraycopy(data, 3, studentIdBt, 0, 8);
                                            long studentIdValue = ByteUtil
                                                    .byteToLong(studentIdBt);
                                            MyLog.write("lujingang", "rev_reunification1" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum() + "id=" + messageEntity.getMessageId());

                                        } catch (Exception e) {
                                        }
                                        revReunificationData.remove(x);
                                        isResult = true;
                                        break;
                                    }
                                }
                                if (!isResult) {
                                    MyLog.write("lujingang", "revReunificationData.remove(0) failed getMessageId=" + messageEntity.getMessageId());
                                }

                            } catch (Exception e) {
                            }
                        }
                        // Entries may remain after this one, so a replay thread is started when
                        // none is running.
                        if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
                            ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                            t1.start();
                        }
                        ReunificationUpdateListThread.isNeedSleep = false;
                        byte[] data = messageEntity.getReunificationInfo();
                        // Byte 0 selects the operation. The layout of the following bytes depends
                        // on it; see each branch.
                        byte operateTypeByte = data[0];
                        long operateId = messageEntity.getSenderShortNum();
                        MyLog.write("lujingang", "receive reunification data2" + " operaterType=" + operateTypeByte + "operateId=" + operateId);
                        // Operations sent before the timestamp of the loaded status snapshot are
                        // skipped. With a snapshot at 1000, a message sent at 999 is dropped and
                        // one sent at 1000 is applied.
                        if (messageEntity.getSendTime() < reunificationXmlTimeStamp) {
                            MyLog.write("ReunificationActivity revmsg return",
                                    "reunificationXmlTimeStamp="
                                            + reunificationXmlTimeStamp
                                            + "messageEntity.getSendTime()="
                                            + messageEntity.getSendTime());
                            try {
                                byte[] studentIdBt = new byte[8];
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification0" + " studentId" + studentIdValue + "operateId=" + operateId);
                            } catch (Exception e) {
                            }
                            return;
                        } else if (operateTypeByte == (byte) 0x01) {
                            // missing -> pending
                            TreeNode node1 = new TreeNode("");
                            // Layout for this type: byte 0 is the type and bytes 3 to 10 hold the
                            // student id. The student is searched only among children of missing
                            // directories.
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId("" + studentIdValue);
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < missNodes.size(); x++) {
                                if (missNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < missNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) missNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals("" + studentIdValue)) {
                                            TreeNode node = null;
                                            try {
                                                // The clone, not child, goes into pending. Child is
                                                // removed from its directory and from the flat list,
                                                // where it also appears while its directory is
                                                // expanded.
                                                node = (TreeNode) cloneObject(child);
                                                missNodes.get(x).getChildNodes().remove(child);
                                                missNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("lujingang", "rev_reunification1 reunificationType=" + reunificationType + "operateId=" + operateId);
                                            // Types 3 and 4 group pending students by grade. The
                                            // student joins an existing directory of the same
                                            // grade; no grade directory is created here.
                                            if (reunificationType == 4 || reunificationType == 3) {
                                                Log.i("lujingang", "rev_reunification3 reunificationType=" + reunificationType + "operateId=" + operateId + "cloneNode.getGrade()=" + node.getGrade());
                                                for (int z = 0; z < pendingNodes.size(); z++) {
                                                    Log.i("lujingang", "rev_reunification4 reunificationType=" + reunificationType + "operateId=" + operateId + "pendingNodes.get(x).getGrade()=" + pendingNodes.get(z).getGrade());
                                                    // isExit keeps a repeated operation from adding the
                                                    // same student twice.
                                                    if (pendingNodes.get(z).getIsDirectory() && pendingNodes.get(z).getGrade().equals("" + node.getGrade())) {
                                                        boolean isExit = false;
                                                        for (int j = 0; j < pendingNodes.get(z).getChildNodes().size(); j++) {
                                                            if (((TreeNode) pendingNodes.get(z).getChildNodes().get(j)).getId().equals("" + studentIdValue)) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            // In both groupings the sender becomes the kid herd
                                                            // of the moved student.
                                                            node.setKidherd_id("" + operateId);
                                                            pendingNodes.get(z).addChild(node);
                                                            try {
                                                                Collections.sort(pendingNodes.get(z).getChildNodes(),
                                                                        new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.i("lujingang", "rev_reunification2 reunificationType=" + reunificationType + "operateId=" + operateId);
                                                // put the student under the directory of the sender
                                                boolean isFound = false;
                                                // Other types group pending students by kid herd.
                                                // Every directory whose kidherd id equals the sender
                                                // gets the student, and a new directory for the
                                                // sender is created when none exists.
                                                for (int j = 0; j < pendingNodes.size(); j++) {
                                                    if (pendingNodes.get(j).getIsDirectory() && pendingNodes.get(j)
                                                            .getKidherd_id().trim()
                                                            .equals("" + operateId)) {
                                                        boolean isExit = false;
                                                        for (int k = 0; k < pendingNodes.get(j).getChildNodes().size(); k++) {
                                                            if (((TreeNode) pendingNodes.get(j).getChildNodes().get(k)).getId().equals("" + studentIdValue)) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            node.setKidherd_id("" + operateId);
                                                            pendingNodes.get(j).addChild(node);
                                                            try {
                                                                Collections.sort(pendingNodes.get(j).getChildNodes(),
                                                                        new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        isFound = true;
                                                    }
                                                }
                                                if (!isFound) {
                                                    UserEntity entity = ChatActivity.allGroupMembersUserEntity.get("" + operateId);
                                                    Log.i("lujingang", "rev_reunification3 isExit1=false");
                                                    // The directory is titled with the member's user
                                                    // name when the sender is a known group member,
                                                    // otherwise with the sender name carried by the
                                                    // message.
                                                    String title = entity != null ? entity.getUserName() : messageEntity.getSenderName();
                                                    Log.i("lujingang", "rev_reunification4 isExit1=false");
                                                    TreeNode directory = new TreeNode(title);
                                                    directory.setKidherd_id("" + operateId);
                                                    directory.setDirectory(true);
                                                    directory.setLevel(1);
                                                    node.setKidherd_id("" + operateId);
                                                    directory.addChild(node);
                                                    directory.setKidherd_id("" + operateId);
                                                    // insert the new directory in title order
                                                    boolean isInserted = false;
                                                    try {
                                                        // The directory is inserted before the first entry
                                                        // whose lowercase title is not less than its own.
                                                        // With Adams and Clark present, Baker goes to index
                                                        // 1. If there is no such entry, it goes to the end.
                                                        for (int y1 = 0; y1 < srcPendingNodes.size(); y1++) {
                                                            if (srcPendingNodes.get(y1).getTitle().toLowerCase()
                                                                    .compareTo(directory.getTitle().toLowerCase()) >= 0) {
                                                                try {
                                                                    // The same index is used in both lists, which only
                                                                    // matches while pendingNodes lines up with
                                                                    // srcPendingNodes entry for entry. If the second add
                                                                    // throws, only srcPendingNodes holds the directory.
                                                                    srcPendingNodes.add(y1, directory);
                                                                    pendingNodes.add(y1, directory);
                                                                } catch (Exception e) {
                                                                }
                                                                isInserted = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isInserted) {
                                                            srcPendingNodes.add(directory);
                                                            pendingNodes.add(directory);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    Log.i("lujingang", "rev_reunification5 isExit1=false");
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // Rebuild and recount after every operation of this type, also when
                            // the student was not found.
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x02) {
                            // pending -> ongoing, guardian checked
                            byte[] bt1 = new byte[8];
                            byte[] bt2 = new byte[8];
                            // Layout for types 2 and 3: byte 0 is the type, bytes 3 to 10 the
                            // student id, bytes 11 to 18 the guardian id, and the guardian name
                            // runs from byte 19 to the end. A 25-byte array gives a 6-byte name.
                            // An array shorter than 19 bytes gives a negative size here, which
                            // throws into the outer catch and drops the operation.
                            byte[] bt3 = new byte[data.length - 19];
                            System.arraycopy(data, 3, bt1, 0, 8);
                            long studentId = ByteUtil.byteToLong(bt1);
                            System.arraycopy(data, 11, bt2, 0, 8);
                            long operatorId = ByteUtil.byteToLong(bt2);
                            System.arraycopy(data, 19, bt3, 0, bt3.length);
                            String name = new String(bt3).trim();
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentId + "operateId=" + operateId);
                            Log.i("lujingangq", "operaterType==2 test1");
                            for (int x = 0; x < pendingNodes.size(); x++) {
                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentId + "")) {
                                            Log.i("lujingangq", "operaterType==2 test2");
                                            // The guardian fields are written on child before
                                            // cloning, so the clone carries them into ongoing.
                                            child.setGuardian_id(operatorId + "");
                                            child.setGuardian_name(name);
                                            child.setGuardian_checker_id(operateId + "");

                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.remove(pendingNodes);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("lujingangq", "operaterType==2 test3 size=" + ongoingNodes.size());
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                // Ongoing students are grouped by grade. Only an
                                                // existing directory of the same grade receives the
                                                // student.
                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentId)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    // The checker id is set again on the clone that is
                                                    // added.
                                                    if (!isExit && node != null) {
                                                        node.setGuardian_checker_id(operateId + "");
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);
                                                        Log.i("lujingangq", "operaterType==2 test4");
                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            Log.i("lujingangq", "operaterType==2 test5");
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x03) {
                            // pending -> ongoing, greeted
                            byte[] bt1 = new byte[8];
                            byte[] bt2 = new byte[8];
                            // Same layout and flow as type 2, except that the sender is stored as
                            // greeter instead of guardian checker.
                            byte[] bt3 = new byte[data.length - 19];
                            System.arraycopy(data, 3, bt1, 0, 8);
                            long studentId = ByteUtil.byteToLong(bt1);
                            System.arraycopy(data, 11, bt2, 0, 8);
                            long operatorId = ByteUtil.byteToLong(bt2);
                            System.arraycopy(data, 19, bt3, 0, bt3.length);
                            String name = new String(bt3).trim();
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentId + "operateId=" + operateId);

                            for (int x = 0; x < pendingNodes.size(); x++) {
                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentId + "")) {
                                            child.setGuardian_id(operatorId + "");
                                            child.setGuardian_name(name);
                                            child.setGreeter_id(operateId + "");

                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentId)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        node.setGreeter_id(operateId + "");
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x04) {
                            // Type 4 moves no student; only the counters are refreshed.
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");

                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x05) {
                            // ongoing -> released
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            // The releasing staff id is the sender of the message, not a field of
                            // the payload.
                            long release_staff_id = messageEntity
                                    .getSenderShortNum();
                            node1.setRelease_staff_id(release_staff_id + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < ongoingNodes.size(); x++) {

                                if (ongoingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < ongoingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) ongoingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                ongoingNodes.get(x).getChildNodes().remove(child);
                                                ongoingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Released students are grouped by grade. The student
                                            // joins only an existing directory of the same grade.
                                            for (int k = 0; k < releasedNodes.size(); k++) {

                                                if (releasedNodes.get(k).getIsDirectory() && releasedNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < releasedNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) releasedNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        node.setRelease_staff_id("" + release_staff_id);
                                                        releasedNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(releasedNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x06) {
                            // pending -> missing
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < pendingNodes.size(); x++) {

                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Missing directories are matched by grade. Unlike the
                                            // other moves, no operator is recorded on the node.
                                            for (int k = 0; k < missNodes.size(); k++) {

                                                if (missNodes.get(k).getIsDirectory() && missNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < missNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) missNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        missNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(missNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x07) {
                            // missing comment edited
                            byte[] opId = new byte[8];

                            // Types 7 and 8 use a different layout: bytes 1 to 8 hold the student
                            // id, bytes 9 and 10 a 2-byte comment length, and the comment starts
                            // at byte 11. With a length of 5, the comment occupies bytes 11 to 15.
                            System.arraycopy(data, 1, opId, 0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(opId);
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);
                            byte[] comment_len = new byte[2];
                            System.arraycopy(data, 9, comment_len, 0, 2);
                            int len = ByteUtil.bytesToShort(comment_len, 0);
                            String comment = "";
                            // A length of 0 or less leaves the comment empty. A length past the
                            // end of data throws, and the outer catch drops the operation.
                            if (len > 0) {
                                byte[] comment_arr = new byte[len];
                                System.arraycopy(data, 11, comment_arr, 0, len);
                                comment = new String(comment_arr).trim();
                            }
                            for (int x = 0; x < missNodes.size(); x++) {

                                if (missNodes.get(x).getIsDirectory()) {
                                    boolean isExpended = missNodes.get(x).isExpanded();
                                    for (int y = 0; y < missNodes.get(x)
                                            .getChildNodes().size(); y++) {

                                        TreeNode node = (TreeNode) missNodes.get(x)
                                                .getChildNodes().get(y);

                                        if (node.getId()
                                                .equals(studentIdValue + "")) {
                                            // The comment is updated in place. The node stays in
                                            // its directory, and only the missing-list adapter is
                                            // refreshed.
                                            node.setMissing_comment(comment);
                                            node.setMissing_operator_id(operateId + "");

                                            // an expanded directory also lists the child in the flat list
                                            if (isExpended) {
                                                for (; x < missNodes.size(); x++) {
                                                    if (missNodes.get(x).getId().equals("" + studentIdValue)) {
                                                        missNodes.get(x).setMissing_comment(comment);
                                                        missNodes.get(x).setMissing_operator_id(operateId + "");
                                                        break;
                                                    }
                                                }
                                                continue;
                                            }
                                            break;
                                        }
                                    }
                                }

                            }
                            if (adapter4 != null) {
                                adapter4.notifyDataSetChanged();
                            }
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x08) {
                            // pending -> ongoing with info content
                            byte[] opId = new byte[8];

                            // Same layout as type 7. Here the comment becomes the info content of
                            // the student moved to ongoing.
                            System.arraycopy(data, 1, opId, 0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(opId);
                            byte[] comment_len = new byte[2];
                            System.arraycopy(data, 9, comment_len, 0, 2);
                            int len = ByteUtil.bytesToShort(comment_len, 0);
                            String comment = "";
                            if (len > 0) {
                                byte[] comment_arr = new byte[len];
                                System.arraycopy(data, 11, comment_arr, 0, len);
                                comment = new String(comment_arr).trim();
                            }
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);
                            Log.i("lujingang", "info_content=" + comment);
                            for (int x = 0; x < pendingNodes.size(); x++) {

                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            child.setGuardian_id("" + studentIdValue);
                                            child.setInfo_content(comment);
                                            child.setGuardian_checker_id("" + operateId);

                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        // The sender is stored as info editor on the clone
                                                        // that is added.
                                                        node.setInfo_editor("" + operateId);
                                                        node.setInfo_content(comment);
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x09) {
                            // ongoing -> pending
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < ongoingNodes.size(); x++) {

                                if (ongoingNodes.get(x).getIsDirectory()) {

                                    for (int y = 0; y < ongoingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) ongoingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            // Read before removal, because the kid herd id decides
                                            // where the student returns to in pending.
                                            String kidherd_id = child.getKidherd_id();
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                // Info edit time and content are cleared, so the
                                                // student returns to pending without ongoing info.
                                                node.setInfo_edit_time("");
                                                node.setInfo_content("");
                                                ongoingNodes.get(x).getChildNodes().remove(child);
                                                ongoingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Log.i("lujingang", "rev_reunification1 reunificationType=" + reunificationType + "operateId=" + operateId + "kidHerdId=" + kidherd_id);
                                            if (reunificationType == 4 || reunificationType == 3) {
                                                Log.i("lujingang", "rev_reunification3 reunificationType=" + reunificationType + "operateId=" + operateId + "cloneNode.getGrade()=" + node.getGrade());

                                                for (int z = 0; z < pendingNodes.size(); z++) {
                                                    Log.i("lujingang", "rev_reunification4 reunificationType=" + reunificationType + "operateId=" + operateId + "pendingNodes.get(x).getGrade()=" + pendingNodes.get(z).getGrade());

                                                    if (pendingNodes.get(z).getIsDirectory() && pendingNodes.get(z).getGrade().equals("" + node.getGrade())) {
                                                        boolean isExit = false;
                                                        for (int j = 0; j < pendingNodes
                                                                .get(z)
                                                                .getChildNodes()
                                                                .size(); j++) {
                                                            if (((TreeNode) pendingNodes
                                                                    .get(z)
                                                                    .getChildNodes().get(j)).getId().equals("" + studentIdValue)
                                                                    ) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            pendingNodes
                                                                    .get(z)
                                                                    .addChild(
                                                                            node);

                                                            try {
                                                                Collections
                                                                        .sort(pendingNodes
                                                                                        .get(z)
                                                                                        .getChildNodes(),
                                                                                new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.i("lujingang", "rev_reunification2 reunificationType=" + reunificationType + "operateId=" + operateId);
                                                // put the student back under the directory of its kid herd
                                                boolean isFound = false;
                                                // Unlike type 1, the directory is looked up by the
                                                // student's own kidherd id, not by the sender.
                                                for (int j = 0; j < pendingNodes
                                                        .size(); j++) {
                                                    if (pendingNodes
                                                            .get(j)
                                                            .getIsDirectory() && pendingNodes
                                                            .get(j)
                                                            .getKidherd_id()
                                                            .trim()
                                                            .equals(kidherd_id + "")) {
                                                        boolean isExit = false;
                                                        for (int k = 0; k < pendingNodes
                                                                .get(j)
                                                                .getChildNodes()
                                                                .size(); k++) {
                                                            if (((TreeNode) pendingNodes
                                                                    .get(j)
                                                                    .getChildNodes()
                                                                    .get(k))
                                                                    .getId()
                                                                    .equals(studentIdValue
                                                                            + "")
                                                                    ) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            pendingNodes
                                                                    .get(j)
                                                                    .addChild(
                                                                            node);

                                                            try {
                                                                Collections
                                                                        .sort(pendingNodes
                                                                                        .get(j)
                                                                                        .getChildNodes(),
                                                                                new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        isFound = true;
                                                    }
                                                }
                                                if (!isFound) {
                                                    // The new directory is titled after the kid herd
                                                    // member when known, otherwise after the sender of
                                                    // the message.
                                                    UserEntity entity = ChatActivity.allGroupMembersUserEntity.get("" + kidherd_id);
                                                    Log.i("lujingang", "rev_reunification3 isExit1=false");
                                                    String title = entity != null ? entity.getUserName() : messageEntity.getSenderName();
                                                    Log.i("lujingang", "rev_reunification4 isExit1=false");
                                                    TreeNode directory = new TreeNode(title);
                                                    directory.setKidherd_id("" + kidherd_id);
                                                    directory.setDirectory(true);
                                                    directory.setLevel(1);
                                                    directory.addChild(node);
                                                    directory.setKidherd_id("" + kidherd_id);
                                                    // insert the new directory in title order
                                                    boolean isInserted = false;
                                                    try {
                                                        // Same ordered insertion, with the same index
                                                        // alignment between both lists, as for type 1.
                                                        for (int y1 = 0; y1 < srcPendingNodes.size(); y1++) {
                                                            if (srcPendingNodes.get(y1).getTitle().toLowerCase()
                                                                    .compareTo(directory.getTitle().toLowerCase()) >= 0) {
                                                                try {
                                                                    srcPendingNodes.add(y1, directory);
                                                                    pendingNodes.add(y1, directory);
                                                                } catch (Exception e) {
                                                                }
                                                                isInserted = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isInserted) {
                                                            srcPendingNodes.add(directory);
                                                            pendingNodes.add(directory);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    Log.i("lujingang", "rev_reunification5 isExit1=false");
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x0A) {
                            // released -> ongoing
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < releasedNodes.size(); x++) {

                                if (releasedNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < releasedNodes
                                            .get(x).getChildNodes().size(); y++) {
                                        TreeNode child = (TreeNode) releasedNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                releasedNodes.get(x).getChildNodes().remove(child);
                                                releasedNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                // The student returns to the ongoing directory of
                                                // its grade, and no operator is recorded.
                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (((TreeNode) ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j)).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else {
                            // Unknown operation types only refresh the counters.
                            updateCount(false);
                        }

                    } catch (Exception e) {
                    }

                } else if (msg.what == 6) {
                    // Posted 600 ms after setup. The loading dialog appears only if the status
                    // read is still running by then and this activity is the current context.
                    if (isReadingReuificationXMLStatue) {
                        if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                            if (pop_downloading != null) {
                                if (!pop_downloading.isShowing()) {
                                    getTabHost();
                                    pop_downloading.show();
                                }
                            }
                        }
                    }

                } else if (msg.what == 7) {
                    if (lv_reunification1 == null) {
                        return;
                    }

                    // Message 7 compares the currently assigned reunification type with the one
                    // this screen was built for.
                    UserEntity entity = null;
                    int reunificationType1 = 0;
                    try {
                        entity = ChatActivity.selectAssignRoleMap.get(""
                                + Constants.shortNum);
                        if (entity != null) {
                            reunificationType1 = entity.getReunificationType();
                        }
                    } catch (Exception e) {
                    }
                    // A different nonzero type asks the user to leave. The dialog cannot be
                    // cancelled, so OK is the only way out.
                    if (reunificationType != reunificationType1 && reunificationType1 > 0) {
                        if (assignChangedDialog == null || !assignChangedDialog.isShowing()) {
                            if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.ReunificationOperateActivity_str31);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                assignChangedDialog = builder.create();
                                assignChangedDialog.setCancelable(false);
                                assignChangedDialog.show();
                            }
                        }
                    } else if(reunificationType1==0){
                        // Type 0, which is also the result when the user has no entry in
                        // selectAssignRoleMap, clears the held operations and closes the screen.
                        // An unchanged nonzero type does nothing.
                        if(assignRemovedDialog==null || !assignRemovedDialog.isShowing()){
                            if(Constants.mContext!=null && Constants.mContext instanceof ReunificationOperateActivity){
                                MyMessageDialog.Builder builder=new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.ReunificationOperateActivity_str32);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (revReunificationData != null) {
                                                    revReunificationData.clear();
                                                }
                                                isReunificationActive = false;
                                                ChatActivity.isNeedFinished = false;
                                                finish();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                assignRemovedDialog = builder.create();
                                assignRemovedDialog.show();
                            }
                        }
                    }
                } else if (msg.what == 8) {
                    int len = msg.getData().getInt("len");
                    byte[] data_value = msg.getData().getByteArray("data");
                    int msgSeq = msg.getData().getInt("seq");
                    // searchParentLinkIds maps each request sequence to the scanned id. An unknown
                    // sequence yields an empty guardian id.
                    String guardianId = searchParentLinkIds.get(""
                            + msgSeq);
                    if (guardianId == null) {
                        guardianId = "";
                    }
                    // The progress dialog closes before the sequence check, so it also closes for
                    // replies that are then ignored.
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "msgSeq=" + msgSeq);
                    // Only the reply to the latest request is used; replies to earlier scans are
                    // ignored.
                    if (msgSeq != parentLinkSendSeq) {
                        return;
                    }
                    Map<String, TreeNode> guardEntitys = new HashMap<String, TreeNode>();
                    if (len > 0) {
                        byte[] rescount_data = new byte[2];
                        System.arraycopy(data_value, 0, rescount_data, 0,
                                2);
                        int rescount = ByteUtil.bytesToShort(rescount_data, 0);
                        Log.i("lujingang", "parent link rescount=" + rescount);
                        // Same record layout as message 1: a 2-byte count, then a 1-byte tag, a
                        // 2-byte length and the payload for each record.
                        int pos = 2;
                        if (rescount > 0) {
                            for (int x = 0; x < rescount; x++) {
                                byte[] seqbyte = new byte[1];
                                System.arraycopy(data_value, pos, seqbyte, 0, 1);
                                pos += 1;
                                byte seq = seqbyte[0];

                                byte[] datalen = new byte[2];
                                System.arraycopy(data_value, pos, datalen, 0,
                                        2);
                                pos += 2;
                                int length = ByteUtil.bytesToShort(datalen, 0);

                                byte[] temp = new byte[length];
                                System.arraycopy(data_value, pos, temp, 0, length);
                                pos += length;

                                TreeNode guardian = new TreeNode("");
                                Log.i("lujingang", "seq=" + seq + "length=" + length);
                                if (length > 0) {
                                    switch (seq) {
                                        // Tag 1 carries a 4-byte student id. Tag 2 carries the
                                        // guardian name, which becomes the title of parentNode.
                                        case (byte) 0x01:
                                            int student_id = ByteUtil.bytesToInt(temp, 0);
                                            guardian.setId("" + student_id);
                                            Log.i("lujingang", "studentId=" + student_id);
                                            break;
                                        case (byte) 0x02:
                                            String studentName = new String(temp).trim();

                                            if (parentNode != null) {
                                                parentNode.setTitle(studentName);
                                            }
                                            Log.i("lujingang", "parentName=" + studentName);
                                            break;
                                    }
                                    // Every record with data adds an entry keyed by the id of its
                                    // own node. A name record does not set an id.
                                    guardEntitys.put("" + guardian.getId(), guardian);
                                }
                            }
                        }
                        // If no record carries data, the not-found dialog is shown and nothing
                        // else happens.
                        if (guardEntitys.size() == 0) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            builder.setCommentStr(R.string.ReunificationOperateActivity_str16);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                            return;
                        }
                        List<TreeNode> nodes = new ArrayList<TreeNode>();
                        for (int m = 0; m < pendingNodes.size(); m++) {
                            Log.i("lujingang", "studentId=" + pendingNodes.get(m).getId() + "title=" + pendingNodes.get(m).getTitle());
                            // Collapsed directories are searched through their children. Expanded
                            // ones are skipped because their children also appear as top-level
                            // rows, which the else branch matches.
                            if (pendingNodes.get(m).getIsDirectory() && !pendingNodes.get(m).isExpanded()) {
                                try {
                                    for (int i = 0; i < pendingNodes.get(m).getChildNodes().size(); i++) {
                                        TreeNode guardian = guardEntitys.get(((TreeNode) pendingNodes.get(m).getChildNodes().get(i)).getId().trim());
                                        if (guardian != null) {
                                            TreeNode node = (TreeNode) pendingNodes.get(m).getChildNodes().get(i);
                                            String title = node.getTitle();
                                            // The new node copies only the fields below.
                                            // parentNode must be non-null here, since message 9
                                            // sets it and its title is read directly.
                                            TreeNode mfc = new TreeNode(title);
                                            mfc.setAllemergencycontactors(node.getAllemergencycontactors());
                                            mfc.setId(node.getId());
                                            mfc.setFirstName(node.getFirstName());
                                            mfc.setLastName(node.getLastName());
                                            mfc.setScanStudent(true);
                                            mfc.setGrade(node.getGrade());
                                            mfc.setGuardian_name(parentNode.getTitle());
                                            mfc.setGuardian_id(guardianId);
                                            nodes.add(mfc);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else if (!pendingNodes.get(m).getIsDirectory()) {
                                TreeNode guardian = guardEntitys.get(pendingNodes.get(m).getId().trim());
                                if (guardian != null) {
                                    TreeNode node = pendingNodes.get(m);
                                    String title = node.getTitle();
                                    TreeNode mfc = new TreeNode(title);
                                    mfc.setAllemergencycontactors(node.getAllemergencycontactors());
                                    mfc.setId(node.getId());
                                    mfc.setFirstName(node.getFirstName());
                                    mfc.setLastName(node.getLastName());
                                    mfc.setScanStudent(true);
                                    mfc.setGrade(node.getGrade());
                                    mfc.setGuardian_name(parentNode.getTitle());
                                    mfc.setGuardian_id(guardianId);
                                    nodes.add(mfc);
                                }
                            }
                        }
                        Log.i("lujingang", "nodes.szie=" + nodes.size());
                        // If ids came back but none of them is pending here, the same not-found
                        // dialog is shown.
                        if (nodes.size() == 0) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            builder.setCommentStr(R.string.ReunificationOperateActivity_str16);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                            return;
                        }

                        if (nodes.size() > 0) {
                            // The results are handed over through static fields, which must be set
                            // before the activity starts.
                            ReunificationStudentDetailsActivity.nodes = nodes;
                            if (parentNode != null) {
                                ReunificationStudentDetailsActivity.parentNode = parentNode;
                            }
                            Intent intent = new Intent(ReunificationOperateActivity.this, ReunificationStudentDetailsActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if (msg.what == 9) {
                    String id = msg.getData().getString("id");
                    // A missing id becomes "0" and is then handled like any other number.
                    if (id == null) {
                        id = "0";
                    }
                    boolean isNumeric = StringUtils.isNumeric(id);
                    // Up to 19 digits pass this check, but parseInt accepts values only up to
                    // 2147483647. "9999999999" passes here, throws below and ends in the QR error
                    // dialog.
                    if (isNumeric && id.length() <= 19) {
                        if (id != null && !id.trim().equals("")) {
                            try {
                                int parentId = Integer.parseInt(id);
                                myProgress = new LoadingDialog(
                                        ReunificationOperateActivity.this,
                                        R.layout.view_tips_loading2);
                                myProgress.setCancelable(true);
                                myProgress.setCanceledOnTouchOutside(true);
                                myProgress.show();
                                byte[] bt1 = ByteUtil.int2byte(parentId);
                                byte[] group_byte = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
                                // The returned sequence identifies the reply in message 8. It
                                // replaces the previous one, so only the newest scan is answered.
                                parentLinkSendSeq = MsgHandler.PARENT_LINK_REQ(bt1, group_byte);
                                searchParentLinkIds.put("" + parentLinkSendSeq, id);
                                Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "id=" + parentId);
                                // parentNode is reset for each scan and gets its title from the
                                // name in the reply.
                                parentNode = new TreeNode("");
                                parentNode.setId(parentId + "");
                            } catch (Exception e) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.qrcode_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                            }

                        }
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                        builder.setCommentStr(R.string.qrcode_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                    }
                } else if (msg.what == 10) {
                    if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                        if (pop_downloading != null) {
                            if (!pop_downloading.isShowing()) {
                                getTabHost();
                                pop_downloading.show();
                            }
                        }
                    }
                    // The read flag is cleared before assignRoleChanged, which sets it again when
                    // it sends a new status request.
                    isReadingReuificationXMLStatue = false;
                    assignRoleChanged();
                } else if (msg.what == 11) {
                    // Restarts replay of held operations when entries are waiting and no replay
                    // thread is running.
                    if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
                        ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                        t1.start();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // If the status read finishes within 600 ms, the flag is already cleared and message 6
        // shows nothing.
        handler.sendEmptyMessageDelayed(6, 600);
        // Must match the adapter selection in assignRoleChanged. lv_reunification1 to 4 must
        // already be set here, or setAdapter throws.
        if (reunificationType == 2) {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, -4, false);
        } else {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, reunificationType, false);
        }
        lv_reunification1.setAdapter(adapter1);
        if (reunificationType == 3 || reunificationType == 4) {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -2, false);
        } else {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -1, false);
        }
        lv_reunification2.setAdapter(adapter2);
        adapter3 = new ReunificationOperateAdapter4(this, releasedNodes, -3, false);
        lv_reunification3.setAdapter(adapter3);
        adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
        lv_reunification4.setAdapter(adapter4);

    }

    /**
     * Orders nodes by lowercase title. Equal titles compare as 1 in both directions, never 0.
     * Every sort using it is wrapped in try/catch, so a sort that throws leaves the list unsorted
     * but keeps the added child.
     */
    private class SortNodesComparator implements Comparator<Object> {
        public int compare(Object object1, Object object2) {

            TreeNode mLeaveNumPair1 = (TreeNode) object1;
            TreeNode mLeaveNumPair2 = (TreeNode) object2;

            return mLeaveNumPair1.getTitle().toLowerCase()
                    .compareTo(mLeaveNumPair2.getTitle().toLowerCase()) >= 0 ? 1
                    : -1;
        }
    }

    /**
     * Runs when the assigned role changes. It updates the scan icon and close buttons, empties all
     * lists and held operations, rebuilds the adapters, and requests a fresh status unless
     * offline.
     */
    public void assignRoleChanged() {
        UserEntity entity = ChatActivity.selectAssignRoleMap.get(""
                + Constants.shortNum);
        // Without an entry, the type and views keep their previous state, but the lists are still
        // cleared.
        if (entity != null) {
            reunificationType = entity.getReunificationType();
            // Type 1 shows the close buttons and hides scanning. Type 4 hides the close buttons
            // and shows scanning unless Constants.isChromeBook is set. Other types only hide
            // scanning and leave the close buttons as they were.
            if (entity.getReunificationType() == 1) {
                scan_icon.setVisibility(View.GONE);
                tv_close_reunification.setVisibility(View.VISIBLE);
                tv_close2.setVisibility(View.VISIBLE);
                tv_close3.setVisibility(View.VISIBLE);
                tv_close4.setVisibility(View.VISIBLE);
            } else if (entity.getReunificationType() == 4) {
                if (Constants.isChromeBook) {
                    scan_icon.setVisibility(View.GONE);
                } else {
                    scan_icon.setVisibility(View.VISIBLE);
                }
                tv_close_reunification.setVisibility(View.GONE);
                tv_close2.setVisibility(View.GONE);
                tv_close3.setVisibility(View.GONE);
                tv_close4.setVisibility(View.GONE);

            } else {
                scan_icon.setVisibility(View.GONE);
            }
        }
        pendingNodes.clear();
        ongoingNodes.clear();
        releasedNodes.clear();
        missNodes.clear();
        // Held operations are dropped together with the lists they would have changed.
        revReunificationData.clear();
        if (reunificationType == 2) {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, -4, false);
        } else {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, reunificationType, false);
        }
        lv_reunification1.setAdapter(adapter1);
        if (reunificationType == 3 || reunificationType == 4) {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -2, false);
        } else {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -1, false);
        }
        lv_reunification2.setAdapter(adapter2);
        adapter3 = new ReunificationOperateAdapter4(this, releasedNodes, -3, false);
        lv_reunification3.setAdapter(adapter3);
        adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
        lv_reunification4.setAdapter(adapter4);

        creator1 = null;
        creator2 = null;
        creator3 = null;
        creator4 = null;
        initListData(false);
        // Offline, no status request is sent and the lists stay empty after this call.
        if (!Constants.isOffline) {
            isReadingReuificationXMLStatue = true;
            MsgHandler.REUNIFICATION_STATUS_REQ(ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
        }
        submittingIds.clear();
        ChatActivity.submittingReunificationIds.clear();
    }

    public static boolean isReunificationActive = false;
    /**
     * Timestamp of the last status snapshot received. Operation messages sent before it are
     * skipped.
     */
    public static long reunificationXmlTimeStamp;
    /**
     * True while a status request or file read is under way. Message 5 defers operations while it
     * is set.
     */
    public static boolean isReadingReuificationXMLStatue = false;
    /**
     * Operations held back while a list was busy, in arrival order. An entry leaves once its
     * replay is applied.
     */
    public static List<MessageEntity> revReunificationData = new ArrayList<MessageEntity>();
    public static Map<String, String> submittingIds = new HashMap<String, String>();

}
