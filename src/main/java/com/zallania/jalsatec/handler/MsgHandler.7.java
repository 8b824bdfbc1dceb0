package com.zallania.jalsatec.handler;
import android.util.Log;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.List;

/**
 * Builds binary request payloads and passes them to the native proxy for sending.
 */
public class MsgHandler {
	
	/**
	 * Encodes a group edit as a 2-byte TLV count followed by TLVs, each made of a 1-byte tag, a
	 * 2-byte length and a value, and sends it with request code 0x0BCD. Optional parts are left
	 * out by passing null, an empty list or -1 for the byte flags. userId must hold at least 8
	 * bytes and userType at least 1.
	 */
	public static int NOTICE_GROUP_EDIT_REQ(byte[] userId, byte[] userType,
			byte groupType, byte operatorType, String groupName,
			String groupAbout, String groupOwner,List<GroupMessageType> messageTypeChanges,
			List<GroupReportFileEntity> groupRptFiles1,
			List<GroupReportFileEntity> groupRptFiles2,
			List<GroupReportFileEntity> groupRptFiles3,
			List<GroupReportFileEntity> groupRptFiles4,
			List<GroupReportFileEntity> groupRptFiles5,
			List<GroupReportFileEntity> groupRptFiles6, byte[] travel_report,
			byte[] incident_report,
			List<AlertEntity> changedAlerts, byte[] testMsg,
			byte alert_flag, byte tip_flag,byte[] alert_send_type,
			byte[] bullyAlert,
			List<TipTypeEntity> changedTipTypes,String revs,byte gpsStateData,String remark,String extraText,List<UserEntity> reunificationAssignRoles) {
		// TLV count (2) + sender ID TLV (1+2+8) + sender type TLV (1+2+1)
		int countTLVlen =  2 + 1 + 2 + 8 + 1 + 2 + 1;int countTLV = 2;
		// Each branch of this sizing pass has to use the same condition as its matching write
		// below. If they differ, an arraycopy runs past the end of payload, or zero bytes are sent
		// and the count is wrong. With only the two mandatory TLVs the payload is 17 bytes; adding
		// group type and operator type makes it 25.
		if (groupType != -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		if (operatorType != -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		// An empty name leaves this TLV out. About, owner and remark below are still sent as 64
		// zero-padded bytes when they are empty.
		if (groupName != null && !"".equals(groupName)) {
			countTLVlen += 1 + 64 + 2; countTLV += 1;
		}
		if (groupAbout != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (groupOwner != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (remark != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (extraText != null) {
			countTLVlen += 1 + 2 + 128; countTLV += 1;
		}
		// Counts the users whose role applies to this operator type: reunification roles when it
		// is 6 and NMIS roles when it is 10. Either way a user is counted only if checked and with
		// a role type above zero.
		int countOfApptress=0;
		if(reunificationAssignRoles != null ){
			countOfApptress=0;
			for(int i=0;i<reunificationAssignRoles.size();i++){
				if(operatorType == 6) {
					if(reunificationAssignRoles.get(i).isCheckedAsReunification() && reunificationAssignRoles.get(i).getReunificationType()>0){
						countOfApptress+=1;
					}
				}else if(operatorType == 10) {
					if(reunificationAssignRoles.get(i).isCheckedAsNMIS() && reunificationAssignRoles.get(i).getNmisRoleType()>0){
						countOfApptress+=1;
					}
				}
			}
			// Tag, length, a 4-byte count and 9 bytes per counted user. For example, 3 users add
			// 1+2+4+27 = 34 bytes.
			countTLVlen += 1 + 2 + 4 + countOfApptress*9; countTLV += 1;
		}
		// Each message type change is a fixed 5-byte TLV: tag, length 2 and two value bytes.
		if(messageTypeChanges!=null&&messageTypeChanges.size()!=0){
			countTLVlen+=messageTypeChanges.size()*5;
			countTLV += messageTypeChanges.size();
		}

		// Each report file TLV is 199 bytes: tag, length, 4 zero bytes, a 64-byte name and a
		// 128-byte URL.
		if (groupRptFiles1 != null && groupRptFiles1.size() != 0) {
			countTLVlen += groupRptFiles1.size()*(1+2+196);
			countTLV += groupRptFiles1.size();
		}
		if (groupRptFiles2 != null && groupRptFiles2.size() != 0) {
			countTLVlen += groupRptFiles2.size()*(1+2+196);
			countTLV += groupRptFiles2.size();
		}

		if (groupRptFiles3 != null && groupRptFiles3.size() != 0) {
			countTLVlen += groupRptFiles3.size()*(1+2+196);
			countTLV += groupRptFiles3.size();
		}
		if (groupRptFiles4 != null && groupRptFiles4.size() != 0) {
			countTLVlen += groupRptFiles4.size()*(1+2+196);
			countTLV += groupRptFiles4.size();
		}
		if (groupRptFiles5 != null && groupRptFiles5.size() != 0) {
			countTLVlen += groupRptFiles5.size()*(1+2+196);
			countTLV += groupRptFiles5.size();
		}
		if (groupRptFiles6 != null && groupRptFiles6.size() != 0) {
			countTLVlen += groupRptFiles6.size()*(1+2+196);
			countTLV += groupRptFiles6.size();
		}
		if(changedAlerts != null && changedAlerts.size()!=0){
			int operateTypeLen=1;
			for(int i=0;i<changedAlerts.size();i++){
				// An alert takes 7 fixed bytes (tag, length, sound, send type, name length), then
				// its name bytes, then 1 operate byte. A 5-byte name gives 13 bytes.
				countTLVlen = countTLVlen+7+changedAlerts.get(i).getAlertType().getBytes().length+operateTypeLen;
			}
			countTLV += changedAlerts.size();
		}
		
		if ( changedTipTypes != null && changedTipTypes.size()>0) {
			for(int i=0;i<changedTipTypes.size();i++){
				TipTypeEntity tipType = changedTipTypes.get(i);
				Log.i("MsgTrace","tip size="+tipType.getRevs().size());
				// 258 covers the 64-byte name, 64-byte file path, 128-byte URL and 2-byte
				// recipient count. The 3 is tag plus length, 8 is added per recipient, and the
				// last 4 are the delete, operate, priority and bully bytes. Two recipients make
				// 281 bytes.
				int tipLen = 258+3+tipType.getRevs().size()*8+1+1+2;
				Log.i("MsgTrace","tip len="+tipLen);
				countTLVlen += tipLen;
			}
			countTLV += changedTipTypes.size(); 
		}
		
		// A negative flag leaves this TLV out; only 0 to 127 is sent.
		if (alert_flag >= 0&&alert_flag!=-1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		if (tip_flag >= 0&&tip_flag!=-1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		
		if (revs != null && !revs.trim().equals("")) {
			countTLVlen += 1 + 2 + revs.getBytes().length;
			countTLV += 1;
		}
		
		// Every value from -1 upward is sent. Only -128 to -2 leave the GPS TLV out.
		if (gpsStateData >= -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		
		// Java zero-fills new arrays. Fixed-width fields that get fewer bytes than their width are
		// therefore zero-padded, and skipped gaps stay zero. Sizing order differs from write
		// order; only the totals must match, and the order on the wire is the order of the writes
		// below.
		byte[] payload = new byte[countTLVlen];
		int offset=0;
		// This count has to equal the number of TLVs actually written after it.
		byte[] temp = ByteUtil.shortToByte((short) countTLV);
		System.arraycopy(temp, 0, payload, 0, temp.length);
		offset += temp.length;
		
		
		// Message Method
		temp = new byte[] { 0x01 };
		// The sender ID TLV is tag 0x01, length 8 and the first 8 bytes of userId. Any bytes past
		// 8 are not sent.
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		// Header Len
		temp = ByteUtil.shortToByte((short) 0x08);
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		
		// Sender ID
		temp = userId;
		System.arraycopy(temp, 0, payload, offset, 8);	
		offset += 8;
		
		// Sender Type
		temp = new byte[] { 0x02 };
		// The sender type TLV is tag 0x02, length 1 and the first byte of userType.
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		temp = ByteUtil.shortToByte((short) 0x01);
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		temp = userType;
		System.arraycopy(temp, 0, payload, offset, 1);	
		offset += 1;
		
		
		// Group Type
		if (groupType != -1) {
			temp = new byte[] { 0x03 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 1);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = new byte[] { groupType };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
		}
		// Operator Type
		if (operatorType != -1) {
			temp = new byte[] { 0x04 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 1);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = new byte[] { operatorType };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
		}
		// Group Name
		if (groupName != null && !"".equals(groupName)) {
			temp = new byte[] { 0x05 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			byte[] groupNameByte = new byte[64];
			// Names longer than 64 bytes are cut. The limit counts bytes in the default charset,
			// not characters, so a multi-byte character at the edge can be split.
			if (groupName.getBytes().length <= 64) {
				System.arraycopy(groupName.getBytes(), 0,groupNameByte, 0, groupName.getBytes().length);
			}else {
				System.arraycopy(groupName.getBytes(), 0, groupNameByte, 0, 64);
			}
			System.arraycopy(groupNameByte, 0, payload, offset, groupNameByte.length);	
			offset += groupNameByte.length;
		}
		// TLV_GROUP_ABOUT
		if (groupAbout != null) {
			temp = new byte[] { 0x06 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			// Copies at most 64 bytes but always advances 64, so the field keeps its fixed width
			// whatever the text length.
			byte[] about = groupAbout.getBytes();
			System.arraycopy(about, 0, payload, offset, Math.min(about.length, 64));
			offset += 64;
		}
		
		// TLV_GROUP_OWNER
		if (groupOwner != null) {                             
			temp = new byte[] { 0x09 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			byte[] about = groupOwner.getBytes();
			System.arraycopy(about, 0, payload, offset, Math.min(about.length, 64)); 	
			offset += 64;
		}
		// Message Type Changes
		if(messageTypeChanges!=null&&messageTypeChanges.size()!=0){
			for(int i=0;i<messageTypeChanges.size();i++){
				GroupMessageType msgType = messageTypeChanges.get(i);
				Log.i("MsgTrace","msgTypeByte="+msgType.getMessageType()+"operateType"+msgType.getOperateType());
				//Message TYPE Type
				temp = new byte[] { 0xA };
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				
				temp = ByteUtil.shortToByte((short) 0x2);//内容 Length: 2Bytes range: min:2 max:2
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
						
				// The value carries the message type first and the operate type second.
				byte[] operateTypeByte = new byte[]{(byte)msgType.getMessageType()};  
				System.arraycopy(operateTypeByte, 0, payload, offset, operateTypeByte.length);	
				offset += operateTypeByte.length;
				
				byte[] msgTypeByte = new byte[]{(byte)msgType.getOperateType()};  
				System.arraycopy(msgTypeByte, 0, payload, offset, msgTypeByte.length);	
				offset += msgTypeByte.length;
			}
		}
		//groupRptFiles1
		if (groupRptFiles1 != null && groupRptFiles1.size() != 0) {
			for(int i=0;i<groupRptFiles1.size();i++){
				//TLV_GROUP_REPORT_FIVE1
				temp = new byte[] { 0xC };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles1.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				// These 4 bytes are skipped rather than written, so they stay zero from the
				// allocation.
				offset+=4;      //4 bytes left zero before the name
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		// Lists 2 to 6 use tags 0x0D to 0x11 with the same 196-byte layout as list 1.
		if (groupRptFiles2 != null && groupRptFiles2.size() != 0) {
			for(int i=0;i<groupRptFiles2.size();i++){
				temp = new byte[] { 0xD };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles2.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}

		if (groupRptFiles3 != null && groupRptFiles3.size() != 0) {
			for(int i=0;i<groupRptFiles3.size();i++){
				temp = new byte[] { 0xE };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles3.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}

		if (groupRptFiles4 != null && groupRptFiles4.size() != 0) {
			for(int i=0;i<groupRptFiles4.size();i++){
				temp = new byte[] { 0xF };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles4.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		if (groupRptFiles5 != null && groupRptFiles5.size() != 0) {
			for(int i=0;i<groupRptFiles5.size();i++){
				temp = new byte[] { 0x10 };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles5.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		if (groupRptFiles6 != null && groupRptFiles6.size() != 0) {
			for(int i=0;i<groupRptFiles6.size();i++){
				temp = new byte[] { 0x11 };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles6.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		
		// Changed Alert 
		if (changedAlerts != null && changedAlerts.size() != 0) {
			for(int i=0;i<changedAlerts.size();i++){
				AlertEntity entity = changedAlerts.get(i);
				Log.i("MsgTrace","changedAlert="+entity.getAlertType()+"operateType="+entity.getOperateType());
				String soundStr = entity.getAlertSoundType();
				String alertStr = entity.getAlertType();
				int  alertNameLen = alertStr.getBytes().length;
				
				temp = new byte[] { (byte)0x27 };  //TLV_ALERT_CHANGE
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				// The length counts the sound byte, send type byte, 2-byte name length, the name
				// and the operate byte, which is name length + 5.
				temp = ByteUtil.shortToByte((short) (alertNameLen+4+1));
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				byte[] sendtypeData = new byte[]{entity.getAlertSendType()};
				MyLog.write("MsgTrace", "create soundStr="+soundStr+"sendType="+sendtypeData[0]);
				byte[] soundStrByte=soundStr.getBytes();
				byte[] alertByte=alertStr.getBytes();
				// Only the first byte of the sound string is sent, so it must encode to at least
				// one byte.
				System.arraycopy(soundStrByte, 0, payload, offset, 1);	
				offset += 1;
				
				System.arraycopy(sendtypeData, 0, payload, offset, 1);	
				offset += 1;

				temp = ByteUtil.shortToByte((short)alertNameLen);
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				// The alert name is copied in full without truncation, and its length goes into a
				// 2-byte field.
				System.arraycopy(alertByte, 0, payload, offset, alertNameLen);	
				offset += alertNameLen;
				
				byte[] operateTypeBytes = new byte[]{(byte)entity.getOperateType()};  
				System.arraycopy(operateTypeBytes, 0, payload, offset, operateTypeBytes.length);	
				offset += operateTypeBytes.length;
				MyLog.write("MsgTrace", "create soundStr="+soundStr+"sendType="+sendtypeData[0]+"alertNameLen="+alertNameLen+"operateTypeBytes="+operateTypeBytes[0]);

			}
		}
		
		// alert_flag
		if (alert_flag >= 0&&alert_flag!=-1) {
			byte[] Oalert_flag = new byte[] { (byte) 0x16 };// TLV_ALERT_FLAG
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			Oalert_flag = ByteUtil.shortToByte((short) 1);
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			byte[] flag = new byte[] { alert_flag };
			System.arraycopy(flag, 0, payload, offset, flag.length);	
			offset += flag.length;
		}

		// tip_flag TLV_TIP_FLAG
		if (tip_flag >= 0&&tip_flag!=-1) {
			byte[] tipflag = new byte[] { (byte) 0x18 };
			System.arraycopy(tipflag, 0, payload, offset, tipflag.length);	
			offset += tipflag.length;
			tipflag = ByteUtil.shortToByte((short) 1);
			System.arraycopy(tipflag, 0, payload, offset, tipflag.length);	
			offset += tipflag.length;
			byte[] flag = new byte[] { tip_flag };
			System.arraycopy(flag, 0, payload, offset, flag.length);	
			offset += flag.length;
		}
		
		// Changed Tip Types
		if (changedTipTypes != null&&changedTipTypes.size()>0 ) {
			for(int i=0;i<changedTipTypes.size();i++)
			{
				TipTypeEntity tipType = changedTipTypes.get(i);
				MyLog.write("GroupEditReq","changedTipType="+tipType.getTipName()+"operateType="+tipType.getOperateType()+"tipname="+tipType.getTipName()+"url="+tipType.getUrl().trim());
				
				// The value length is 262 + 8 per recipient. It must agree with tipLen in the
				// sizing pass.
				int tiplenData = 64+64+128+2+tipType.getRevs().size()*8+1+1+2;
				temp = new byte[] { (byte) 0x1D };
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				temp = ByteUtil.shortToByte((short) tiplenData);
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;

				byte[] tipNameByte = new byte[64];   
				byte[] tipNameData = tipType.getTipName().getBytes(); 
				Log.i("MsgTrace","edit tipname="+tipType.getTipName());

				if( tipNameData.length>64) {
					System.arraycopy(tipNameData, 0, tipNameByte, 0, 64);
				} else {
					System.arraycopy(tipNameData, 0, tipNameByte, 0, tipNameData.length);
				}
				System.arraycopy(tipNameByte, 0, payload, offset, tipNameByte.length);	
				offset += tipNameByte.length;
				
				byte[] filepathByte = new byte[64];   
				String filepath = tipType.getFilePath();
				if(filepath != null && !filepath.equals("")){
					byte[] filepathData = filepath.getBytes();
					if( filepathData.length>64) {
						System.arraycopy(filepathData, 0, filepathByte, 0, 64);
					} else {
						System.arraycopy(filepathData, 0, filepathByte, 0, filepathData.length);
					}
				}
				System.arraycopy(filepathByte, 0, payload, offset, filepathByte.length);	
				offset += filepathByte.length;
				
				byte[] urlByte = new byte[128];  
				// getUrl must not return null, because trim runs before the null check.
				String url = tipType.getUrl().trim();
				
				if(url != null && !url.equals("")){
					byte[] urlData = url.getBytes();
					if( urlData.length>128) {
						System.arraycopy(urlData, 0, urlByte, 0, 128);
					} else {
						System.arraycopy(urlData, 0, urlByte, 0, urlData.length);
					}
				}
				System.arraycopy(urlByte, 0, payload, offset, urlByte.length);	
				offset += urlByte.length;
				
				int revsSize = tipType.getRevs().size();
				// A 2-byte recipient count comes next, followed by each recipient's 8-byte user
				// ID.
				byte[] recipientsSizeByte = ByteUtil.shortToByte((short)revsSize);//2Bytes
				System.arraycopy(recipientsSizeByte, 0, payload, offset, recipientsSizeByte.length);	
				offset += recipientsSizeByte.length;
				
				for(int j=0;j<tipType.getRevs().size();j++){
					UserEntity user = (UserEntity) tipType.getRevs().get(j);
					byte[] revByte = ByteUtil.longToByte(user.getUserId());
					System.arraycopy(revByte, 0, payload, offset, 8);	
					offset += 8;
				}
				// Delete, operate, priority and bully type follow as one byte each, in this order.
				byte[] deleteType = new byte[]{(byte)tipType.getDeleteType()};  
				System.arraycopy(deleteType, 0, payload, offset, deleteType.length);	
				offset += deleteType.length;
				
				
				byte[] operateTypeByte = new byte[]{tipType.getOperateType()};  
				System.arraycopy(operateTypeByte, 0, payload, offset, operateTypeByte.length);	
				offset += operateTypeByte.length;
				
				Log.i("MsgTrace","create group getPriorityType="+tipType.getPriorityType()+" getBullyType="+tipType.getBullyType());
				byte[] priorityType= new byte[]{tipType.getPriorityType()};  
				System.arraycopy(priorityType, 0, payload, offset, priorityType.length);	
				offset += priorityType.length;
				
				byte[] isBullyType = new byte[]{tipType.getBullyType()};  
				System.arraycopy(isBullyType, 0, payload, offset, isBullyType.length);	
				offset += isBullyType.length;
			}
		}
		
		// gps state
		if (gpsStateData >= -1) {
			byte[] gpsStateValue = new byte[] { (byte) 0x20 };
			System.arraycopy(gpsStateValue, 0, payload, offset, gpsStateValue.length);	
			offset += gpsStateValue.length;
			gpsStateValue = ByteUtil.shortToByte((short) 1);
			System.arraycopy(gpsStateValue, 0, payload, offset, gpsStateValue.length);	
			offset += gpsStateValue.length;
			byte[] gpsStateByte = new byte[] { gpsStateData };
			System.arraycopy(gpsStateByte, 0, payload, offset, gpsStateByte.length);	
			offset += gpsStateByte.length;
		}
		Log.i("MsgTrace","userId="+revs+"gpsStateData="+gpsStateData);
		
		if (remark != null ) {
			//TLV_REMARK
			byte[] Oalert_flag = new byte[] { (byte) 0x22 };
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			byte[] remarkByte = remark.getBytes();
			System.arraycopy(remarkByte, 0, payload, offset, Math.min(remarkByte.length, 64)); 	
			offset += 64;
			
		}
		//groupAssignRoles
		Log.i("MsgTrace","notice_group_edit reunificationAssignRoles");
		if(reunificationAssignRoles!=null){
			Log.i("MsgTrace","notice_group_edit reunificationAssignRoles!=null");
			if(operatorType == 6) {
				//TLV_REUNIFICATION: 2byte(length)+4byte(total)+(8+1)*total
				temp = new byte[]{0x23};
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				// Value is a 4-byte entry count, then 9 bytes per entry: the 8-byte user ID and a
				// 1-byte reunification role type.
				byte[] tlvContentLength = ByteUtil.shortToByte((short) (4+countOfApptress*(8+1)));
				byte[] tlvContentSize = ByteUtil.int2byte(countOfApptress);
				System.arraycopy(tlvContentLength, 0, payload, offset, 2);
				offset += 2;

				System.arraycopy(tlvContentSize, 0, payload, offset, 4);
				offset += 4;

                for(int i=0;i<countOfApptress;i++){
                    byte[] userIdData = ByteUtil.longToByte(reunificationAssignRoles.get(i).getUserId());
                    long test = ByteUtil.bytesToLong(userIdData,0);
                    Log.i("MsgTrace","notice_group_edit userId="+reunificationAssignRoles.get(i).getUserId()+"type="+reunificationAssignRoles.get(i).getReunificationType()+"id="+test);
                    byte[] roleType = new byte[]{(byte) reunificationAssignRoles.get(i).getReunificationType()};
					byte[] isReunificationAppoinmentAsRole = new byte[9];
					System.arraycopy(userIdData, 0, isReunificationAppoinmentAsRole, 0, 8);
					System.arraycopy(roleType, 0, isReunificationAppoinmentAsRole, 8, 1);
					System.arraycopy(isReunificationAppoinmentAsRole, 0, payload, offset, 9);
                    offset += (9);

                }
			}else if(operatorType == 10) {
				//TLV_REUNIFICATION
				temp = new byte[]{0x23};
				// Same layout as operator type 6, but the role byte is the NMIS role type.
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				byte[] tlvContentLength = ByteUtil.shortToByte((short) (4+countOfApptress*(8+1)));
				byte[] tlvContentSize = ByteUtil.int2byte(countOfApptress);
				System.arraycopy(tlvContentLength, 0, payload, offset, 2);
				offset += 2;

				System.arraycopy(tlvContentSize, 0, payload, offset, 4);
				offset += 4;

                for(int i=0;i<countOfApptress;i++){
                    byte[] userIdData = ByteUtil.longToByte(reunificationAssignRoles.get(i).getUserId());
                    long test = ByteUtil.bytesToLong(userIdData,0);
                    Log.i("MsgTrace","notice_group_edit userId="+reunificationAssignRoles.get(i).getUserId()+"type="+reunificationAssignRoles.get(i).getNmisRoleType()+"id="+test);
                    byte[] roleType = new byte[]{(byte) reunificationAssignRoles.get(i).getNmisRoleType()};
					byte[] isReunificationAppoinmentAsRole = new byte[9];
					System.arraycopy(userIdData, 0, isReunificationAppoinmentAsRole, 0, 8);
					System.arraycopy(roleType, 0, isReunificationAppoinmentAsRole, 8, 1);
					System.arraycopy(isReunificationAppoinmentAsRole, 0, payload, offset, 9);
                    offset += (9);
                }
			} 
				
		}

		//extra_text
		if (extraText != null) {
			byte[] extra_text = new byte[] { (byte) 0x24 };// TLV_EXTRA_TEXT
			System.arraycopy(extra_text, 0, payload, offset, extra_text.length);	
			offset += extra_text.length;
			// Extra text always takes 128 bytes; longer text is cut to 128 bytes.
			extra_text = ByteUtil.shortToByte((short) 128);
			System.arraycopy(extra_text, 0, payload, offset, extra_text.length);	
			offset += extra_text.length;
			byte[] extra_textByte = extraText.getBytes();
			System.arraycopy(extra_textByte, 0, payload, offset, Math.min(extra_textByte.length, 128));	
			offset += 128;
		}

		// Unlike the fixed-width text fields, this TLV is variable length: tag, the 2-byte byte
		// count of the trimmed text, then those bytes.
		if (revs != null && !revs.trim().equals("")) {
			byte[] revsFlag = new byte[] { (byte) 0x25 };
			byte[] revData = revs.trim().getBytes();
			byte[] revByteLen = ByteUtil.shortToByte((short)revData.length);
			System.arraycopy(revsFlag, 0, payload, offset, 1);	
			offset += 1;

			System.arraycopy(revByteLen, 0, payload, offset, 2);	
			offset += 2;

			Log.i("MsgTrace","create group userId="+revs);
			System.arraycopy(revData, 0, payload, offset, revData.length);	
			offset += revData.length;
		}

		Log.i("MsgTrace","group_edit_req");
		// countTLV and payload.length are both cast to short, so each has to stay at or below
		// 32767. The result of the native send is returned unchanged.
		return JniConfig.jniUtil.proxy_Request_send((short)0x0BCD, (short)payload.length, payload);

	}
	
}
