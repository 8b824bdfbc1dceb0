package com.zallania.support;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.NoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.handler.NoticeThread;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each method turns its arguments into a Bundle and Message and posts them to the static handler
 * of a screen or service. Every handler is null-checked, so a reply that arrives while the target
 * is not set is dropped.
 */
public class JNIMsgProxy {
	public static int rosterPermission;
	//接受服务器转发的个人名片
	public void personal_info_get_res(int msgSeq, byte[] queryInfo){
		// roster permission is the byte at offset 385
		byte[] bytes = new byte[1];
		// Throws if queryInfo is null or shorter than 386 bytes. The byte is signed, so stored
		// values of 0x80 and above become negative.
		System.arraycopy(queryInfo, 385, bytes, 0, 1);
		rosterPermission = bytes[0];
		BusinessConstants.rosterPermission = rosterPermission;
		Log.i("appdev","personal_info_get_res rosterPermission="+BusinessConstants.rosterPermission);
		if(Constants.mContext!=null){
			// The preferences file is per account and opened with mode 0, which is private.
			// commit() writes synchronously, so the value is on disk before the handlers below
			// run.
			SharedPreferences shared = Constants.mContext.getSharedPreferences("jni"+Constants.account, 0);
			SharedPreferences.Editor edit = shared.edit();
			edit .putInt("rosterPermission", rosterPermission);
			edit .commit();
		}

		// Forwarded even when Constants.mContext is null, in which case the permission was not
		// persisted.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", queryInfo);
		message.setData(bundle);
		message.what = 1;
		if(BackGroundService.userDetailsHandler!=null){
			BackGroundService.userDetailsHandler.sendMessage(message);
		}
		if(BusinessMainActivity.handler!=null){
			BusinessMainActivity.handler.sendEmptyMessage(26);
		}
	}
	public void personal_info_set_res(int msgSeq, byte arg2){
			Bundle bundle = new Bundle();
			Message message = new Message();
			message.what = 2;
			bundle.putByte("result", arg2);
			message.setData(bundle);
			if(PasswordChangeActivity.handler!=null){
				PasswordChangeActivity.handler.sendMessage(message);
			}
	}
	public static long local_silence_time;
	//个人免打扰设置
	public void alert_release_res(int msgSeq, int alert_seq, byte result, int silence_mode, long silence_time){
		// Only a strictly newer silence_time changes the mute state. Equal or older times are
		// ignored, so a repeated or late reply cannot undo a newer setting. The reply to
		// ReportEmergencyActivity below is sent either way.
		if(local_silence_time<silence_time){
			local_silence_time = silence_time;
			if(silence_mode==1){
				Constants.onLineMute = 1;
		    }else{
		    	Constants.onLineMute = 0;
		    }
			if(BusinessMainActivity.handler!=null){
				BusinessMainActivity.handler.sendEmptyMessage(31);
			}
			if(NoticeGroupsActivity.handler!=null){
				NoticeGroupsActivity.handler.sendEmptyMessage(22);
			}
		}
        MyLog.write("appdev", "alert_release_res msgSeq="+msgSeq+"silence_time="+silence_time+"silence_mode="+silence_mode);
		Bundle bundle = new Bundle();
		bundle.putInt("alertId", alert_seq);
		bundle.putByte("result", result);
		bundle.putInt("msgSeq", msgSeq);
		Message message = new Message();
		message.what = 7;
		message.setData(bundle);
		if(ReportEmergencyActivity.handler!=null){
			ReportEmergencyActivity.handler.sendMessage(message);
		}
	}
	
	public void notice_receiver_list_res(int msgSeq, int onlineCnt, int targetCnt, byte[] receiverList){
		Bundle bundle = new Bundle();
		bundle.putInt("cnt1", onlineCnt);
		bundle.putInt("cnt2", targetCnt);
		bundle.putByteArray("msg",  receiverList);
		Message message = new Message();
		message.setData(bundle);
		message.what = 1;
		if(NoticeSendActivity.handler!=null){
			NoticeSendActivity.handler.sendMessage(message);
		}
	}
	
	public void notice_submit_res(int msgSeq, byte result, int mmId){
		Message message = new Message();
		message.what = 2;
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putInt("time", mmId);
		bundle.putInt("seq", msgSeq);
		message.setData(bundle);
		// flag is static and must be set before this reply arrives, otherwise equals() throws. If
		// it matches neither name, the result is dropped.
		if(flag.equals("NoticeSendActivity")){
			if(NoticeSendActivity.handler!=null){
				NoticeSendActivity.handler.sendMessage(message);
			}
		}else if(flag.equals("InternalNoticeActiviy")){
			// The internal notice screen expects what 5 for the same payload.
			message.what = 5;
			if(InternalNoticeSendActivity.handler!=null){
				InternalNoticeSendActivity.handler.sendMessage(message);
			}
		
		}
	}
	
	
	/************************通知组（新)*******************************************************/
	long time1=0;
	public static boolean is_internal_notice_group_list_res;
	public static long internal_notice_group_list_res_time;
	public void internal_notice_group_list_res(int msgSeq, int listCnt, byte[] list){
		// The time and flag are set before posting, so they record that a list arrived even if no
		// handler receives it.
		internal_notice_group_list_res_time = System.currentTimeMillis();
		is_internal_notice_group_list_res = true;
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("listCnt", listCnt);
			bundle.putByteArray("list",  list);
			message.setData(bundle);
			message.what = 3;
	        time1 = 0;
			if(BackGroundService.handler!=null){
				BackGroundService.handler.sendMessage(message);
			}
	}
	/**
	 * Two separate Message objects are built because one Message cannot be queued to two handlers
	 * at once.
	 */
	public void internal_notice_group_details_res(int msgSeq, int groupId, int total_list_cnt, byte[] group_details_list){
		MyLog.write("appdev", "internal_notice_group_details_res listCnt="+total_list_cnt);
		if(BackGroundService.handler!=null){
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("listCnt", total_list_cnt);
			bundle.putByteArray("list", group_details_list);
			bundle.putInt("id", groupId);
			message.setData(bundle);
			message.what = 6;
			if(BackGroundService.handler!=null){
				BackGroundService.handler.sendMessage(message);
			}
		}
		if(GrroupDetailsActivity.handler!=null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("id", groupId);
			bundle.putInt("listCnt", total_list_cnt);
			bundle.putByteArray("list", group_details_list);
			msg.setData(bundle);
			msg.what = 2;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}
	public void internal_notice_group_create_res(int msgSeq, int groudId, byte result){
		// Set even when no screen handler exists to receive the result.
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByte("result", result);
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}
	public void internal_notice_group_delete_res(int msgSeq, byte result){
		try {
			// The deleted group id is looked up by the string form of msgSeq. It is forwarded only
			// when result is 1 and a mapping exists. Exceptions here are swallowed so the result
			// below is still delivered.
			String body = MsgHandler.organizationDeleteGroupID.get(""+msgSeq);
			if(result==1&&body!=null){
				if (MainActivity.handler != null) {
					Message msg = new Message();
					msg.what = 89;
					msg.getData().putString("groupId", body);
					msg.getData().putBoolean("isSpecial", false);
					MainActivity.handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
		}
		Message msg = new Message();
		msg.getData().putByte("result", result);
		msg.getData().putInt("groupType", 0);
		msg.what = 2;
		if(GrroupDetailsActivity.handler!=null){
			msg.what = 1;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}
	public void internal_notice_group_modify_res(int msgSeq, byte result){
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Bundle bundle = new Bundle();
			bundle.putByte("result", result);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 3;
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}
	public void internal_notice_group_change_info(int groupId, byte changeType){
		MyLog.write("appdev", "internal_notice_group_change_info type="+changeType);
		// Stops the pending timer task with this id before handling the change.
		com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1049);
		// Types 1 and 3 clear the list-received flag and ask BackGroundService for a reload. Every
		// other type is queued for the delete thread.
		if(changeType==(byte)1||changeType==(byte)3){
			if(BackGroundService.handler!=null){
				is_internal_notice_group_list_res = false;
				Message msg = new Message();
				msg.arg1 = groupId;
				msg.what = 12;
				BackGroundService.handler.sendMessage(msg);
			}
		}else{
			File file = new File("");
			if(file.exists()){
				file.delete();
			}
			Bundle bundle = new Bundle();
			bundle.putInt("id", groupId);
			bundle.putByte("type", changeType);
			bundle.putBoolean("isSpecial", false);
			Message msg = new Message();
			msg.what = 7;
			msg.setData(bundle);
			// The bundle is queued before the running check, so an already running thread can
			// still pick it up.
			BusinessNoticeGroupDeleteInfoThread.list.add(bundle);
			if(!BusinessNoticeGroupDeleteInfoThread.isRunning){
				new BusinessNoticeGroupDeleteInfoThread().start();
			}
		}
	}
	
	
	/******************************特殊用户通知（新）************************************************************/
	public static boolean is_special_notice_group_list_res;
	public static long special_notice_group_list_res_time;
	public void special_notice_group_list_res(int msgSeq, int listCnt, byte[] list){
		is_special_notice_group_list_res = true;
		special_notice_group_list_res_time = System.currentTimeMillis();
		Log.i("appdev","special_notice_group_list_res listCnt="+listCnt+"list.size="+list.length);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 17;
		bundle.putInt("listCnt", listCnt);
		bundle.putByteArray("list", list);
		msg.setData(bundle);
		if(BackGroundService.handler!=null){
			BackGroundService.handler.sendMessage(msg);
		}
	}
	public void special_notice_group_create_res(int msgSeq, int groudId, byte result, byte[] res_extension, byte[] a4){
		Log.i("appdev","special_notice_group_create_res (int)result="+(int)result+"groupId="+groudId+"url="+new String(a4).trim());
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByte("result", result);
			msg.getData().putBoolean("isSpecial", true);
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}
	/**
	 * Offsets: type 0, oper 1, relId 2 to 31, alias 32 to 95, fix 96, expire 97 to 100, url 101 to
	 * 228. data must hold at least 229 bytes or arraycopy throws.
	 */
	public void special_notice_group_change_info(int msgSeq,  byte[] data){
		// layout: type(1) oper(1) relId(30) alias(64) fix(1) expire(4) url(128)
		byte[] operBytes = new byte[1];
		byte[] operType = new byte[1];
		byte[] altRelid = new byte[30];
		byte[] aliasNameBytes = new byte[64];
		byte[] fixInfoBytes = new byte[1];
		byte[] wifiExpiredBytes = new byte[4];
		byte[] urlBytes = new byte[128];
		System.arraycopy(data, 0, operType, 0, 1);
		System.arraycopy(data, 1, operBytes, 0, 1);
		System.arraycopy(data, 2, altRelid, 0, 30);
		System.arraycopy(data, 32, aliasNameBytes, 0, 64);
		System.arraycopy(data, 96, fixInfoBytes, 0, 1);
		System.arraycopy(data, 97, wifiExpiredBytes, 0, 4);
		System.arraycopy(data, 101, urlBytes, 0, 128);
		com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1050);
		Log.i("appdev","special_notice_group_change_info groupId"+msgSeq+"url="+new String(urlBytes).trim()+"operType[0]="+(int)operType[0]+"alainName="+new String(aliasNameBytes).trim());
		if(operType[0]==(byte)1||operType[0]==(byte)3){
			is_special_notice_group_list_res = false;
			if(BackGroundService.handler!=null){
				// The reload request is posted with a delay of 2000 ms.
				BackGroundService.handler.sendEmptyMessageDelayed(20, 2000);
			}
		}else{
			Bundle bundle = new Bundle();
			// msgSeq carries the group id here, and the type is always sent as 3.
			bundle.putInt("id", msgSeq);
			bundle.putByte("type", (byte)3);
			bundle.putBoolean("isSpecial", true);
			Message msg = new Message();
			msg.what = 7;
			msg.setData(bundle);
			BusinessNoticeGroupDeleteInfoThread.list.add(bundle);
			if(!BusinessNoticeGroupDeleteInfoThread.isRunning){
				new BusinessNoticeGroupDeleteInfoThread().start();
			}
		}
	}
	
	public void special_notice_group_delete_res(int msgSeq, byte result){
		try {
			String body = MsgHandler.organizationDeleteGroupID.get(""+msgSeq);
			if(result==1&&body!=null){
				if (MainActivity.handler != null) {
					Message msg = new Message();
					msg.what = 89;
					msg.getData().putString("groupId", body);
					msg.getData().putBoolean("isSpecial", true);
					MainActivity.handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
		}
		Log.i("appdev","special_notice_group_delete_res result="+(int)result);
		Message msg = new Message();
		msg.getData().putByte("result", result);
		msg.getData().putBoolean("isSpecial", true);
		msg.what = 2;
		if(GrroupDetailsActivity.handler!=null){
			msg.what = 1;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}
	
	public void special_notice_group_modify_res(int msgSeq, byte result, byte[] a3, byte[] a4){

		Log.i("appdev","special_notice_group_modify_res result="+(int)result+"url="+new String(a4).trim());
			CreateNoticeGroupActivity.isCreateReq = true;
			if(CreateNoticeGroupActivity.handler!=null){
				Bundle bundle = new Bundle();
				bundle.putByte("result", result);
				bundle.putByteArray("time", a3);
				bundle.putByteArray("url", a4);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 3;
				CreateNoticeGroupActivity.handler.sendMessage(msg);
			}
	}
	
	public void special_text_notice_send_res(int msgCttr, int mmId, byte result, int res_extension_len,byte[] res_extension){
		byte[] timeByte = new byte[4];
		// Bytes 12 to 15 of the extension hold the time, and they are read only when at least 16
		// bytes are reported. Otherwise timeByte stays all zero. If res_extension is shorter than
		// res_extension_len claims, arraycopy throws.
		if(res_extension_len>=16){
			System.arraycopy(res_extension, 12, timeByte, 0, 4);
		}
		int time = ByteUtil.bytesToInt(timeByte, 0);
		Log.i("appdev","special_text_notice_send_res result="+(int)result+"flag="+flag+"externSize="+res_extension_len+"time="+time);
		Message message = new Message();
		message.what = 2;
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putInt("time", time);
		bundle.putInt("seq", msgCttr);
		message.setData(bundle);
		// Same routing on the static flag as notice_submit_res, including the switch to what 5.
		if(flag.equals("NoticeSendActivity")){
			if(NoticeSendActivity.handler!=null){
				NoticeSendActivity.handler.sendMessage(message);
			}
		}else if(flag.equals("InternalNoticeActiviy")){
			Log.i("appdev","special_text_notice_send_res result2="+(int)result+"flag="+flag);
			message.what = 5;
			if(InternalNoticeSendActivity.handler!=null){
				InternalNoticeSendActivity.handler.sendMessage(message);
			}
		
		}
	}
	
	public void mm_notice_send_res(int msgSeq, int groupId, byte[] url, byte[] token,byte result, int time){
		MyLog.write("appdev", "mm_notice_send_res id="+groupId+"url="+url+"result="+result+"time="+time);
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putByte("result", result);
		b.putByteArray("urlBytes", url);
		b.putByteArray("sendTokenBytes", token);
		b.putInt("time", time);
		b.putInt("seq", msgSeq);
		// Stored as a double, so receivers must read it with getDouble. getInt returns the default
		// value.
		b.putDouble("id", groupId);
		msg.setData(b);
		msg.what = 6;
		if(InternalNoticeSendActivity.handler!=null){
			InternalNoticeSendActivity.handler.sendMessage(msg);
		}
	}
	public void mm_notice_send_out_info_res(int msgSeq, byte result, int grp_id, int send_out_msg_id){
		if(InternalNoticeSendActivity.handler!=null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("time", send_out_msg_id);
			bundle.putByte("result", result);
			bundle.putInt("seq", msgSeq);
			msg.what = 9;
			msg.setData(bundle);
			InternalNoticeSendActivity.handler.sendMessage(msg);
		}
	}
	public void mm_notice_info(int msgSeq, long srcId, int groupId, byte mmType,
								byte[] caption, byte[] url, byte[] token, byte[] send_time  ,byte[] a7){
		byte[] confirmBytes = new byte[30];
		// The current message id is fetched before the tier check, so tier 0 can confirm the
		// message and return without creating a notice.
		JniConfig.jniUtil.get_current_msgId(confirmBytes);
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(confirmBytes);
			return;
		}
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String log = simpleDateFormat.format(date)+"mm_notice_info nId:"+groupId+"groupId="+msgSeq+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(log.getBytes(), 0,log.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 long timeLong = ByteUtil.byteToLong(send_time);
		InternalNotice internalNotice = new InternalNotice();
		internalNotice.setGroupId(msgSeq);
		internalNotice.setsNumSender(""+srcId);
		internalNotice.setMmId(groupId);
		internalNotice.setCaption(new String(caption).trim());
		internalNotice.setUrl(new String(url).trim());
		internalNotice.setToken(new String(token).trim());
		internalNotice.setTime(timeLong);
		internalNotice.setFileName(new String(a7).trim());
		internalNotice.setMmType(mmType);
		// An empty url is replaced with the two ids separated by a space. For example, msgSeq 12
		// and groupId 345 give "12 345".
		if(new String(url).trim().equals("")){
			internalNotice.setUrl(msgSeq+" "+groupId);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("internalNotice", internalNotice);
		bundle.putByteArray("confirmMessageId", confirmBytes);
		try {
			// is_sys_info is put only when a new thread is started. Bundles queued while a thread
			// is running never carry the key. Because the bundle object is already in the list,
			// the later put is still visible to the thread.
			NoticeThread.listBundles.add(bundle);
			if(!NoticeThread.isRunnig){
				NoticeThread noticeThread = new NoticeThread();
				bundle.putBoolean("is_sys_info", false);
				noticeThread.start();
			}
		} catch (Exception e) {
		}
	}
	
	/***********************************系统消息****************************************************************************/

	public void sys_info(int map_seq, byte msgType, long sNumSender, int length,byte[] msgStr, byte[] msgTime, int groupId) {
		// Logging is in its own try block so a failure here, such as a null msgStr, does not stop
		// delivery below.
		try {
			MyLog.write("sys_info", "id="+map_seq+"type="+msgType+"msg="+new String(msgStr).trim());
		} catch (Exception e) {
		}
		try {

			Bundle bundle = new Bundle();
			bundle.putInt("id", map_seq);
			bundle.putByte("type", msgType);
			bundle.putLong("sNumSender", sNumSender);
			bundle.putInt("msgLen", length);
			bundle.putByteArray("msg", msgStr);
			bundle.putByteArray("time", msgTime);
			Message message = new Message();
			message.setData(bundle);
			byte[] confirmMessageId = new byte[30];
			JniConfig.jniUtil.get_current_msgId(confirmMessageId);
			// Type 1 is confirmed and then forwarded. Type 2 is confirmed here only on tier 0, and
			// otherwise is queued with its confirm id. Type 3 is confirmed and triggers
			// mainHandler message 14 after 1000 ms. Any other type is only confirmed.
			if(msgType==(byte)1){//MsgType
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
				
				message.what = 1;
				if(BackGroundService.noticeHandler!=null){
					BackGroundService.noticeHandler.sendMessage(message);
				}
				
			}else if(msgType==2){//notice
				MyLog.write("appdev", "sys confirmMessageId="+new String(confirmMessageId).trim()+"tire="+BusinessLoginActivity.tierType);
				if(BusinessLoginActivity.tierType==0){
					MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
					return;
				}
				InternalNotice internalNotice = new InternalNotice();
				internalNotice.setGroupId(groupId);
				internalNotice.setsNumSender(""+sNumSender);
				internalNotice.setMmId(map_seq);
				internalNotice.setCaption(new String(msgStr).trim());
				internalNotice.setTime(ByteUtil.byteToLong(msgTime));
				// For example, groupId 7 and map_seq 42 give "7 42".
				internalNotice.setUrl(groupId+" "+map_seq);
				internalNotice.setMmType(4);
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable("internalNotice", internalNotice);
				b.putByteArray("confirmMessageId", confirmMessageId);
				msg.what = 4;
				msg.setData(b);
				
				
				NoticeThread.listBundles.add(b);
				if(!NoticeThread.isRunnig){
					NoticeThread noticeThread = new NoticeThread();
					b.putBoolean("is_sys_info", true);
					noticeThread.start();
				}
			}else if(msgType == (byte)3){
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
				if(MsgHandler.mainHandler!=null){
					MsgHandler.mainHandler.sendEmptyMessageDelayed(14, 1000);
				}
			}
			else{
				
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
			}

		} catch (Exception e) {
		}

	}
	
	/**
	 * Null until assigned. It is compared with "NoticeSendActivity" or "InternalNoticeActiviy",
	 * spelled as they stand, to route send results.
	 */
	public static String flag;

}
