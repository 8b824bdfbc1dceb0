package com.zallania.jalsatec.handler;
import android.util.Log;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.List;

public class MsgHandler {
    /**
     * Fallback return for failed sends. It is pre-incremented, so the first failure returns 2 and
     * each later failure returns one more.
     */
    public static int notice_send_failed_seq = 1;

    /**
     * 发送短信请求
     * @param sendUserId 1.发送者id：8字节
     * @param msgKind 2.通知类型：1字节
     * @param msgBody 3.内容：变字节
     * @param title 4.标题：变字节
     * @param msgSubKind 5.发送类型：1字节
     * @param usertype 6.用户类型：1字节（非 0 时发送 1）
     * @param emergencyLevel 7.紧急程度：1字节
     * @param timeout 8.超期时间：2字节
     * @param toReceivers 9.”接收者“信息：变字节
     *     用户id：8字节
     *     用户id：8字节
     *     ...
     * @param groupId 10.组 id：4字节
     * @param position 11.存取位置：4字节
     * @param attachments 12.附件内容：变字节
     * @param enrillmentKey 13.变字节
     * @param updateWallpaperMD5 14.最新壁纸 MD5：变字节
     * @param startTime 16.8字节
     * @param panicObjectId 18.4 字节
     * @param img 19.图片：变字节
     * @param audio 20.音频：变字节
     * @param video 21.视频：变字节
     * @param senderName 22.短信的发送者 name：64 字节（为空时使用登录用户名）
     * @param extId 23.短信的 ext_id：4 字节
     * @param noticeRemark 24.备注：64 字节
     * @param updateWallpaperUrl 26.（msgKind==20 时）最新壁纸网络地址：变字节
     * @param updateWarningTone 27.（msgKind==20 时）最新紧急报警提示音：变字节
     * @return 请求序号，发送失败时返回递增的失败序号
     */

    public static int NOTICE_SEND_REQ(long sendUserId,byte msgKind,String msgBody,
                                      String title,byte msgSubKind,byte usertype,
                                      byte emergencyLevel,short timeout,
                                      List<UserEntity> toReceivers,int groupId,int position,byte[] attachments,byte[] enrillmentKey,
                                      String updateWallpaperMD5, long startTime, int panicObjectId, byte[] img, byte[] audio,byte[] video,
                                      byte[] senderName, byte[] extId, String noticeRemark,
                                      byte[] updateWallpaperUrl,byte[] updateWarningTone){
        // The user type goes out as 0 or 1 in tag 6; any non-zero input becomes 1.
        byte value_8 = usertype;
        if (usertype!=0){
            value_8 = 0x01;
        }
        // Items 1 (sender id) and 2 (msgKind) are always sent. 17 = 2-byte item count + tag 1
        // (1+2+8 = 11) + tag 2 (1+2+1 = 4).
        int value = 2;
        int size = 17;
        // Text is measured with getBytes() here and encoded with getBytes() again when written, so
        // both passes use the same default charset and agree on the length.
        if (msgBody!=null && !"".equals(msgBody)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += msgBody.getBytes().length;//值

        }
        if (title!=null && !"".equals(title)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += title.getBytes().length;//值

        }
        if (msgSubKind!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 1;//值

        }
        // Items 6, 7 and 8 are always sent, so they are counted here without a condition. Their
        // sizes are 4, 4 and 5 bytes. With no optional items, size is 30 and value is 5.
        value += 1;//项数
        value += 1;//项数
        value += 1;//项数
        size += 1;//唯一标识
        size += 2;//长度
        size += 1;//值

        size += 1;//唯一标识
        size += 2;//长度
        size += 1;//值

        size += 1;//唯一标识
        size += 2;//长度
        size += 2;//值
        if (toReceivers!=null && toReceivers.size()!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            // Each receiver takes 8 bytes. The total is stored in a 2-byte length field, so
            // receivers.size() * 8 must fit in a short.
            size += (toReceivers.size()*8);//值

        }

        if (groupId!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值

        }
        if (position!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }
        if (updateWallpaperMD5!=null && !"".equals(updateWallpaperMD5)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += updateWallpaperMD5.getBytes().length;//值
        }
        if (attachments!=null && attachments.length >0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += attachments.length;//值

        }

        if (startTime!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 8;//值
        }

        if (panicObjectId!=0){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }

        // The sender name is counted as a fixed 64-byte slot, whatever senderName.length is.
        if (senderName!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 64;//值

            // 发送者名为空时，用登录用户名填充
            try {
                // trim() also strips NUL characters, so an all-zero array counts as blank and gets
                // the login name. The name is written into the caller's array, truncated to 64
                // bytes. Any exception leaves senderName as given.
                String name = new String(senderName);
                if (name.trim().equals("")){
                    name = (Constants.loginUser.getName().trim());
                    if (name!=null && !name.equals("")){
                        if (name.getBytes().length<=64){
                            System.arraycopy(name.getBytes(), 0, senderName, 0, name.getBytes().length);

                        }else{
                            System.arraycopy(name.getBytes(), 0, senderName, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Only the first 4 bytes of extId are sent, so a non-null extId must hold at least 4
        // bytes.
        if (extId!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }

        // img, audio and video are sent whenever they are non-null, even when empty; an empty one
        // goes out with length 0. Attachments and the enrollment key are sent only when they are
        // longer than 0.
        if (img!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += img.length;//值
        }
        if (audio!=null) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += audio.length;//值
        }
        if (video!=null) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += video.length;//值
        }

        if (enrillmentKey!=null && enrillmentKey.length>0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += enrillmentKey.length;//值

        }

        // The remark is counted as a fixed 64 bytes. It is zero-padded or truncated to fit when
        // written.
        if (noticeRemark != null && !noticeRemark.equals("")) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 64;//值

        }
        // Tags 26 and 27 are sent only for msgKind 20. The write pass checks the same condition.
        if (msgKind == 20){
            if (updateWallpaperUrl !=null) {
                value += 1;//项数
                size += 1;//唯一标识
                size += 2;//长度
                size += updateWallpaperUrl.length;//值

            }

            if (updateWarningTone !=null) {
                value += 1;//项数
                size += 1;//唯一标识
                size += 2;//长度
                size += updateWarningTone.length;//值

            }
        }

        // The buffer is sized exactly from the first pass. Every item written below must be
        // counted above under the same condition and with the same byte count, or the writes will
        // not match the buffer. A new item needs entries in both passes.
        byte[] data = new byte[size];

        // The leading 2 bytes hold the item count computed above. Every item after it is tag (1
        // byte), length (2 bytes), then value.
        System.arraycopy(ByteUtil.shortToByte((short)value), 0, data, 0, 2);

        Log.i("lujinagng", "notice_send_req seq=1");
        byte[] value_1 = new byte[]{1};
        byte[] length_1 = ByteUtil.shortToByte((short)8);
        System.arraycopy(value_1, 0, data, 2, 1);
        System.arraycopy(length_1, 0, data, 3, 2);
        System.arraycopy(ByteUtil.longToByte(sendUserId), 0, data, 5, 8);

        Log.i("lujinagng", "notice_send_req seq=2 ");
        byte[] value_2 = new byte[]{2};
        byte[] length_2 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_2, 0, data, 13, 1);
        System.arraycopy(length_2, 0, data, 14, 2);
        byte[] msgk = new byte[]{msgKind};
        System.arraycopy(msgk, 0, data, 16, 1);

        // k is the write offset. Items 1 and 2 end at offset 17 (2 + 11 + 4).
        int k = 17;
        if (msgBody!=null && !"".equals(msgBody)){
            Log.i("lujinagng", "notice_send_req seq=3");
            byte[] value_3 = new byte[]{3};
            int ll_3 = msgBody.getBytes().length;
            byte[] length_3 = ByteUtil.shortToByte((short)ll_3);
            System.arraycopy(value_3, 0, data, 17, 1);
            System.arraycopy(length_3, 0, data, 18, 2);
            System.arraycopy(msgBody.getBytes(), 0, data, 20, ll_3);

            // Tag 3's header takes offsets 17..19, so its text starts at 20.
            k = 20 + ll_3;
        }

        if (title!=null && !"".equals(title)){
            Log.i("lujinagng", "notice_send_req seq=4");
            byte[] value_4 = new byte[]{4};
            int ll_4 = title.getBytes().length;
            byte[] length_4 = ByteUtil.shortToByte((short)ll_4);
            System.arraycopy(value_4, 0, data, k, 1);
            k++;
            System.arraycopy(length_4, 0, data, k, 2);
            k+=2;
            System.arraycopy(title.getBytes(), 0, data, k, ll_4);

            k += ll_4;
        }

        if (msgSubKind!=0){
            Log.i("lujinagng", "notice_send_req seq=5");
            byte[] value_5 = new byte[]{5};
            byte[] length_5 = ByteUtil.shortToByte((short)1);
            System.arraycopy(value_5, 0, data, k, 1);
            k++;
            System.arraycopy(length_5, 0, data, k, 2);
            k+=2;
            byte[] msgsk = new byte[]{msgSubKind};
            System.arraycopy(msgsk, 0, data, k, 1);

            k += 1;
        }

        Log.i("lujinagng", "notice_send_req seq=6"+"senderType="+value_8);
        byte[] value_6 = new byte[]{6};
        byte[] length_6 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_6, 0, data, k, 1);
        k++;
        System.arraycopy(length_6, 0, data, k, 2);
        k+=2;
        byte[] u_t = new byte[]{value_8};
        System.arraycopy(u_t, 0, data, k, 1);

        k += 1;

        Log.i("lujinagng", "notice_send_req seq=7");
        byte[] value_7 = new byte[]{7};
        byte[] length_7 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_7, 0, data, k, 1);
        k++;
        System.arraycopy(length_7, 0, data, k, 2);
        k+=2;
        byte[] e_l = new byte[]{emergencyLevel};
        System.arraycopy(e_l, 0, data, k, 1);

        k += 1;

        Log.i("lujinagng", "notice_send_req seq=8");
        byte[] value_8_1 = new byte[]{8};
        byte[] length_8 = ByteUtil.shortToByte((short)2);
        System.arraycopy(value_8_1, 0, data, k, 1);
        k++;
        System.arraycopy(length_8, 0, data, k, 2);
        k+=2;
        byte[] timeouts = ByteUtil.shortToByte(timeout);
        System.arraycopy(timeouts, 0, data, k, 2);

        k += 2;

        if (toReceivers!=null && toReceivers.size()!=0){
            Log.i("lujinagng", "notice_send_req seq=9");
            byte[] value_9 = new byte[]{9};
            byte[] length_9 = ByteUtil.shortToByte((short)(toReceivers.size()*8));
            System.arraycopy(value_9, 0, data, k, 1);
            k++;
            System.arraycopy(length_9, 0, data, k, 2);
            k+=2;
            for (UserEntity t : toReceivers) {
                System.arraycopy(ByteUtil.longToByte(t.getUserId()), 0, data, k, 8);
                k+=8;
            }
        }

        if (groupId!=0){
            Log.i("lujinagng", "notice_send_req seq=10");
            byte[] value_10 = new byte[]{10};
            byte[] length_10 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_10, 0, data, k, 1);
            k++;
            System.arraycopy(length_10, 0, data, k, 2);
            k+=2;
            byte[] gi = ByteUtil.int2byte(groupId);
            System.arraycopy(gi, 0, data, k, 4);

            k += 4;
        }

        if (position!=0){
            Log.i("lujinagng", "notice_send_req seq=11");
            byte[] value_11 = new byte[]{11};
            byte[] length_11 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_11, 0, data, k, 1);
            k++;
            System.arraycopy(length_11, 0, data, k, 2);
            k+=2;
            byte[] p = ByteUtil.int2byte(position);
            System.arraycopy(p, 0, data, k, 4);

            k += 4;
        }

        if (attachments!=null && attachments.length >0){
            Log.i("lujinagng", "notice_send_req seq=12");
            byte[] value_12 = new byte[]{12};
            byte[] length_12 = ByteUtil.shortToByte((short)(attachments.length));
            System.arraycopy(value_12, 0, data, k, 1);
            k++;
            System.arraycopy(length_12, 0, data, k, 2);
            k+=2;
            System.arraycopy(attachments, 0, data, k, attachments.length);

            k += attachments.length;
        }

        if (enrillmentKey != null && enrillmentKey.length > 0) {
            Log.i("lujinagng", "notice_send_req seq=13");
            byte[] value_13 = new byte[]{13};
            byte[] length_13 = ByteUtil.shortToByte((short) (enrillmentKey.length));
            System.arraycopy(value_13, 0, data, k, 1);
            k++;
            System.arraycopy(length_13, 0, data, k, 2);
            k += 2;
            System.arraycopy(enrillmentKey, 0, data, k, enrillmentKey.length);

            k += enrillmentKey.length;
        }

        // Items go out in this write order, which puts 13 before 14. The size pass only sums
        // lengths, so its order does not matter.
        if (updateWallpaperMD5!=null && !"".equals(updateWallpaperMD5)){
            Log.i("lujinagng", "notice_send_req seq=14");
            byte[] value_14 = new byte[]{14};
            int ll_14 = updateWallpaperMD5.getBytes().length;
            byte[] length_14 = ByteUtil.shortToByte((short)ll_14);
            System.arraycopy(value_14, 0, data, k, 1);
            k++;
            System.arraycopy(length_14, 0, data, k, 2);
            k+=2;
            System.arraycopy(updateWallpaperMD5.getBytes(), 0, data, k, ll_14);

            k += ll_14;
        }

        // The start time uses tag 16. Tags 15, 17 and 25 are never sent by this method.
        if (startTime!=0){
            Log.i("lujinagng", "notice_send_req seq=16");
            byte[] value_17 = new byte[]{16};
            byte[] length_17 = ByteUtil.shortToByte((short)8);
            System.arraycopy(value_17, 0, data, k, 1);
            k++;
            System.arraycopy(length_17, 0, data, k, 2);
            k+=2;
            byte[] mm = ByteUtil.longToByte(startTime);
            System.arraycopy(mm, 0, data, k, mm.length);

            k += 8;
        }

        if (panicObjectId!=0){
            Log.i("lujinagng", "notice_send_req seq=18");
            byte[] value_18 = new byte[]{18};
            byte[] length_18 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_18, 0, data, k, 1);
            k++;
            System.arraycopy(length_18, 0, data, k, 2);
            k+=2;
            Log.i("zhujian", "notice_send before panicObjectId:"+panicObjectId);
            byte[] aa = ByteUtil.int2byte(panicObjectId);

            // The id is decoded again only for the log line that follows. The bytes sent are aa.
            int bb = ByteUtil.bytesToInt(aa,0);
            Log.i("zhujian", "notice_send panicObjectId:"+bb);

            System.arraycopy(aa, 0, data, k, aa.length);

            k += 4;
        }

        if (img!=null){
            Log.i("lujinagng", "notice_send_req seq=19");
            byte[] value_19 = new byte[]{19};
            byte[] length_19 = ByteUtil.shortToByte((short) (img.length));
            System.arraycopy(value_19, 0, data, k, 1);
            k++;
            System.arraycopy(length_19, 0, data, k, 2);
            k += 2;
            System.arraycopy(img, 0, data, k, img.length);

            k += img.length;
        }

        if (audio != null) {
            Log.i("lujinagng", "notice_send_req seq=20");
            byte[] value_20 = new byte[]{20};
            byte[] length_20 = ByteUtil.shortToByte((short) audio.length);
            System.arraycopy(value_20, 0, data, k, 1);
            k++;
            System.arraycopy(length_20, 0, data, k, 2);
            k += 2;
            System.arraycopy(audio, 0, data, k, audio.length);

            k += audio.length;
        }

        if (video != null) {
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_21 = new byte[]{21};
            byte[] length_21 = ByteUtil.shortToByte((short) video.length);
            System.arraycopy(value_21, 0, data, k, 1);
            k++;
            System.arraycopy(length_21, 0, data, k, 2);
            k += 2;
            System.arraycopy(video, 0, data, k, video.length);

            k += video.length;
        }

        if (senderName!=null){
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_22 = new byte[]{22};
            byte[] length_22 = ByteUtil.shortToByte((short)64);
            System.arraycopy(value_22, 0, data, k, 1);
            k++;
            System.arraycopy(length_22, 0, data, k, 2);
            k += 2;
            // senderName.length bytes are copied, but k advances by 64. senderName must be exactly
            // 64 bytes to match the counted size and keep later items at their offsets.
            System.arraycopy(senderName, 0, data, k, senderName.length);

            k += 64;
        }

        if (extId!=null){
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_23 = new byte[]{23};
            byte[] length_23 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_23, 0, data, k, 1);
            k++;
            System.arraycopy(length_23, 0, data, k, 2);
            k += 2;
            System.arraycopy(extId, 0, data, k, 4);

            k += 4;
        }

        if (noticeRemark != null && !noticeRemark.equals("")) {
            byte[] value_24 = new byte[]{24};
            byte[] length_24 = ByteUtil.shortToByte((short)64);
            byte[] remark_bytes = new byte[64];
            // Longer remarks are cut at 64 bytes. Shorter ones leave the rest of remark_bytes as
            // zeros.
            if (noticeRemark.getBytes().length<=64){
                System.arraycopy(noticeRemark.getBytes(), 0, remark_bytes, 0, noticeRemark.getBytes().length);

            }else{
                System.arraycopy(noticeRemark.getBytes(), 0, remark_bytes, 0, 64);
            }
            System.arraycopy(value_24, 0, data, k, 1);
            k++;
            System.arraycopy(length_24, 0, data, k, 2);
            k+=2;
            System.arraycopy(remark_bytes, 0, data, k, 64);

            k += 64;

        }
        if (msgKind == 20) {
            if (updateWallpaperUrl != null) {
                byte[] value_25 = new byte[]{26};
                byte[] length_25 = ByteUtil.shortToByte((short)(updateWallpaperUrl.length));
                System.arraycopy(value_25, 0, data, k, 1);
                k++;
                System.arraycopy(length_25, 0, data, k, 2);
                k += 2;
                System.arraycopy(updateWallpaperUrl, 0, data, k, updateWallpaperUrl.length);

                k += updateWallpaperUrl.length;
            }
            // This is the last item, so k is not advanced afterwards.
            if (updateWarningTone != null) {
                byte[] value_26 = new byte[]{27};
                byte[] length_26 = ByteUtil.shortToByte((short)(updateWarningTone.length));
                System.arraycopy(value_26, 0, data, k, 1);
                k++;
                System.arraycopy(length_26, 0, data, k, 2);
                k += 2;
                System.arraycopy(updateWarningTone, 0, data, k, updateWarningTone.length);
            }
        }

        MyLog.write("SendNotice", "sendId="+ByteUtil.bytesToInt(extId,0)+
                "messageContent="+msgBody+"messageType="+msgKind);

        Log.i("zhujian", "notice_send_req_1 data.length="+data.length);
        int  seq = JniConfig.jniUtil.proxy_Request_send((short)0xbc7, (short)data.length, data);
        Log.i("zhujian", "notice_send_req_2 seq="+seq);
        // A sequence number of 0 or less is treated as a failed send. The fallback counter is
        // returned in its place.
        if(seq <= 0){
            seq = ++notice_send_failed_seq;
        }
        return seq;
    }

    /**
     * Sends a single-item request, type 0xbc9, that carries extId as an 8-byte value.
     */
    public static int NOTICE_SEND_OUT_INFO(byte[] extId) {
        // 13 = 2-byte item count + 1-byte tag + 2-byte length + 8-byte value.
        int size = 8 + 2 + 3;
        byte[]data=new byte[size];
        int k = 0;
        byte[] valueLen = ByteUtil.shortToByte((short) 1);
        System.arraycopy(valueLen,0,data,k,2);
        k=k+2;
        byte[] tag = {1};
        byte[] len = ByteUtil.shortToByte((short) 8);

        System.arraycopy(tag, 0, data, k, 1);
        System.arraycopy(len, 0, data, k+1, 2);
        k += 3;
        // extId must hold at least 8 bytes. Only the first 8 bytes are sent.
        System.arraycopy(extId, 0, data, k, 8);
        return  JniConfig.jniUtil.proxy_Request_send((short)0xbc9, (short)data.length, data);
    }

}
