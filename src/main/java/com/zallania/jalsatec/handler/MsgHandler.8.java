package com.zallania.jalsatec.handler;

import android.util.Log;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgHandler {
	/**
	 * Set to the send time of the latest group list request.
	 */
	public static long notice_group_list_req_time = 0;

	public static Map<String, String> notice_group_list_req_seqs_map = new HashMap<String, String>();
	
	/**
	 * Entries are appended by notice_group_Forward_list_REQ; this class never removes them.
	 */
	public static List<String> forward_list_req_seqs = new ArrayList<String>();
	public static Map<String, String> deleteGroupID = new HashMap<String, String>();

	/**
	 * Builds a 6-byte payload: a count of 1, then tag 1, a length of 1 and the value 1.
	 */
	public static void NOTICE_GROUP_LIST_REQ() {// 群组列表请求
		if (Constants.isOffline) {
			return;
		}
		int flag = 1;
		byte[] header = ByteUtil.shortToByte((short) 1);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag_byte = ByteUtil.shortToByte((short) flag);

		byte[] flag_byte_1 = new byte[] { (byte) 1 };
		byte[] data = new byte[6];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(flag_byte, 0, data, 3, flag_byte.length);
		System.arraycopy(flag_byte_1, 0, data, 5, flag_byte_1.length);

		Log.i("zhujian", "notice_group_list_req_1");
		notice_group_list_req_time = System.currentTimeMillis();
		// Type 3025 is also used by notice_group_Forward_list_REQ. Only the recorded sequence
		// numbers tell the two requests apart.
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3025, (short) data.length, data);//proxy_Request_send（type，length，data）
		// Only the keys are used; the value is always an empty string.
		notice_group_list_req_seqs_map.put(seq + "", "");
		Log.i("zhujian", "notice_group_list_req_2");

	}

	/**
	 * The 17 bytes are the count (2), a 4-byte flag entry and an 11-byte entry holding the 8-byte
	 * tipId. Returns 0 without sending when offline.
	 */
	public static int notice_group_Forward_list_REQ(long tipId) {
		if (Constants.isOffline) {
			return 0;
		}
		int flag = 2;
		int lenth = 1;
		byte[] header = ByteUtil.shortToByte((short) flag);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag_byte = ByteUtil.shortToByte((short) lenth);

		byte[] flag_byte_1 = new byte[] { (byte) 2 };
		byte[] type_2 = new byte[] { (byte) 2 };
		byte[] lenth_byte_1 = ByteUtil.shortToByte((short) 8);
		byte[] data = new byte[17];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(flag_byte, 0, data, 3, flag_byte.length);
		System.arraycopy(flag_byte_1, 0, data, 5, flag_byte_1.length);
		byte[] tip_id_bytes = ByteUtil.longToByte(tipId);
		System.arraycopy(type_2, 0, data, 6, 1);
		System.arraycopy(lenth_byte_1, 0, data, 7, 2);
		System.arraycopy(tip_id_bytes, 0, data, 9, 8);
		Log.i("zhujian", "notice_group_list_req_1"+" tipid="+tipId);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3025,
				(short) data.length, data);//proxy_Request_send（type，length，data）
		Log.i("zhujian", "notice_group_list_req_2");
		forward_list_req_seqs.add(seq + "");
		return seq;
	}
	
	/**
	 * The 20 bytes are the count (2), the 8-byte group id entry at 2..12 and a version entry at
	 * 13..19. That leaves exactly 4 bytes for the version code at offset 16. groupId must have at
	 * least 8 bytes.
	 */
	public static int NOTICE_GROUP_INFO_GET_REQ(byte[] groupId) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int flag = 2;
		int lenth = 8;
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] type = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);
		
		byte[] subType = new byte[] { (byte) 2 };
		byte[] vlaLen = ByteUtil.shortToByte((short) 4);
		byte[] vervison_code = ByteUtil.int2byte(Constants.versionCode);

		byte[] data = new byte[20];
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		System.arraycopy(subType, 0, data, 13, subType.length);
		System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
		System.arraycopy(vervison_code, 0, data, 16, vervison_code.length);
		
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3027,
				(short) data.length, data);
		return seq;
	}

	/**
	 * Sizes add up as follows. The base is 13 bytes (count, then an 8-byte group id entry). A name
	 * adds 67 bytes (1 tag, 2 length, 64 value) to reach 80, and a non-negative type adds 4. So
	 * name plus type gives 84 bytes with count 3, type only gives 17 with count 2, and neither
	 * gives 13 with count 1.
	 */
	public static void NOTICE_GROUP_SETTING_REQ(byte[] groupId, byte[] notice_group_name, byte type) {
		if (Constants.isOffline) {
			return;
		}
		int flag = 1;
		int lenth = 8;
		int i = 13;
		byte[] data;
		if(notice_group_name != null && notice_group_name.length > 0){
			flag = 2;
			i = 80;
		}
		if(type >= 0){
			i = i+3+1;
			flag++;
		}
		data = new byte[i];
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);
		
		int temp = 13;
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(vervison, 0, data, 2, vervison.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		// The name always takes a fixed 64-byte slot. A shorter name leaves zero bytes after it,
		// and the next branch keeps only the first 64 bytes of a longer one.
		if(notice_group_name != null && notice_group_name.length > 0 && notice_group_name.length <= 64){
			byte[] subType = new byte[] { (byte) 2 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(subType, 0, data, 13, subType.length);
			System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
			byte[] subValue = notice_group_name;
			System.arraycopy(subValue, 0, data, 16, subValue.length);
			temp = 80;
		}else if(notice_group_name != null && notice_group_name.length > 64){
			byte[] subType = new byte[] { (byte) 2 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(subType, 0, data, 13, subType.length);
			System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
			byte[] subValue = new byte[64];
			System.arraycopy(notice_group_name, 0, subValue, 0, subValue.length);
			System.arraycopy(subValue, 0, data, 16, subValue.length);
			temp = 80;
		}else{
			temp = 13;
		}
		// A negative type leaves this entry out. It starts at temp, which is 13 or 80 depending on
		// whether a name was written.
		if(type >= 0){
			byte[] subType = new byte[] { (byte) 3 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 1);
			System.arraycopy(subType, 0, data, temp, subType.length);
			System.arraycopy(vlaLen, 0, data, temp+subType.length, vlaLen.length);
			byte[] subValue = new byte[] { (byte) type };
			System.arraycopy(subValue, 0, data, temp+subType.length+vlaLen.length, subValue.length);
		}
		JniConfig.jniUtil.proxy_Request_send((short) 3029,
				(short) data.length, data);//proxy_Request_send（type，length，data）
	}

	/**
	 * Unlike the other senders, this one has no offline check. Each list element must already be a
	 * fully encoded entry, because it is copied as is. The count is the total number of elements,
	 * with null lists counting as zero, and they are written in the order adds, reduces, replaces.
	 */
	public static int NOTICE_GROUP_FILES_EDIT_REQ(List<byte[]> adds,
			List<byte[]> reduces, List<byte[]> replaces) {

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);
		int numTlv = 0;
		if (adds != null) {
			numTlv = numTlv + adds.size();
		}
		if (reduces != null) {
			numTlv = numTlv + reduces.size();
		}
		if (replaces != null) {
			numTlv = numTlv + replaces.size();
		}
		buf.put(ByteUtil.shortToByte((short) numTlv));
		if (adds != null) {
			for (int i = 0; i < adds.size(); i++) {
				buf.put(adds.get(i));
			}
		}
		if (reduces != null) {
			for (int i = 0; i < reduces.size(); i++) {
				buf.put(reduces.get(i));
			}
		}
		if (replaces != null) {
			for (int i = 0; i < replaces.size(); i++) {
				buf.put(replaces.get(i));
			}
		}
		// array() returns the whole auto-expanded backing store, so only the first position()
		// bytes are payload.
		byte[] buffer = buf.array();
		int len = buf.position();
		byte[] msgData = new byte[len];
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		Log.i("zhujian", "JniConfig.jniUtil.proxy_Request_send_1");
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3031,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）
		Log.i("zhujian", "JniConfig.jniUtil.proxy_Request_send_2");
		return seq;
	}

	/**
	 * The count equals the number of non-null arguments, and absent fields are simply omitted. The
	 * lengths are fixed at 8 and 4, so groupId and is_register must be exactly that size for the
	 * declared length to match the bytes written.
	 */
	public static int SERVICE_SUBSCRIBE_REQ(byte[] groupId, byte[] is_register) {
		if (Constants.isOffline) {
			return 0;
		}
		int lenth = 0;
		
		if(groupId != null){
			lenth++;
		}
		if(is_register != null){
			lenth++;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		buf.put(ByteUtil.shortToByte((short) lenth));

		if(groupId != null){
			buf.put((byte) 1);
			buf.put(ByteUtil.shortToByte((short) 8));
			buf.put(groupId);
		}
		if(is_register != null){
			buf.put((byte) 2);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(is_register);
		}
		
		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3033,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）

		return seq;
	}

	public static void SERVICE_SUBSCRIBE_DELETE_REQ(byte[] groupId) {
		if (Constants.isOffline) {
			return;
		}
		
		int flag = 1;
		int lenth = 8;
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);

		byte[] data = new byte[13];
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(vervison, 0, data, 2, vervison.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3035,
				(short) data.length, data);
		// The map is keyed by the request sequence, so the group id can be looked up from it
		// later.
		long groupid = ByteUtil.bytesToLong(groupId, 0);
		deleteGroupID.put(""+seq, groupid+"");
	}

	/**
	 * keywoard and city get fixed declared lengths of 8 and 4, while state and country use their
	 * real lengths. Callers must therefore size the first two exactly.
	 */
	public static int SERVICE_SEARCH_REQ(byte[] keywoard, byte[] city,
			byte[] state, byte[] country, byte[] is_register) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int lenth = 0;
		
		if(keywoard != null){
			lenth++;
		}
		if(city != null){
			lenth++;
		}
		if(state != null){
			lenth++;
		}
		if(country != null){
			lenth++;
		}
		if(is_register != null){
			lenth++;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		buf.put(ByteUtil.shortToByte((short) lenth));

		if(keywoard != null){
			buf.put((byte) 1);
			buf.put(ByteUtil.shortToByte((short) 8));
			buf.put(keywoard);
		}
		if(city != null){
			buf.put((byte) 2);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(city);
		}
		if(state != null){
			buf.put((byte) 3);
			buf.put(ByteUtil.shortToByte((short) state.length));
			buf.put(state);
		}
		if(country != null){
			buf.put((byte) 4);
			buf.put(ByteUtil.shortToByte((short) country.length));
			buf.put(country);
		}
		if(is_register != null){
			buf.put((byte) 5);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(is_register);
		}
		
		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);
		
		Log.i("lujingang", "SERVICE_SEARCH_REQ");

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3039,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）
		return seq;
	}

	public static int MY_SERVICE_LIST_REQ() {
		if (Constants.isOffline) {
			return 0;
		}

		byte[] msgData = new byte[4];

		// the declared length is 0; the buffer itself is not sent as payload
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3041,
				(short) 0, msgData);//proxy_Request_send（type，length，data）
		return seq;
	}

	/**
	 * Each field is written as a zero byte, a 2-byte length and the value, after a 2-byte header
	 * and a version byte. That gives 14 bytes of framing plus the four lengths. Example: a group
	 * id of 8, title of 5, body of 10 and empty info give 37 bytes. All arrays must be non-null.
	 */
	public static void ALERT_SEND_REQ(byte[] groupId, byte[] alert_title,
			byte[] alert_body, byte[] alert_info) {
		if (Constants.isOffline) {
			return;
		}
		int length;

		length = groupId.length + 14 + alert_title.length
				+ alert_body.length + alert_info.length;
		byte[] msgData = new byte[length];
		
		byte[] type = ByteUtil.shortToByte((short) 4);
		byte[] version = new byte[1];
		byte[] group_id_length = ByteUtil.shortToByte((short) groupId.length);
		byte[] zero_1 = new byte[2];
		byte[] alert_title_length = ByteUtil.shortToByte((short) alert_title.length);
		byte[] zero_2 = new byte[3];
		byte[] alert_body_length = ByteUtil.shortToByte((short) alert_body.length);
		byte[] zero_3 = new byte[4];
		byte[] alert_info_length = ByteUtil.shortToByte((short) alert_info.length);
		
		System.arraycopy(type, 0, msgData, 0, type.length);
		System.arraycopy(version, 0, msgData, 2, version.length);
		// group id
		System.arraycopy(group_id_length, 0, msgData, 3, group_id_length.length);
		System.arraycopy(groupId, 0, msgData, 5, groupId.length);
		// title
		System.arraycopy(zero_1, 0, msgData, 5 + groupId.length, 1);
		System.arraycopy(alert_title_length, 0, msgData, 6 + groupId.length,
				alert_title_length.length);
		System.arraycopy(alert_title, 0, msgData, 8 + groupId.length ,
				alert_title.length);
		// body
		System.arraycopy(zero_2, 0, msgData, 8 + groupId.length + alert_title.length, 1);
		System.arraycopy(alert_body_length, 0, msgData, 9+groupId.length+alert_title.length,
				alert_body_length.length);
		System.arraycopy(alert_body, 0, msgData, 11+groupId.length+alert_title.length,
				alert_body.length);
		// info
		System.arraycopy(zero_3, 0, msgData, 11+groupId.length+alert_title.length+alert_body.length,
				1);
		System.arraycopy(alert_info_length, 0, msgData, 12+groupId.length+alert_title.length+alert_body.length,
				alert_info_length.length);
		System.arraycopy(alert_info, 0, msgData, 14+groupId.length+alert_title.length+alert_body.length,
				alert_info.length);

		JniConfig.jniUtil.proxy_Request_send((short) 3043,
				(short) msgData.length, msgData);
	}

	/**
	 * The total is 10 bytes plus the user id length. A 16-byte id, for example, gives 26 bytes.
	 * The length is cast to short, so the id must stay under 32768 bytes.
	 */
	public static void USER_ID_QUERY_REQ(short type_1, byte[] user_id) {
		if (Constants.isOffline) {
			return;
		}
		
		byte[] msgData = new byte[10 + user_id.length];

		byte[] tlv_count = ByteUtil.shortToByte((short) 2);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) 8);

		byte[] type = ByteUtil.shortToByte(type_1);
		System.arraycopy(tlv_count, 0, msgData, 0, tlv_count.length);
		System.arraycopy(vervison, 0, msgData, 2, vervison.length);
		System.arraycopy(val_len, 0, msgData, 3, val_len.length);

		byte[] subType = new byte[] { (byte) 2 };
		byte[] vlaLen = ByteUtil.shortToByte((short) user_id.length);

		System.arraycopy(type, 0, msgData, 5, type.length);
		System.arraycopy(subType, 0, msgData, 7, subType.length);
		System.arraycopy(vlaLen, 0, msgData, 8, vlaLen.length);
		System.arraycopy(user_id, 0, msgData, 10, user_id.length);

		JniConfig.jniUtil.proxy_Request_send((short) 3045,
				(short) msgData.length, msgData);
	}

	/**
	 * Exactly 4 bytes are copied from each of parentId, childId and token, so every array needs at
	 * least 4 bytes.
	 */
	public static void PARENT_LINK_CONFIRM_REQ(byte[] parentId, byte[] childId,
			byte[] token) {
		if (Constants.isOffline) {
			return;
		}
		int flag = 3;
		int lenth = 4;
		byte[] data = new byte[23];
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] version = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);

		byte[] parentFlag = new byte[] { (byte) 2 };
		byte[] parentLEN = ByteUtil.shortToByte((short) 4);
		byte[] tokenFlag = new byte[] { (byte) 4 };
		byte[] tokenLen = ByteUtil.shortToByte((short) 4);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(version, 0, data, 2, version.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		// parentID
		System.arraycopy(parentId, 0, data, 5, 4);
		System.arraycopy(parentFlag, 0, data, 9, parentFlag.length);
		System.arraycopy(parentLEN, 0, data, 10, parentLEN.length);
		// chileID
		System.arraycopy(childId, 0, data, 12, 4);
		System.arraycopy(tokenFlag, 0, data, 16, tokenFlag.length);
		System.arraycopy(tokenLen, 0, data, 17, tokenLen.length);
		System.arraycopy(token, 0, data, 19, 4);

		JniConfig.jniUtil.proxy_Request_send((short) 3047,
				(short) data.length, data);
	}

	/**
	 * The size is 16 bytes plus roster_info, and group_id must have at least 8 bytes.
	 */
	public static void REUNIFICATION_ROSTER_INFO(byte[] group_id,
			byte[] roster_info) {
		if (Constants.isOffline) {
			return;
		}
		
		byte[] data = new byte[8 + 8 + roster_info.length];
		byte[] tlv_count = ByteUtil.shortToByte((short) 2);
		byte[] type_1 = new byte[] { (byte) 1 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);
		byte[] type_2 = new byte[] { (byte) 2 };
		byte[] len_2 = ByteUtil.shortToByte((short) roster_info.length);
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type_1, 0, data, 2, type_1.length);
		System.arraycopy(len_1, 0, data, 3, len_1.length);
		System.arraycopy(group_id, 0, data, 5, 8);
		System.arraycopy(type_2, 0, data, 13, type_2.length);
		System.arraycopy(len_2, 0, data, 14, len_2.length);
		System.arraycopy(roster_info, 0, data, 16, roster_info.length);
		JniConfig.jniUtil.proxy_Request_send((short) 3049,
				(short) data.length, data);
	}

	public static int REUNIFICATION_STATUS_REQ(byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		byte[] data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) 1);
		byte[] type_1 = new byte[] { (byte) 1 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type_1, 0, data, 2, type_1.length);
		System.arraycopy(len_1, 0, data, 3, len_1.length);
		System.arraycopy(group_id, 0, data, 5, 8);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3051,
				(short) data.length, data);
		return seq;
	}

	/**
	 * The 20 bytes are the count (2), a 7-byte entry holding 4 bytes of src_id and an 11-byte
	 * entry holding 8 bytes of dest_id.
	 */
	public static int PARENT_LINK_REQ(byte[] src_id, byte[] dest_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		byte[] data = new byte[20];

		byte[] tlv_count = ByteUtil.shortToByte((short) 12);
		byte[] type = new byte[] { (byte) 1 };
		byte[] len = ByteUtil.shortToByte((short) 4);
		byte[] type_1 = new byte[] { (byte) 2 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(len, 0, data, 3, len.length);
		System.arraycopy(src_id, 0, data, 5, 4);
		System.arraycopy(type_1, 0, data, 9, type_1.length);
		System.arraycopy(len_1, 0, data, 10, len_1.length);
		System.arraycopy(dest_id, 0, data, 12, 8);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3053,
				(short) data.length, data);
		return seq;
	}

	/**
	 * This uses the same 13-byte single-entry layout as notice_group_emergency_status_req but with
	 * type 3054, and it discards the sequence.
	 */
	public static void notice_group_panic_status_req(byte[] session_id) {

		if (Constants.isOffline) {
			return;
		}
		int lenth = 8;
		int count = 1;

		byte[] fram_data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) count);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag = ByteUtil.shortToByte((short) lenth);

		System.arraycopy(tlv_count, 0, fram_data, 0, tlv_count.length);
		System.arraycopy(type, 0, fram_data, 2, type.length);
		System.arraycopy(flag, 0, fram_data, 3, flag.length);
		System.arraycopy(session_id, 0, fram_data, 5, 8);

		JniConfig.jniUtil.proxy_Request_send((short) 3054,
				(short) fram_data.length, fram_data);
	}

	/**
	 * The value is declared as 256 bytes and copied as given, so user_id must be exactly 256 bytes
	 * to match its length field. Example: with a 256-byte user_id, a 4-byte group_id and no device
	 * id the payload is 276 bytes; a device id entry adds 259 bytes, for 535.
	 */
	public static int OFFLINE_MSG_MUTE_REQ(byte is_mute,
			byte[] user_id, byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		buf.put(ByteUtil.shortToByte((short) 4));
		buf.put((byte) 1);
		buf.put(ByteUtil.shortToByte((short) 1));

		buf.put((byte) is_mute);

		buf.put((byte) 2);
		buf.put(ByteUtil.shortToByte((short) 256));
		buf.put(user_id);

		buf.put((byte) 3);
		buf.put(ByteUtil.shortToByte((short) 1));
		Log.i("lujingang", "Constants.clientType=9");
		buf.put((byte) 9);

		buf.put((byte) 4);
		buf.put(ByteUtil.shortToByte((short) 4));
		buf.put(group_id);
		
		String ID = UUIDUtils.getDeviceUUID(Constants.mContext);
		MyLog.write("OFFLINE_MSG_MUTE_REQ", "ID="+ID);
		
		if (ID != null) {
			// device id, padded or truncated to 256 bytes
			buf.put((byte) 6);
			buf.put(ByteUtil.shortToByte((short) 256));
			byte[] send_data2 = new byte[256];
			// getBytes uses the platform default charset, so a cut at 256 bytes can split a
			// multi-byte character.
			byte[] id_bytes = ID.getBytes();
			if (id_bytes.length <= 256) {
				System.arraycopy(id_bytes, 0, send_data2, 0, id_bytes.length);
			} else {
				System.arraycopy(id_bytes, 0, send_data2, 0, 256);
			}
			buf.put(send_data2);
		}

		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3059,
				(short) msgData.length, msgData);
		return seq;
	}

	public static int notice_group_emergency_status_req(byte[] session_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int lenth = 8;
		int count = 1;

		byte[] fram_data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) count);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag = ByteUtil.shortToByte((short) lenth);

		System.arraycopy(tlv_count, 0, fram_data, 0, tlv_count.length);
		System.arraycopy(type, 0, fram_data, 2, type.length);
		System.arraycopy(flag, 0, fram_data, 3, flag.length);
		System.arraycopy(session_id, 0, fram_data, 5, 8);
		
		MyLog.write("lujingang", "notice_group_emergency_status_req");
		int result = JniConfig.jniUtil.proxy_Request_send((short) 3063,
				(short) fram_data.length, fram_data);
		return result;
	}
}
