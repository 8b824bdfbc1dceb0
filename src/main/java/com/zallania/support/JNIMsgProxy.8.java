package com.zallania.support;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.handler.NoticeThread;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Turns incoming message callbacks into handler messages, shared-preference writes and
 * NoticeThread work. The byte offsets in each method must match the sender's fixed record layout.
 */
public class JNIMsgProxy {

	public static String unitId;
	public static boolean hasNewVersion =false;
	
	public static boolean new_meg_info_get_res =false;
	public static boolean isContactChanged =false;
	/**
	 * This is the previous roster permission. new_meg_info_get_res compares it with the new value
	 * to decide how to reset the roster tree.
	 */
	int  oldRosterPermission=0;


	
	public void special_mm_notice_send_res(int seq,int notice_id,byte[] url,byte sendToken[], byte result, int len, byte data[]) {
		MyLog.write("msgproxy", "special_mm_notice_send_res result="+result+" url="+new String(url).trim()+"noticeId="+notice_id);
		byte[] time = new byte[4];
		// The time field sits at data[12..16) and is read only when len covers it. Otherwise the
		// four zero bytes give time 0.
		if(len>=16){
			System.arraycopy(data, 12, time, 0, 4);
		}
		int timeLong =ByteUtil.bytesToInt(time, 0);
		Message msg =new Message();
		Bundle b=new Bundle();
		b.putByte("result", result);
		b.putByteArray("urlBytes", url);
		b.putByteArray("sendTokenBytes", sendToken);
		b.putInt("time", timeLong);
		b.putInt("seq", seq);
		
		// The notice id travels as a double, matching InternalNotice.setMmId.
		b.putDouble("id", notice_id);
		
		msg.setData(b);
		msg.what=6;
		if(InternalNoticeSendActivity.handler!=null)
			InternalNoticeSendActivity.handler.sendMessage(msg);
	
	}
	public void special_mm_notice_send_out_info_res(int seq,byte result, int len, byte data[]) {

		Log.i("msgproxy", "special_mm_notice_send_out_info_res result="+result);

		byte[] time = new byte[4];
		// Here the time is at data[8..12) and needs len of at least 12. Otherwise time stays 0.
		if(len>=12){
			System.arraycopy(data, 8, time, 0, 4);
		}
		int timeLong =ByteUtil.bytesToInt(time, 0);
		 
		if(InternalNoticeSendActivity.handler!=null){
    		
    		Message msg =new Message();
			Bundle b=new Bundle();
			b.putByte("result", result);
			b.putInt("seq", seq);
			b.putInt("time", timeLong);
			msg.what=9;
			msg.setData(b);
			InternalNoticeSendActivity.handler.sendMessage(msg);
    	}
		
	}
	
	public void special_mm_notice_info(int senderID, byte[] senderName,
            int notice_id, byte[] data) {
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date d =new Date();
			String ddd =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			ddd+="special_mm_notice_info nId:"+notice_id+"groupId="+senderID+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(ddd.getBytes(), 0, ddd.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		byte[] msgId = new byte[30];
		JniConfig.jniUtil.get_current_msgId(msgId);
		MyLog.write("msgproxy", "special_mm_notice_info="+new String(msgId).trim());
		// With tierType 0 the message is only confirmed by its msgId, and no notice is built or
		// queued.
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(msgId);
			return;
		}
		double id=notice_id;
		byte[] mmType = new byte[1];
		byte[] caption = new byte[100];
		byte[] url = new byte[128];
		byte[] token = new byte[8];
		byte[] time = new byte[8];
		byte[] fileName = new byte[50];
		// This is a fixed layout: type 1 byte at 0, caption 100 at 1, url 128 at 101, token 8 at
		// 229, time 8 at 237, file name 50 at 245.
		System.arraycopy(data, 0, mmType, 0, 1);
		System.arraycopy(data, 1, caption, 0, 100);
		System.arraycopy(data, 1 + 100, url, 0, 128);
		System.arraycopy(data, 1 + 100 + 128, token, 0, 8);
		System.arraycopy(data, 1 + 100 + 128 + 8, time, 0, 8);
		System.arraycopy(data, 1 + 100 + 128 + 8 + 8, fileName, 0, 50);
		
		// sender short number follows 4 bytes after the file name
		byte[] ee = new byte[8];
		// The short number ends at offset 307. Shorter data throws here, the exception is
		// swallowed, ee stays zero and sNum becomes 0.
		try{
			System.arraycopy(data, 1 + 100 + 128 + 8 + 8 + 50 + 4, ee, 0, 8);
		}catch(Exception e){
			
		}
		long sNum= ByteUtil.byteToLong(ee);
		
		long createTime = ByteUtil.byteToLong(time);
		
		InternalNotice notice = new InternalNotice();
		notice.setGroupId(senderID);
		notice.setsNumSender(sNum+"");
		notice.setMmId(id);
		notice.setCaption((new String(caption)).trim());
		notice.setUrl((new String(url)).trim());
		notice.setToken((new String(token)).trim());
		notice.setTime(createTime);
		notice.setFileName((new String(fileName)).trim());
		notice.setMmType(mmType[0]);
		notice.setSender(new String(senderName).trim());
		notice.setSpecial(true);
		// An empty url is replaced by "senderID id" with id as a double. For example, sender 12
		// and notice 34 give "12 34.0".
		if(new String(url).trim().equals("")){
			notice.setUrl(senderID+" "+id);		
		}
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("internalNotice", notice);
		b.putString("tag", "special_notice");
		b.putByteArray("confirmMessageId", msgId);
		msg.what=4;
		msg.setData(b);
		
		try{
			// The bundle is queued before the running check, so a thread that is already running
			// can pick it up without a new start.
			NoticeThread.listBundles.add(b);
			if (!NoticeThread.isRunnig) {
				NoticeThread thread = new NoticeThread();
						b.putBoolean("is_sys_info", false);
				thread.start();
			}
			}catch(Exception e){
				
			}
	}
	
	public void special_notice_info(int senderID, byte[] senderName,
            int notice_id, byte[] data) {
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date d =new Date();
			String ddd =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			ddd+="special_notice_info nId:"+notice_id+"groupId="+senderID+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(ddd.getBytes(), 0, ddd.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		byte[] msgId = new byte[30];
		JniConfig.jniUtil.get_current_msgId(msgId);
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(msgId);
			return;
		}
		int len;
		byte[] clen = new byte[4];
		System.arraycopy(data, 0, clen, 0, 4);
		len = ByteUtil.bytesToInt(clen, 0);
		// The caption must leave room for the 4-byte length and the 8-byte time after it. For
		// example, data.length 40 allows len up to 28. A negative or larger len drops the message
		// without confirming it.
		if (len < 0 || len > data.length - 4 - 8) {
			Log.i("msgproxy", "special_notice_info invalid caption len="+len+" data.len="+data.length);
			return;
		}
		byte[] caption = new byte[len];
		System.arraycopy(data, 4, caption, 0, len);
		byte[] time = new byte[8];
		System.arraycopy(data, 4+len, time, 0, 8);
		Log.i("msgproxy", "special_notice_info noticeId="+notice_id+"name="+new String(senderName).trim());
		
		double id=notice_id;

		byte[] ee = new byte[8];
		try{
			// The short number starts 12 bytes after the caption (8 time plus 4 skipped). If data
			// ends earlier, ee stays zero and sNum is 0.
			System.arraycopy(data, 4+len+8+4, ee, 0, 8);
		}catch(Exception e){
			Log.i("msgproxy", "special_notice_info eee  data.len="+data.length+"len="+len+"e="+e.toString()+e.getMessage());
		}
		Log.i("msgproxy", "special_notice_info senderShortNumBytes="+ByteUtil.byteToLong(ee));
		long sNum= ByteUtil.byteToLong(ee);
		
		
		long createTime = ByteUtil.byteToLong(time);
		
		InternalNotice notice = new InternalNotice();
		notice.setGroupId(senderID);
		notice.setsNumSender(sNum+"");
		notice.setMmId(id);
		notice.setCaption((new String(caption)).trim());
		notice.setTime(createTime);
		// This kind has no url of its own, so the url is always "senderID id", and mmType is fixed
		// at 4.
		notice.setUrl(senderID+" "+id);
		notice.setMmType((byte) 4);
		notice.setSender(new String(senderName).trim());
		notice.setSpecial(true);
		
		
		Bundle b = new Bundle();
		b.putSerializable("internalNotice", notice);
		b.putString("tag", "special_notice");
		b.putByteArray("confirmMessageId", msgId);
		try{
		NoticeThread.listBundles.add(b);
		if (!NoticeThread.isRunnig) {
			NoticeThread thread = new NoticeThread();
					b.putBoolean("is_sys_info", true);
			thread.start();
		}
		}catch(Exception e){
			
		}
	}

	public void new_meg_info_get_res(int result,byte[] data) {
		// This stops the pending request timer for -1033 before any parsing, so a reply that
		// throws later still counts as answered.
		MsgManager.stopTimerTaskMsg(-1033);
		MyLog.write("new_meg_info_get_res", "new_meg_info_get_res1");
		try{
			boolean isSupportorganization = false;
			// This clears roster permissions once. It then rebuilds the "xml" preferences with
			// only the nine keys below, so every other key there, such as contactVersion or
			// xmlVersion, is dropped.
			if (MySettingActivity.isClearRosterPermissionVersion&&Constants.mContext!=null) {
				SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(
						"roster_permission" + Constants.account,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();
				MySettingActivity.isClearRosterPermissionVersion=false;
				
				SharedPreferences sharedPreferences1 = Constants.mContext.getSharedPreferences(
						"xml" + Constants.account, Context.MODE_PRIVATE);
				Map<String, ?> map1 = sharedPreferences1.getAll();
				SharedPreferences.Editor editor11 = sharedPreferences1.edit();
				String name = "", ip = "", shortNum = "", bizGroupId = "", bizDomainId = "";
				long loginShortNum = 0;
				long organizationShortNum = 0;
				boolean isSupportRoster = true;
				for (Map.Entry<String, ?> entry : map1.entrySet()) {
					// An entry whose stored type does not match the cast is skipped, and its
					// default above is kept.
					try{
					String key = entry.getKey();
					if (key.equals("name")) {
						name = (String) entry.getValue();
					}
					if (key.equals("ip")) {
						ip = (String) entry.getValue();
					}
					if (key.equals("shortNum")) {
						shortNum = (String) entry.getValue();
					}
					if (key.equals("loginShortNum")) {
						loginShortNum = (Long) entry.getValue();
					}
					if (key.equals("isSupportRoster")) {
						isSupportRoster = (Boolean) entry.getValue();
					}
					if (key.equals("bizGroupId")) {
						bizGroupId = (String) entry.getValue();
					}
					if (key.equals("bizDomainId")) {
						bizDomainId = (String) entry.getValue();
					}
					if (key.equals("isSupportorganization")) {
						isSupportorganization = (Boolean) entry.getValue();
					}
					if (key.equals("organization_shortnum")) {
						organizationShortNum = (Long) entry.getValue();
					}
					}catch(Exception e){
						
					}
				}
				editor11.clear();
				editor11.commit();
				editor11.putString("name", name);
				editor11.putString("ip", ip);
				editor11.putString("shortNum", shortNum);
				editor11.putLong("loginShortNum", loginShortNum);
				editor11.putBoolean("isSupportRoster", isSupportRoster);
				editor11.putString("bizDomainId", bizDomainId);
				editor11.putString("bizGroupId", bizGroupId);
				editor11.putLong("organization_shortnum", organizationShortNum);
				editor11.putBoolean("isSupportorganization",
						isSupportorganization);
				editor11.commit();
				
				
				
				}
		}catch(Exception e){
			
		}
		
		Log.i("msgproxy", "new_meg_info_get_res1");
		Log.i("msgproxy", "new_meg_info_get_res2");
		byte[] xml = new byte[24];
		byte[] emg_list_url = new byte[128];
		byte[] absenceVersion = new byte[24];
		byte[] absenceUrl = new byte[128];
		byte[] result1 = new byte[1];
		byte[] unitId1 = new byte[50];
		byte[] rosterPermission = new byte[1];
		byte[] mapAccess = new byte[1];
		byte[] audio = new byte[1];
		// The record layout is xml version 24 at 0, list url 128 at 24, absence version 24 at 152,
		// absence url 128 at 176, result 1 at 304, unitId 50 at 305, then roster permission, map
		// access and audio at 355, 356 and 357. data must hold at least 358 bytes.
		System.arraycopy(data, 0, xml, 0, 24);
		System.arraycopy(data, 24, emg_list_url, 0, 128);
		System.arraycopy(data, 24 + 128, absenceVersion, 0, 24);
		System.arraycopy(data, 24 + 128 + 24, absenceUrl, 0, 128);
		System.arraycopy(data, 24 + 128 + 24 + 128, result1, 0, 1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1, unitId1, 0, 50);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50, rosterPermission,
				0, 1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50 + 1, mapAccess, 0,
				1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50 + 1 + 1, audio, 0,
				1);
		// Only result code 0x03 marks a new version. Any other value clears the flag.
		if (result1[0] == 0x03) {
			hasNewVersion = true;
		} else {
			hasNewVersion = false;
		}
		Log.i("msgproxy", "new_meg_info_get_res result=" + result1[0]+(int)mapAccess[0]);
		String xmlVersion = (new String(xml)).trim();
		String emg_list_url1 = (new String(emg_list_url)).trim();
		String absenceVersion1 = (new String(absenceVersion)).trim();
		String absenceUrl1 = (new String(absenceUrl)).trim();
		// unitId is static and is overwritten on every reply. It is also stored under "unitId" in
		// the per-account "xml" preferences.
		unitId = (new String(unitId1)).trim();
		SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("unitId", unitId);
		editor.putString("xmlVersion", xmlVersion);
		editor.putString("checkListUrl", emg_list_url1);
		editor.commit();

		BusinessConstants.rosterPermission = rosterPermission[0];
		BusinessConstants.mapAccess = mapAccess[0];
		
		MyLog.write("new_meg_info_get_res", "mapAccess=" +  BusinessConstants.mapAccess + 
				"rosterPermission=" + BusinessConstants.rosterPermission+"unitId="+unitId+"emg_list_url="+emg_list_url1
				+"oldRosterPermission="+oldRosterPermission);
		try{
		// Moving from permission 1 or 2 to 3 collapses and empties every tree node. PeriodActivity
		// is then told to refresh with message 31, if it is the current context.
		if(ReadRosterByPull.schooltreeNodes1!=null&&BusinessConstants.rosterPermission == 3&&
				(oldRosterPermission==1||oldRosterPermission==2)){
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
		}else if(oldRosterPermission==3&&(BusinessConstants.rosterPermission == 2||BusinessConstants.rosterPermission == 1)){
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
			// This takes a final copy because the thread needs it and the static unitId can change
			// before the thread runs.
			final String schoolId = unitId;
			Thread myThread =new Thread(){
				@Override
				public void run() {
					
					try{
						RosterDB schoolDB =new RosterDB(
								Constants.mContext);
						boolean isExitSchool = schoolDB.isExitSchool(schoolId,
								Constants.account);
						File orgXml =new File(
								Constants.getSDPath()
								+"/JalsaTec/"
								+ Constants.account
								+"/"+"organization"+"/"
								+ Constants.account
								+"/"+"xml"+"/"+"roster"+"/"
								+schoolId+".xml");
						// The tree is reloaded only when the school is in RosterDB for this
						// account and its roster XML exists. In that case PeriodActivity gets
						// message 31 a second time once the reload is done.
						if (isExitSchool
								&&orgXml.exists()) {
							ReadRosterByPull addr = new ReadRosterByPull();
							try {
								addr.readDataByFileAdapter(
										new FileInputStream(
												orgXml),
										false, schoolId,  false);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							
							if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
								PeriodActivity.handler.sendEmptyMessage(31);
							}
							
						}
						
					}catch(Exception e){
						
					}
					super.run();
				}
				
			};
			
			myThread.start();		
			
			
		}else if(oldRosterPermission!=BusinessConstants.rosterPermission){
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
		}
	}catch(Exception e){
		
	}
		Log.i("msgproxy", "Constants.mapAccess=" +  BusinessConstants.mapAccess);
		Log.i("msgproxy", "xmlVersion=" + xmlVersion + "emg_list_url="
				+ emg_list_url1+"unitId="+unitId+"Constants.rosterPermission="+BusinessConstants.rosterPermission);
		Log.i("msgproxy", "absenceVersion=" + xmlVersion + "absenceUrl="
				+ absenceUrl1);
		ReadXML updateXML = new ReadXML();
		// Both downloads are started with whatever versions and urls came in, even empty ones.
		updateXML.downEmgListXml(1, xmlVersion, emg_list_url1);
		updateXML.downAbsenceListXml(1, absenceVersion1, absenceUrl1);
		 
		// This flag is set only after the preferences are written and the downloads are started.
		// Handler message 26 follows.
		new_meg_info_get_res = true;

		if (BusinessMainActivity.handler != null) {
			BusinessMainActivity.handler.sendEmptyMessage(26);
		}
	}

	public void emergency_update_info(byte type, byte[] data, byte[] info,
			int len, byte data1[]) {
		// Message 28 goes to BackGroundService for every update type, before the type is checked.
		if(BackGroundService.handler!=null){
			BackGroundService.handler.sendEmptyMessage(28);
		}
		MyLog.write("msgproxy", "emergency_update_info type=" + type);
		if (type == 0x01) {
			String xmlVersion = (new String(data)).trim();
			String update_emg_list_url = (new String(info)).trim();
			MyLog.write("msgproxy", "xmlVersion=" + xmlVersion
					+ "\nupdate_emg_list_url=" + update_emg_list_url);
			ReadXML updateXML = new ReadXML();
			updateXML.downEmgListXml(1, xmlVersion, update_emg_list_url);
		} else if (type == 0x02) {
			String absenceVersion = (new String(data)).trim();
			String absenceUrl = (new String(info)).trim();
			MyLog.write("msgproxy", "absenceVersion=" + absenceVersion
					+ "\nupdate_absenceUrl=" + absenceUrl);
			ReadXML updateXML = new ReadXML();
			updateXML.downAbsenceListXml(1, absenceVersion, absenceUrl);
		}else if (type == 0x03) {//更新通讯录
			String contactVersion =(new String(data)).trim();
			SharedPreferences sPreferences =Constants.mContext.getSharedPreferences("xml"+Constants.account, Context.MODE_PRIVATE);
			String oldContactVersion="";
			try{
				oldContactVersion=sPreferences.getString("contactVersion", "");
			}catch(Exception e){
				
			}
			MyLog.write("msgproxy", "oldContactVersion="+oldContactVersion+"newContactVersion="+contactVersion);
			// The stored contact version defaults to "", so an account with no stored version
			// counts as changed. Even with an equal version, a missing or empty contact2.xml still
			// marks contacts as changed.
			if(oldContactVersion.equals(""+contactVersion)){
				File file =new File(Constants.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/"+"organization"+"/"
						+ Constants.account+"/"+"xml"+"/"
						+"contact2.xml");
				if(file.exists()&&file.length()>0){
					isContactChanged =false;
				}else{
					isContactChanged =true;
				}
			}else{
				isContactChanged =true;
			}
			
			// Message 11 is sent whether or not contacts changed. The receiver reads
			// isContactChanged.
			if(BusinessMainActivity.handler!=null){
				BusinessMainActivity.handler.sendEmptyMessage(11);
			}
			
		}
	}
}
