package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.RecordAudioView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")public class InternalNoticeSendActivity extends BaseActivity implements
		SpellCheckerSession.SpellCheckerSessionListener{
	NoticeReceiver noticeReceiver;
	List<InternalNotice> myInternalNotices;
	ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
	boolean isSpecialNotice=false;
	PullToRefreshListView historyNoticeListView;
	public static boolean isHidden=false;
	View picView;
	View videoView;
	View audioView;
	byte sendType;
	public static Handler handler;
	Dialog dialog;
	FrameLayout bottom_frame_lay;
	LinearLayout lay_record_audio;
	RippleBackground record_audio_anim;
	ImageView iv_audio_icon,iv_record_audio_cancel,iv_select_audio,iv_delete_audio;
	TextView tv_audio_time;
	boolean isNeedStop=false;
	String recordPath;
	EditText et_chat_content;
	View audio_record_lay;
	boolean isStop;
	
	private void showPicMenu(String res1, String res2, String cancel){
        // The soft keyboard is toggled only while the static isHidden is false. The flag is set
        // first, so opening a menu again does not toggle the keyboard back on.
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
		if (picView == null) {
			picView = findViewById(R.id.pic_lay);
		}
		picView.setVisibility(View.VISIBLE);
		bottom_frame_lay.setVisibility(View.VISIBLE);
		LinearLayout lay1=(LinearLayout)picView.findViewById(R.id.lay1);
		LinearLayout lay2=(LinearLayout)picView.findViewById(R.id.lay2);
		LinearLayout lay3=(LinearLayout)picView.findViewById(R.id.lay3);
		TextView text1=(TextView)picView.findViewById(com.google.android.gms.R.id.text1);
		TextView text2=(TextView)picView.findViewById(com.google.android.gms.R.id.text2);
		TextView text3=(TextView)picView.findViewById(R.id.text3);
        // A null label hides its row instead of showing empty text.
        if (res1!=null)
            text1.setText(res1);
        else
        	lay1.setVisibility(View.GONE);

        if (res2!=null)
            text2.setText(res2);
        else
        	lay2.setVisibility(View.GONE);

        if (cancel!=null)
            text3.setText(cancel);
        else
        	lay3.setVisibility(View.GONE);
		// Listeners are set again on every open, and each call replaces the previous listener.
		lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Both file pickers use request code 0. Only sendType (3 here, 2 in the video
				// menu) and chooseType differ between them.
				sendType=3;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setClass(InternalNoticeSendActivity.this,
						com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity.class);
				intent.putExtra("chooseType", 2);
				startActivityForResult(intent, 0);
			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
       			try {
       				String contentStr=""+et_chat_content.getText().toString();
    				// The limit counts encoded bytes, not characters. With UTF-8, 40 three-byte
    				// characters make 120 bytes and are refused. Any error while reading the text
    				// skips the check and the launch goes ahead.
    				if(contentStr.getBytes().length>100){
    					Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
    					return;
    				}
       			} catch (Exception e1) {
       			}
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				isNeedStop=false;	
				// Before the camera opens, the pending -1025 timer message is cancelled. If
				// vibration is running, NoticeGroupsActivity also gets message 15.
				MsgManager.stopTimerTaskMsg(-1025);
		        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
		        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
		        }				
				Intent intent=new Intent();
				intent.putExtra("isSpecialNotice", isSpecialNotice);
				intent.putExtra("groupId", groupId);
				intent.setClass(InternalNoticeSendActivity.this, TakePicActivity.class);
				// The menu path uses request code 1, while the direct takePic and recordVideo
				// paths use 101 and 102.
				startActivityForResult(intent, 1);				
			}
		});
		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
			
			}
		});
	}
	private void showAudioMenu(String res1, String res2, String cancel) {
		if (!isHidden) {
			isHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// This is reset on every audio open, before the length check can return early.
		Constants.isStop=false;
		   	 	try {
		   	 		String contentStr=""+et_chat_content.getText().toString();
					if(contentStr.getBytes().length>100){
						Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
						return;
					}
		   	 	} catch (Exception e1) {
		   	 	}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		isNeedStop = false;
		
		Intent intent=new Intent();
   	 	intent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
   	 	stopService(intent);
   	 	try {
				// This blocks the calling thread for half a second between stopping the player
				// service and starting to record.
				Thread.sleep(500);
		} catch (InterruptedException e1) {
				e1.printStackTrace();
		}
   	 	Date cDate = new Date();
		// The pattern yields 17 digits down to milliseconds, so for a time of 09:05:03.042 the
		// clock part reads 090503042. Two recordings started in the same second still get
		// different file names.
		SimpleDateFormat sfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	 	String timestamp =sfDate.format(cDate);
	 	// The target path is fixed before recording starts, because the finish callback renames
	 	// the recording to exactly this path and sends that path on.
	 	recordPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account
				+ "/organization/" + Constants.account + "/notice/"
				+ "record" + "/"+noticeReceiver.getId()+"/"+ BusinessLoginActivity.shorNum+timestamp+ ".mp4";
		// This is the parent folder of recordPath. It has to exist before the rename in
		// recordFinished, since a rename cannot create missing directories.
		File f_record = new File(Constants.getSDPath() + "/JalsaTec/"
				+Constants. account + "/" + "organization" + "/"
				+Constants. account + "/" + "notice" + "/"
				+ "record" + "/"+noticeReceiver.getId());
		if (!f_record.exists()) {
			f_record.mkdirs();
		}		
		RecordAudioView rav=new RecordAudioView(iv_record_audio_cancel, iv_audio_icon, groupId+"", bottom_frame_lay, InternalNoticeSendActivity.this, audio_record_lay, lay_record_audio, iv_select_audio, iv_delete_audio, record_audio_anim, tv_audio_time, new RecordAudioView.RecordAudioListener() {
			
			@Override
			public void recordFinished(String path) {
				File oldPath=new File(path);
				// The file is moved from the recorder's own location to the per-receiver path. The
				// message below always carries recordPath, not the original path.
				oldPath.renameTo(new File(recordPath));
				Message msg=new Message();
				msg.what=3;
				Bundle b=new Bundle();
				b.putString("path", recordPath);
				b.putByte("sendType",(byte) 1);
				b.putString("info",et_chat_content.getText().toString());
				msg.setData(b);
				if (handler!=null) {
					// Message 3 carries the path, sendType 1 and the current text, and goes out
					// one second late. If the static handler is null, the recording is not
					// reported at all.
					handler.sendMessageDelayed(msg, 1000);
				}
				
			}
		});
		rav.showAudioRecord();
	}
	public void recordVideo(){
    	   	 	try {
    	   	 		String contentStr=""+et_chat_content.getText().toString();
					if(contentStr.getBytes().length>100){
						Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
						return;
					}
    	   	 	} catch (Exception e1) {
    	   	 	}
		MsgManager.stopTimerTaskMsg(-1025);
        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
        }			
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		isNeedStop = false;
		intent.setClass(InternalNoticeSendActivity.this,RecordVideoActivity.class);
		intent.putExtra("groupId", ""+groupId);
		startActivityForResult(intent, 102);		
	}
	public void takePic(){
   	 	try {
   	 		String contentStr=""+et_chat_content.getText().toString();
			if(contentStr.getBytes().length>100){
				Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
				return;
			}
   	 	} catch (Exception e1) {
   	 	}
		isNeedStop = false;
		MsgManager.stopTimerTaskMsg(-1025);
        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
        }			
		Intent intent=new Intent();
		intent.putExtra("isSpecialNotice", isSpecialNotice);
		intent.putExtra("groupId", groupId);
		intent.setClass(InternalNoticeSendActivity.this, TakePicActivity.class);
		startActivityForResult(intent, 101);		
	}	
	private void showVideoMenu(String res1, String res2, String cancel) {
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }		
		if (videoView == null) {
			videoView = findViewById(R.id.video_lay);
		}
		bottom_frame_lay.setVisibility(View.VISIBLE);		
		videoView.setVisibility(View.VISIBLE);
		LinearLayout lay1=(LinearLayout)videoView.findViewById(R.id.lay1);
		LinearLayout lay2=(LinearLayout)videoView.findViewById(R.id.lay2);
		LinearLayout lay3=(LinearLayout)videoView.findViewById(R.id.lay3);
		TextView text1=(TextView)videoView.findViewById(com.google.android.gms.R.id.text1);
		TextView text2=(TextView)videoView.findViewById(com.google.android.gms.R.id.text2);
		TextView text3=(TextView)videoView.findViewById(R.id.text3);
        if (res1!=null)
            text1.setText(res1);
        else
        	lay1.setVisibility(View.GONE);

        if (res2!=null)
            text2.setText(res2);
        else
        	lay2.setVisibility(View.GONE);

        if (cancel!=null)
            text3.setText(cancel);
        else
        	lay3.setVisibility(View.GONE);		
		lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				sendType=2;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setClass(InternalNoticeSendActivity.this,
						com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity.class);
				intent.putExtra("chooseType", 1);
				startActivityForResult(intent, 0);
			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
       			try {
       				String contentStr=""+et_chat_content.getText().toString();
    				if(contentStr.getBytes().length>100){
    					Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
    					return;
    				}
       			} catch (Exception e1) {
       			}
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				MsgManager.stopTimerTaskMsg(-1025);
		        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
		        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
		        }		
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("groupId", groupId);
				isNeedStop=false;
    			intent.setClass(InternalNoticeSendActivity.this, RecordVideoActivity.class);
    	    	intent.putExtra("groupId",""+groupId);
    			startActivityForResult(intent, 1);
			}
		});
		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
			}
		});		
	}
	/**
	 * Any touch that reaches the activity closes all three menus and the bottom frame, then falls
	 * through to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (picView!=null) {
			picView.setVisibility(View.GONE);
		}
		if (audioView!=null) {
			audioView.setVisibility(View.GONE);
		}
		if (videoView!=null) {
			videoView.setVisibility(View.GONE);
		}
		bottom_frame_lay.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}	
	/**
	 * The text is trimmed before it is measured, so whitespace-only text counts as 0.
	 * showAudioMenu checks again without trimming, so 98 bytes plus 5 trailing spaces passes here
	 * (98) but is refused there (103).
	 */
	public void audioClick(){
		String contentStr=""+et_chat_content.getText().toString();
		if (contentStr==null) {
			contentStr="";
		}else {
			contentStr=contentStr.trim();
		}
		int contentLength=0;
		if (contentStr!=null && !contentStr.trim().equals("")) {
			contentLength=contentStr.trim().getBytes().length;
		}
		if(contentLength>100){
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
			return;
		}		
		showAudioMenu(getString(R.string.emergency_str219),
				getString(R.string.emergency_str222),
				getString(R.string.cancle));	
	}
	public void videoClick(){
		String contentStr=""+et_chat_content.getText().toString();
		if (contentStr==null) {
			contentStr="";
		}else {
			contentStr=contentStr.trim();
		}
		int contentLength=0;
		if (contentStr!=null && !contentStr.trim().equals("")) {
			contentLength=contentStr.trim().getBytes().length;
		}
		if(contentLength>100){
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
			return;
		}		
		showVideoMenu(getString(R.string.emergency_str218),
				getString(R.string.emergency_str221),
				getString(R.string.cancle));		
	}
	/**
	 * Static, so every instance shares it. It is compared as text in initTimeoutNotice.
	 */
	public static String groupId="";
	/**
	 * This re-stamps a notice as sent by this user now, with sendType 1, and stores it. If it
	 * belongs to the open group, it is also moved to the end of the visible list. Any exception is
	 * only logged.
	 */
	public void initTimeoutNotice(InternalNotice _in){
		try {
			_in.setsNumSender(""+BusinessLoginActivity.shorNum);
			// Time is stored in whole seconds, for example 1700000000123 ms becomes 1700000000.
			_in.setTime(System.currentTimeMillis()/1000);
			_in.setSendType((byte)1);
			NoticeDataBase noticeDataBase = new NoticeDataBase(this);
			noticeDataBase.updateNotice(_in,isSpecialNotice);			
			// Both sides are turned into strings, so a null group id compares as "null" and
			// numeric ids match their text form.
			if((""+_in.getGroupId()).equals(""+groupId)){
				try {
					// The search runs from the end and removes only the first match by mmId. The
					// add below then puts the notice last, without a duplicate entry.
					for(int i=myInternalNotices.size()-1;i>=0;i--){
							if(myInternalNotices.get(i).getMmId()==_in.getMmId()){
								myInternalNotices.remove(i);
								break;
							}				
					}						
				} catch (Exception e) {
				}				
				myInternalNotices.add(_in);
			}
			if(receiveInternalNoticeAdapter != null){
				receiveInternalNoticeAdapter.notifyDataSetChanged();
			}
			if(historyNoticeListView != null){
				// This scrolls to the last row so the re-sent notice is visible.
				historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
			}   
			
			
			
			// InternalNoticeActiviy is told only when it is the current Constants.mContext.
			if (Constants.mContext!=null && Constants.mContext instanceof InternalNoticeActiviy) {
				if (InternalNoticeActiviy.handler!=null) {
					InternalNoticeActiviy.handler.sendEmptyMessage(7);
				}
			}
		} catch (Exception e) {
			Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
		}
	}
}
