package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MySendTipDraftDao;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipDraft;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Screen for filling in a tip of one type and for declining, closing or forwarding a received tip.
 * Much of its state is static, so it outlives the activity and is shared with other screens.
 */
@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener,SpellCheckerSession.SpellCheckerSessionListener{
	LinearLayout lay_record_audio;
	TextView tv_audio_time;
	View audio_record_lay;
	FrameLayout bottom_frame_lay;
	public static TipTypeEntity tipTypeEntity;
	GroupEntity groupEntity;
	File file;
	RippleBackground record_audio_anim;

	public static String title = "";

	List<MyTipOption> myTipOptions = new ArrayList<MyTipOption>();
	List<MyTipOption> srcTipOptions = new ArrayList<MyTipOption>();
	
	/**
	 * Selected sub-options, nested two levels deep. When a draft is saved they are kept here and
	 * taken out of myTipOptions, so each one is stored only once.
	 */
	Map<String, Map<String, List<MyTipOption>>> selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
	boolean isSendTipTypeSuccess = false;
	boolean isSendTip = false;
	String tipTimestamp="";
	String forwardInfo="";
	String closeInfo="";
	String tipFilePath="";
	public static boolean isAnonymous = false;
	public static TipEntity tipEntity;
	long tipId;
	/**
	 * Every request sent from here is registered under its sequence number as a string. The value
	 * stored is always empty.
	 */
	public static Map<String,String> tipReqIds = new HashMap<String,String>();
	public static boolean isHidden = true;
	
	public static Handler handler;
	
	public static Map<String,TipDraft> tipDraftMap = new HashMap<>();
	public static Map<String,MessageEntity> forwardInMap = new HashMap<>();
	
	/**
	 * Maps a request sequence number to the kind of send: "4" for decline, "3" for close, "2" for
	 * forward.
	 */
	public static Map<String,String> operateSendType = new HashMap<>();
	public static int tip_operate_seq = 0;

	/**
	 * Back is handled in three stages. An open recording panel only closes. An edited tip asks
	 * whether to keep a draft. Anything else just leaves.
	 */
	@Override
	public void onBackPressed() {
		// The panel is closed without leaving the screen. Keep-screen-on is cleared because it is
		// only wanted while recording.
		if(lay_record_audio != null && lay_record_audio.getVisibility() == View.VISIBLE){
			try {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
			}
			lay_record_audio.setVisibility(View.GONE);
			audio_record_lay.setVisibility(View.GONE);
			
			bottom_frame_lay.setVisibility(View.GONE);
			tv_audio_time.setText("");
			if(record_audio_anim != null){
				record_audio_anim.stopRippleAnimation();
			}
			return;
		}
		
		System.gc();
		// When a tip is being composed, the screen exits with finish() instead of the default back
		// handling. Every exit clears the static handler and sets isHidden back to true, because
		// both outlive this instance.
		if(isSendTip){
			
			// nothing but an empty form or the result option: drop the draft and its files
			if (myTipOptions == null||(myTipOptions.size() == 0||(myTipOptions.size() == 1&&myTipOptions.get(0).getTag().equals("Result")))) {
				try {
					// Drafts are keyed by the tip name trimmed and lowercased, so "Fire " and
					// "fire" share one draft. Deleting from the database also uses the account and
					// group id.
					String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
					tipDraftMap.remove(tipName);
					MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
					mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
				} catch (Exception e) {
				}
				
				try{ 
					isSendTip = false;
					String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
					File sourceFile =new File(tipFilePath);
					File targetFile =new File(targetTipFilePath);
					if(sourceFile.exists()){
						sourceFile.delete();
					}
					if(targetFile.exists()){
						targetFile.delete();
					}
					String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
					File file = new File(targetFilePath);
					if(file.exists()){
						DeleteFile(file);
					}
				}catch(Exception e){
					
				}
				
				// Result 1 is reported only when the tip type was sent successfully.
				if(isSendTipTypeSuccess){
					setResult(1);
				}
				handler=null;
				isHidden = true;
				finish();
				return;
			}
				
			
			// Nothing is asked, and nothing is saved or deleted, when the options match the ones
			// loaded at start.
			if(isChanged(srcTipOptions,myTipOptions)){
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(R.string.TipTypeActivity_str26);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						initSaveToTipDraft();
						
						handler=null;
						isHidden = true;
						finish();
						return;
					}
				});
				builder.setNegativeButton(R.string.no,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								
								try {
									// Declining the save also throws away the temporary media
									// file, the draft, the .tip file and the attachment folder.
									delTempSendAttachmentFiles();
									try {
										String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
										tipDraftMap.remove(tipName);
										MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
										mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
									} catch (Exception e) {
									}
									
									try {
										isSendTip = false;
										String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
										File sourceFile =new File(tipFilePath);
										File targetFile =new File(targetTipFilePath);
										if(sourceFile.exists()){
											sourceFile.delete();
										}
										if(targetFile.exists()){
											targetFile.delete();
										}
										String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
										File file = new File(targetFilePath);
										if(file.exists()){
											DeleteFile(file);
										}
									} catch (Exception e) {
									}
								} catch (Exception e) {
								}
								handler=null;
								isHidden = true;
								finish();
								return;
							}
						});
				builder.create().show();
			}else{
				handler=null;
				isHidden = true;
				finish();
			}
			
		}else{
			handler=null;
			isHidden = true;
			super.onBackPressed();
		}
		
	}
	
	/**
	 * Only the first "Multimedia" option is looked at. Of its children, only the first whose file
	 * exists is deleted. An empty list or a missing file deletes nothing.
	 */
	public void delTempSendAttachmentFiles(){
		try {
			List<MyTipOption> media_myTipOptions = new ArrayList<MyTipOption>();
			for(int i=0;i<myTipOptions.size();i++){
				if(myTipOptions.get(i).getTag().equals("Multimedia")){
					List<MyTipOption> childOptions = myTipOptions.get(i).getOptions();
					for(int j=0;j<childOptions.size();j++){
						File childFile = new File(childOptions.get(j).getValue());
						if(childFile.exists()){
							media_myTipOptions.add(childOptions.get(j));
						}
					}
					break;
				}
			}
			if(media_myTipOptions.size() > 0){
					File childFile = new File(media_myTipOptions.get(0).getValue());
					if(childFile.exists()){
						childFile.delete();
					}
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Saves the current form as a draft for this tip name and group, both in the database and in
	 * tipDraftMap.
	 */
	public void initSaveToTipDraft(){
		try {
			isSendTip = false;
		} catch (Exception e) {
		}
		
		// the tip form changed on the server: the draft no longer fits, so drop it
		if(ChatActivity.groupEntity != null && !tipTimestamp.equals(ChatActivity.groupEntity.getTipTimeStamp())){
			
			try {
				String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
				tipDraftMap.remove(tipName);
				MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
				mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
			} catch (Exception e) {
			}
			
			try {
				isSendTip = false;
				String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
				File sourceFile =new File(tipFilePath);
				File targetFile =new File(targetTipFilePath);
				if(sourceFile.exists()){
					sourceFile.delete();
				}
				if(targetFile.exists()){
					targetFile.delete();
				}
				String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
				File file = new File(targetFilePath);
				if(file.exists()){
					DeleteFile(file);
				}
			} catch (Exception e) {
			}
			
			return;
		}
		
		
		// This changes myTipOptions in place. After saving, the list no longer holds the selected
		// items.
		try {
			Iterator<String> key_it = selectionMap.keySet().iterator(); 
			while(key_it.hasNext()){
				String groupId = key_it.next();
				Map<String, List<MyTipOption>> selectionMap_child = selectionMap.get(groupId);
				Iterator<String> key_child_it = selectionMap_child.keySet().iterator(); 
				while(key_child_it.hasNext()){
					String key_child = key_child_it.next();
					List<MyTipOption> list = selectionMap_child.get(key_child);
					Log.i("tiplog", "removeAll tipOptions.size="+list.size() );
					myTipOptions.removeAll(list);
				}
			}
			 
		} catch (Exception e) {
		}
		
		// If serializing the options fails, bytes stays null and no draft is written. If only the
		// selection fails, the draft is still saved with null selection data.
		byte[] bytes = null;
		byte[] selectionBytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(myTipOptions);
			oos.close();
			bytes = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			ObjectOutputStream oos2 = new ObjectOutputStream(baos2);
			oos2.writeObject(selectionMap);
			oos2.close();
			selectionBytes = baos2.toByteArray();
			baos2.close();
		} catch (Exception e) {
		}
		
		
		if(bytes != null && tipTypeEntity != null){
			String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
			MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
			// Whether to update or insert depends on the in-memory cache, not on a database
			// lookup. The cache entry is then replaced with a new TipDraft built from the same
			// bytes.
			TipDraft tipDraft = tipDraftMap.get(tipName);
			if(tipDraft != null){
				mySendTipDraftDao.update(Constants.account, bytes,selectionBytes,tipName, ""+ChatActivity.groupEntity.getGroupId(),isAnonymous);
			}else{
				mySendTipDraftDao.insertData(Constants.account, bytes,selectionBytes,tipName, ""+ChatActivity.groupEntity.getGroupId(),isAnonymous);
			}
			TipDraft itemDraft = new TipDraft();
			itemDraft.setData(bytes);
			itemDraft.setSelectionData(selectionBytes);
			itemDraft.setAnonymous(isAnonymous);
			tipDraftMap.put(tipName, itemDraft);
		}
	}
	
	public int sendDeclineTips(){
		
		// layout: tipId(8) tipName(64) senderName(32) senderTime(4) infoLen(2)
		byte[] dataBuf = new byte[110];
		// The tip id fills bytes 0-7, the zero-padded name 8-71, the sender name 72-103 (cut to 32
		// bytes) and the time 104-107. The info length at 108-109 is always 0 here, so the buffer
		// stays at 110 bytes.
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, tipName.getBytes().length);
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		// The sender time is cast to int, so only its low 32 bits are sent.
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		byte[] infoLenBuf = ByteUtil.shortToByte((short)0);
		System.arraycopy(infoLenBuf, 0, dataBuf, 108, 2);
		
		
		String Title = "";
		try {
			// The title goes out as JSON, for example {"Title":"Fire"}.
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		// The user name is copied as bytes into a zero-padded 64-byte field and cut at 64 bytes. A
		// null name is sent as all zeros.
		byte[] fromUser_bytes = new byte[64];
		String fromUser = "";
		fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+groupEntity.getGroupId()+"file.getName()=");
		int tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
        		(byte)18, Title, "", (byte)16, groupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		dataBuf, 
        		null,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "4");
		return tip_operate_seq;
	}

	public int sendCloseTips(String closeInfo){
		this.closeInfo = closeInfo;
		byte[] closeInfoBytes = closeInfo.getBytes();
		// The header is the same as for decline, and the info follows at offset 110. For info "ok"
		// the buffer is 112 bytes and the length field holds 2. The length counts bytes from
		// getBytes(), not characters.
		byte[] dataBuf = new byte[110+closeInfoBytes.length];
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, tipName.getBytes().length);
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		byte[] infoLenBuf = ByteUtil.shortToByte((short)closeInfoBytes.length);
		System.arraycopy(infoLenBuf, 0, dataBuf, 108, 2);
		
		System.arraycopy(closeInfoBytes, 0, dataBuf, 110, closeInfoBytes.length);
		
		
		
		String Title = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] fromUser_bytes = new byte[64];
		String fromUser = "";
		fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+groupEntity.getGroupId()+"file.getName()=");
		// Send type 9 marks a close, where decline uses 16. The buffer goes in the same argument
		// slot as for decline.
		int tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
        		(byte)18, Title, "", (byte)9, groupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		dataBuf, 
        		null,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "3");
		return tip_operate_seq;
	}
	
	public int forward(GroupEntity tempGroupEntity,String forwardInfo,byte sendType,String groupName,long fromUserId,long fromUserGroupId){
		byte[] forwardInfoBytes = forwardInfo.getBytes();
		try {
			if(forwardInfoBytes == null){
				forwardInfoBytes = " ".getBytes();
			}
		} catch (Exception e) {
		}
		
		this.forwardInfo = forwardInfo;
		Log.i("tiplog", "forward3");
		// layout: tipId(8) tipName(64) senderName(32) senderTime(4) fromUserId(8) fromUserGroupId(8) infoLen(2) info groupName(64)
		byte[] dataBuf = new byte[110+forwardInfoBytes.length+64+8+8];
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		Log.i("tiplog", "forward4");
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, tipName.getBytes().length);
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		byte[] fromUserBuf = ByteUtil.longToByte(fromUserId);
		byte[] fromUserGroupIdBuf = ByteUtil.longToByte(fromUserGroupId);
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		// Unlike decline and close, the two ids take bytes 108-123. This pushes the info length to
		// 124 and the info to 126.
		System.arraycopy(fromUserBuf, 0, dataBuf, 108, 8);
		System.arraycopy(fromUserGroupIdBuf, 0, dataBuf, 116, 8);
		
		byte[] infoLenBuf = ByteUtil.shortToByte((short)forwardInfoBytes.length);
		System.arraycopy(infoLenBuf, 0, dataBuf, 124, 2);
		
		System.arraycopy(forwardInfoBytes, 0, dataBuf, 126, forwardInfoBytes.length);
		
		if(groupName.getBytes().length <= 64)
			System.arraycopy(groupName.getBytes(), 0, dataBuf, 126+forwardInfoBytes.length, groupName.getBytes().length);
		else{
			System.arraycopy(groupName.getBytes(), 0, dataBuf, 126+forwardInfoBytes.length, 64);
		}
		
		String Title = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			// A missing or empty sender name is replaced by the anonymous label, both in the title
			// JSON and in the local message built below.
			if(tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")){
				resultJson.put("Sender", tipEntity.getSenderName());
			}else{
				resultJson.put("Sender", getString(R.string.Aynamous));
			}
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		// Marks this tip as forwarded with key "<tipId>_2". The preferences file is separate for
		// each account and current group.
		SharedPreferences tipGroup = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), 0);
		SharedPreferences.Editor editor = tipGroup.edit();
		editor.putString(tipEntity.getTipId()+"_2", tipEntity.getTipId()+"");
		editor.commit();
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] fromUser_bytes = new byte[64];
		String fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		Log.i("tiplog", "forward5 destGroupName="+groupName+" "+tempGroupEntity.getGroupId());
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+tempGroupEntity.getGroupId()+"file.getName()=");
		// This assigns the static tip_operate_seq, where decline and close use a local. The buffer
		// goes in the next argument slot, unlike decline and close.
		tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(tempGroupEntity.getGroupId(),
        		(byte)18, "" + Title, "", sendType, tempGroupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		null, 
        		dataBuf,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "2");
		// Only for send type 11 is a local message built and kept in forwardInMap under the same
		// sequence number. If building it fails, the request is still sent and counted.
		if(sendType == 11){
			try {
				String name = "";
				if(tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")){
					name = tipEntity.getSenderName();
				}else{
					name = getString(R.string.Aynamous);
				}
				String content = new String(forwardInfoBytes);
				MessageEntity instance = parseRevMessage(Title, MyEditDialog.Builder.selectGroupEntity.getGroupId(), tipEntity.getTipId(), tipName, name, 0L, content, groupName, fromUser, 0, 0L, tipEntity.getUrl());
				forwardInMap.put(tip_operate_seq+"", instance);
			} catch (Exception e) {
			}
		}
		
		return tip_operate_seq;
	}
	
}
