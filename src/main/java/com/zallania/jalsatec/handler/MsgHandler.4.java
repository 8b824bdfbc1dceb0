package com.zallania.jalsatec.handler;
import android.util.Log;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.List;

/**
 * Builds request bodies for the native proxy. Each body is a 2-byte field count followed by
 * fields, and each field is a 1-byte tag, a 2-byte length and the value.
 */
public class MsgHandler {
    /**
     * Static counter handed out by NOTICE_SEND_REQ when a send fails. It is incremented before
     * use, so the first failure returns 2.
     */
    public static int notice_send_failed_seq = 1;

    /**
     * Sends account changes as request 3011, with tags 1 to 8 in fixed order. It does nothing
     * while Constants.isOffline is set.
     */
    public static void ACCOUNT_MODIFY_REQ(byte[] name, byte[] bnickname, byte[] bpwd, byte[] bphone, byte[] bemail, byte[] baddress, byte[] bphoto, byte[] bextra) {
        if (Constants.isOffline) {
            return;
        }
        int nLen = 0;
        if (name != null) nLen += name.length;
        if (bnickname != null) nLen += bnickname.length;
        if (bpwd != null) nLen += bpwd.length;
        if (bphone != null) nLen += bphone.length;
        if (bemail != null) nLen += bemail.length;
        if (baddress != null) nLen += baddress.length;
        if (bphoto != null) nLen += bphoto.length;
        if (bextra != null) nLen += bextra.length;
        nLen += 20;
        byte[] data = null;
        data = new byte[nLen];
        byte[] bnum = ByteUtil.shortToByte((short) 6);
        System.arraycopy(bnum, 0, data, 0, 2);
        int offset = 0;
        // each field is written as a 1-byte tag, a 2-byte length and the value
        if (name != null) {
            byte[] btag = {1};
            byte[] blen = ByteUtil.shortToByte((short) name.length);
            System.arraycopy(btag, 0, data, 2, 1);
            System.arraycopy(blen, 0, data, 3, 2);
            System.arraycopy(name, 0, data, 5, name.length);
            offset += name.length;
        }

        // name.length is read here without a null check, so name must be non-null whenever
        // bnickname is.
        if (bnickname != null) {
            byte[] btag = {2};
            byte[] blen = ByteUtil.shortToByte((short) bnickname.length);
            System.arraycopy(btag, 0, data, 5 + name.length, 1);
            System.arraycopy(blen, 0, data, 5 + name.length + 1, 2);
            System.arraycopy(bnickname, 0, data, 5 + name.length + 3, bnickname.length);
            offset += bnickname.length;
        }
        if (bpwd != null) {
            byte[] btag = {3};
            byte[] blen = ByteUtil.shortToByte((short) bpwd.length);
            Log.i("hollis", "pwd.length=" + bpwd.length);
            // 3 + offset + 5 is the 2-byte count plus the 3-byte headers of name and nickname,
            // plus both value lengths held in offset. For example, name of 4 bytes and nickname of
            // 6 bytes put the tag at byte 18.
            System.arraycopy(btag, 0, data, 3 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 3 + offset + 5 + 1, 2);
            System.arraycopy(bpwd, 0, data, 3 + offset + 5 + 3, bpwd.length);
            offset += bpwd.length;
        }
        if (bphone != null) {
            byte[] btag = {4};
            byte[] blen = ByteUtil.shortToByte((short) bphone.length);
            // Each later field adds one more 3-byte header to the constant: 6 here, then 9, 12, 15
            // and 18. offset carries only value bytes.
            System.arraycopy(btag, 0, data, 6 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 6 + offset + 5 + 1, 2);
            System.arraycopy(bphone, 0, data, 6 + offset + 5 + 3, bphone.length);
            offset += bphone.length;
        }
        if (bemail != null) {
            byte[] btag = {5};
            byte[] blen = ByteUtil.shortToByte((short) bemail.length);
            System.arraycopy(btag, 0, data, 9 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 9 + offset + 5 + 1, 2);
            System.arraycopy(bemail, 0, data, 9 + offset + 5 + 3, bemail.length);
            offset += bemail.length;
        }
        if (baddress != null) {
            byte[] btag = {6};
            byte[] blen = ByteUtil.shortToByte((short) baddress.length);
            System.arraycopy(btag, 0, data, 12 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 12 + offset + 5 + 1, 2);
            System.arraycopy(baddress, 0, data, 12 + offset + 5 + 3, baddress.length);
            offset += baddress.length;
        }
        if (bphoto != null) {
            byte[] btag = {7};
            byte[] blen = ByteUtil.shortToByte((short) bphoto.length);
            System.arraycopy(btag, 0, data, 15 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 15 + offset + 5 + 1, 2);
            System.arraycopy(bphoto, 0, data, 15 + offset + 5 + 3, bphoto.length);
            offset += bphoto.length;
        }
        if (bextra != null) {
            byte[] btag = {8};
            byte[] blen = ByteUtil.shortToByte((short) bextra.length);
            System.arraycopy(btag, 0, data, 18 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 18 + offset + 5 + 1, 2);
            System.arraycopy(bextra, 0, data, 18 + offset + 5 + 1, bextra.length);
        }
        Log.i("hollis", "proxy_Request_send");
        // The timer for -1005 is started before the send, so it is already running when
        // proxy_Request_send returns.
        MsgManager.startTimerTaskMsg(-1005);
        // The body length is sent as a short, so bodies over 32767 bytes do not fit the length
        // argument.
        JniConfig.jniUtil.proxy_Request_send((short) 3011, (short) data.length, data);
    }

    /**
     * Request 3013 carries no body, so the length is 0 and the data is null. It is skipped while
     * offline.
     */
    public static void ACCOUNT_INFO_REQ() {
        if (Constants.isOffline) {
            return;
        }
        Log.i("hollis", "ACCOUNT_INFO_REQ");
        JniConfig.jniUtil.proxy_Request_send((short) 3013, (short) 0, null);
    }

    /**
     * Builds and sends request 3015 in two passes. The first pass counts fields (bnum) and bytes
     * (nLen), and the second fills an array of exactly nLen bytes. Every optional field must use
     * the same condition in both passes, or the write runs past the array or leaves zero bytes at
     * the end. Returns the proxy result, or the next failure counter when that result is not
     * positive.
     */
    public static int NOTICE_SEND_REQ(long from, byte type, String msg, String title, byte subType, byte fsender_type, byte fmessagetype, short fnotice_no, List<UserEntity> tolist, int fpersoal_count, int fmessage_count, byte[] cFrontImageBytes, byte[] cBackImageBytes, String location, long time, int panic_emergency_objectId, byte[] cPlacemarkThumbnailBytes, byte[] cPlacemarkDetailMediaBytes, byte[] cPlacemarkTextInfoBytes, byte[] cSenderName, byte[] cSendid, String thisMessageFlagOnServer, byte[] cAudio, byte[] cGisPlacemarkExtraBytes, byte cSaveTextMessageFlag) {
        byte[] sendername = cSenderName;
        byte sender_type = fsender_type;
        String message = msg;
        // Any nonzero sender type is sent as 1, so the receiver only sees 0 or 1.
        if (sender_type != 0) {
            sender_type = 1;
        }
        // Surrounding whitespace is trimmed before sizing, so a message of only spaces counts as
        // empty and tag 3 is left out.
        if (msg != null) {
            message = message.trim();
        }
        int bnum = 0;
        int nLen = 0;
        // The base size is the 2-byte count plus tag 1 (3 + 8 bytes) plus tag 2 (3 + 1 byte),
        // which gives 17. A message adds its 3-byte header and its bytes, so "hi" gives 22.
        if (message == null || "".equals(message)) {
            nLen = 17;
            bnum = 2;
        } else {
            nLen = 20 + message.getBytes().length;
            bnum = 3;
        }
        // Each optional field adds one to the count and 1 + 2 + value length to the size. The
        // title is measured with getBytes(), the same call the write pass uses.
        if (title != null && !"".equals(title)) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += title.getBytes().length;
        }
        if (subType != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 1;
        }
        // sender type, send method and serial number are always present
        bnum++;
        nLen++;
        nLen += 3;
        bnum++;
        nLen++;
        nLen += 3;
        bnum++;
        nLen++;
        nLen += 4;
        // Each recipient takes 8 bytes for its user id, so three recipients add 3 + 24 bytes.
        if (tolist != null && tolist.size() != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 8 * tolist.size();
        }
        if (fpersoal_count != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        if (fmessage_count != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        if (location != null && !"".equals(location)) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += location.getBytes().length;
        }
        if (cFrontImageBytes != null && cFrontImageBytes.length > 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cFrontImageBytes.length;
        }
        // A time of 0 means no tag 16. The same goes for the two counts and the panic object id,
        // which are left out when they are 0.
        if (time != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 8;
        }
        if(panic_emergency_objectId != 0){
            bnum++;
            nLen++;
            nLen+=2;
            nLen+=4;
        }

        // The sender name is always sized as 64 bytes, whatever length was passed in.
        if (sendername != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 64;
            // An exception here is swallowed. If loginUser is null, sendername has already been
            // replaced and goes out as 64 zero bytes.
            try {
                // fall back to the login user's name when no sender name is given
                String name = new String(sendername).trim();
                if (name.equals("")) {
                    sendername = new byte[64];
                    name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        // Names longer than 64 bytes are cut at byte 64, which can split a
                        // multi-byte character.
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, sendername, 0, name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, sendername, 0, 64);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (cSendid != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        // The sizing order differs from the write order, which places tag 13 right after tag 12.
        // Only the totals have to match.
        if (cBackImageBytes != null && cBackImageBytes.length > 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cBackImageBytes.length;
        }
        if (cPlacemarkThumbnailBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkThumbnailBytes.length;
        }
        if (cPlacemarkDetailMediaBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkDetailMediaBytes.length;
        }
        if (cPlacemarkTextInfoBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkTextInfoBytes.length;
        }
        // The server flag is always sized as 64 bytes. The write pass pads or cuts it to that
        // length.
        if (thisMessageFlagOnServer != null && !thisMessageFlagOnServer.equals("")) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 64;
        }
        // Audio and GIS extra data are counted only for type 20. The write pass uses the same
        // check, so they are ignored for other types.
        if (type == 20) {
            if (cAudio != null) {
                bnum++;
                nLen += 1;
                nLen += 2;
                nLen += cAudio.length;
            }
            if (cGisPlacemarkExtraBytes != null) {
                bnum++;
                nLen += 1;
                nLen += 2;
                nLen += cGisPlacemarkExtraBytes.length;
            }
        }
        // The save-text flag, tag 30, is one byte and is present for types 19 and 20.
        if (type == 20 || type == 19) {
            bnum++;
            nLen += 1;
            nLen += 2;
            nLen += 1;
        }
        // Write pass. offset must end at nLen, because nothing else is appended after these
        // fields.
        int offset = 0;
        byte[] data = null;
        data = new byte[nLen];
        //填头部
        byte[] bnum_temp = ByteUtil.shortToByte((short) bnum);
        // The field count goes first as a short, taken from bnum in the sizing pass.
        System.arraycopy(bnum_temp, 0, data, offset, 2);
        offset += 2;

        //填发送号码
        byte[] b = {1};
        byte[] bblen = ByteUtil.shortToByte((short) 8);
        Log.i("hollis", "notice_send_req seq=1");
        System.arraycopy(b, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen, 0, data, offset, 2);
        offset += 2;
        byte[] b_snumber = ByteUtil.longToByte(from);
        System.arraycopy(b_snumber, 0, data, offset, 8);
        offset += 8;
        //填消息类型
        byte[] b_type = {2};
        byte[] bblen2 = ByteUtil.shortToByte((short) 1);
        byte[] b_type_temp = {type};
        Log.i("hollis", "notice_send_req seq=2 ");
        System.arraycopy(b_type, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen2, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_type_temp, 0, data, offset, 1);
        offset += 1;
        // Same emptiness test as the sizing pass, applied to the trimmed message.
        if (message != null&&!"".equals(message)) {
            //填msg
            Log.i("hollis", "notice_send_req seq=3");
            byte[] b_content_temp = {3};
            int contentlen = message.getBytes().length;
            byte[] bblen3 = ByteUtil.shortToByte((short) contentlen);
            System.arraycopy(b_content_temp, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen3, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(message.getBytes(), 0, data, offset, contentlen);
            offset += contentlen;
        }
        if (title != null && !"".equals(title)) {
            //填title
            Log.i("hollis", "notice_send_req seq=4");
            byte[] b_title = {4};
            int tlen = title.getBytes().length;
            byte[] btlen = ByteUtil.shortToByte((short) tlen);
            System.arraycopy(b_title, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(btlen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(title.getBytes(), 0, data, offset, tlen);
            offset += tlen;
        }
        if (subType != 0) {
            Log.i("hollis", "notice_send_req seq=5");
            byte[] b_sub_type = {5};
            byte[] b_sub_len = ByteUtil.shortToByte((short) 1);
            System.arraycopy(b_sub_type, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_sub_len, 0, data, offset, 2);
            offset += 2;
            byte[] b_sub_value = {subType};
            System.arraycopy(b_sub_value, 0, data, offset, 1);
            offset += 1;
        }
        //填规则
        Log.i("hollis", "notice_send_req seq=6senderType=" + sender_type);
        byte[] b_rule = {6};
        byte[] bblen6 = ByteUtil.shortToByte((short) 1);
        byte[] b_rule_temp = {sender_type};
        System.arraycopy(b_rule, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen6, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_rule_temp, 0, data, offset, 1);
        offset += 1;
        //填发送类型
        Log.i("hollis", "notice_send_req seq=7");
        byte[] b_method = {7};
        byte[] bblen7 = ByteUtil.shortToByte((short) 1);
        byte[] b_method_temp = {fmessagetype};
        System.arraycopy(b_method, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen7, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_method_temp, 0, data, offset, 1);
        offset += 1;
        // 填serial
        Log.i("hollis", "notice_send_req seq=8");
        byte[] b_serialno = {8};
        byte[] bblen8 = ByteUtil.shortToByte((short) 2);
        System.arraycopy(b_serialno, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen8, 0, data, offset, 2);
        offset += 2;
        byte[] b_serialno_temp = ByteUtil.shortToByte(fnotice_no);
        System.arraycopy(b_serialno_temp, 0, data, offset, 2);
        offset += 2;
        //填接收列表
        if (tolist != null && tolist.size() != 0) {
            Log.i("hollis", "notice_send_req seq=9");
            byte[] b_tolist = {9};
            // The length is cast to short, so it holds up to 4095 recipients (8 * 4095 = 32760).
            byte[] blen9 = ByteUtil.shortToByte((short) (8 * tolist.size()));
            System.arraycopy(b_tolist, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen9, 0, data, offset, 2);
            offset += 2;
            // Ids are written in list order, 8 bytes each, right after the header.
            for (UserEntity user : tolist) {
                System.arraycopy(ByteUtil.longToByte(user.getUserId()), 0, data, offset, 8);
                offset += 8;
            }
        }
        if (fpersoal_count != 0) {
            Log.i("hollis", "notice_send_req seq=10");
            byte[] b_method_pc = {10};
            byte[] bblen10 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_method_pc, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen10, 0, data, offset, 2);
            offset += 2;
            byte[] b_pc = ByteUtil.int2byte(fpersoal_count);
            System.arraycopy(b_pc, 0, data, offset, 4);
            offset += 4;
        }
        if (fmessage_count != 0) {
            Log.i("hollis", "notice_send_req seq=11");
            byte[] b_method_mc = {11};
            byte[] bblen11 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_method_mc, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen11, 0, data, offset, 2);
            offset += 2;
            byte[] b_mc = ByteUtil.int2byte(fmessage_count);
            System.arraycopy(b_mc, 0, data, offset, 4);
            offset += 4;
        }
        if (cFrontImageBytes != null && cFrontImageBytes.length > 0) {
            Log.i("hollis", "notice_send_req seq=12");
            // Image lengths are cast to short as well, so a value over 32767 bytes does not fit
            // its length field.
            byte[] b_fi = {12};
            byte[] blen = ByteUtil.shortToByte((short) cFrontImageBytes.length);
            System.arraycopy(b_fi, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cFrontImageBytes, 0, data, offset, cFrontImageBytes.length);
            offset += cFrontImageBytes.length;
        }
        if (cBackImageBytes != null && cBackImageBytes.length > 0) {
            Log.i("hollis", "notice_send_req seq=13");
            byte[] b_bi = {13};
            int bilen = cBackImageBytes.length;
            byte[] b_lenbi = ByteUtil.shortToByte((short) bilen);
            System.arraycopy(b_bi, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_lenbi, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cBackImageBytes, 0, data, offset, bilen);
            offset += bilen;
        }
        if (location != null && !"".equals(location)) {
            Log.i("hollis", "notice_send_req seq=14");
            byte[] b_locat = {14};
            int blocat_len = location.getBytes().length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_locat, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(location.getBytes(), 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (time != 0) {
            Log.i("hollis", "notice_send_req seq=16");
            byte[] b_time = {16};
            byte[] bblen17 = ByteUtil.shortToByte((short) 8);
            System.arraycopy(b_time, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen17, 0, data, offset, 2);
            offset += 2;
            byte[] btime = ByteUtil.longToByte(time);
            System.arraycopy(btime, 0, data, offset, btime.length);
            offset += 8;
        }
        if(panic_emergency_objectId != 0){
            Log.i("hollis", "notice_send_req seq=18");
            byte[] b_panic_objeceId = {18};
            byte[] bblen18 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_panic_objeceId,0,data,offset,1);
            offset += 1;
            System.arraycopy(bblen18, 0, data, offset, 2);
            offset += 2;
            Log.i("brenna","notice_send before panicObjectId:"+panic_emergency_objectId);
            byte[] objectIdBytes = ByteUtil.int2byte(panic_emergency_objectId);
            Log.i("brenna","notice_send panicObjectId:"+ByteUtil.bytesToInt(objectIdBytes,0));
            System.arraycopy(objectIdBytes,0,data,offset,objectIdBytes.length);
            offset+=4;
        }
        if (cPlacemarkThumbnailBytes != null) {
            Log.i("hollis", "notice_send_req seq=19");
            byte[] b_1 = {19};
            int blocat_len = cPlacemarkThumbnailBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_1, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkThumbnailBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (cPlacemarkDetailMediaBytes != null) {
            Log.i("hollis", "notice_send_req seq=20");
            byte[] b_2 = {20};
            int blocat_len = cPlacemarkDetailMediaBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkDetailMediaBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (cPlacemarkTextInfoBytes != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_3 = {21};
            int blocat_len = cPlacemarkTextInfoBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_3, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkTextInfoBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (sendername != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_2 = {22};
            int blocat_len = 64;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(sendername, 0, data, offset, sendername.length);
            offset += 64;
        }
        // Exactly 4 bytes are copied, so cSendid must hold at least 4 bytes.
        if (cSendid != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_2 = {23};
            int blocat_len = 4;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cSendid, 0, data, offset, 4);
            offset += 4;
        }
        if (thisMessageFlagOnServer != null && !thisMessageFlagOnServer.equals("")) {
            byte[] b_result = {24};
            byte[] blen = ByteUtil.shortToByte((short) 64);
            byte[] result = new byte[64];
            // The flag is zero-padded or cut to a fixed 64 bytes to match the length written in
            // the header.
            if (thisMessageFlagOnServer.getBytes().length <= 64) {
                System.arraycopy(thisMessageFlagOnServer.getBytes(), 0, result, 0, thisMessageFlagOnServer.getBytes().length);
            } else {
                System.arraycopy(thisMessageFlagOnServer.getBytes(), 0, result, 0, 64);
            }
            System.arraycopy(b_result, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(result, 0, data, offset, 64);
            offset += 64;
        }
        // Tags 26 and 27 are written only for type 20, matching the sizing pass.
        if (type == 20) {
            if (cAudio != null) {
                byte[] b_fi = {26};
                byte[] blen = ByteUtil.shortToByte((short) cAudio.length);
                System.arraycopy(b_fi, 0, data, offset, 1);
                offset += 1;
                System.arraycopy(blen, 0, data, offset, 2);
                offset += 2;
                System.arraycopy(cAudio, 0, data, offset, cAudio.length);
                offset += cAudio.length;
            }

            if (cGisPlacemarkExtraBytes != null) {
                byte[] b_4 = {27};
                int blocat_len = cGisPlacemarkExtraBytes.length;
                byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
                System.arraycopy(b_4, 0, data, offset, 1);
                offset += 1;
                System.arraycopy(b_locat_len, 0, data, offset, 2);
                offset += 2;
                System.arraycopy(cGisPlacemarkExtraBytes, 0, data, offset, blocat_len);
                offset += blocat_len;
            }
        }
        // This is the last field, so offset is not advanced after the flag byte.
        if(type == 20 || type == 19){
            byte[] b_4 = {30};
            int blocat_len = 1;
            byte[] b_locat_len = ByteUtil.shortToByte((short)blocat_len);
            byte[] b_flag = {cSaveTextMessageFlag};
            System.arraycopy(b_4,0,data,offset,1);
            offset+=1;
            System.arraycopy(b_locat_len,0,data,offset,2);
            offset+=2;
            System.arraycopy(b_flag,0,data,offset,1);
        }

        MyLog.write("SendNotice","sendId="+ByteUtil.bytesToInt(cSendid,0)+"messageContent="+message+"messageType="+type);
        Log.i("brenna","notice_send_req_1 data.length="+data.length);
        // Request 3015. The body length is passed as a short, like the other requests.
        int result = JniConfig.jniUtil.proxy_Request_send((short) 3015, (short) data.length, data);
        Log.i("brenna","notice_send_req_2");
        // A non-positive proxy result is replaced by the incremented static counter. That makes
        // both success and failure return positive values, and each failure returns a different
        // number.
        if (result <= 0) {
            notice_send_failed_seq++;
            result = notice_send_failed_seq;
        }
        return result;
    }
}
