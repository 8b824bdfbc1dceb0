package com.zallania.jalsatec.activity.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.SafetyCenterChannelsDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SafetySubscribedChannelDao;
import com.zallania.jalsatec.adapter.ApplyAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.ServiceAcceptListener;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知中心列表页
 */
public class NotificationCenterActivity extends BaseActivity implements View.OnClickListener, ServiceApplyListener, ServiceAcceptListener {
	TextView tv_title, tv_submit;
	LinearLayout lay_title;
	ImageView backImageView;
	ApplyAdapter adapter;

	private SwipeMenuListView lv_apply;
	SwipeMenuCreator creator;
	GroupEntity operateGroupEntity;

	private static final int MESSAGE_ID_NEW_APPLYINFO = 1;
	public static final int MESSAGE_ID_JOIN_APPLY_RES = 2;
	private static final int MESSAGE_ID_NEW_APPLYINFOLIST = 3;
	private static final int MESSAGE_ID_REFRESH = 4;
	private static final int MESSAGE_ID_OTHER_ACCEPT = 5;
	private static final int MESSAGE_ID_GROUP_MODORDELETE = 6;

	public static Handler handler = null;

	private static Map<Integer, JoinApplyEntity> tempDeleteOperateMap = new HashMap<Integer, JoinApplyEntity>();
	
	File membersFile;

	ProgressDialog myProgress;
	int quitReqSeq = 0;
	int joinReqSeq = 0;
	
	List<Object> list = new ArrayList<Object>();
	LoadingDialog joinProgress;
	LoadingDialog declineApplyProgress;
    LoadingDialog quitProgress;
    int declineReqSeq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			// On Chromebooks the screen stays on while this page is open.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_notification_center);
		initView();
		initListener();
		initVarilad();
	}

	@Override
	protected void onResume() {

		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			// 添加到申请消息监听列表
			JNIMsgProxy.SERVICE_LISTENERS.add(this);
			JNIMsgProxy.ACCEPT_LISTENERS.add(this);
			ApplyDao applyDao=new ApplyDao(this);
			applyDao.updateAllRead();
		}

		Constants.mContext = this;
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// The background unread count is cleared before code 5 is posted to the main handler,
			// and only when that handler exists.
			Constants.backgroundUnReadCount = 0;

			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		Constants.isStop = false;
		super.onResume();
		initRefresh();
		// The refresh runs before this check, so an inactive app still builds the list briefly
		// before closing.
		if (!Constants.isActive) {
			finish();
		}
	}

	private void initRefresh() {


		if (Constants.softClientType != 2) {
		// Non-DA clients show channels first and stored apply records after them, because the
		// sorted channels are inserted at index 0. DA clients (type 2) show channels only.
		List<Object> list = new ApplyDao(this).findAll();
		if (adapter == null) {
			
			// This sorts the shared static channel list in place, so other readers see the new
			// order too.
			Collections.sort(NotificationCenterActivity.safetyChannels, SortUtils.channelComparator);
			list.addAll(0, NotificationCenterActivity.safetyChannels);
			adapter = new ApplyAdapter(NotificationCenterActivity.this, list);
			adapter.setListener(this);
			lv_apply.setAdapter(adapter);
		} else {
			Collections.sort(NotificationCenterActivity.safetyChannels, SortUtils.channelComparator);
			list.addAll(0, NotificationCenterActivity.safetyChannels);
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
		}
            }else{

		                List<Object> list = new ArrayList<Object>();
			if (adapter == null) {
				
				Collections.sort(NotificationCenterActivity.safetyChannels, SortUtils.channelComparator);
				list.addAll(0, NotificationCenterActivity.safetyChannels);
				adapter = new ApplyAdapter(NotificationCenterActivity.this, list);
				adapter.setListener(this);
				lv_apply.setAdapter(adapter);
			} else {
				Collections.sort(NotificationCenterActivity.safetyChannels, SortUtils.channelComparator);
				list.addAll(0, NotificationCenterActivity.safetyChannels);
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}

	    }
	}

	public void initView() 
	{

		lay_title = (LinearLayout) this.findViewById(R.id.common_actionbar);
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notification_center);

		backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
		tv_submit = (TextView) lay_title.findViewById(R.id.tv_send);
		tv_submit.setVisibility(View.INVISIBLE);

		backImageView.setVisibility(View.VISIBLE);

		lv_apply = (SwipeMenuListView) this.findViewById(R.id.lv_apply);
	}

	@SuppressWarnings("unchecked")
	public void initVarilad() {
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		myProgress.setCancelable(true);
		
		
		// Channels load from the database only while the shared list is empty. A list already
		// filled by another screen or by message 9 is reused as is.
		if(safetyChannels.size()==0){
		SafetyCenterChannelsDao safetyCenterChannelsDao=new SafetyCenterChannelsDao(this);
		 safetyChannels=safetyCenterChannelsDao.getChannels();
		}
		joinProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		joinProgress.setCancelable(true);
		joinProgress.setCanceledOnTouchOutside(true);
		declineApplyProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		declineApplyProgress.setCancelable(true);
		declineApplyProgress.setCanceledOnTouchOutside(true);
		quitProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		quitProgress.setCancelable(true);
		quitProgress.setCanceledOnTouchOutside(true);
		

		Collections.sort(NotificationCenterActivity.safetyChannels, SortUtils.channelComparator);
		list.addAll(0, NotificationCenterActivity.safetyChannels);
		adapter = new ApplyAdapter(NotificationCenterActivity.this, list);
		adapter.setListener(this);
		lv_apply.setAdapter(adapter);
		
		// 如果不是DA客户端时 才能使用滑动删除功能
		if (Constants.softClientType != 2) {
			

			creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					deleteItem.setTitle(R.string.notification_center_str1);
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					deleteItem.setWidth((int) getResources().getDimension(R.dimen.applt_swipe_item_width));
					// set item title fontsize
					deleteItem.setTitleSize(getResources().getDimensionPixelOffset(R.dimen.content_normal_text));
					// set item title font color
					deleteItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};

			// set creator
			lv_apply.setMenuCreator(creator);

			// listener item click event
			lv_apply.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
				{

					try 
					{

						// 该条申请记录
						JoinApplyEntity entity = (JoinApplyEntity) list.get(position);
						// 发送拒绝此加入请求的消息
						long groupId = entity.getGroupId();
						// The user id is narrowed to int because only 4 bytes are sent for it. A
						// value above Integer.MAX_VALUE keeps just its low 32 bits.
						int userId = (int) entity.getUserId();
						byte[] byte_userid = ByteUtil.longToByte(groupId);

						List<byte[]> userIdAndresult = new ArrayList<byte[]>();
						// Each entry is 5 bytes: the 4 bytes of the user id, then one result byte.
						// A decline sends 2 here and an accept sends 1 in onAccept, so the layout
						// must stay identical across all three senders.
						byte[] byte_temp = new byte[5];
						byte[] byte_temp1 = ByteUtil.int2byte(userId);
						byte[] byte_temp2 = new byte[] { 2 };
						System.arraycopy(byte_temp1, 0, byte_temp, 0, 4);
						System.arraycopy(byte_temp2, 0, byte_temp, 4, 1);
						userIdAndresult.add(byte_temp);

						declineReqSeq = MsgHandler.notice_group_join_apply_result_info_req(byte_userid, userIdAndresult);
						// The entity is parked under the request sequence until the result
						// arrives. The map is static, so pending entries outlive this activity
						// instance.
						tempDeleteOperateMap.put(declineReqSeq, entity);
						if (declineApplyProgress != null && !declineApplyProgress.isShowing()) {
							declineApplyProgress.show();
						}
						
					} catch (Exception e) 
					{

					}
					return false;
				}
			});
		}

		// The handler is static and is replaced each time this activity is created. Callbacks post
		// here so database and adapter work runs on the thread that created it, the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == MESSAGE_ID_NEW_APPLYINFO) {
					// 收到一条新的申请信息
					JoinApplyEntity entity = (JoinApplyEntity) msg.obj;
					// A new join apply is stored with state 1, and the database row id is set on
					// the entity before it enters the adapter, so later deletes can find the row.
					if (entity.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
						entity.setState((byte) 1);

						// 存储消息
						long autoId = new ApplyDao(NotificationCenterActivity.this).add(entity);
						entity.setAutoId(autoId);
						adapter.add(entity);
					} else if (entity.getApplyFlag() == Constants.FLAG_JOIN_CANCEL || entity.getApplyFlag() == Constants.FLAG_JOIN_REJECTED) {
						// 收到其他副组长的拒绝消息时 删除此条申请记录
						new ApplyDao(Constants.mContext).delete(entity);
						adapter.delete(entity);
					}
				} else if (msg.what == MESSAGE_ID_JOIN_APPLY_RES) {
					Bundle bundle = msg.getData();
					int msgSeq = bundle.getInt("msgSeq");
					int result = bundle.getInt("result");

				
					// The dialog is closed only for the reply to the latest swipe decline. Accept
					// and cancel from the adapter send requests without showing this dialog, so
					// their replies must not dismiss it.
					if (declineApplyProgress != null && declineApplyProgress.isShowing()//dialog存在;
					&&msgSeq == declineReqSeq//且消息的序列号与最后一次提交时所获得消息序列号相同时，也就是说此处dialog是由于最后提交操作而产生
					) {
						
						declineApplyProgress.dismiss();
						
					}
					// Only result 1 removes the parked entity and deletes it from the database and
					// the list. Any other result leaves the map entry in place and shows the
					// failure text.
					if (result == 1) {
						// 消息发送成功
						JoinApplyEntity entity = tempDeleteOperateMap.remove(msgSeq);

						if (entity != null) {
							new ApplyDao(NotificationCenterActivity.this).delete(entity);
							if (adapter != null) {
								adapter.delete(entity);
							}
							showAlertMessage(R.string.success);
						}

					} else {
						// 消息发送失败
						showAlertMessage(R.string.notice_str203);
					}

				} else if (msg.what == MESSAGE_ID_NEW_APPLYINFOLIST) {

					List<JoinApplyEntity> lists = (List<JoinApplyEntity>) msg.obj;
					if (lists != null && lists.size() > 0) {
						for (JoinApplyEntity entity : lists) {
							entity.setState((byte) 1);
						}
						// Every entry in the batch is marked with state 1 before the bulk insert.
						// An empty or null batch is ignored.
						long ret = new ApplyDao(NotificationCenterActivity.this).add(lists);

						if (ret > 0) {
							initRefresh();
						}
					}
				} else if (msg.what == MESSAGE_ID_REFRESH) {
					initRefresh();
				} else if (msg.what == MESSAGE_ID_OTHER_ACCEPT) {
					Bundle bundle = msg.getData();
					List<Long> userIds = (List<Long>) bundle.getSerializable("list");
					long groupid = bundle.getLong("groupid");
					// 更新数据库,删除掉已同意和拒绝的申请记录
					int updateNum = new ApplyDao(NotificationCenterActivity.this).deleteList(userIds, groupid);
					Log.i("zhujian", "updateNum :" + updateNum);
					adapter.deleteList(userIds, groupid);
				} else if (msg.what == MESSAGE_ID_GROUP_MODORDELETE) {
					Bundle bundle = msg.getData();
					byte operationType = bundle.getByte("operatetype");
					long groupid = bundle.getLong("groupid");
					ApplyDao applyDao = new ApplyDao(NotificationCenterActivity.this);
					// Only operation type 2 deletes the group's stored records. Every type still
					// asks the main screen to refresh.
					if (operationType == 2) {
						// 组已经被删除，将此组的所有记录删除掉
						applyDao.deleteByGroupId(groupid);
					}
					// 通知主页面刷新
					if (MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(27);
					}
				}else if (msg.what == 7) {
					// The channel id arrives as a long and is narrowed to int before the group's
					// apply records are deleted.
					int channelId=(int) msg.getData().getLong("groupId");
					ApplyDao applyDao = new ApplyDao(Constants.mContext);
					applyDao.deleteByGroupId(channelId);
					if (adapter != null) {
						try {
							initRefresh();
						} catch (Exception ex) {
						}
					}
				}else if (msg.what == 8) {
					Log.i("lujingang", "apply_list_res msg.what==8");
					ApplyDao applyDao = new ApplyDao(NotificationCenterActivity.this);
					// The group's stored records are cleared before the new batch is added, so the
					// batch replaces them rather than merging. An empty batch still refreshes, so
					// removals show up.
					long groupid = msg.getData().getLong("groupId");
					applyDao.deleteByGroupId((groupid));
					List<JoinApplyEntity> joinApplyEntities = (List<JoinApplyEntity>) msg.obj;
					if (joinApplyEntities != null && joinApplyEntities.size() > 0) {
						Log.i("lujingang", "apply_list_res joinApplyEntities.size=" + joinApplyEntities.size());
						for (JoinApplyEntity entity : joinApplyEntities) {
							entity.setState((byte) 1);
						}
						// The list is refreshed only when the insert reports a positive result. A
						// zero or negative return leaves the screen showing the cleared state from
						// the database.
						long ret = applyDao.add(joinApplyEntities);
						if (ret > 0) {
							initRefresh();
						}
					}else{
						initRefresh();
					}
				}else if(msg.what==9){
					try {
						// Channels are reloaded from the database only while this activity is the
						// current context, since the refresh touches this adapter.
						if (Constants.mContext != null && Constants.mContext instanceof NotificationCenterActivity) {
							NotificationCenterActivity.safetyChannels=new SafetyCenterChannelsDao(NotificationCenterActivity.this).getChannels();
							initRefresh();
						}
					} catch (Exception ex) {
					}
				}
				else if(msg.what==10){
					if (joinProgress != null) {
						joinProgress.show();
					}
					String channelID = msg.getData().getString("channelID");
					try {
						JSONObject obj = new JSONObject();
						obj.put("channel_id",channelID);
						joinReqSeq = MsgHandler.SAFETY_CHANNEL_JOIN_REQ(obj.toString());
					} catch (Exception ex) {
						
					}
				}
				else if(msg.what==11){
					if (quitProgress != null) {
						quitProgress.show();
					}
					String channelID = msg.getData().getString("channelID");
					try {
						JSONObject obj = new JSONObject();
						obj.put("channel_id",channelID);
						quitReqSeq = MsgHandler.SAFETY_CHANNEL_QUIT_REQ(obj.toString());
					} catch (Exception ex) {

					}
				}else if(msg.what==12){
					int seq = msg.getData().getInt("seq");
					String jsonData = msg.getData().getString("jsonData");
					// The spinner closes only for the reply to the latest join request, but the
					// reply's channel data is applied either way.
					if (seq == joinReqSeq) {
						if (joinProgress != null && joinProgress.isShowing()) {
							joinProgress.dismiss();
						}
					}
					try {
						JSONObject obj = new JSONObject(jsonData);
						String channel_name = obj.getString("channel_name");
						String channel_id = obj.getString("channel_id");
						String channel_logo_url = obj.getString("channel_logo_url");
						String update_time = obj.getString("update_time");
						String unreadCount = obj.getString("unread_count");
						

						SafetyChannelsEntity safetyChannelsEntity = new SafetyChannelsEntity();
						safetyChannelsEntity.setChannelId(channel_id);
						safetyChannelsEntity.setChannelName(channel_name);
						safetyChannelsEntity.setUpdateTime(update_time);
						try {
							
							int un_read_nums=Integer.parseInt(unreadCount);
							safetyChannelsEntity.setUnread_count(un_read_nums);
						} catch (Exception ex) {
							
						}
						safetyChannelsEntity.setLogoUrl(channel_logo_url);
						
						try {
							for (int i = 0; i < NoticeGroupsActivity.safetyChannelsEntities.size(); i++) {
								if (NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelId().equals(channel_id)) {
									break;
								}
							}
						} catch (Exception ex) {

						}

						SafetySubscribedChannelDao safetySubscribedChannelDao = new SafetySubscribedChannelDao(Constants.mContext);
						// Memory lists and the subscription table change only for a channel not
						// yet stored. A repeat reply for a known channel only refreshes the views.
						if (!safetySubscribedChannelDao.checkSafetyChannelExits(safetyChannelsEntity)) {
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setChannel(true);
							groupEntity.setNoticeGroupName(channel_name);
							// An empty or null id becomes "0" so the unread key and Long.parseLong
							// below get a value. The entity built above keeps the original id.
							if(channel_id == null || channel_id.equals("")){
								channel_id = "0";
							}
							try {
								int un_read_nums=Integer.parseInt(unreadCount);
								// The unread count is stored per account under "channel_<id>". If
								// the count is not an integer, nothing is stored and the rest
								// still runs.
								SharedPreferences settings4 = getSharedPreferences(Constants.account+"unread_info", 0);
								SharedPreferences.Editor localEditor4 = settings4.edit();
								localEditor4.putInt("channel_"+channel_id, un_read_nums);
								localEditor4.commit();
								MyLog.write("safetyChannelsEntity", "unread="+un_read_nums+"channel_id="+channel_id);
							} catch (Exception ex) {

							}
							// A non-numeric channel id throws here. The outer catch then skips the
							// subscription insert, the adapter refresh and the notice-group
							// notification.
							groupEntity.setGroupId(Long.parseLong(channel_id));
							groupEntity.setLogoUrl(channel_logo_url);
							NoticeGroupsActivity.channelsGroups.add(groupEntity);
							NoticeGroupsActivity.safetyChannelsEntities.add(safetyChannelsEntity);
							NoticeGroupsActivity.list.add(groupEntity);
							safetySubscribedChannelDao.insertSafetyCenterChannel(safetyChannelsEntity);
						}
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (NoticeGroupsActivity.handler != null) {
							NoticeGroupsActivity.handler.sendEmptyMessage(6);
						}
					} catch (Exception ex) {
						
					}
				}else if(msg.what==13){
					int seq = msg.getData().getInt("seq");
					String jsonData = msg.getData().getString("jsonData");
					// As with joins, only the reply to the latest quit closes the spinner. The
					// channel is removed regardless.
					if (seq == quitReqSeq) {
						if (quitProgress != null && quitProgress.isShowing()) {
							quitProgress.dismiss();
						}
					}
					try {
					JSONObject obj = new JSONObject(jsonData);
					String channel_id = obj.getString("channel_id");

					SafetyChannelsEntity safetyChannelsEntity = new SafetyChannelsEntity();
					safetyChannelsEntity.setChannelId(channel_id);
					try {
						int temp_i = 0;
						for (temp_i = 0; temp_i < NoticeGroupsActivity.safetyChannelsEntities.size(); temp_i++) {
							if (NoticeGroupsActivity.safetyChannelsEntities.get(temp_i).getChannelId().equals(channel_id)) {
								NoticeGroupsActivity.safetyChannelsEntities.remove(temp_i);
								break;
							}
						}
					} catch (Exception ex) {

					}
					try {
						for (int i = 0; i < NoticeGroupsActivity.channelsGroups.size(); i++) {
							// Group ids are compared as decimal text against the channel id
							// string, so "007" would not match group 7.
							if ((NoticeGroupsActivity.channelsGroups.get(i).getGroupId() + "").equals(channel_id)) {
								NoticeGroupsActivity.channelsGroups.remove(i);
								break;
							}
						}
					} catch (Exception ex) {

					}
					try {
						int temp_i = 0;
						for (temp_i = 0; temp_i < NoticeGroupsActivity.safetyChannelsEntities.size(); temp_i++) {
							if (NoticeGroupsActivity.safetyChannelsEntities.get(temp_i).getChannelId().equals(channel_id)) {

								NoticeGroupsActivity.safetyChannelsEntities.remove(temp_i);
								break;
							}
						}
					} catch (Exception ex) {

					}
					try {
						for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
							if ((NoticeGroupsActivity.list.get(i).getGroupId() + "").equals(channel_id)) {
								NoticeGroupsActivity.list.remove(i);
								break;
							}
						}
					} catch (Exception ex) {

					}
					new SafetySubscribedChannelDao(Constants.mContext).deleteChannelById(channel_id);
					// Downloaded news for the channel sits under the account's folder on external
					// storage, keyed by channel id. It is deleted with the subscription and its
					// news rows.
					File deletefile = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + channel_id);

					FileUtils.deleteFileDirSafelyDeleteDir(deletefile);

					new SafetyNewsDao(Constants.mContext).deleteSafetyNewsEntityByChannelId(channel_id);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (NoticeGroupsActivity.handler != null) {
						NoticeGroupsActivity.handler.sendEmptyMessage(6);
					}
					} catch (Exception ex) {
					
					}
				}
				// Every message, whatever its code, ends by sending 30 to the main screen.
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(30);
				}
			}
		};
	}

	public void initListener() 
	{
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back_btn:
			onBackPressed();
			break;
		
		}
	}

	@Override
	protected void onPause()
	{
		
		super.onPause();

		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			// 移除 消息监听
			JNIMsgProxy.SERVICE_LISTENERS.remove(this);
			JNIMsgProxy.ACCEPT_LISTENERS.remove(this);
		}
	}

	@Override
	protected void onStop() 
	{

		// This pairs with onResume setting the flag false.
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	// 收到申请的回调
	@Override
	public void onJoinApply(JoinApplyEntity entity) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_ID_NEW_APPLYINFO;
			msg.obj = entity;
			handler.sendMessage(msg);
		}
	}

	// 点击了接受
	@Override
	public void onAccept(JoinApplyEntity entity) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			long groupId = entity.getGroupId();
			int userId = (int) entity.getUserId();
			byte[] byte_userid = ByteUtil.longToByte(groupId);

			List<byte[]> userIdAndresult = new ArrayList<byte[]>();
			byte[] byte_temp = new byte[5];
			byte[] byte_temp1 = ByteUtil.int2byte(userId);
			byte[] byte_temp2 = new byte[] { 1 };
			System.arraycopy(byte_temp1, 0, byte_temp, 0, 4);
			System.arraycopy(byte_temp2, 0, byte_temp, 4, 1);
			userIdAndresult.add(byte_temp);

			int reqSeq = MsgHandler.notice_group_join_apply_result_info_req(byte_userid, userIdAndresult);
			tempDeleteOperateMap.put(reqSeq, entity);
		}
	}

	// 点击了拒绝
	@Override
	public void onCancel(JoinApplyEntity entity) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			long groupId = entity.getGroupId();
			int userId = (int) entity.getUserId();
			byte[] byte_userid = ByteUtil.longToByte(groupId);

			List<byte[]> userIdAndresult = new ArrayList<byte[]>();
			byte[] byte_temp = new byte[5];
			byte[] byte_temp1 = ByteUtil.int2byte(userId);
			byte[] byte_temp2 = new byte[] { 2 };
			System.arraycopy(byte_temp1, 0, byte_temp, 0, 4);
			System.arraycopy(byte_temp2, 0, byte_temp, 4, 1);
			userIdAndresult.add(byte_temp);

			int reqSeq = MsgHandler.notice_group_join_apply_result_info_req(byte_userid, userIdAndresult);
			tempDeleteOperateMap.put(reqSeq, entity);
		}
	}

	// 申请列表回调
	@Override
	public void onJoinApplyList(List<JoinApplyEntity> list) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			Message msg = Message.obtain();
			msg.what = 8;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}

	// 群组被删除或编辑 回调
	@Override
	public void onUpdate(long groupid, byte operatetype) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putByte("operatetype", operatetype);
			bundle.putLong("groupid", groupid);
			msg.setData(bundle);
			msg.what = MESSAGE_ID_GROUP_MODORDELETE;
			handler.sendMessage(msg);
		}
	}

	// 其他管理员处理了这些申请 回调
	@Override
	public void onFreshAccepted(List<Long> list, long groupid) {
		// 停靠DA客户端
		if (Constants.softClientType != 2) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_ID_OTHER_ACCEPT;
			Bundle bundle = new Bundle();
			// The cast throws if the runtime list is not Serializable, so callers must pass a
			// serializable list.
			bundle.putSerializable("list", (Serializable) list);
			bundle.putLong("groupid", groupid);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * This list is shared by all instances and other screens. It is filled from the database only
	 * when empty.
	 */
	public static List<SafetyChannelsEntity> safetyChannels = new ArrayList<SafetyChannelsEntity>();
}
