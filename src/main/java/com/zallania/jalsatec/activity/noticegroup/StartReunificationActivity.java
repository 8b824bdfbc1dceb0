/*
 * Lets a group member review reunification roles and then either start a reunification or go to
 * the screen that handles one. The screen builds a flat list of role headers, one for each entry
 * of a string resource. Each header is followed by the group members whose assigned reunification
 * type matches it, read from static fields of ChatActivity. Tapping the send control does one of
 * two things. It either collects a text, posts it to ChatActivity's handler and waits under a
 * progress dialog, or, in details mode, routes the user by role and by whether the group has an
 * ongoing reunification. Other code drives the screen through the static handler, which can
 * rebuild the list, dismiss the progress dialog or finish the screen.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ReunificationSettingAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ReunificationSetEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives spell checker callbacks: a session is opened in onResume and closed in onPause,
 * and both result callbacks are left empty.
 */
@SuppressLint("NewApi")
public class StartReunificationActivity extends BaseActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {

	ImageView backImageView;
	TextView tv_title;
	TextView tv_start_reunification;
	
	ListView lv_managers;
	ReunificationSettingAdapter adapter;
	LoadingDialog myProgress;
	/**
	 * Static so other screens can post to whichever instance registered last; onDestroy clears it
	 * only if it still points at this instance's handler.
	 */
	public static Handler handler;
	public static int sendingReq=0;
	/**
	 * True when the screen is launched with the isShowDetails extra; it switches the send control
	 * from the text prompt to reunificationClick.
	 */
	boolean isShowDetails=false;
	
	List<ReunificationSetEntity> list=new ArrayList<ReunificationSetEntity>();
	
	/**
	 * Keyboard state kept up to date by the global layout listener added in onResume; it starts as
	 * hidden.
	 */
	boolean isHidden=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On Chromebook builds the screen is kept awake while this window is shown.
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.activity_start_reunification);

		sendingReq=0;
		
		// Shared current-context pointer; handler message 1 checks that it is an instance of this
		// class before finishing.
		Constants.mContext=this;

		initView();
		initVarilad();
		initListener();
	
	}

	public void initView() {

		tv_title=(TextView) findViewById(R.id.tv_common_title);
		backImageView=(ImageView) findViewById(R.id.back_btn);
		tv_title.setText(R.string.StartReunificationActivity_str1);
		
		tv_start_reunification=(TextView) findViewById(R.id.tv_send);
		tv_start_reunification.setVisibility(View.VISIBLE);
		lv_managers=(ListView) findViewById(R.id.lv_managers);
		
		isShowDetails=this.getIntent().getBooleanExtra("isShowDetails", false);
		// The send label becomes the enter text only in details mode, and only when
		// MainActivity.ongoingReunification has an entry for the group id as a string.
		if(isShowDetails&&(ChatActivity.groupEntity!=null&&MainActivity.ongoingReunification.get(""+ChatActivity.groupEntity.getGroupId())!=null))
			tv_start_reunification.setText(R.string.reunifican_enter);

		
		
	}

	public void initVarilad() {
		// Headers get types 1..n from their position in the string array, so a member of
		// reunification type k attaches to the k-th entry; with three entries, a member of type 2
		// lands under the second.
		list.clear();
		String[] strArray=this.getResources().getStringArray(R.array.reunification_setting_array);
		for(int i=0;i<strArray.length;i++) {
			ReunificationSetEntity  reunificationSetEntity=new ReunificationSetEntity();
			reunificationSetEntity.setType(i+1);
			reunificationSetEntity.setName(strArray[i]);
			
			list.add(reunificationSetEntity);
		}
		
		// Needs ChatActivity.groupEntity to be set before this screen starts; each member's role
		// is looked up in selectAssignRoleMap by its user id as a string.
		for(int i=0;i<ChatActivity.groupEntity.getMemberList().size();i++){
			UserEntity item=ChatActivity.groupEntity.getMemberList().get(i);
			UserEntity userEntity=ChatActivity.selectAssignRoleMap.get(""+item.getUserId());
			// Members with no role entry, or with a type of 0 or less, are left out of the list.
			if(userEntity!=null&&userEntity.getReunificationType()>0) {
				// At this point the list holds only headers with distinct types, so at most one
				// header gains each member.
				for(int j=0;j<list.size();j++) {
					if(list.get(j).getType()==userEntity.getReunificationType()) {
						ReunificationSetEntity  reunificationSetEntity=new ReunificationSetEntity(); 
						reunificationSetEntity.setUserId(item.getUserId());
						reunificationSetEntity.setName(""+item.getUserName());
						list.get(j).addReunificationSetEntity(reunificationSetEntity);	
					}
				}		
			}
		}
		// Flattens the tree by inserting each header's member entries right after it at i+1; [A,
		// B(x, y), C] becomes [A, B, x, y, C]. The bound is list.size(), so the loop also visits
		// the inserted entries with the same check.
		for(int i=0;i<list.size();i++) {
			if(list.get(i).getType()>0&&list.get(i).getReunificationSetEntities().size()>0) {
				list.get(i).setExpend(true);
				list.addAll(i+1, list.get(i).getReunificationSetEntities());
			}else {
				list.get(i).setExpend(true);
			}
		}
		
		// A new adapter is set over the rebuilt list rather than notifying the old one.
		adapter=new ReunificationSettingAdapter(StartReunificationActivity.this,list);
		lv_managers.setAdapter(adapter);

		// The handler is stored both in the static field and in ownHandler, so onDestroy can tell
		// whether a later instance has replaced it.
		handler=ownHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 finishes only if the shared context is still a screen of this class,
				// and clears isNeedFinished first.
				if(msg.what == 1){
					if(Constants.mContext!=null&&Constants.mContext instanceof StartReunificationActivity){
						ChatActivity.isNeedFinished=false;
						finish();
					}
				}else if(msg.what==2){
					
					// Message 2 rebuilds the list the same way as initVarilad, picking up changes
					// in selectAssignRoleMap or the member list.
					list.clear();
					String[] strArray=StartReunificationActivity.this.getResources().getStringArray(R.array.reunification_setting_array);
					for(int i=0;i<strArray.length;i++) {
						ReunificationSetEntity  reunificationSetEntity=new ReunificationSetEntity();
						reunificationSetEntity.setType(i+1);
						reunificationSetEntity.setName(strArray[i]);
						
						list.add(reunificationSetEntity);
					}
					
					for(int i=0;i<ChatActivity.groupEntity.getMemberList().size();i++){
						UserEntity item=ChatActivity.groupEntity.getMemberList().get(i);
						UserEntity userEntity=ChatActivity.selectAssignRoleMap.get(""+item.getUserId());
						if(userEntity!=null&&userEntity.getReunificationType()>0) {
							for(int j=0;j<list.size();j++) {
								if(list.get(j).getType()==userEntity.getReunificationType()) {
									ReunificationSetEntity  reunificationSetEntity=new ReunificationSetEntity(); 
									reunificationSetEntity.setUserId(item.getUserId());
									reunificationSetEntity.setName(""+item.getUserName());
									list.get(j).addReunificationSetEntity(reunificationSetEntity);	
								}
							}		
						}
					}
					for(int i=0;i<list.size();i++) {
						if(list.get(i).getType()>0&&list.get(i).getReunificationSetEntities().size()>0) {
							list.get(i).setExpend(true);
							list.addAll(i+1, list.get(i).getReunificationSetEntities());
						}else {
							list.get(i).setExpend(true);
						}
					}
					
					adapter=new ReunificationSettingAdapter(StartReunificationActivity.this,list);
					lv_managers.setAdapter(adapter);
					
				}else if(msg.what==3) {
					// Message 3 ends the wait started by the send dialog. It finishes only if the
					// progress dialog is still showing, so a dialog the user cancelled leaves the
					// screen open.
					try {
						if(myProgress!=null&&myProgress.isShowing()){
							myProgress.dismiss();
							ChatActivity.isNeedFinished=false;
						    finish();
						}
					}catch (Exception e) {
					}
				}else if(msg.what==4) {
					// Message 4 dismisses the progress dialog but keeps the screen open.
					try {
						if(myProgress!=null&&myProgress.isShowing()){
							myProgress.dismiss();
						    
						}
					}catch (Exception e) {
					}
				}
				super.handleMessage(msg);

			}
		};

	}

	public void initListener() {

        backImageView.setOnClickListener(this);
        tv_start_reunification.setOnClickListener(this);
       
	}
    /**
     * Opened in onResume and closed in onPause, so a session exists only while the screen is in
     * front.
     */
    private SpellCheckerSession mScs;
    private Handler ownHandler;
    /**
     * Kept so onResume can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    
    @Override
    protected void onPause() {
        if (mScs != null) {
            mScs.close();
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // Clears the static handler only if no newer instance has replaced it, such as the one
        // reunificationClick starts.
        if (handler == ownHandler)
            handler = null;
        super.onDestroy();
    }
    @SuppressLint("NewApi")
	@Override
	protected void onResume() {
    	// If opening the spell checker session fails, the error is ignored and mScs keeps its
    	// earlier value.
    	try {
            TextServicesManager tsm = (TextServicesManager) getSystemService(
                    Context.TEXT_SERVICES_MANAGER_SERVICE);
            mScs = tsm.newSpellCheckerSession(null, null, this, true);
           
    	
    	}catch (Exception e) {
		}
    	final View decordView = getWindow().getDecorView();
    	// Removing the earlier listener stops repeated resumes from stacking listeners on the
    	// decor view.
    	if (layoutListener != null)
    		decordView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    	 decordView.getViewTreeObserver()
         .addOnGlobalLayoutListener(
                 layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                     @Override
                     public void onGlobalLayout() {
                         Rect r = new Rect();

                         decordView
                                 .getWindowVisibleDisplayFrame(r);

                         // The keyboard counts as shown when the visible frame is 80% or less of
                         // the decor height; 700 px visible out of 1000 gives 0.7, so isHidden
                         // becomes false.
                         int visibleHeight = r.bottom - r.top;

                         int screenHeight = decordView.getHeight();

                         if (visibleHeight / (double)screenHeight > 0.8) { // keyboard is hidden
                            isHidden=true;
                         } else {
                             isHidden=false;
                         }

                         Log.i("devtrace", "isHidden="+isHidden);

                     }
                 });
		Constants.mContext=this;
		super.onResume();
		// finish does not return here, so the unread reset below still runs.
		if(!Constants.isActive||!Constants.isInGroup)
			finish();
		
		if(MsgHandler.mainHandler!=null){
			// Resets the background unread count and signals MsgHandler.mainHandler with message
			// 5.
			Message msg_back=new Message();
			Constants.backgroundUnReadCount=0;
			msg_back.what=5;
			MsgHandler.mainHandler.sendMessage(msg_back);
		}
		
	}
	public void onBackPressed(){
		ChatActivity.isNeedFinished=false;
		super.onBackPressed();
	}
	/**
	 * Replaces any progress dialog already showing, so only one is on screen. If the user cancels
	 * it by back or an outside touch, message 3 will no longer finish the screen.
	 */
	public void initProgressDialog(){
		if(myProgress!=null&&myProgress.isShowing())
			myProgress.dismiss();
		myProgress=new LoadingDialog(this,R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		myProgress.show();
	}
	public void reunificationClick(){
		// Checks run in order: offline, then a missing reunification student URL, then the current
		// user's role looked up by Constants.shortNum. A user with no role entry gets no response.
		if(Constants.isOffline){
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setCommentStr(R.string.network_error);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegtiveInVisiable(true);
			builder.create().show();
			return;
		}
		
		if( ChatActivity.groupEntity.getReunificationStudentUrl()==null||ChatActivity.groupEntity.getReunificationStudentUrl().trim().equals("")) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setCommentStr(R.string.ChatActivity_str47);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			builder.setNegtiveInVisiable(true);
			builder.create().show();
			return ;
		}
		
		UserEntity userEntity=ChatActivity.selectAssignRoleMap.get(""+Constants.shortNum);
		Log.i("devtrace", "selectAssignRoleMap userEntity==null"+(userEntity==null));
		MyLog.write("devtrace", "selectAssignRoleMap userEntity==null"+(userEntity==null));
		// Type 1 goes to the operate screen if a reunification is already under way for the group.
		// Otherwise it relaunches this screen without the isShowDetails extra, so the new screen's
		// send control opens the start prompt.
		if(userEntity!=null&&userEntity.getReunificationType()==1) {
			if(ChatActivity.groupEntity!=null&&MainActivity.ongoingReunification.get(""+ChatActivity.groupEntity.getGroupId())!=null) {
				// isNeedFinished is set true when this screen hands off to another, and set false
				// when it closes by itself through back or handler messages.
				ChatActivity.isNeedFinished=true;
				Intent intent=new Intent(this,ReunificationOperateActivity.class);
				this.startActivity(intent);
				this.finish();
			}else {
				ChatActivity.isNeedFinished=true;
				Intent intent=new Intent(this,StartReunificationActivity.class);
				this.startActivity(intent);
				this.finish();
			}
			
		}else if(userEntity!=null){
			// Other roles cannot start a reunification: with none ongoing they only see a message,
			// and otherwise they go to the operate screen.
			if(ChatActivity.groupEntity!=null&&MainActivity.ongoingReunification.get(""+ChatActivity.groupEntity.getGroupId())==null) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(R.string.ChatActivity_str26);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return ;
			}else {
				ChatActivity.isNeedFinished=true;
				Intent intent=new Intent(this,ReunificationOperateActivity.class);
				this.startActivity(intent);
				this.finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.tv_send:	
		{
			
			// Details mode routes by role; otherwise the user types a message of up to 200
			// characters to start the reunification.
			if(isShowDetails){
				reunificationClick();
			}else {
				
				MyEditDialog.Builder builder = new MyEditDialog.Builder(this);
				builder.setTitle(R.string.StartReunificationActivity_str3);
				builder.setEditTextMaxLen(200);
				builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The entered text is read from MyEditDialog's static info field.
						String str=MyEditDialog.info;
						// Message 49 is sent only if ChatActivity has registered its handler. The
						// progress dialog is shown either way and waits for message 3 or 4 on this
						// screen's handler.
						if(ChatActivity.handler!=null){
							Message m=new Message();
							m.what=49;
							
							Bundle data=new Bundle();
							data.putString("start_reunification_info", str);
							m.getData().putAll(data);
							ChatActivity.handler.sendMessage(m);
						}
						initProgressDialog();
						// toggleSoftInput is called only when the layout listener saw the keyboard
						// open, since toggling a hidden keyboard would show it.
						if(!isHidden){
							isHidden=true;
							 InputMethodManager imm = (InputMethodManager) StartReunificationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
							 imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
						
					}
				});
				builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			
		}
			break;

		}
	}
	/**
	 * Spell checker results are not used.
	 */
	@Override
	public void onGetSentenceSuggestions(
			SentenceSuggestionsInfo[] results) {
		
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
		
	}
}
