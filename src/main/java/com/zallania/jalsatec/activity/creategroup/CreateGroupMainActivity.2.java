package com.zallania.jalsatec.activity.creategroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyVIPDescribeInfoDialog;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.PrivateWebEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.HttpSendFile;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that creates or edits a group. Its state lives in static fields that other screens read,
 * and server replies reach it through the static handler.
 */
public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {

	public static List<UserEntity> managementUserEntities = new ArrayList<UserEntity>();
	public static List<UserEntity> memberUserEntities = new ArrayList<UserEntity>();
	public static List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
	private Button btn_delete_group;
	private ImageView img_back;
	private ImageView iv_switch_member_audit;
	private ImageView iv_switch_one_way;
	private ImageView iv_switch_basic_panic;
	ImageView iv_switch_sms;
	ImageView iv_switch_email;
	ImageView iv_vip_tag2;

	ImageView iv_switch_vip_group;
	TextView tv_sms_info;
	TextView tv_email_info;
	TextView tv_vip_info;
	private TextView tv_common_right;
	private TextView tv_common_title;
	TextView tv_vip_code;
	private LinearLayout linelay_add_managers;
	private LinearLayout linelay_add_members;
	private LinearLayout tip_lay;
	private LinearLayout lay_basic_alert;
	private LinearLayout reunication_lay;
	/**
	 * Members changed during an edit, keyed by a string. They are sent as one member edit request
	 * after the group reply succeeds.
	 */
	public static Map<String, UserEntity> changedMambers = new HashMap<String, UserEntity>();
	public static boolean isEditGroup = false;
	public static String vipUserId = "";
	public static String vipCodeId = "";
	public static UserEntity vipUserEntity = new UserEntity();
	public static String reunificationSchoolName = "";
	public static String nimsSchoolName = "";
	String newNIMSXmlVersion="";
	public static int vipState = 0;
	public static String groupName = "";
	private boolean isUseAlert = false;
	private byte gpsState = 0;
	public static GroupEntity groupEntity;

	public static Handler handler;
	MaxByteLengthEditText et_group_name;
	LinearLayout lay_switch_sms;
	LinearLayout lay_switch_email;
	TextView tv_panic_switch_info;
	TextView tv_gps_permission_info;
	ImageView iv_switch_gps_type;
	LoadingDialog myProgress;

	long newGroupId;
	
	/**
	 * Upload queue for tip files. The head entry is the one being uploaded, and it is removed on
	 * success.
	 */
	public List<File>tipFiles=new ArrayList<File>();
	
	static List<GroupMessageType>msgTypeList=new ArrayList<GroupMessageType>();

	/**
	 * Set while the reunification file is being uploaded, so that the next upload url goes to that
	 * file.
	 */
	boolean isUploadingReunificationFile = false;
	private boolean isCreateing = false;
	private boolean isDeleteing = false;
	String reunificationStudentUrl = "";
	String reunificationfFilePath = "";
	byte operate_type = 1;

	private void initVariable() {
		img_back.setVisibility(View.VISIBLE);
		tv_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setText(getString(R.string.Submit));

		// Only types 1 and 3 set a title. The delete button is shown only for 3.
		operate_type = getIntent().getByteExtra("operateType", (byte) 1);
		if (operate_type == 1) {
			tv_common_title.setText(R.string.CreateGroupMainActivity_str35);
			btn_delete_group.setVisibility(View.GONE);
		} else if (operate_type == 3) {
			tv_common_title.setText(R.string.CreateGroupMainActivity_str36);
			btn_delete_group.setVisibility(View.VISIBLE);
		}
		
		// A group with create type 1 never shows the delete button, whatever the operate type.
		if(ChatActivity.groupEntity.getGroupCreateType()==1)
		{
			btn_delete_group.setVisibility(View.GONE);
		}

		// The modify dialog cannot be cancelled, and its OK button closes the screen with
		// RESULT_OK. Message 8 shows it.
		modifyBuilder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
		modifyBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				CreateGroupMainActivity.this.setResult(RESULT_OK);
				CreateGroupMainActivity.this.finish();
			}
		});
		modifyBuilder.setCommentStr(R.string.notice_str137);
		modifyBuilder.setTitle(R.string.dialog_title);
		modifyBuilder.setNegtiveInVisiable(true);
		modifyDialog = modifyBuilder.create();
		modifyDialog.setCancelable(false);

		boolean isEditNow = getIntent().getBooleanExtra("isEdit", false);
		if(isEditNow){
			groupEntity=new GroupEntity();
		}else{
			groupEntity=null;
		}
		
		// large groups are prepared in the background
		boolean isAsyncHandleData=false;
		// Groups with more than 3000 members use ChatActivity.groupEntity directly rather than
		// going through cloneObject. The view is filled first, and the background task then runs
		// for that group id.
		if (isEditNow) {
			
			if(ChatActivity.groupEntity!=null&&ChatActivity.groupEntity.getMemberList().size()>3000)
			{
				isAsyncHandleData=true;
				groupEntity=ChatActivity.groupEntity;
				initEditGroupDataAndRefreshView();
			}else
			{
				// If cloneObject throws, groupEntity keeps the empty entity created above. It is
				// still non-null, so the edit path is taken.
				try {
					groupEntity=(GroupEntity) cloneObject(ChatActivity.groupEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isAsyncHandleData)
			{
				new InitGroupEntityTask().execute(ChatActivity.groupEntity.getGroupId());
			}
		}

		// These fields are static and outlive the activity, so they are reset on every entry.
		managementUserEntities.clear();
		memberUserEntities.clear();
		vipUserId = "";
		vipCodeId = "";
		changedMambers.clear();
		reunificationSchoolName = "";
		nimsSchoolName = "";
		if (groupEntity != null) {

			if(!isAsyncHandleData)
			{
				initEditGroupDataAndRefreshView();
			}
		} else {
			// Create mode starts with group type 1, GPS on, the VIP switch off, and the logged-in
			// user as the only manager.
			lay_basic_alert.setVisibility(View.GONE);
			groupEntity = new GroupEntity();
			newGroupId = 0l;
			isEditGroup = false;

			linelay_add_managers.setVisibility(View.GONE);

			linelay_add_members.setVisibility(View.GONE);
			groupEntity.setGroupType((byte) 1);
			groupEntity.setGpsState((byte) 1);
			gpsState = 1;
			iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
			tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
			iv_switch_vip_group.setImageResource(R.mipmap.switch_off_icon);
			tv_vip_info.setVisibility(View.VISIBLE);
			vipState = 0;
			vipUserEntity = new UserEntity();
			managementUserEntities.clear();
			UserEntity userEntity = new UserEntity();
			userEntity.setUserName(Constants.loginUser.getName());
			userEntity.setUserId(Constants.shortNum);
			managementUserEntities.add(userEntity);
			initCreateGroupData();
			lay_basic_alert.setVisibility(View.GONE);
			isUseAlert = false;
			iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
			tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
			// GPS state is read back from the entity after initCreateGroupData so that the switch
			// and gpsState agree with it.
			if (groupEntity.getGpsState() == 0) {
				gpsState = 0;
				iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
				tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
			} else {
				gpsState = 1;
				iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
				tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
			}
		}

		// The handler is static and is replaced by each new instance. Replies are routed to it by
		// their what code.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					// The reply needs at least 9 bytes: a 2-byte record count at offset 0 and a
					// 4-byte result at offset 5. Bytes 2 to 4 are skipped.
					if (!hasBytes(data, 0, 9)) {
						return;
					}
					int index = 0;
					byte[] countBytes = new byte[2];
					System.arraycopy(data, index, countBytes, 0, 2);
					int count = ByteUtil.bytesToShort(countBytes, 0);
					Log.i("zhujian", "count:" + count);
					if (count == 0) {
						return;
					}

					index = 5;
					byte[] resultBytes = new byte[4];
					System.arraycopy(data, index, resultBytes, 0, 4);
					int result = ByteUtil.bytesToInt(resultBytes, 0);
					// data.length > 8 already holds after the 9-byte check above, so only result
					// decides this branch.
					if (result == 1 && data.length > 8) {
						if (count > 1) {

							// With more than one record, the second starts at offset 9: a 1-byte
							// seq at 9, a 2-byte length at 10, and JSON text from 12. For len =
							// 40, bytes 12 to 51 must be present.
							if (!hasBytes(data, 9, 3)) {
								return;
							}
							byte[] seqBytes = new byte[1];
							index = 9;
							System.arraycopy(data, index, seqBytes, 0, 1);

							byte[] lenBytes = new byte[2];
							index = 10;
							System.arraycopy(data, index, lenBytes, 0, 2);
							int len = ByteUtil.bytesToShort(lenBytes, 0);
							if (!hasBytes(data, 12, len)) {
								return;
							}

							byte[] contentBytes = new byte[len];
							index = 12;
							System.arraycopy(data, index, contentBytes, 0, len);
							String contentString = ByteUtil
									.getStringFromByteArray(contentBytes, 0,
											len);

							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONArray(contentString);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								final String url = jsonObject.getString("url");

								Log.i("zhujian", "seqBytes2:" + seqBytes[0]);
								Log.i("zhujian", "len2:" + len);
								Log.i("zhujian", "contentString:" + contentString);
								Log.i("zhujian", "url:" + url);
								
								// One reply format serves both uploads. This flag says whether the
								// url belongs to the reunification file or to the head of
								// tipFiles.
								if(isUploadingReunificationFile)
								{
									reunificationStudentUrl=url;
									//上传reunification文件
									new Thread(){
										@Override
										public void run() {
											// "&c=upload" is joined with '&', so the url from the
											// server is used as if it already carries a query
											// string.
											HttpSendFile httpSendFile=new HttpSendFile(url+"&c=upload", reunificationfFilePath, new HttpSendFile.HttpSendFileListener() {
												
												@Override
												public void onSuccess(MessageEntity messageEntity, int serverTime) {
													isUploadingReunificationFile=false;
													// With no tip files queued, message 2 goes on to
													// submit the group data. Otherwise the next tip
													// file's name is sent to get its upload url, and
													// that reply comes back through message 1 again.
													if(handler!=null&&tipFiles.size()==0)
													{
														handler.sendEmptyMessage(2);
													}
													if(tipFiles.size()>0&&tipFiles.get(0).exists())
													{
														List<byte[]> fileNameList = new ArrayList<byte[]>();
														
														File tipfile=tipFiles.get(0);
														byte[] filenameBytes = tipfile.getName().getBytes();
														byte[] fileBytes = filenameBytes;
														// Name record: a type byte of 1, a 2-byte name
														// length, then the name bytes. For "a.png" that is 1
														// + 2 + 5 = 8 bytes. The buffer may be larger than
														// what was written, so only position() bytes are
														// copied out.
														IoBuffer buffer = IoBuffer.allocate(10);
														buffer.setAutoExpand(true);
														buffer.put((byte) 1);
														buffer.put(ByteUtil.shortToByte((short)fileBytes.length));
														buffer.put(fileBytes);
														
														byte[] fbs = buffer.array();
														int flen = buffer.position();
														byte[] flags = new byte[flen];
														System.arraycopy(fbs, 0, flags, 0, flen);
														fileNameList.add(flags);
														// Stopping and restarting the -1013 timer makes its
														// timeout count from this request, not from an
														// earlier one.
														MsgManager.stopTimerTaskMsg(-1013);
														MsgManager.startTimerTaskMsg(-1013);
														notice_group_file_add_req(fileNameList);
													}
													
												}
												
												@Override
												public void onProgress(MessageEntity messageEntity) {
													
												}
												
												@Override
												public void onFail(MessageEntity messageEntity, int serverTime) {
													isUploadingReunificationFile=false;
													if (myProgress != null&& myProgress.isShowing()) {
														myProgress.dismiss();
													}
												}
											});
											httpSendFile.UpFileSocket();
										};
									}.start();
								}else
								{
									//上传大图标
									if(tipFiles.size()>0)
									{
										final File tipfile=tipFiles.get(0);
										
										// Every tip entry whose file path equals the head file's
										// absolute path gets this url, so duplicate paths all
										// share it.
										for (int i = 0; i < tipTypeEntities.size(); i++) {
											if(tipTypeEntities.get(i).getFilePath().equals(tipfile.getAbsolutePath()))
											{
												tipTypeEntities.get(i).setUrl(url);
												Log.i("lujingang", "tipName="+tipTypeEntities.get(i).getTipName()+"filename="+tipfile.getName()+"seturl:"+url);
											}
										}
										new Thread(){
											@Override
											public void run() {
												HttpSendFile httpSendFile=new HttpSendFile(url+"&c=upload", tipfile.getAbsolutePath(), new HttpSendFile.HttpSendFileListener() {
													
													@Override
													public void onSuccess(MessageEntity messageEntity, int serverTime) {
														// The head of tipFiles is removed only after a
														// successful upload. On failure it stays queued and
														// only the progress dialog is closed.
														tipFiles.remove(0);
														Log.i("lujingang", "tipefile sueccess tipFiles.size()="+tipFiles.size());
														if(handler!=null&&tipFiles.size()==0)
														{
															handler.sendEmptyMessage(2);
														}
														if(tipFiles.size()>0&&tipFiles.get(0).exists())
														{
															List<byte[]> fileNameList = new ArrayList<byte[]>();
															
															File tipfile=tipFiles.get(0);
															byte[] filenameBytes = tipfile.getName().getBytes();
															byte[] fileBytes = filenameBytes;
															IoBuffer buffer = IoBuffer.allocate(10);
															buffer.setAutoExpand(true);
															buffer.put((byte) 1);
															buffer.put(ByteUtil.shortToByte((short)fileBytes.length));
															buffer.put(fileBytes);
															
															byte[] fbs = buffer.array();
															int flen = buffer.position();
															byte[] flags = new byte[flen];
															System.arraycopy(fbs, 0, flags, 0, flen);
															fileNameList.add(flags);
															MsgManager.stopTimerTaskMsg(-1013);
															MsgManager.startTimerTaskMsg(-1013);
															notice_group_file_add_req(fileNameList);
														}
														
													}
													
													@Override
													public void onProgress(MessageEntity messageEntity) {
														
													}
													
													@Override
													public void onFail(MessageEntity messageEntity, int serverTime) {
														if (myProgress != null&& myProgress.isShowing()) {
															myProgress.dismiss();
														}
													}
												});
												httpSendFile.UpFileSocket();
											}
										}.start();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (result == 2) {
						//上传文件失败
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}

						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				else if (msg.what == 2) {
					
					Log.i("lujingang", "上传memberlist成功");
					// A false result means the submission is complete here. Otherwise the -1013
					// timer is restarted and the screen waits for a further reply.
					boolean isChanged=operateCreateGroupData(gpsState);
					MyLog.write("lujingang", "msg.what == 2 isChanged="+isChanged);
					if (!isChanged) {
						MsgManager.stopTimerTaskMsg(-1013);
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						
						// Preferences are kept per group under "NMIS" + group id. For group type
						// 10, a non-empty newNIMSXmlVersion is stored as the old version. For any
						// other type, the file is cleared.
						SharedPreferences spf=Constants.mContext.getSharedPreferences("NMIS"+groupEntity.getGroupId(), Context.MODE_PRIVATE);
						if(groupEntity.getGroupType()==10)
						{
							if(!newNIMSXmlVersion.equals(""))
							{
								SharedPreferences.Editor editor=spf.edit();
								editor.putString("oldNIMSXmlVersion", newNIMSXmlVersion);
								editor.commit();
							}
						}else
						{
							spf.edit().clear().commit();
						}
						
						finish();
					}
					else {
						MsgManager.stopTimerTaskMsg(-1013);
						MsgManager.startTimerTaskMsg(-1013);
					}
				}
				else if (msg.what == 3) {
					
					MsgManager.stopTimerTaskMsg(-1013);

					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					msgBundle.getInt("seq");
					if (!hasBytes(data, 0, 9)) {
						isCreateing = false;
						isDeleteing = false;
						return;
					}
					int index = 0;
					byte[] countBytes = new byte[2];
					System.arraycopy(data, index, countBytes, 0, 2);
					int count = ByteUtil.bytesToShort(countBytes, 0);
					Log.i("zhujian", "count:" + count);
					if (count == 0) {
						isCreateing = false;
						isDeleteing = false;
						return;
					}

					// This reply uses the same layout as message 1: a count at 0 and a 4-byte
					// value at 5. A value of 1 is success, and anything else shows the failure
					// toast and resets both busy flags.
					index = 5;
					byte[] gidBytes = new byte[4];
					System.arraycopy(data, index, gidBytes, 0, 4);
					int groupid = ByteUtil.bytesToInt(gidBytes, 0);
					Log.i("zhujian", "create group result:" + groupid);
					if (groupid == 1) {
						
						MsgManager.stopTimerTaskMsg(-1034);
						MsgManager.startTimerTaskMsg(-1034);
						if(isEditGroup){
							SharedPreferences spf=Constants.mContext.getSharedPreferences("NMIS"+groupEntity.getGroupId(), Context.MODE_PRIVATE);
							if(groupEntity.getGroupType()==10)
							{
								if(!newNIMSXmlVersion.equals(""))
								{
									SharedPreferences.Editor editor=spf.edit();
									editor.putString("oldNIMSXmlVersion", newNIMSXmlVersion);
									editor.commit();
								}
							}else
							{
								spf.edit().clear().commit();
							}
							//上传被改的成员
							Iterator<String> changedKeyIterator= changedMambers.keySet().iterator();
							List<UserEntity> changedUserList = new ArrayList<UserEntity>();
							while(changedKeyIterator.hasNext())
							{
								String key = changedKeyIterator.next();
								UserEntity userEntity=changedMambers.get(key);
								Log.i("lujingang", "changed id="+userEntity.getUserId()+"type="+userEntity.getOperateType());
								changedUserList.add(userEntity);
								
							}
							if(changedUserList.size()>0)
							{
								MsgHandler.notice_group_member_edit_req(ByteUtil
										.longToByte(groupEntity.getGroupId()),
										changedUserList);
								return;
							}else
							{
								Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					} else {
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str148, Toast.LENGTH_SHORT).show();
						isCreateing = false;
						isDeleteing = false;
					}

				}
				else if (msg.what == 4) {
					// The body is a 2-byte count followed by records that start with a type byte.
					// Type 1 skips 2 bytes and then reads an 8-byte id into topid. Type 2 skips 2
					// bytes and then reads an operate byte. Type 2 compares against topid, so a
					// type 1 record must come before it. A truncated record ends parsing.
					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					int len = msgBundle.getShort("len");
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						index += 2;
						long topid = 0l;
						for (int i = 0; i < count; i++) {

							if (!hasBytes(data, index, 1)) {
								break;
							}
							byte[] typeBytes = new byte[1];
							System.arraycopy(data, index, typeBytes, 0, 1);
							index++;
							byte type = typeBytes[0];
							switch (type) {
								case 1:
									
									index += 2;
									if (!hasBytes(data, index, 8)) {
										return;
									}
									byte[] topidBytes = new byte[8];
									System.arraycopy(data, index, topidBytes, 0, 8);
									index += 8;
									topid = ByteUtil.bytesToLong(topidBytes, 0);
									break;

								case 2:
									
									index += 2;									
									if (!hasBytes(data, index, 1)) {
										return;
									}
									byte[] operateBytes = new byte[1];
									System.arraycopy(data, index, operateBytes, 0, 1);
									byte operate = operateBytes[0];
									index++;
									
									// Operate 1 closes this screen whatever the id. Operate 3
									// closes it only for the group being edited.
									if (operate == 1) {
									
										Log.i("zhujian", "groupId:" + topid+ ";operateType:" + operate);
										finish();
									}
									else if (operate == 3) {
										
										if (topid == groupEntity.getGroupId()) {
											Log.i("zhujian", "groupId:" + topid+ ";operateType:" + operate);
											finish();

										}
									}
									break;
							}
						}
					}

				}
				else if (msg.what == 5) {
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}
					isCreateing = false;
					
					Log.i("lujingang", "成员文件保存失败");
					
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
					builder.setCommentStr(R.string.CircleEditActivity_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {						
							dialog.dismiss();
						}
					});
					builder.create().show();
					
					
				} else if (msg.what == 6) {

					isCreateing = false;
					// The screen closes only when the stop call reports true. Otherwise
					// isCreateing is just cleared.
					if (MsgManager.stopTimerTaskMsg(-1013)) {
						
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					}

				}
				else if (msg.what == 7) {

					// isDeleteing tells this screen's own delete apart from a delete notice about
					// another group. For a notice, the dialog appears only if the user is inside
					// that group.
					if (isDeleteing) {
						
						Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str120, Toast.LENGTH_SHORT).show();
						isDeleteing = false;
						setResult(RESULT_OK);
						finish();

					} else {
						//先获取这个消息对应的群组id
						long groupId=msg.getData().getLong("groupid");
						if (Constants.isInGroup) {
							if(groupId==Constants.inGroupId)
							{
						
								// The dialog is built on Constants.mContext, not this activity. It
								// cannot be cancelled, so the user must press OK, which finishes
								// the screen.
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, int which) {
										
										dialog.dismiss();
										setResult(RESULT_OK);
										finish();

									}
								});
								builder.setCommentStr(R.string.notice_str136);
								builder.setTitle(R.string.dialog_title);
								builder.setNegtiveInVisiable(true);
								MyMessageDialog dialog = builder.create();
								dialog.setCancelable(false);
								dialog.show();
							}

						}
					}
				}
				else if (msg.what == 8) {
					// While a submission is pending, this message is taken as its completion.
					// Otherwise it is a change notice for the group the user is in.
					if(isCreateing)
					{
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					}else
					{
						long groupId=msg.getData().getLong("groupid");
						if (Constants.isInGroup) {
							if(groupId==Constants.inGroupId)
							{
								// If the modify dialog is already showing, only its text is reset,
								// so repeated notices never stack dialogs.
								if(modifyDialog != null&&modifyDialog.isShowing())
								{
									modifyBuilder.setCommentStr(R.string.notice_str137);
								}else{
									
									modifyDialog.show();
								}
							}

						}
					}

				}
				else if (msg.what == 9) {
					isCreateing = false;
					try {
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
					} catch (Exception e) {
					}
					//在CreateGroupMainActivity中说明创建超时
					if(Constants.mContext!=null&&Constants.mContext instanceof CreateGroupMainActivity)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
						builder.setTitle(R.string.dialog_title);
						builder.setCommentStr(R.string.timeout_info);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					
				}
				else if (msg.what == 10) {

					Bundle bundle = msg.getData();
					int len = bundle.getInt("len");
					byte[] data = bundle.getByteArray("data");
					bundle.getInt("msgSeq");
					MyLog.write("lujingang", "notice_group_member_edit_res len="+len);
					isCreateing = false;
					// The body is a 2-byte count followed by records of a 1-byte type, a 2-byte
					// length and a value. The first record's type sits at 2, its length at 3 to 4,
					// and its value from 5. Field 1 carries the result in its first byte, and only
					// a result of 1 counts as success.
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						MyLog.write("lujingang", "notice_group_member_edit_res count="+count);
						index += 2;
						byte result = 0;
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (!hasBytes(data, index, 3)) {
									break;
								}
								byte[] typeBytes = new byte[1];
								System.arraycopy(data, index, typeBytes, 0, 1);
								index++;

								byte fieldType = typeBytes[0];
								byte[] lenBytes = new byte[2];
								System.arraycopy(data, index, lenBytes, 0, 2);
								index += 2;
								int fieldLen = ByteUtil.bytesToShort(lenBytes, 0);
								if (!hasBytes(data, index, fieldLen)) {
									break;
								}

								byte[] fileBytes = new byte[fieldLen];
								System.arraycopy(data, index, fileBytes, 0,fieldLen);
								index += fieldLen;

								if (fieldLen > 0) {
									switch (fieldType) {

									case 1:
										result = fileBytes[0];
										MyLog.write("lujingang", "notice_group_member_edit_res result="+result);
										break;
									
									}
								}

							}
						}
						if (result == 1) {
							MsgManager.stopTimerTaskMsg(-1013);
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
							if (isEditGroup) {
								Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
							}
							MyLog.write("lujingang", "notice_group_member_edit_res1");
							isCreateing = false;
							setResult(RESULT_OK);
							
							try
							{
								// On success, the local tips folder for the VIP id is deleted, or
								// folder "0" when there is no VIP id.
								if(vipUserId!=null&&!vipUserId.trim().equals(""))
								{
									String tipsPathString = Constants.getSDPath()+ "/JalsaTec/" + Constants.account
											+ "/tips"+"/"+vipUserId;
									File tipsFolder=new File(tipsPathString);
									DeleteFile(tipsFolder);
								}else
								{
									String tipsPathString = Constants.getSDPath()+ "/JalsaTec/" + Constants.account
											+ "/tips"+"/"+"0";
									File tipsFolder=new File(tipsPathString);
									DeleteFile(tipsFolder);
								}
							}catch(Exception e){}
							
							finish();

							MyLog.write("lujingang", "notice_group_member_edit_res2");
						} else {
							MsgManager.stopTimerTaskMsg(-1013);
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.notice_str148);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}

				}
				else if (msg.what == 11) {
					if(VIPVerifyDialog.myProgress != null&&VIPVerifyDialog.myProgress.isShowing())
					{
						VIPVerifyDialog.myProgress.dismiss();
					}
					int len = msg.getData().getInt("len");
					int seq = msg.getData().getInt("seq");
					byte[] data = msg.getData().getByteArray("data");
					Log.i("lujingang", "VIP_VERIFY_RES len="+len+"data.len="+data.length);
					// The progress dialog is closed before the seq check, so even a reply to an
					// older VIP request clears it. The reply is parsed only when seq matches the
					// latest request.
					if (seq != VIPVerifyDialog.vip_verify_req_seq) {
						return;
					}
					
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						MyLog.write("lujingang", "VIP_VERIFY_RES count="+count);
						index += 2;
						int result=0;
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (!hasBytes(data, index, 3)) {
									break;
								}
								byte[] typeBytes = new byte[1];
								System.arraycopy(data, index, typeBytes, 0, 1);
								index++;

								byte fieldType = typeBytes[0];
								byte[] lenBytes = new byte[2];
								System.arraycopy(data, index, lenBytes, 0, 2);
								index += 2;
								int fieldLen = ByteUtil.bytesToShort(lenBytes, 0);
								if (!hasBytes(data, index, fieldLen)) {
									break;
								}

								byte[] fileBytes = new byte[fieldLen];
								System.arraycopy(data, index, fileBytes, 0,fieldLen);
								index += fieldLen;

								if (fieldLen > 0) {
									Log.i("lujingang", "VIP_VERIFY_RES seq="+fieldType+"len="+fieldLen);
									PrivateWebEntity entity;
									switch (fieldType) {

									case 1:
										if (fileBytes.length < 4) {
											break;
										}
										result=ByteUtil.bytesToInt(fileBytes, 0);
										Log.i("lujingang", "VIP_VERIFY_RES result="+result);
										break;									
									case 2:
										// Field 2 is fixed-size, 44 bytes: a 32-byte name, then
										// 4-byte ints at 32, 36 and 40 for the maximum group
										// count, the created group count and the maximum member
										// count.
										if (fileBytes.length < 44) {
											break;
										}
										byte[] nameBytes=new byte[32];
										System.arraycopy(fileBytes, 0, nameBytes, 0, 32);
										Log.i("lujingang", "vip userName="+new String(nameBytes).trim());
										
										byte[] groupMaxNumBytes=new byte[4];
										System.arraycopy(fileBytes, 32, groupMaxNumBytes, 0, 4);
										int maxGroupNum=ByteUtil.bytesToInt(groupMaxNumBytes, 0);
										Log.i("lujingang", "vip maxGroupNum="+maxGroupNum);
										
										byte[] hasCreateNumBytes=new byte[4];
										System.arraycopy(fileBytes, 36, hasCreateNumBytes, 0, 4);
										int hasCreateNum=ByteUtil.bytesToInt(hasCreateNumBytes, 0);
										Log.i("lujingang", "vip hasCreateNum="+hasCreateNum);
										
										byte[] groupMaxMemNum=new byte[4];
										System.arraycopy(fileBytes, 40, groupMaxMemNum, 0, 4);
										int groupMaxMemberNum=ByteUtil.bytesToInt(groupMaxMemNum, 0);
										
										MyLog.write("lujingang", "vip groupMaxMemberNum="+groupMaxMemberNum+"maxGroupNum="+maxGroupNum+"hasCreateNum="+hasCreateNum);
										
										if(vipUserEntity!=null)
										{
											vipUserEntity.setMaxGroupNum(maxGroupNum);
											vipUserEntity.setMaxGroupMembersNum(groupMaxMemberNum);
											vipUserEntity.setHasCreateGroupNum(hasCreateNum);
										}
										
										break;
									case 4:
										String logoUrl=new String(fileBytes).trim();
										Log.i("lujingang", "logoUrl="+logoUrl);
										break;
									case 5:
										String webUrl=new String(fileBytes).trim();
										Log.i("lujingang", "webUrl="+webUrl);
										break;
									case 6:
										// Field 6 needs at least 386 bytes: a 128-byte title, 256
										// bytes of information, and a 2-byte icon url length at
										// 384. Then come the icon url, a 2-byte content length and
										// the content url. Each variable part is bounds-checked
										// before it is copied.
										if (fileBytes.length < 386) {
											break;
										}
										entity=new PrivateWebEntity();
										
										byte[] titleBytes=new byte[128];
										System.arraycopy(fileBytes, 0, titleBytes, 0, 128);
										String title=new String(titleBytes).trim();
										entity.setTitle(title);
										Log.i("lujingang", "title="+title);
										
										byte[] infoBytes=new byte[256];
										System.arraycopy(fileBytes, 128, infoBytes, 0, 256);
										String infoString=new String(infoBytes).trim();
										Log.i("lujingang", "information="+infoString);
										entity.setInformation(infoString);
										
										int startIndex=384;
										byte[] iconLenBytes=new byte[2];
										System.arraycopy(fileBytes, startIndex, iconLenBytes, 0, 2);
										int urlLen1=ByteUtil.bytesToShort(iconLenBytes, 0);
										startIndex+=2;
										if(!hasBytes(fileBytes, startIndex, urlLen1))
										{
											break;
										}
										if(urlLen1>0)
										{
											byte[] iconUrlBytes=new byte[urlLen1];
											System.arraycopy(fileBytes, startIndex, iconUrlBytes, 0, urlLen1);
											String url1=new String(iconUrlBytes);
											entity.setIconUrl(url1);
											Log.i("lujingang", "url1="+url1);
											
											startIndex+=urlLen1;
										}
										if(!hasBytes(fileBytes, startIndex, 2))
										{
											break;
										}
										byte[] contentLenBytes=new byte[2];
										System.arraycopy(fileBytes, startIndex, contentLenBytes, 0, 2);
										int contentLen=ByteUtil.bytesToShort(contentLenBytes, 0);										
										if(contentLen>0)
										{
											startIndex+=2;
											if(!hasBytes(fileBytes, startIndex, contentLen))
											{
												break;
											}
											byte[] contentUrlBytes=new byte[contentLen];
											System.arraycopy(fileBytes, startIndex, contentUrlBytes, 0, contentLen);
											String url2=new String(contentUrlBytes);
											Log.i("lujingang", "url2="+url2);
											entity.setContentUrl(url2);
										}
										
										break;
									case 10:
										try {
											String vipId = new String(fileBytes).trim();										
											vipUserEntity.setVIPID(vipId);
										} catch (Exception e) {
										}
										break;
									case 11:
										try {
											String codeId = new String(fileBytes).trim();										
											vipUserEntity.setVIP_code_ID(codeId);
										} catch (Exception e) {
										}
										break;
									}
								}

							}
						}
						// A verified VIP is applied only while the switch is off and quota
						// remains. For example, a maximum of 5 with 5 created leaves 0, so the
						// limit dialog appears instead.
						if (result==1) {
							if(vipState==0)
							{
								if(vipUserEntity.getMaxGroupNum()-vipUserEntity.getHasCreateGroupNum()>0){
									vipState = 1;
									iv_switch_vip_group.setImageResource(R.mipmap.switch_on_icon);
									tv_vip_info.setVisibility(View.GONE);
									vipUserId = VIPVerifyDialog.VIPId;
									vipCodeId = vipUserEntity.getVIP_code_ID();
									
									boolean isSupportSMS=false;
									boolean isSupportEmail=false;
									boolean isSupportSMSAlert=false;
									// The SMS, email and alert switch states follow which message
									// types msgTypeList already holds.
									for (int i=0;i<msgTypeList.size(); i++) {
										if(msgTypeList.get(i).getMessageType()==10)
										{
											isSupportSMS=true;
										}else if(msgTypeList.get(i).getMessageType()==11)
										{
											isSupportEmail=true;
										}else if(msgTypeList.get(i).getMessageType()==7)
										{
											isSupportSMSAlert=true;
										}
									}
									
									
									// The map is keyed by the id as a string. Without an entry,
									// only the alert row is hidden, and the SMS and email rows
									// keep their current visibility.
									if(JNIMsgProxy.vipUserMap.get(""+vipUserId)!=null)
									{
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportAlert())
										{
											if(isSupportSMSAlert)
											{
												lay_basic_alert.setVisibility(View.VISIBLE);
												isUseAlert = true;
											}else{
												lay_basic_alert.setVisibility(View.VISIBLE);
											}
										}else
										{
											lay_basic_alert.setVisibility(View.GONE);
										}
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportSMS())
										{
											if(isSupportSMS)
											{
												iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
												tv_sms_info.setVisibility(View.GONE);
												lay_switch_sms.setVisibility(View.VISIBLE);
											}else
											{
												iv_switch_sms.setImageResource(R.mipmap.switch_off_icon);
												tv_sms_info.setVisibility(View.VISIBLE);
												lay_switch_sms.setVisibility(View.VISIBLE);
											}
										}else
										{
											
											lay_switch_sms.setVisibility(View.GONE);
											
										}
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportEmail())
										{
											if(isSupportEmail)
											{
												lay_switch_email.setVisibility(View.VISIBLE);
												iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
												tv_email_info.setVisibility(View.GONE);
											}else
											{
												lay_switch_email.setVisibility(View.VISIBLE);
												iv_switch_email.setImageResource(R.mipmap.switch_off_icon);
												tv_email_info.setVisibility(View.VISIBLE);
											}
										}else
										{
											
											lay_switch_email.setVisibility(View.GONE);
											
										}
									}else
									{
										lay_basic_alert.setVisibility(View.GONE);
									}
									tv_vip_code.setText(vipUserId+"");
									
									
									// The reunification row is shown for every group type except
									// 9.
									if(groupEntity.getGroupType()!=9)
									{
										reunication_lay.setVisibility(View.VISIBLE);
									}else
									{
										reunication_lay.setVisibility(View.GONE);
									}
									
								}else
								{
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
									builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str17)+" "+vipUserEntity.getMaxGroupNum()+".");
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {						
											dialog.dismiss();
										}												
									});
									builder.setNegtiveInVisiable(true);
									builder.create().show();
								}
							}
							
						}else if(result==5006)
						{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str4);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}else if(result==5007)
						{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str5);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}else{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str6);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					}
				}else if (msg.what == 12) {
					
					try {
						if(Constants.mContext!=null&&Constants.mContext instanceof CreateGroupMainActivity)
						{
							if(VIPVerifyDialog.myProgress != null&&VIPVerifyDialog.myProgress.isShowing())
							{
								VIPVerifyDialog.myProgress.dismiss();
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str6);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					} catch (Exception e) {
					}

				}	

			}

		};

	}
	
	/**
	 * Checks that length bytes exist at offset without computing offset + length, so a huge length
	 * cannot overflow int and pass. A null array or a negative offset or length returns false,
	 * which rejects a negative length decoded from the stream. For a 9-byte array, (5, 4) passes
	 * because 5 <= 9 - 4, and (6, 4) fails.
	 */
	private static boolean hasBytes(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	private void initListeners() {
		iv_vip_tag2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				MyVIPDescribeInfoDialog.Builder builder = new MyVIPDescribeInfoDialog.Builder(CreateGroupMainActivity.this);
				builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {						
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// The loading dialog can be dismissed by the user, so later dismiss calls first check
		// isShowing().
		myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);

		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);

		iv_switch_basic_panic.setOnClickListener(this);
		reunication_lay.setOnClickListener(this);
		tip_lay.setOnClickListener(this);
		iv_switch_email.setOnClickListener(this);
		iv_switch_sms.setOnClickListener(this);

		iv_switch_gps_type.setOnClickListener(this);

		img_back.setOnClickListener(this);
		tv_common_right.setOnClickListener(this);

		linelay_add_managers.setOnClickListener(this);
		linelay_add_members.setOnClickListener(this);

		iv_switch_member_audit.setOnClickListener(this);

		lay_basic_alert.setOnClickListener(this);

		btn_delete_group.setOnClickListener(this);
		iv_switch_vip_group.setOnClickListener(this);
		iv_switch_one_way.setOnClickListener(this);

		et_group_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// groupName is static and trimmed on every edit, so it always reflects the current
				// field text.
				groupName = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}
}
