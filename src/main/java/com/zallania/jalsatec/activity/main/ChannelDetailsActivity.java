/*
 * Screen showing one channel's name with a button to leave it. The button shows a loading dialog,
 * sends a quit request through MsgHandler.SAFETY_CHANNEL_QUIT_REQ and keeps the returned sequence
 * number. The reply arrives as message 1 on the static handler. It removes the channel named in
 * the reply from NoticeGroupsActivity's static lists, the database, the download folder and
 * prefixed SharedPreferences keys, then notifies NoticeGroupsActivity. If the removed channel is
 * the one shown, the screen sets SafetyChannelActivity.isNeedStopActivity and finishes; the back
 * paths clear that flag instead.
 */
package com.zallania.jalsatec.activity.main;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SafetySubscribedChannelDao;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ChannelDetailsActivity extends BaseActivity {
	ImageView img_back;
	Button btn_quit_channel;
	TextView tv_common_title,tv_channel_name;
	String channelId="";

	/**
	 * Static and overwritten by each quit request. A reply whose seq differs, such as one for an
	 * earlier request, does not close the loading dialog or clear quitPending.
	 */
	public static int quitReqSeq=0;
	LoadingDialog quitProgress;

	/**
	 * Published statically so replies can be delivered here. A later instance may replace it, and
	 * ownHandler lets onDestroy clear the field only when it still holds this instance's handler.
	 */
	public static Handler handler;
	private Handler ownHandler;
	private boolean quitPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_details);
		initView();
		initListener();
		initVarilad();
	}
	
	@Override
	public void onBackPressed(){
		SafetyChannelActivity.isNeedStopActivity=false;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Constants.mContext=this;
		super.onResume();
		// finish() does not return from this method, so the unread-count reset and message 5 below
		// still run for an inactive app.
		if(!Constants.isActive){
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message messageMain = new Message();
			Constants.backgroundUnReadCount =0;
			messageMain.what = 5;
			MsgHandler.mainHandler.sendMessage(messageMain);
		}
	}

	public void initView(){
		img_back=(ImageView) findViewById(R.id.back_btn);
		tv_common_title=(TextView) findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.ChannelDetailsActivity_str2);
		tv_channel_name=(TextView) findViewById(R.id.tv_channel_name);
		btn_quit_channel=(Button) findViewById(R.id.btn_quit_channel);
	}
	
	public void initVarilad(){
		quitProgress = new LoadingDialog(ChannelDetailsActivity.this, R.layout.view_tips_loading2);
		quitProgress.setCancelable(true);
		quitProgress.setCanceledOnTouchOutside(true);
		String channelName =getIntent().getStringExtra("name");
		if(channelName!=null){
			tv_channel_name.setText(channelName);
		}
		// The id stays null when the intent has no "channelId" extra; the finish check in the
		// handler then never matches.
		channelId=getIntent().getStringExtra("channelId");
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					// Only the loading-dialog dismissal and quitPending depend on a matching seq.
					// The cleanup below runs for every message 1 and uses the channel_id from the
					// reply.
					int reqSeq=msg.getData().getInt("seq");
					String jsonData=msg.getData().getString("jsonData");
					if(reqSeq==quitReqSeq){
						quitPending = false;
						if(quitProgress!=null && quitProgress.isShowing()){
							quitProgress.dismiss();
						}
					}

					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String channelId=jsonObject.getString("channel_id");
						SafetyChannelsEntity subscribedChannel=new SafetyChannelsEntity();
                        subscribedChannel.setChannelId(channelId);
						try {
							// Each loop removes at most the first matching entry because of the
							// break, and has its own try so a failure in one list does not stop
							// the others.
							for (int i = 0; i < NoticeGroupsActivity.safetyChannelsEntities.size(); i++) {
								if (NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelId().equals(channelId)) {
									NoticeGroupsActivity.safetyChannelsEntities.remove(i);
									break;
								}
							}
						} catch (Exception e) {
						}
						try {
							for (int i = 0; i < NoticeGroupsActivity.channelsGroups.size(); i++) {
								// Group ids are turned into strings before comparing, so group 12
								// matches channel id "12".
								if ((NoticeGroupsActivity.channelsGroups.get(i).getGroupId() + "").equals(channelId)) {
									NoticeGroupsActivity.channelsGroups.remove(i);
									break;
								}
							}
						} catch (Exception e) {
						}
						try {
							for (int i = 0; i < NoticeGroupsActivity.safetyChannelsEntities.size(); i++) {
								if (NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelId().equals(channelId)) {
									NoticeGroupsActivity.safetyChannelsEntities.remove(i);
									break;
								}
							}
						} catch (Exception e) {
						}
						try {
							for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
								if ((NoticeGroupsActivity.list.get(i).getGroupId() + "").equals(channelId)) {
									NoticeGroupsActivity.list.remove(i);
									break;
								}
							}
						} catch (Exception e) {
						}

						new SafetySubscribedChannelDao(Constants.mContext).deleteChannelById(channelId);
						// The per-account download folder for this channel is deleted with its
						// contents, and its news rows are deleted right after.
						String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + channelId;
						File notesDir = new File(path);
						FileUtils.deleteFileDirSafelyDeleteDir(notesDir);
						new SafetyNewsDao(Constants.mContext).deleteSafetyNewsEntityByChannelId(channelId);
						if (NoticeGroupsActivity.handler != null) {
							NoticeGroupsActivity.handler.sendEmptyMessage(6);
						}
						try {
							SharedPreferences newsShare = getSharedPreferences(Constants.account + "_safetynews", MODE_PRIVATE);
							Editor newsEditor = newsShare.edit();
							Map<String,?> keys = newsShare.getAll();
							for(String key:keys.keySet()){
								// Keys match by prefix. For channel 12, "12_a" is removed and
								// "312_a" is kept.
								if(key.startsWith(channelId+"_")){
									Log.i("devuser","newsShare key="+key);
									newsEditor.remove(key);
								}
							}
							newsEditor.commit();
						} catch (Exception e) {
						}

						// The local channelId shadows the field, so the field is named through the
						// outer instance to compare the shown channel with the one just removed.
						if (ChannelDetailsActivity.this.channelId != null && ChannelDetailsActivity.this.channelId.equals(channelId)) {
							SafetyChannelActivity.isNeedStopActivity = true;
							ChannelDetailsActivity.this.finish();
						}
					} catch (Exception e){

					}
				}
				super.handleMessage(msg);
			}
		};

	}

	@Override
	protected void onDestroy() {
		// A quit still waiting for its reply keeps the handler: the reply does the local cleanup.
		if (handler == ownHandler && !quitPending) {
			handler = null;
		}
		super.onDestroy();
	}

	public void initListener(){
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SafetyChannelActivity.isNeedStopActivity=false;
				onBackPressed();
			}
		});
		btn_quit_channel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(quitProgress!=null){
					quitProgress.show();
				}
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("channel_id",channelId);
					// Set before the request goes out, so if onDestroy runs before the reply
					// arrives, the static handler stays published to do the cleanup.
					quitPending = true;
					quitReqSeq=MsgHandler.SAFETY_CHANNEL_QUIT_REQ(jsonObject.toString());
				}catch (Exception e){

				}
			}
		});
	}

}
