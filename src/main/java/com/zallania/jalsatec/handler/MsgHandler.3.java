package com.zallania.jalsatec.handler;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;

import java.io.File;
import org.json.JSONObject;

public class MsgHandler{
	/**
	 * Parses a received TLV message: a 2-byte entry count, then per entry a 1-byte type, a 2-byte
	 * length and the value. Returns null when offset is not positive or the buffer has fewer than
	 * 2 bytes. Otherwise it returns a message, possibly with only some fields set.
	 */
	public static MessageEntity parseRevMessage(short offset, byte[] messageByte)
	{
		if(offset <= 0)
		{
			return null;
		}
		MessageEntity message= new MessageEntity();
		
		String aliasName="";
		String tipType="";
		int tipSenderTime=0;
		long tipIdBytes = 0;
		String tipSenderName="";
		String tipComment="";
		String tipForward="";
		byte[] valueBytes = null;
		long fromId = 0;
		long groupId = 0;
		boolean hasAlias = false;
		boolean hasTip = false;
		byte stateCode = 0;
		
		//先取出type的个数，然后type之后是len 最后是 value
		if(messageByte == null || messageByte.length < 2)
		{
			return null;
		}
		byte[] typeNumBytes = new byte[2];
		System.arraycopy(messageByte, 0,typeNumBytes, 0, 2);
		int typeNum = ByteUtil.bytesToShort(typeNumBytes, 0);
		int curPosition = 2;
		if(typeNum > 0){
			for(int i =0;i<typeNum;i++){
				// Each entry needs a 3-byte header (type plus length). A truncated header, or a
				// declared count larger than the buffer holds, ends parsing early and keeps the
				// fields already set.
				if(messageByte.length - curPosition < 3)
				{
					break;
				}
				//先取type 
				byte[] typeTempBytes = new byte[1];
				System.arraycopy(messageByte, curPosition, typeTempBytes, 0, 1);
				curPosition = curPosition+1;
				byte TypeValue = typeTempBytes[0];
				//取len值
				byte[] lenBytes = new byte[2];
				System.arraycopy(messageByte, curPosition, lenBytes, 0, 2);
				curPosition = curPosition+2;
				int lenValue = ByteUtil.bytesToShort(lenBytes,0);
				// Lengths are read as signed shorts. A negative length, or one longer than the
				// remaining bytes, ends parsing instead of throwing. For example, 10 bytes left
				// and a length of 12 stops the loop.
				if(lenValue < 0 || lenValue > messageByte.length - curPosition)
				{
					break;
				}
				//去value值	
				valueBytes = new byte[lenValue];
				System.arraycopy(messageByte, curPosition, valueBytes, 0, lenValue);
				curPosition = curPosition + lenValue;
				
				// Zero-length entries are consumed but skipped, so the single-byte reads below
				// always have a byte.
				if(lenValue > 0){
					switch(TypeValue){
					case 50://messageId
						
						fromId = ByteUtil.byteToLong(valueBytes);
						Log.i("lujingang", "noticeId="+fromId);
						message.setMessageId(fromId);
						break;
					case 51://fileUrl
						String fileUrl = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setFileUrl(fileUrl);
						break;
					case 1://groupid
					
						groupId = ByteUtil.bytesToLong(valueBytes, 0);
						Log.i("lujingang", "revMessage groupId="+groupId);
						message.setGroupId(groupId);
						break;
					case 2://messageType
						
						byte messageType = valueBytes[0];
						message.setMessageType(messageType);
						break;
					case 3://content
						String content = ByteUtil.getStringFromByteArray(valueBytes, 0, lenValue);
						message.setMessageContent(content);
						Log.i("parseRevMessage","revMessage content:"+content);
						break;
					case 4://fileName
						String fileName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setFileName(fileName);
						break;
					case 5://stateCode
						
						byte stateCodeTemp = valueBytes[0];
						Log.i("lujingang", "msgHandler328 stateCode="+stateCodeTemp);
						message.setStateCode(stateCodeTemp);
						// Also kept locally because the tip id and alias rules after the loop read
						// this copy.
						stateCode = stateCodeTemp;
						break;
					case 6://senderType
						byte senderType = valueBytes[0];
						
						Log.i("lujingang", "senderType="+senderType);
						message.setSenderType(senderType);
						break;
					// These types are consumed and ignored.
					case 8://MES_ATTR_GROUP_GEN_VERSION
					case 15:
					case 16:
					case 18:
						break;
					case 7://revType
						byte revType = valueBytes[0];
						
						Log.i("lujingang", "revType="+revType);
						message.setReceiverType(revType);
						break;
					case 9://接收者列表
										
						try {
							// Receiver ids are packed as 8-byte longs. Bytes past a multiple of 8
							// are ignored: 20 bytes give 2 ids, joined as "a,b". A value under 8
							// bytes leaves the list unset.
							int revCount = valueBytes.length / 8;
							Log.i("lujingang", "接收者列表  revCount="+revCount);
							String revStr = null;
							for(int j=0;j<revCount;j++)
							{
								byte[] tempBytes = new byte[8];
								System.arraycopy(valueBytes, j*8, tempBytes, 0, 8);
								long tempLong = ByteUtil.bytesToLong(tempBytes, 0);
								if(revStr == null)
								{
									revStr = ""+tempLong;
								}
								else
								{
									revStr += ","+tempLong;
								}
							}
							Log.i("lujingang", "revStr="+revStr);
							if(revStr != null)
							{
								message.setRevListString(revStr);
							}
						} catch (Exception e) {
						}
						
						break;
					case 10://fileSize
						int fileSize = ByteUtil.bytesToInt(valueBytes, 0);
						message.setFileSize(fileSize);
						break;
					case 11://fileLastTime
						int fileLastTimeStamp = ByteUtil.bytesToInt(valueBytes, 0);
						message.setFileLastTime(fileLastTimeStamp);
						break;
					case 12://gps location
							// Latitude then longitude as two 8-byte doubles. A value under 16
							// bytes leaves both unset.
							if(valueBytes.length < 16)
							{
								break;
							}
							byte[] temp1 = new byte[8];
						    byte[] temp2 = new byte[8];

						    System.arraycopy(valueBytes, 0, temp1, 0, 8);
						    System.arraycopy(valueBytes, 8, temp2, 0, 8);

						    double latitude = ByteUtil.getDouble (temp1);
						    double longitude = ByteUtil.getDouble (temp2);
						    message.setLatitude(latitude);
						    message.setLongitude(longitude);
						break;
					case 52://messageTime
						// A 4-byte time widened to long. The same value becomes both the send time
						// and the message time.
						long checkMTime = ByteUtil.bytesToInt(valueBytes, 0);
						message.setSendTime(checkMTime);
						message.setMessageTime(checkMTime);
						break;
					case 14://alertName
						String alertName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setAlertName(alertName);
						break;
					case 13://reunification info
						
						message.setReunificationInfo(valueBytes);
						break;
					case 23://senderShortNum
						int senderShortNum = ByteUtil.bytesToInt(valueBytes, 0);
					    message.setSenderShortNum(senderShortNum);
						break;
						
					case 57://news
						// Types 56 and 57 both store into the calendar JSON field, so the later
						// one wins. The state code check below decides how that field is read.
						String newsAddressJson = (new String(valueBytes).toString()).trim();
						message.setCalendarInfoJson(newsAddressJson);
						MyLog.write("parseRevMessage", "newsJson="+newsAddressJson);
						break;
					case 56://calendar
						String calendarJson = (new String(valueBytes).toString()).trim();
						message.setCalendarInfoJson(calendarJson);
						MyLog.write("parseRevMessage", "calendarJson="+calendarJson);
						break;
						
					////////////////////////tip消息的各个字段
					case 19://MES_ATTR_TIP_INFO
						// Tip info needs an 8-byte id plus a 64-byte type, so at least 72 bytes. A
						// shorter value is ignored and hasTip stays false.
						if(valueBytes.length < 72)
						{
							break;
						}
						hasTip = true;
						byte[] tipIdTempBytes2 =  new byte[8];
						System.arraycopy(valueBytes, 0, tipIdTempBytes2, 0, 8);
						
						byte[] typeValueTempBytes =  new byte[64];//64长度
						System.arraycopy(valueBytes, 8, typeValueTempBytes, 0, 64);
						tipType  = new String(typeValueTempBytes).trim();
						
						tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes2, 0);
						Log.i("lujingang", "tipType="+tipType+"tipIdBytes="+tipIdBytes);
						
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						break;
					case 20://MES_ATTR_TIP_EXTEND_INFO
						// Extended tip layout: id 0-7, type 8-71, sender name 72-103, send time
						// 104-107, comment length 108-109, comment from 110. If the value is too
						// short, the copy throws, the exception is swallowed, and every tip field
						// is still set. Fields not reached keep values from earlier entries,
						// except the comment, which is reset here.
						tipComment = "";
						try {
							byte[] typeValueTempBytes1 =  new byte[64];//64长度
							byte[] tipIdTempBytes =  new byte[8];
							byte[] senderNameValueTempBytes =  new byte[32];//32长度
							byte[] tipSenderTimeValueTempBytes =  new byte[4];//4长度
							byte[] commentLenTempBytes =  new byte[2];//2长度
							System.arraycopy(valueBytes, 0, tipIdTempBytes, 0, 8);
							tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes, 0);
							
							//typeValue
							System.arraycopy(valueBytes, 8, typeValueTempBytes1, 0, 64);
							tipType  = new String(typeValueTempBytes1).trim();
							//senderNameValue
							System.arraycopy(valueBytes, 72, senderNameValueTempBytes, 0, 32);
							tipSenderName  = new String(senderNameValueTempBytes).trim();
							//sendTimeValue
							System.arraycopy(valueBytes, 104, tipSenderTimeValueTempBytes, 0, 4);
							tipSenderTime = ByteUtil.bytesToInt(tipSenderTimeValueTempBytes, 0);
							//commentLenValue
							System.arraycopy(valueBytes, 108, commentLenTempBytes, 0, 2);
							int commentLen = ByteUtil.bytesToShort(commentLenTempBytes, 0);
							
							//commentValue
							byte[] commentValueTempBytes =  new byte[commentLen];//commentlen长度
							System.arraycopy(valueBytes, 110, commentValueTempBytes, 0, commentLen);
							tipComment  = (new String(commentValueTempBytes)).trim();
							
							Log.i("lujingang", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime);
						} catch (Exception e) {
						}
						Log.i("lujingang", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime);
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						message.setTipSenderName(tipSenderName);
						message.setTipSendTime(tipSenderTime);
						message.setTipComment(tipComment);
						break;
					// Same layout as type 20 up to the send time, but the comment length is read
					// at 124-125 and the comment from 126. A 64-byte forward group name follows
					// the comment. For example, commentLen 10 puts the name at 136-199, so the
					// value needs 200 bytes. A short value throws inside the try and keeps the
					// fields read so far.
					case 21://MES_ATTR_TIP_EXTEND_INFO1
						tipComment = "";
						tipForward = "";
						try {
							byte[] typeValueTempBytes1 =  new byte[64];//64长度
							byte[] tipIdTempBytes =  new byte[8];
							byte[] senderNameValueTempBytes =  new byte[32];//32长度
							byte[] tipSenderTimeValueTempBytes =  new byte[4];//4长度
							byte[] commentLenTempBytes =  new byte[2];//2长度
							System.arraycopy(valueBytes, 0, tipIdTempBytes, 0, 8);
							tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes, 0);
							
							//typeValue
							System.arraycopy(valueBytes, 8, typeValueTempBytes1, 0, 64);
							tipType  = new String(typeValueTempBytes1).trim();
							//senderNameValue
							System.arraycopy(valueBytes, 72, senderNameValueTempBytes, 0, 32);
							tipSenderName  = new String(senderNameValueTempBytes).trim();
							Log.i("lujingang", "forward tipSenderName="+tipSenderName+"valueBytes="+valueBytes+"valueBytes.len="+valueBytes.length);
							//sendTimeValue
							System.arraycopy(valueBytes, 104, tipSenderTimeValueTempBytes, 0, 4);
							tipSenderTime = ByteUtil.bytesToInt(tipSenderTimeValueTempBytes, 0);
							Log.i("lujingang", "forward tipSenderTime="+tipSenderTime);
							//commentLenValue
							System.arraycopy(valueBytes, 124, commentLenTempBytes, 0, 2);
							int commentLen = ByteUtil.bytesToShort(commentLenTempBytes, 0);
							
							Log.i("lujingang", "forward commentLen1="+commentLen);
							//commentValue
							byte[] commentValueTempBytes =  new byte[commentLen];//commentlen长度
							System.arraycopy(valueBytes, 126, commentValueTempBytes, 0, commentLen);
							tipComment  = (new String(commentValueTempBytes)).trim();
							
							//forwardGroupName
							byte[] forwardGroupLenValueTempBytes =  new byte[64];//64长度
							System.arraycopy(valueBytes, 126+commentLen, forwardGroupLenValueTempBytes, 0, 64);
							tipForward  = (new String(forwardGroupLenValueTempBytes)).trim();
							
							
							Log.i("lujingang", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime+"forwardGroup="+tipForward);
						} catch (Exception e) {
						}
						Log.i("lujingang", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime+"forwardGroup="+tipForward);
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						message.setTipSenderName(tipSenderName);
						message.setTipSendTime(tipSenderTime);
						message.setTipComment(tipComment);
						message.setTipForward(tipForward);
						break;
					case 22://senderName
						String senderName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						
						Log.i("lujingang", "senderName1111="+senderName);
					    message.setSenderName(senderName);
						break;
					case 24://aliasName
						try {
							aliasName = (new String(valueBytes)).toString().trim();
							if(aliasName!=null && !aliasName.equals("")){
								hasAlias =true;
							}
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}
			}
			// Runs after all entries, so the tip id from the message id overrides any tip id
			// parsed earlier, whatever the entry order.
			if(stateCode == 7 || stateCode == 12){
				// 状态码为7或12时，以消息id作为tipId
				message.setTipId(fromId);
			}
		}
		
		try {
			// For state codes 17, 18 and 19 the JSON subject replaces the message content.
			// JSONObject.get throws when "subject" is missing, and a parse failure also throws.
			// Both are swallowed and leave the content as received.
			if(message.getStateCode() == 17 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				JSONObject calendarJson = new JSONObject(message.getCalendarInfoJson());
				if(calendarJson.get("subject") != null ){
					String subject = calendarJson.get("subject").toString();
					message.setMessageContent(subject);
				}
				
			
			} else if(message.getStateCode() == 18 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				JSONObject newsJson = new JSONObject(message.getCalendarInfoJson());
				if(newsJson.get("subject") != null ){
					String subject = newsJson.get("subject").toString();
					message.setMessageContent(subject);
					
				}
			} else if(message.getStateCode() == 19 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				JSONObject addressJson = new JSONObject(message.getCalendarInfoJson());
				if(addressJson.get("subject") != null ){
					String subject = addressJson.get("subject").toString();
					message.setMessageContent(subject);
					
				}
			}
		} catch (Exception e) {
		}
		
		// 状态码为3或4时，群角色类型为0则以别名作为发送者名
		if(stateCode == 3 || stateCode == 4){
			Byte roleType = NoticeGroupsActivity.groupRoleTypes.get(message.getGroupId()+"");
			if(aliasName != null && !aliasName.equals("") && roleType!=null && roleType==(byte)0x00){
				message.setSenderName(aliasName);
			}else if(aliasName != null && !aliasName.equals("") && roleType!=null && roleType==(byte)0x01){
			}
		}
		Log.i("lujingang", "revMessage senderAlias="+aliasName);
		// Sender type 0 with a non-blank alias only sets the alias flag. Sender type 1 replaces
		// the sender name with the alias when the group role is 0.
		if(message.getSenderType()==0 && hasAlias){
			message.setAlias(true);
		}else if(message.getSenderType()==1 && aliasName != null &&
				!aliasName.equals("") &&  
				NoticeGroupsActivity.groupRoleTypes.get(groupId+"") != null &&
				NoticeGroupsActivity.groupRoleTypes.get(groupId+"") == (byte)0x00){
			
			message.setSenderName(aliasName);
			message.setManagerAliasName(true);
		}
		if(message.getMessageType() == 15 && message.getStateCode() == 3)
		{
			message.setMessageContent(message.getAlertName());
		}
		else if(message.getMessageType() == 15 && message.getStateCode() == 4
        		){
			 Byte roleType = NoticeGroupsActivity.groupRoleTypes.get(groupId+"");
	         
			 if(roleType !=(byte)0x00){
				 // Any failure building the localized text leaves the content as received.
				 try{
				 message.setMessageContent(message.getSenderName()+" "+Constants.mContext.getString(R.string.OngoingAlertActivity_str7)+" "+message.getAlertName()+" "+Constants.mContext.getString(R.string.OngoingAlertActivity_str9));
				 }catch(Exception e){
					 
				 }
	         }
        	
			
		}
		
		// Runs last so the tip sender name picks up any alias substitution made above.
		if(message.getMessageType() == 18 && hasTip) 
		{
			message.setTipSenderName(message.getSenderName());
		}

		return message;
	}
	
	/**
	 * Notifies the main handler first, then logs out of the proxy before uninitializing it, and
	 * ends the process.
	 */
	public static void logout()
	{
		if(MainActivity.handler != null)
		{
			MainActivity.handler.sendEmptyMessage(63);
		}
		MyLog.write("logout1", "");
		JniConfig.jniUtil.proxy_logout();
		MyLog.write("logout2", "");
		JniConfig.jniUtil.proxy_uninitilize();
		Constants.isInitProxy = false;
		MyLog.write("logout3", "");
		System.exit(0);
		MyLog.write("logout4", "");
		mainHandler = null;
		jniHandler = null;
	}
	
	public static int fast_alert_list_get_req()
	{
    	// Preferences are per account. With no cached data the full data is requested, otherwise
    	// only the list. Always returns 0 whatever the send result.
    	SharedPreferences sPreferences = CrashApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
    	if (sPreferences.getString("fast_alert_data", "").equals(""))
		{
			fast_alert_data_req();
		}
    	else
    	{
			new_fast_alert_lists_get_req();
    	}
        return 0;
	}
	
	public static int new_fast_alert_lists_get_req()
    {
        // Offline returns 0 without sending. Otherwise returns the proxy send result.
        if( Constants.isOffline)
        {
            return 0;
        }
        
        Log.i("lujingang", "new_fast_alert_list_get_req");
        return JniConfig.jniUtil.proxy_Request_send( (short) 5185, 0, null);
    }
	
	public static int fast_alert_data_req()
    {
        if( Constants.isOffline)
        {
            return 0;
        }
        
        Log.i("lujingang", "fast_alert_data_req");
        return JniConfig.jniUtil.proxy_Request_send( (short) 5187, 0, null);
    }
	
	/**
	 * 登录
	 */
	public static void Auth_In(byte[] userName, byte[] PWD, int softVersion, int userLongitude, 
			byte userType, int loginOption, byte man_type, byte[] balanced_IP, 
			byte[] access_IP, short access_port, byte[] res_official, short res_offical_len, 
			byte[] server_version, byte[] language, short network_type, short version){
		String separator = "/";
		String senderTempDir; 
		senderTempDir = "JalsaTec";
		
		String uniqueId = UUIDUtils.getDeviceUUID(Constants.mContext);
		
		// Builds the fixed 112-byte login TLV block: a 2-byte entry count of 7, then
		// type/length/value entries at fixed offsets. 112 = 2 + (3+1) + (3+64) + (3+8) + 4*(3+4).
		// The username value fills offsets 9 to 72, so userName must hold at least 64 bytes or the
		// copy throws. The softVersion value sits at 101 and the constant 9 at 108 to 111.
		byte[] sendData=new byte[112];
		 
			byte[] lenBytes=ByteUtil.shortToByte((short)(7));
			byte[] type1=new byte[1];
			type1[0]=0x01;
			byte[] len1=ByteUtil.shortToByte((short) 1);
			byte[] value1=new byte[1];
			value1[0]=0x01;
		 byte[] type2=new byte[1];
		 type2[0]=0x02;
		 byte[] len2=ByteUtil.shortToByte((short) 64);
		 byte[] type3=new byte[1];
		 type3[0]=0x03;
		 byte[] len3= ByteUtil.shortToByte((short) 8);
		 byte[] value3= ByteUtil.longToByte(0L);
		 
            byte[] type4=new byte[1];
            type4[0]=0x04;
            byte[] len4= ByteUtil.shortToByte((short) 4);
            byte[] value4= ByteUtil.int2byte(0);
            
            byte[] type5=new byte[1];
            type5[0]=0x05;
            byte[] len5= ByteUtil.shortToByte((short) 4);
            byte[] value5= ByteUtil.int2byte(0);
            
            System.arraycopy(lenBytes, 0, sendData, 0, 2);
            System.arraycopy(type1,0, sendData, 2,1);
            System.arraycopy(len1,0, sendData, 3,2);
            System.arraycopy(value1,0, sendData, 5,1);
            System.arraycopy(type2,0, sendData, 6,1);
            System.arraycopy(len2,0, sendData, 7,2);
            System.arraycopy(userName,0, sendData, 9,64);
            System.arraycopy(type3,0, sendData, 73,1);
            System.arraycopy(len3,0, sendData, 74,2);
            System.arraycopy(value3,0, sendData, 76,8);
            System.arraycopy(type4,0, sendData, 84,1);
            System.arraycopy(len4,0, sendData, 85,2);
            System.arraycopy(value4,0, sendData, 87,4);
            System.arraycopy(type5,0, sendData, 91,1);
            System.arraycopy(len5,0, sendData, 92,2);
            System.arraycopy(value5,0, sendData, 94,4);
            
            byte[] type6=new byte[1];
            type6[0]=0x06;
            byte[] len6= ByteUtil.shortToByte((short) 4);
            byte[] value6= ByteUtil.int2byte(softVersion);
			System.arraycopy(type6,0, sendData, 98,1);
			System.arraycopy(len6,0, sendData, 99,2);
			System.arraycopy(value6,0, sendData, 101,4);
			
			byte[] type7=new byte[1];
            type7[0]=0x07;
            byte[] len7= ByteUtil.shortToByte((short) 4);
            byte[] value7= ByteUtil.int2byte(9);
			System.arraycopy(type7,0, sendData, 105,1);
			System.arraycopy(len7,0, sendData, 106,2);
			System.arraycopy(value7,0, sendData, 108,4);
			
		String archive = Constants.getSDPath()+ "/" +senderTempDir +separator+Constants.account+ Constants.XMPP_MESSAGE_STORAGE_PATH;
		// Failure to create the directory is ignored, and the mkdirs result is not checked.
		try {
			File senderDataTempDir = new File(archive);
			if (!senderDataTempDir.exists()) {
				senderDataTempDir.mkdirs();
			}
		} catch (Exception e) {
		}
		// The path is encoded with the default charset, followed by two zero bytes.
		byte[] packetPath = new byte[archive.getBytes().length +2];
		System.arraycopy(archive.getBytes(),0, packetPath, 0,archive.getBytes().length);
		
		MyLog.write("lujingang","proxy_auth_in account"+new String(userName).trim()+"path="+archive+"softVersion="+softVersion+"clientType=9loginType="+loginOption);
		JniConfig.jniUtil.proxy_auth_in_with_omas(sendData.length,  sendData, userName, PWD, packetPath, Constants.netType,  
				userType, (byte)loginOption, uniqueId.getBytes(), man_type, balanced_IP, access_IP, access_port,  
				res_official, res_offical_len, server_version, language, network_type, version); 
	}
	
	public static void ACCOUNT_DELETE_REQ()
	{
		// Offline sends nothing.
		if(Constants.isOffline)
		{
			return ;
		}
		JniConfig.jniUtil.proxy_Request_send( (short) 3009, 0, null);
	}
}
