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
	 * Fallback sequence number for sends that return zero or less. It is raised before each use,
	 * so its first returned value is 2.
	 */
	public static int notice_send_failed_seq = 1;
	/**
	 * Builds a notice request and sends it as request 3015. The request is a two-byte field count
	 * followed by fields, each made of a tag byte, a two-byte length and the value. Returns the
	 * sequence number from the send, or a fallback number when the send returns zero or less.
	 */
	public static int NOTICE_SEND_REQ(long sid, byte mt, String mc, String st,
			byte at, byte st1, byte p, short d, List<UserEntity> r, int p1, int p2,
			byte[] ad, byte[] ae,String loc, long objectId ,int panicObjectId, byte[] data1, byte[] data2, byte[] data3, byte[] senderName, byte[] sendId
			,String sub,byte[] extraA, byte[] extraB, String remark) {
		// any non-zero sender type is sent as 1
		if(st1 != 0){
			st1 = (byte) 1;
		}
        
        byte[] m_o_r = null;
        
        // field count, sender id and message type
        int m_o_rc = 2;
        // 17 bytes = 2 for the field count, 1 + 2 + 8 for the sender id and 1 + 2 + 1 for the
        // message type, the two fields that are always sent.
        int msg_length = 17;
        
        if(mc != null && !"".equals(mc)){
	        m_o_rc++;
	        // String fields are measured in the bytes getBytes produces with the default charset,
	        // not in characters, so the length field matches the bytes copied later.
	        m_o_r = mc.getBytes();
	        msg_length += (1 + 2 + m_o_r.length);
        }
        
        byte[] st_m_o_r = null;
        
        if(st != null && !"".equals(st)){
	        m_o_rc++;
	        st_m_o_r = st.getBytes();
	        msg_length += (1 + 2 + st_m_o_r.length);
        }
        // An attachment type of 0 means no attachment field. Sender type, priority and delivery
        // below are always sent.
        if(at != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + 1);
        }
        
        // sender type
        msg_length += (1 + 2 + 1);
        m_o_rc++;
        
        // priority
        msg_length += (1 + 2 + 1);
        m_o_rc++;
        
        // delivery
        msg_length += (1 + 2 + 2);
        m_o_rc++;
        
        byte[] gid_o_r = new byte[4];
        byte[] g_id = ByteUtil.int2byte(p2);
        
        // Each receiver takes 8 bytes. An empty or null list sends no receiver field at all.
        if(r != null && r.size() != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + r.size() * 8);
        }
	    	        
        // p1 is written under tag 0x0A and p2 under tag 0x0B. Each is sent only when non-zero.
        if(p1 != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + gid_o_r.length);
        }
        
        byte[] gid_o_r1 = new byte[4];
        byte[] g_id1 = ByteUtil.int2byte(p1);
        
        
        if(p2 != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + gid_o_r1.length);	        
        }
        
        if(loc != null && !"".equals(loc)){
	        m_o_rc++;
	        msg_length += (1 + 2 + loc.getBytes().length);
        }
        
        if(ad != null && ad.length > 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + ad.length);
        }
        
        if(senderName != null) {
	        m_o_rc++;
	        msg_length += (1 + 2 + 64);
        }
        
        if(sendId != null) {
	        m_o_rc++;
	        msg_length += (1 + 2 + 4);
        }
        
        
        byte[] oid_o_r = null ;  
        if(objectId != 0){
	        m_o_rc++;
	        oid_o_r = ByteUtil.longToByte(objectId);	        
	        msg_length += (1 + 2 + oid_o_r.length);
        }
                
        byte[] poid_o_r = null;
        if(panicObjectId != 0){
	        m_o_rc++;
	        poid_o_r = ByteUtil.int2byte(panicObjectId);
	        msg_length += (1 + 2 + 4);
        }
        
        byte[] data1_r = null;
        // data1, data2 and data3 are sent whenever they are non-null, even with zero length. ad
        // and ae, by contrast, need at least one byte.
        if(data1 != null) {
        	m_o_rc++;
        	data1_r = data1;
        	msg_length += (1 + 2 + data1_r.length);
        }
        
        byte[] data2_r = null;
        if(data2 != null) {
        	m_o_rc++;
        	data2_r = data2;
        	msg_length += (1 + 2 + data2_r.length);
        }    
        byte[] data3_r = null;
        if(data3 != null) {
        	m_o_rc++;
        	data3_r = data3;
        	msg_length += (1 + 2 + data3_r.length);
        }  
        
        if(ae != null && ae.length > 0){
        	m_o_rc++;
        	msg_length += (1 + 2 + ae.length);
        }
        
        // sub field, padded to 64 bytes
        if(sub != null && !sub.equals("")){
        	m_o_rc++;
        	msg_length += (1 + 2 + 64);
        }

        // two extend fields, only for message type 0x14
        byte[] extraA_r = null;
        byte[] extraB_r = null;
        // The extend fields are counted only for message type 0x14 and written only under the same
        // test, so for any other type they are dropped even when given.
        if(mt == 0x14) {
            if (extraA != null) {
                m_o_rc++;
                extraA_r = extraA;
                msg_length += (1 + 2 + extraA_r.length);
            }
            if (extraB != null) {
                m_o_rc++;
                extraB_r = extraB;
                msg_length += (1 + 2 + extraB_r.length);
            }
        }

		byte[] remarkBuf = null;
		// The remark is counted once here. It is written later under one of two tags, chosen by
		// the attachment type.
		if(remark != null && !remark.equals("")){
        	m_o_rc++;
        	remarkBuf = remark.getBytes();
        	msg_length += (1 + 2 + remarkBuf.length);
        }

        // The buffer is sized exactly from the pass above. Every field written below must use the
        // same condition and the same size it was counted with, or the copy runs past the array,
        // or the message ends in zero bytes with a wrong field count.
        byte[] msg_byte = new byte[msg_length];
        
        // Fields are written in ascending tag order after the count, from 0x01 up to the remark
        // tag.
        int Msg_Buf_Length = 0;
        // This count must equal the number of fields that follow.
        System.arraycopy(ByteUtil.shortToByte((short)m_o_rc), 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        byte[] tt = new byte[1];
        byte[] ff = new byte[2];
        
        short short_length = (short)8;
        
        tt[0] = 0x01;
        ff = ByteUtil.shortToByte((short)short_length);
        
        Log.i("jdoe", "notice_send_req seq=1");
        //sender id
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        byte[] temp = ByteUtil.longToByte(sid);
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, short_length);
        Msg_Buf_Length += short_length;
        
        // message type
        tt[0] = 0x02;
        ff = ByteUtil.shortToByte((short)1);
        
        Log.i("jdoe", "notice_send_req seq=2 ");
        
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[1];
        temp[0] = mt;
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        
        // message content
        if(mc != null && !"".equals(mc)){
	        Log.i("jdoe", "notice_send_req seq=3");
	        tt = new byte[1];
	        short length = (short)m_o_r.length;
	        
	        tt[0] = 0x03;
	        ff = ByteUtil.shortToByte((short)length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(m_o_r, 0, msg_byte, Msg_Buf_Length, length);
	        Msg_Buf_Length += length;
        }
        
        // sub title
        if(st != null && !"".equals(st)){	        
	        Log.i("jdoe", "notice_send_req seq=4");
	        tt = new byte[1];
	        short length = (short)st_m_o_r.length;
	        
	        tt[0] = 0x04;
	        ff = ByteUtil.shortToByte((short)length);
      
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	      
	        System.arraycopy(st_m_o_r, 0, msg_byte, Msg_Buf_Length, length);
	        Msg_Buf_Length += length;
        }
        
        // attachment type
        if(at != 0){
	        Log.i("jdoe", "notice_send_req seq=5");
	        tt = new byte[1];
	        ff = new byte[2];
	        short length = (short)1;
	        
	        tt[0] = 0x05;
	        ff = ByteUtil.shortToByte((short)length);
	      
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        temp = new byte[1];
	        temp[0] = at;
	        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
        }
        
        // sender type
	    Log.i("jdoe", "notice_send_req seq=6senderType=" + st1);
	    tt = new byte[1];
	    ff = new byte[2];
	    short length = (short)1;
	    
	    tt[0] = 0x06;
	    ff = ByteUtil.shortToByte((short)length);
	    
	    System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	    Msg_Buf_Length += 1;
	    System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	    Msg_Buf_Length += 2;
	    
	    temp = new byte[1];
	    temp[0] = st1;
	    System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
	    Msg_Buf_Length += 1;
        
        // priority
        Log.i("jdoe", "notice_send_req seq=7");
        tt = new byte[1];
        ff = new byte[2];
        length = (short)1;
        
        tt[0] = 0x07;
        ff = ByteUtil.shortToByte((short)length);
      
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[1];
        temp[0] = p;
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        
        // delivery
        Log.i("jdoe", "notice_send_req seq=8");
        tt = new byte[1];
        ff = new byte[2];
        length = (short)2;
        
        tt[0] = 0x08;
        ff = ByteUtil.shortToByte((short)length);
      
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[2];
        // Delivery is sent as the two bytes of the short d.
        temp = ByteUtil.shortToByte(d);
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        // receiver ids
        if(r != null && r.size() != 0){
	        int mlength = 0;        
	        Log.i("jdoe", "notice_send_req seq=9");
	        tt = new byte[1];
	        ff = new byte[2];
	        byte[] rBuf = null;
	        // Every length field is two bytes, so a value must stay at or under 32767 bytes. At 8
	        // bytes per receiver, that allows at most 4095 ids.
	        mlength = r.size() * 8;
	        length = (short)mlength;
	        rBuf = new byte[mlength];
	        
	        tt[0] = 0x09;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        int off = 0;
	        for (UserEntity e : r) {
	        	byte[] rr = new byte[8];
	        	rr = ByteUtil.longToByte(e.getUserId());
	        	System.arraycopy(rr, 0, rBuf, off, 8);
	 	        off += 8;
		    }
	        System.arraycopy(rBuf, 0, msg_byte, Msg_Buf_Length, mlength);
	        Msg_Buf_Length += mlength;
        }
        
        // group id1
        if(p1 != 0){
	        Log.i("jdoe", "notice_send_req seq=10");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = 4;
	        
	        tt[0] = 0x0A;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(g_id1, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // group id2
        if(p2 != 0){
	        Log.i("jdoe", "notice_send_req seq=11");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = 4;
	        
	        tt[0] = 0x0B;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(g_id, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // attach data
        if(ad != null && ad.length > 0){
	        Log.i("jdoe", "notice_send_req seq=12");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) ad.length;
	        
	        tt[0] = 0x0C;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(ad, 0, msg_byte, Msg_Buf_Length, ad.length);
	        Msg_Buf_Length += ad.length;
        }
        
        if(ae != null && ae.length > 0){
	        Log.i("jdoe", "notice_send_req seq=13");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) ae.length;
	        
	        tt[0] = 0x0D;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(ae, 0, msg_byte, Msg_Buf_Length, ae.length);
	        Msg_Buf_Length += ae.length;
        }
        
        // location data
        if(loc != null && !"".equals(loc)){
	        Log.i("jdoe", "notice_send_req seq=14");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        // The location is measured with the same getBytes call used for the copy below, so
	        // length and data agree.
	        length = (short) loc.getBytes().length;
	        
	        tt[0] = 0x0E;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(loc.getBytes(), 0, msg_byte, Msg_Buf_Length, loc.getBytes().length);
	        Msg_Buf_Length += loc.getBytes().length;
        }
        
        //msg id
        if(objectId != 0){
	        Log.i("jdoe", "notice_send_req seq=16");
        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) oid_o_r.length;
	        
	        tt[0] = 0x10;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(oid_o_r, 0, msg_byte, Msg_Buf_Length, oid_o_r.length);
	        Msg_Buf_Length += oid_o_r.length;
        }
        
        //panic msg id
        if(panicObjectId != 0){
	        Log.i("jdoe", "notice_send_req seq=18");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) 4;
	        
	        tt[0] = 0x12;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        Log.i("rroe", "notice_send before panicObjectId:"+panicObjectId);
	        Log.i("rroe", "notice_send panicObjectId:"+ByteUtil.bytesToInt(poid_o_r, 0));
	        
	        System.arraycopy(poid_o_r, 0, msg_byte, Msg_Buf_Length, poid_o_r.length);
	        Msg_Buf_Length += 4;
        }
        
        if(data1 != null) {
        	Log.i("jdoe", "notice_send_req seq=19");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data1_r.length;
	        
	        tt[0] = 0x13;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data1_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
        if(data2 != null) {
        	Log.i("jdoe", "notice_send_req seq=20");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data2_r.length;
	        
	        tt[0] = 0x14;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data2_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
        if(data3 != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data3_r.length;
	        
	        tt[0] = 0x15;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data3_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
      //senderNames
        if(senderName != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
        	tt = new byte[1];
	        ff = new byte[2];
	        short length1 = (short)64;
        	
	        tt[0] = 0x16;
	        ff = ByteUtil.shortToByte(length1);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        // a blank sender name is filled with the login user's name
	        try{
	        	String name = new String(senderName);
	        	if(name.trim().equals("")) {
	        		name = Constants.loginUser.getName().trim();
	        		if(name != null && !name.equals("")) {
	        			if(name.getBytes().length <= 64) {
	        				
	        				System.arraycopy(name.getBytes(), 0, senderName, 0, name.getBytes().length);
	        			} else {
	        				System.arraycopy(name.getBytes(), 0, senderName, 0, 64);
	        			}
	        		}
	        	}
	        }catch (Exception e) {
			}
	        
	        // The size pass reserved 64 bytes and the cursor moves by 64, so senderName must be
	        // exactly 64 bytes long.
	        System.arraycopy(senderName, 0, msg_byte, Msg_Buf_Length, senderName.length);
	        Msg_Buf_Length += 64;
        }
        
      //senderIds
        if(sendId != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
        	tt = new byte[1];
	        ff = new byte[2];
	        short length1 = (short)4;
        	
	        tt[0] = 0x17;
	        ff = ByteUtil.shortToByte(length1);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        // Only the first 4 bytes of sendId are sent, so it must hold at least 4.
	        System.arraycopy(sendId, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // sub field, truncated or zero padded to 64 bytes
        if(sub != null && !sub.equals("")){
        	 tt = new byte[1];
	         ff = new byte[2];
	         short length1 = (short)64;
	         
	         tt[0] = 0x18;
	         ff = ByteUtil.shortToByte(length1);
            
            byte[] sb = new byte[64];
            // The text is cut at 64 bytes, which can split a multi-byte character. Shorter text
            // keeps the zero bytes of the new array as padding.
            if(sub.getBytes().length <= 64) {
                System.arraycopy(sub.getBytes(), 0, sb, 0, sub.getBytes().length);
            } else {
                System.arraycopy(sub.getBytes(), 0, sb, 0, 64);
            }
            
            System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
            Msg_Buf_Length += 1;
            System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
            Msg_Buf_Length += 2;
            System.arraycopy(sb, 0, msg_byte, Msg_Buf_Length, 64);
            Msg_Buf_Length += 64;
        }
        
        if(mt == (byte)0x14) {
            if(extraA_r != null) {
                tt = new byte[1];
                ff = new byte[2];
                
                short length1 = (short)extraA_r.length;
                tt[0] = 0x1A;
                ff = ByteUtil.shortToByte(length1);
                
                System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
                Msg_Buf_Length += 1;
                System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
                Msg_Buf_Length += 2;
                
                System.arraycopy(extraA_r, 0, msg_byte, Msg_Buf_Length, length1);
                Msg_Buf_Length += length1;
            }
            
            if(extraB_r != null) {
                tt = new byte[1];
                ff = new byte[2];
                
                short length1 = (short)extraB_r.length;
                tt[0] = 0x1B;
                ff = ByteUtil.shortToByte(length1);
                
                System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
                Msg_Buf_Length += 1;
                System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
                Msg_Buf_Length += 2;
                
                System.arraycopy(extraB_r, 0, msg_byte, Msg_Buf_Length, length1);
                Msg_Buf_Length += length1;
            }
        }
        // remark goes under tag 0x39 for attachment type 0x13, otherwise under 0x38
        if(at == 0x13){
        	if(remark != null && !remark.equals("")){
	       		byte[] data = remark.getBytes();
		        int mLen = data.length;
				tt = new byte[1];
				tt[0] = 0x39;
				ff = new byte[2];
				ff = ByteUtil.shortToByte((short)mLen);
				System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
				Msg_Buf_Length++;
				System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
				Msg_Buf_Length += 2;
				System.arraycopy(data, 0, msg_byte, Msg_Buf_Length, mLen);
				Msg_Buf_Length += mLen;
	       	}
        }else{
        	if(remark != null && !remark.equals("")){
	       		byte[] data = remark.getBytes();
		        int mLen = data.length;
				tt = new byte[1];
				tt[0] = 0x38;
				ff = new byte[2];
				ff = ByteUtil.shortToByte((short)mLen);
				System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
				Msg_Buf_Length++;
				System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
				Msg_Buf_Length += 2;
				System.arraycopy(data, 0, msg_byte, Msg_Buf_Length, mLen);
				Msg_Buf_Length += mLen;
	       	}
        }
        MyLog.write("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + mc + "messageType=" + mt);
        Log.i("rroe", "notice_send_req_1 data.length="+msg_byte.length);
        int seq = JniConfig.jniUtil.proxy_Request_send((short)3015, (short)msg_byte.length, msg_byte);
    	Log.i("rroe", "notice_send_req_2 seq="+seq);
        // A failed send still yields a positive number from the shared counter, so the first
        // failure returns 2, the next 3, and so on.
        if(seq <= 0){
        	notice_send_failed_seq++;
        	seq = notice_send_failed_seq;
        }
        
        return seq;
    }
    }
