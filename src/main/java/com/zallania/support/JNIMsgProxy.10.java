package com.zallania.support;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.entity.ResGetVodList;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server messages arrive here as a sequence number, a length and raw bytes. Each handled type is
 * forwarded to a screen handler by message code or stored in preferences.
 */
public class JNIMsgProxy {

	/**
	 * Set to true by synchronous_data_res, whether or not its payload parsed.
	 */
	public static boolean is_synchronous_data_res=false;

	
	
	public void check_in_selected_status_res(int msgSeq, int msgLen,byte[] msgData){
		MyLog.write("jdoe", "check_in_selected_status_res msgSeq="+msgSeq+"data="+new String(msgData));
		// Nothing is forwarded unless a context exists and the user is in a group. The chat screen
		// gets message 103 only while it is the current context. Otherwise the check-in screen's
		// handler gets message 3, whatever screen is showing.
		if(Constants.mContext!=null&&Constants.isInGroup ){
			if(ChatActivity.handler!=null && Constants.mContext instanceof ChatActivity){
				Message message=new Message();
				message.what=103;
				message.getData().putString("jsonData", new String(msgData));
				message.getData().putInt("msgSeq", msgSeq);
				ChatActivity.handler.sendMessage(message);
			}else if(MemberCheckInActivity.handler!=null){
				Message message=new Message();
				message.what=3;
				message.getData().putString("jsonData", new String(msgData));
				message.getData().putInt("msgSeq", msgSeq);
				MemberCheckInActivity.handler.sendMessage(message);
			}
		}
	}
	
	public void check_in_closed_info(int msgSeq,short msgLen,byte[] msgData){
		MyLog.write("jdoe", "check_in_closed_info"+new String(msgData));
			
			// The check-in screen gets message 2 only while it is the current context. In every
			// other case the payload goes to the main handler as message 25.
			if(Constants.mContext!=null && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.handler!=null ){
				
					Message message=new Message();
					message.what=2;
					message.getData().putString("jsonData", new String(msgData));
					message.getData().putInt("msgSeq", msgSeq);
					MemberCheckInActivity.handler.sendMessage(message);
			}else{
					Message message=new Message();
					message.what=25;
					message.getData().putString("jsonData", new String(msgData));
					message.getData().putInt("msgSeq", msgSeq);
					MsgHandler.mainHandler.sendMessage(message);
				
			}
	}
	
	public void synchronous_data_res(int msgSeq, short msgLen,byte[] msgData){
		MyLog.write("jdoe", "synchronous_data_res len="+msgLen+"msgSeq="+msgSeq);
		byte[] countbs=new byte[2];
		int count=0;
		if(msgData!=null&&msgData.length>=2){
			System.arraycopy(msgData, 0, countbs, 0, 2);
			// The count is read as a short. A zero or negative value skips item parsing entirely.
			count=ByteUtil.bytesToShort(countbs, 0);
		}
        int start=2;
		// The flag is set to true on every response, whether or not any item parsed.
		is_synchronous_data_res=true;
		// The ongoing check-in map is cleared before anything is parsed. Every sync response
		// therefore replaces the whole set, and a null, short or zero-count payload leaves it
		// empty.
		MainActivity.ongoingCheckIn.clear();
		if( count>0){
			// each item: 1-byte type, 2-byte length, then the item data
			for(int i=0;i<count;i++){
				// Parsing stops at the first item whose 3-byte header would run past the end of
				// msgData. Bounds always come from msgData.length, never from msgLen.
				if(start+3>msgData.length){
					break;
				}
				byte[] seq=new byte[1];
				System.arraycopy(msgData, start, seq, 0, 1);
				byte[] len=new byte[2];
				System.arraycopy(msgData, start+1, len, 0, 2);
				int  len_int=ByteUtil.bytesToShort(len, 0);
				// A negative length, or one longer than the bytes left after the 3-byte header,
				// stops all further parsing. For example, with 10 bytes and start=2, an item may
				// be at most 10-2-3=5 bytes long, and start then moves to 10.
				if(len_int<0||len_int>msgData.length-start-3){
					break;
				}
				byte[] data=new byte[len_int];
				System.arraycopy(msgData, start+3, data, 0, len_int);
				Log.i("jdoe","synchronous_data_res seq[0]="+seq[0]);
				start=start+3+len_int;
				if(seq[0]==9){
					// ongoing check-ins: 2-byte count, then pairs of 8-byte group id and 8-byte check-in id
					try{
						byte[] length=new byte[2];
						System.arraycopy(data, 0, length, 0, 2);
						int groupCount=ByteUtil.bytesToShort(length, 0);
						int start1=0;
						for(int j=0;j<groupCount;j++){
							byte[] groupidb=new byte[8];
							// Group j is read from data offsets 2+16j to 2+16j+15: the group id
							// first, then the check-in id. For j=1, the group id is at 18..25 and
							// the check-in id at 26..33.
							System.arraycopy(data, start1+2, groupidb, 0, 8);
							long groupid=ByteUtil.bytesToLong(groupidb, 0);
							byte[] checkInIdb=new byte[8];
							System.arraycopy(data, start1+2+8, checkInIdb, 0, 8);
							long checkInId=ByteUtil.bytesToLong(checkInIdb, 0);
							// Keys are the decimal string of the group id. When a group repeats,
							// the first check-in id is kept, but a status request is still sent
							// each time.
							CheckInMessageEntity tmpChe=MainActivity.ongoingCheckIn.get(groupid+"");
							if(tmpChe==null){
								CheckInMessageEntity entity=new CheckInMessageEntity();
								entity.setCheck_in_id(checkInId);
								MainActivity.ongoingCheckIn.put(groupid+"", entity);
							}
							Log.i("jdoe","synchronous_data_res groupId="+groupid+"checkInId="+checkInId);
							start1=start1+8+8;
						    // A failure in one status request is swallowed so that the remaining
						    // groups are still processed.
						    try {
						    	JSONObject jsob=new JSONObject();
						    	jsob.put("group_id",groupid);
						    	MsgHandler.check_in_status_req(jsob.toString());
							} catch (Exception e) {
							}
						    
						}
						
					}catch(Exception e){
						Log.i("jdoe","error="+e.toString());
					}
					
				}
			}
			
		}
		// Both screens are told to refresh even when parsing stopped early or nothing was read.
		if(NoticeGroupsActivity.handler!=null){
			NoticeGroupsActivity.handler.sendEmptyMessage(6);
		}
		if(Constants.isInGroup  && ChatActivity.handler!=null){
			ChatActivity.handler.sendEmptyMessage(106);
		}
	}
	
	public void account_update_info(int infoType, int infoID,byte[] infoElem){
		try{
			// Surrounding whitespace is trimmed before parsing. Any parse failure, or a missing
			// update_info_type, drops the message silently.
			String jsonstr=new String(infoElem).trim();
			MyLog.write("jdoe","account_update_info jsonStr="+jsonstr);
			JSONObject jsonobject=new JSONObject(jsonstr);
			int changeValue=jsonobject.getInt("update_info_type");
			if(changeValue==1){
					boolean isChanged=false;
					// All four fields are read before any comparison is made. If one is missing or
					// not a number, isChanged stays false and the else branch below re-requests
					// account info instead of logging out.
					try{
						int org_property1=jsonobject.getInt("org_property");
						int notice_property2=jsonobject.getInt("notice_property");
						int alert_property3=jsonobject.getInt("alert_property");;
						long bizuid=jsonobject.getLong("bizUid");
						// An account whose organization number differs from the current one counts
						// as changed.
						if (bizuid!=Constants.organizationShortNum) {
							isChanged=true;
						}else {
							isChanged=false;
						}
						boolean oldNoticeProperty=alert_property3==1?true:false;
						if(BusinessConfig.isSupportAlert!=oldNoticeProperty){
							isChanged=true;
						}
						boolean oldNoticeProperty1=notice_property2==1?true:false;
						if(BusinessConfig.isSupportNotice!=oldNoticeProperty1){
							isChanged=true;
						}
						// Organization support only counts as on when org_property is 1 and
						// softClientType is 1.
						boolean oldOrganProperty2=org_property1==1&&Constants.softClientType==1?true:false;
						if(oldOrganProperty2!=BusinessConfig.isSupportorganization){
							isChanged=true;
						}
					}catch (Exception e) {
					}
					
				if(isChanged){
						MyLog.write("account_update_info", "offline_info isChanged="+isChanged);
						// The offline flag is set before logout and before any handler is
						// messaged, so every receiver of messages 2, 1, 5, 6 and 20 sees it.
						Constants.isOffline=true;
						JniConfig.jniUtil.proxy_logout();
						NoticeGroupsActivity.hasGetMemberStatues=false;
						NoticeGroupsActivity.hasGetOffLineAudit=false;
						if(MsgHandler.mainHandler !=null){
							MsgHandler.mainHandler.sendEmptyMessage(2);
						}
						if(MsgHandler.mainHandler !=null){
							MsgHandler.mainHandler.sendEmptyMessage(1);
						}
						if(NoticeGroupsActivity.handler!=null){
							NoticeGroupsActivity.handler.sendEmptyMessage(5);
						}
						if(FastAlertActivity.handler!=null){
							FastAlertActivity.handler.sendEmptyMessage(6);
						}
						if(Constants.mContext!=null&& Constants.mContext instanceof BusinessMainActivity && (BusinessMainActivity.handler)!=null){
							BusinessMainActivity.handler.sendEmptyMessage(20);
						}
					}else{
						// Both branches re-request account info. Only an organization account with
						// shorNum above 0 also posts message 22 to the main handler.
						if(BusinessLoginActivity.shorNum>0&&BusinessConfig.isSupportorganization){
							MsgHandler.ACCOUNT_INFO_REQ();
							if(MsgHandler.mainHandler !=null){
								MsgHandler.mainHandler.sendEmptyMessage(22);
							}
						}else{
							MsgHandler.ACCOUNT_INFO_REQ();
						}
					}
			}else if(changeValue==2){
				
			}else if(changeValue==3){
				
			}else if(changeValue==4){
				MsgHandler.fast_alert_list_get_req();
			}
		}catch(Exception e){
			
		}
	}

	public void app_wakeup(){
		Log.i("jdoe", "app_wakeup");
		// Nothing is done while the screen is on. When it is off, timer task -1039 is stopped,
		// then started again, and a wake lock is taken.
		if(!Constants.isScreenOn){
			MsgManager.stopTimerTaskMsg(-1039);
			MsgManager.startTimerTaskMsg(-1039);
			WakeLockUtil.revMessageAcquireWakeLock(Constants.mContext);
		}
	}

	public void server_pong_received() {
		Log.i("jdoe", "server_pong_received");
	}

	public void new_fast_alert_lists_res(int msgSeq, int len, byte[] msgData) {
		String data=new String(msgData);
		MyLog.write("jdoe", "new_fast_alert_lists_get_res "+data);
		// This handler and fast_alert_data_res write to the same per-account preferences file
		// under different keys. commit writes synchronously, so the value is stored before message
		// 99 is posted.
		SharedPreferences.Editor editor=CrashApplication.getInstance().getSharedPreferences("fast_alert_types_"+Constants.account, Context.MODE_PRIVATE).edit();
		editor.putString("new_fast_alert_lists",data);
		editor.commit();
		if(MainActivity.handler!=null){
			MainActivity.handler.sendEmptyMessage(99);
		}
	}

	public void fast_alert_data_res(int msgSeq, int len, byte[] msgData) {
		String data=new String(msgData);
		MyLog.write("jdoe", "fast_alert_data_res "+data);
		// The raw, untrimmed payload is stored. Unlike the list handler, this one reads
		// preferences through Constants.mContext.
		SharedPreferences.Editor editor=Constants.mContext.getSharedPreferences("fast_alert_types_"+Constants.account, Context.MODE_PRIVATE).edit();
		editor.putString("fast_alert_data",data);
		editor.commit();
		if(MainActivity.handler!=null){
			MainActivity.handler.sendEmptyMessage(99);
		}
	}

	public void fast_alert_list_get_res(int msgSeq, int len, byte[] msgData) {
		String data=new String(msgData);
		MyLog.write("jdoe", "fast_alert_list_get_res="+data);
	}

	public void jalsatec_api_get_res(int msgSeq, int len, byte[] msgData) {
		String data="";
		try {
			data=new String(msgData).trim();
			Log.i("jdoe", "JALSATEC_API_GET_RES jsonStr="+data);
			JSONObject jsonObject=new JSONObject(data);
	       	int result=jsonObject.getInt("result");
	       	// Only result 1 is acted on; any other result, or unparsable JSON, is ignored.
	       	if(result==1){
	       		// The full JSON is cached before the URLs are read. A response without
	       		// api_service_main_url is still stored and still posts 96, but the three API
	       		// constants keep their earlier values.
	       		try {
					SharedPreferences.Editor editor=Constants.mContext.getSharedPreferences(Constants.account+"_api", Context.MODE_PRIVATE).edit();
					editor.putString("json_data", data);
					editor.commit();
				} catch (Exception e) {
				}
	       		
	       		try{
	       			String  main_url=jsonObject.getString("api_service_main_url");
		        	// Each API path is the main URL plus a fixed suffix. For example, "base" gives
		        	// "base/v1.0/roster/".
		        	Constants.QR_CODE_INFO_API=main_url+"/v1.0/safetyIPassApp/";
		        	Constants.REUNIFICATION_STUDENT_INFO_API=main_url+"/v1.0/roster/";
		        	Constants.JALSATEC_CONFIG_API=main_url+"/v1.0/cgConfig/";
				}catch (JSONException e){
					e.printStackTrace();
				}
	       	
				if(MainActivity.handler!=null){
					MainActivity.handler.sendEmptyMessage(96);
				}
	       	}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The methods from here on accept their message and do nothing with it.
	 */
	public void alert_send_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void assessment_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_task_assignee_edit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_task_status_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void biz_alert_list_info(int msgSeq, int msgLen, byte[] msgData, int extLen, byte[] extData) {}

	public void broadcast_alert_group_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void bst_epg_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void bst_recv_start_res(int msgSeq, byte result, String info, int value) {}

	public void bst_recv_stop_res(int msgSeq, byte result) {}

	public void bst_send_start_res(int msgSeq, byte result, String info) {}

	public void bst_send_stop_res(int msgSeq, byte result) {}

	public void business_account_verify_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void business_offline_info(int msgSeq, short msgLen, byte[] msgData) {}

	public void call_in_cancel(long id) {}

	public void call_out_res(byte result) {}

	public void call_stop_in(long id) {}

	public void call_switch_to_audio_in() {}

	public void call_verify_res(int msgSeq, long firstId, long secondId) {}

	public void check_in_closed_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_detail_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_option_seleced_member_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_report_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_send_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_add_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_del_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_deltal_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_tpl_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_tpl_mod_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void checkin_restart_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void checkin_unreported_member_search_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_ongoing_report_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void completed_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void fast_alert_send_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void get_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void get_unread_ongoing_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void login_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void media_info_in(int msgLen, byte[] msgData) {}

	public void meg_ver_report_res(int msgSeq, byte msgType) {}

	public void new_bst_info(int msgSeq, byte type, String info, byte flag, long id) {}

	public void new_notice_group_alert_status_res(int msgSeq, int msgLen,
			byte[] msgData) {}

	public void new_notice_group_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void new_open_tip_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void new_ver_info_res(int msgSeq, byte result, byte[] firstData, int secondLen, byte[] secondData, int thirdLen, byte[] thirdData) {}

	public void new_vip_verify_res(int msgSeq, int msgLen,
			byte[] msgData) {}

	public void notice_group_alert_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_alert_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_unread_ongoing_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_checkin_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_checkin_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_clear_history_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_collaborative_report_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_collaborative_report_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_get_unread_count_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_message_delete_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_notice_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_notice_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_panic_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_panic_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_private_chat_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_report_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_report_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_unread_ongoing_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_tip_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notices_message_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void ongoing_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void ongoing_checkin_unreport_count_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void org_info_res(int msgSeq, byte readType, int msgLen,byte[] msgData) {}

	public void organization_alert_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_alert_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_group_unread_count_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_message_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_message_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_clear_history_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_message_delete_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notices_message_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void parent_link_confirm_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void report_chat_group_create_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void report_chat_group_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void report_details_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void resVodEpgListGet(int msgSeq, ResGetVodList list) {}

	public void resVodRecvStart(int msgSeq, byte result, String info) {}

	public void resVodRecvStop(int msgSeq, byte result) {}

	public void reunification_buildings_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void reunification_roster_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void roster_absence_info(int msgLen, byte[] msgData) {}

	public void roster_event_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void roster_event_read_set_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void roster_event_read_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void safety_channel_join_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void safety_channel_quit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void sms_or_email_receivers_info_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void sonim_group_list_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void sonim_sos_group_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void stun_turn_addr_res(byte[] stunAddr, byte[] turnAddr) {}

	public void taskm_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_count_update_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_previous_task_completed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_task_assignee_edit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_task_status_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void template_chat_group_end_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void user_id_query_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void v50_biz_alert_info(int msgLen, byte[] msgData, int type, long id, int flag) {}

	public void v50_notice_group_panic_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void vip_list_get_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void vod_epg_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void vod_recv_start_res(int msgSeq, byte result, String info) {}

	public void vod_recv_stop_res(int msgSeq, byte result) {}
}
