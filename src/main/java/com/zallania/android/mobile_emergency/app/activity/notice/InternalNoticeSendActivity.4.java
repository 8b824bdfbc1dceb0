package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.textservice.SpellCheckerSession;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements
        SpellCheckerSession.SpellCheckerSessionListener {

    NoticeReceiver noticeReceiver;
    InternalNotice sendInternalNotice;
    public static String groupId = "";

    boolean isSpecialNotice = false;

    public void sendTextData(String text,byte notice_typ) {
        int txt_len = 0;
        if (text != null&&!text.trim().equals("")) {
            // The length is taken from the trimmed text's bytes, and every later copy trims again,
            // so the length field and the copied bytes always match.
            txt_len = text.trim().getBytes().length;
        }

        try {
            //Recv Sub
            byte[] toData = noticeReceiver.getNameBytes();
            byte[] recvBytes = ByteUtil.int2byte(toData.length);

            byte[] recvSub = new byte[recvBytes.length + toData.length];
            System.arraycopy(recvBytes, 0, recvSub, 0, recvBytes.length);
            System.arraycopy(toData, 0, recvSub, recvBytes.length, toData.length);

            int recvSub_len = recvSub.length;

            // Example with 2 text bytes and a 5-byte receiver name: 4 + 2 + 4 + (4 + 5) + 4 = 23
            // bytes.
            byte[] sendData = new byte[4 + txt_len + 4 /*note_type*/+ recvSub_len + 4];

            byte[] txtSubBytes = ByteUtil.int2byte(txt_len);

            System.arraycopy(txtSubBytes, 0, sendData, 0, 4);
            System.arraycopy(text.trim().getBytes(), 0, sendData, 4, txt_len);

            byte[] note_type = ByteUtil.int2byte(1);
            System.arraycopy(note_type, 0, sendData, 4 + txt_len, 4);//note_type

            System.arraycopy(recvSub, 0, sendData, 4 + txt_len + 4, recvSub_len);

            byte[] recvEnd = ByteUtil.int2byte(0);
            System.arraycopy(recvEnd, 0, sendData, 4 + txt_len + 4 + recvSub_len, recvEnd.length);

            JNIMsgProxy.flag = "InternalNoticeActiviy";
        sendInternalNotice = null;
        Log.i("lujingang","isSpecialNotice="+isSpecialNotice);
        if (isSpecialNotice) {
            // Zero attachment length matches the "+ 0" attachment slot in the buffer size.
            byte[] allSubData_len = ByteUtil.int2byte(0);
            byte[] floorBytes =  {(byte)0};
            byte[] findPlanId =  {(byte)0};
            // groupId + text length + text + floor + findPlanId + attachment length + msg type + sub type + notice type
            byte[] allMsgLen = new byte[4 + 4 + txt_len + floorBytes.length + findPlanId.length + allSubData_len.length + 0 + 4 + 2 + 1];
            int offSet = 0;
            Log.i("lujingang","contentLenBytes="+ByteUtil.bytesToInt(txtSubBytes,0)+"groupId="+groupId);

            // A groupId that is not a decimal int throws NumberFormatException; the empty catch
            // swallows it and no request is sent.
            System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, allMsgLen, offSet, 4);//groupId
            offSet += 4;
            System.arraycopy(txtSubBytes, 0, allMsgLen, offSet, 4);//append notice txtBytes
            offSet += 4;
            System.arraycopy(text.trim().getBytes(), 0, allMsgLen, offSet, txt_len);//details
            offSet += txt_len;

            System.arraycopy(floorBytes, 0, allMsgLen, offSet, 1);//floor
            offSet += 1;

            System.arraycopy(findPlanId, 0, allMsgLen, offSet, 1);//findPlanId
            offSet += 1;

            System.arraycopy(allSubData_len, 0, allMsgLen, offSet, 4);//notice附件总长度
            offSet += 4;

            Log.i("lujingang","special_text_notice_send_req sendData.length="+allMsgLen.length);

            byte[] msgType = ByteUtil.int2byte(3);
            byte[] sub_type = ByteUtil.shortToByte((short) 5);
            byte[] noticeTypeB = {notice_typ};//内部通知
            System.arraycopy(msgType, 0, allMsgLen, offSet, 4);
            offSet += 4;
            System.arraycopy(sub_type, 0, allMsgLen, offSet, 2);
            offSet += 2;
            // This is the last field, so the offset is not advanced.
            System.arraycopy(noticeTypeB, 0, allMsgLen, offSet, 1);
            JniConfig.jniUtil.special_text_notice_send_req(allMsgLen.length, allMsgLen);
        } }catch (Exception e){}
    }

}
