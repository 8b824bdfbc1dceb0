package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.CreateXml;
import com.zallania.support.ReadXmlFile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener
{
	/**
	 * These static fields are shared by every instance and must be set before the activity uses
	 * them.
	 */
	public static MyTipOption recordTipOption;
	public static TipTypeEntity tipTypeEntity;
	public static TipEntity tipEntity;
	public static boolean isAnonymous = false;
	public static Map<String, String> anoymousTipReportNoticeIds = new HashMap<String, String>();
	/**
	 * Sequences of sent tip requests, used as a set. The values are always empty.
	 */
	public static Map<String, String> tipReqIds = new HashMap<String, String>();		
	LoadingDialog operateProgress;
	List<MyTipOption> myTipOptions = new ArrayList<MyTipOption>();
	public static Handler handler;
	TipReportLineLayoutAdapter tipReportLineLayoutAdapter;

	/**
	 * true means the soft keyboard is assumed hidden. The field is shared across instances.
	 */
	public static boolean isHidden = true;
	public void sendTips()
	{
		File file = new File(tipFilePath);
		// build the tip XML content
		new CreateXml().createTipXml(myTipOptions, file.getName(), ""+ ChatActivity.groupEntity.getGroupId());
		this.file = new File(tipFilePath);
		Log.i("tipdebug","tip file.exists()=" + this.file.exists());
		// Nothing is sent unless createTipXml actually produced the file at tipFilePath. Its
		// length is sent with the request.
		if(this.file.exists())
		{
			String tipName = tipTypeEntity.getTipName();

			// Anonymous reports use a different state code. A nonzero state code from a resend
			// overrides both values.
			byte stateCode = 7;
			if(isAnonymous)
			{
				stateCode = 12;
			}
			// 8-byte id (0) followed by the 64-byte tip name
			byte[] msgBodyDummy = new byte[72];
			byte[] msgBodyDummy1 = ByteUtil.longToByte(0);
			byte[] msgBodyDummy2 = new byte[64];
			// The tip name's bytes go into a zeroed 64-byte field. Longer names are cut at 64
			// bytes and shorter ones are zero-padded.
			System.arraycopy(tipName.getBytes(), 0, msgBodyDummy2, 0, Math.min(tipName.getBytes().length, 64));
			System.arraycopy(msgBodyDummy1, 0, msgBodyDummy, 0, 8);
			System.arraycopy(msgBodyDummy2, 0, msgBodyDummy, 8, 64);
			// A resend reuses the stored message content as the JSON body. It also keeps its own
			// state code, unless that code is 0, in which case the 7 or 12 chosen above stays.
			if(reSendMessageEntity != null)
			{
				tipJsonStr = reSendMessageEntity.getMessageContent();
				if(reSendMessageEntity.getStateCode()!=0)
				{
					stateCode = (byte)reSendMessageEntity.getStateCode();
				}
			}
			byte[] tmp = null;
			tmp = ByteUtil.int2byte((int)Constants.shortNum);
			byte[] b1 = new byte[64];
			String mname = Constants.loginUser.getName();
			if(mname == null)
			{
				mname = "";
			}

			// The sender name gets the same 64-byte cut and zero padding as the tip name. A null
			// name is treated as empty.
			if(mname.getBytes().length <= 64 )
			{
				System.arraycopy(mname.getBytes(), 0, b1, 0, mname.getBytes().length);
			}
			else
			{
				System.arraycopy(mname.getBytes(), 0, b1, 0, 64);
			}
			
			Log.i("tipdebug", "NOTICE_SEND_REQ groupEntity.getGroupId()" + groupEntity.getGroupId() + "file.getName()=" +this.file.getName());
			// The returned sequence is the key used in tipReqIds and anoymousTipReportNoticeIds.
			// Both maps use it as a decimal string with an empty value, so they act as sets.
			seqTipSeq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(), (byte)18, tipJsonStr, this.file.getName(), stateCode,  groupEntity.getGroupRoleType(), (byte)0, (short)0, 
					null, (int)this.file.length(), 0, null, null, null, 0L, 0, msgBodyDummy, null, null,b1,tmp, null, null, null);
			// The sequence goes into anoymousTipReportNoticeIds only when the tip name matches no
			// entry of ChatActivity.myRevTipList. The match ignores case and surrounding spaces. A
			// failure while scanning skips that step but still records the sequence in tipReqIds
			// below.
			boolean isTipReceivers = false;
			try
			{
				for(int i = 0 ; i < ChatActivity.myRevTipList.size() ; i++)
				{
					String info = ChatActivity.myRevTipList.get(i);
					if(info != null && info.trim().toLowerCase().equals((""+tipName).trim().toLowerCase()))
					{
						isTipReceivers = true;
					}
				}
				Log.i("tipdebug", "isTipReceivers=" + isTipReceivers);
				if(!isTipReceivers)
				{
					anoymousTipReportNoticeIds.put(""+seqTipSeq, "");
				}
			}catch(Exception e)
			{
				
			}
			
			MsgManager.startTimerTaskMsg(-1019);
			tipReqIds.put(""+seqTipSeq, "");

		}
	}
	long getTipId;
	long tipId;
	MessageEntity reSendMessageEntity;
	File file;
	String locationInfo = "";
	String commengInfo = "";
	String closeInfo = "";
	String tipJsonStr = "";
	String tipFilePath = "";
	double latitude = 0;
	double longitude = 0;
	String address = "";
	GroupEntity groupEntity;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("tipdebug","requestCode="+requestCode + (data != null));
		if(requestCode == 1)
		{
			if(data != null)
			{
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				address = data.getStringExtra("address");
				if(address == null)
				{
					address = "";
				}
				locationInfo = address;
				Log.i("tipdebug","latitude="+latitude+"longitude="+longitude+"address="+address);
				for(int i = 0 ; i < myTipOptions.size() ; i++)
				{
					// Every option tagged "Location" gets the picked coordinates. A missing
					// address becomes empty.
					if(myTipOptions.get(i).getTag().equals("Location"))
					{
						myTipOptions.get(i).setAddress(locationInfo);
						myTipOptions.get(i).setLatitude(latitude);
						myTipOptions.get(i).setLongitude(longitude);
					}
				}
			}
		}
		else if(requestCode == 2)
		{
			if(data != null)
			{
				try{
					String picPath = data.getStringExtra("path");
					if(picPath == null)
					{
						return;
					}
					Log.i("tipdebug", "requestCode picPath=" + picPath);
					File file = new File(picPath);
					if(file.exists())
					{
						File picDir = new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupEntity.getGroupId() + "/image" );
						String destPicPath;
						if(!picDir.exists())
						{
							picDir.mkdirs();
						}
						// The picture is moved, not copied, into the account's per-group image
						// folder. It gets a millisecond-timestamp name, so repeated picks do not
						// collide.
						destPicPath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupEntity.getGroupId()+"/image" + "/"+System.currentTimeMillis()+".jpg";
						file.renameTo(new File(destPicPath));
						for(int i = 0 ; i < myTipOptions.size() ; i++)
						{
							if(myTipOptions.get(i).getTag().equals("Multimedia"))
							{
								List<MyTipOption> currentList = myTipOptions.get(i).getOptions();
								for(int j = 0 ; j < currentList.size() ; j++)
								{
									if(currentList.get(j).getTag().equals("Picture"))
									{
										// Only the Picture child whose id equals recordTipOption's
										// id is filled. The break ends just the inner scan, so
										// every Multimedia group is still searched.
										if(currentList.get(j).getId()==recordTipOption.getId())
										{
											currentList.get(j).setName(file.getName());
											currentList.get(j).setValue(destPicPath);	
											currentList.get(j).setFileLength((int)file.length());
											break;
										}
									}
								}
							}
						}
					}
				}catch(Exception e)
				{
					Log.i("tipdebug", "requestCode picPath error=" + e.toString());
				}
			}
		}
		else if(requestCode == 3)
		{
			if(data != null)
			{
				String videoPath = null;
				// The caller may return the video path inside a "bundle" extra or as a plain
				// "path" extra. The bundle takes precedence when present.
				Bundle b = data.getBundleExtra("bundle"); 
				if(b != null)
				{
					videoPath = b.getString("path");
				}
				else
				{
					videoPath = data.getStringExtra("path");
				}

				if(videoPath != null)
				{
					Log.i("tipdebug", "requestCode videoPath=" + videoPath+"recordTipOption.id="+recordTipOption.getId());
					File file = new File(videoPath);
					if(file.exists())
					{
						for(int i = 0 ; i < myTipOptions.size() ; i++)
						{
							if(myTipOptions.get(i).getTag().equals("Multimedia"))
							{
								List<MyTipOption> currentList = myTipOptions.get(i).getOptions();
								for(int j = 0 ; j < currentList.size() ; j++)
								{
									if(currentList.get(j).getTag().equals("Video"))
									{
										Log.i("tipdebug", "optionid=" + currentList.get(j).getId());
										// This matches by recordTipOption's id, so recordTipOption
										// must be set before the video picker is started.
										if(currentList.get(j).getId()==recordTipOption.getId())
										{
											currentList.get(j).setName(file.getName());
											currentList.get(j).setValue(videoPath);
											currentList.get(j).setFileLength((int)file.length());
											break;
										}
									}
								}
							}
						}
					}
				}

			}
		}
		else if(requestCode == 9)
		{
			if(data != null)
			{
				// Request 9 only acts on result code 100, and only while the adapter and its
				// handler exist.
				if(resultCode == 100 && tipReportLineLayoutAdapter != null)
				{
					if(TipReportLineLayoutAdapter.handler != null)
					{
						TipReportLineLayoutAdapter.handler.sendEmptyMessage(1);
					}
				}
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void copyFile(String destFileName, File file)
	{
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			FileOutputStream fileOutputStream = new FileOutputStream(new File(destFileName));
			// Copies in 2 KB chunks. Any error is swallowed and leaves the destination as far as
			// it got.
			byte[] copybuffer = new byte[2*1024];
			int readBytes = 0;
			while ((readBytes = fileInputStream.read(copybuffer)) != -1) {  
				fileOutputStream.write(copybuffer, 0, readBytes);
			}
			fileInputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) 
		{
			
		}
	}

	LinearLayout confirm_lay;
	LinearLayout close_lay;
	LinearLayout forward_lay;
	LinearLayout submit_lay;
	
	ImageView btn_confirm; 
	ImageView btn_submit; 
	ImageView btn_forward; 
	ImageView btn_close; 

	View split1;
	View split2;
	View split3;
	
	boolean isReading = false;
	public static int tip_operate_seq = 0;
	public static int seqTipSeq = 0;

	public void initOperateLayBtn(int tiptype ,int action_type)
	{
	
		// Only tip type 1 with action type 1 shows the single confirm button. Every other
		// combination shows submit, forward and close. split1 is hidden in every case.
		if(tiptype == 1 )
		{
			if( action_type == 1 )
			{
			

				btn_confirm.setVisibility(View.VISIBLE);
				btn_submit.setVisibility(View.GONE);
				btn_forward.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
				
				close_lay.setVisibility(View.GONE);
				confirm_lay.setVisibility(View.VISIBLE);
				forward_lay.setVisibility(View.GONE);
				submit_lay.setVisibility(View.GONE);

				split1.setVisibility(View.GONE);
				split2.setVisibility(View.GONE);
				split3.setVisibility(View.GONE);
			}
			else
			{
			

				btn_confirm.setVisibility(View.GONE);
				btn_submit.setVisibility(View.VISIBLE);
				btn_forward.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
				
				close_lay.setVisibility(View.VISIBLE);
				confirm_lay.setVisibility(View.GONE);
				forward_lay.setVisibility(View.VISIBLE);
				submit_lay.setVisibility(View.VISIBLE);

				split1.setVisibility(View.GONE);
				split2.setVisibility(View.VISIBLE);
				split3.setVisibility(View.VISIBLE);
			}
		}
		else
		{
		

			btn_confirm.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_forward.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.VISIBLE);
			
			close_lay.setVisibility(View.VISIBLE);
			confirm_lay.setVisibility(View.GONE);
			forward_lay.setVisibility(View.VISIBLE);
			submit_lay.setVisibility(View.VISIBLE);

			split1.setVisibility(View.GONE);
			split2.setVisibility(View.VISIBLE);
			split3.setVisibility(View.VISIBLE);
		}
	
	}
	public void showCommentDialog(final int type)
	{
		if(Constants.isOffline)
		{
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
			builder.setCommentStr(R.string.network_error);
			builder.setTitle(R.string.dialog_title);

			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			builder.setNegtiveInVisiable(true);

			builder.create().show();
			return;
		}
		MyEditDialog.Builder builder = new MyEditDialog.Builder(TipTypeActivity.this);
		// Type 3 is close, 4 is decline and anything else is treated as comment. Close and comment
		// are prefilled with the last text sent for that action.
		if(type == 3)
		{
			builder.setTitle(R.string.TipTypeActivity_str42);
			if(closeInfo!=null && !closeInfo.trim().equals(""))
			{
				builder.setCommentInfo(closeInfo);
			}
		}else if(type == 4)
		{
			builder.setTitle(R.string.DeclineTipDialogTitle);
		}else
		{
			builder.setTitle(R.string.CommentTipDialogTitle);
			if(commengInfo!=null && !commengInfo.trim().equals(""))
			{
				builder.setCommentInfo(commengInfo);
			}
		}
		// Input is limited to 512 characters for every type.
		builder.setEditTextMaxLen(512);
		builder.clearHint(true);
		if(type == 1)
		{
			builder.setEditTextChangedListener(true);
		}
		builder.setHint(getString(R.string.TipTypeActivity_str32));
		builder.setPositiveButton(R.string.Send, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(type == 1)//commment
				{
					commengInfo = MyEditDialog.info;
					

					// Connectivity is checked again on Send, since it can change while the dialog
					// is open. The typed text is already kept in commengInfo, so reopening
					// restores it.
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}
					
					String commentStr = MyEditDialog.info;
					
					// Only a comment is rejected when empty. Close and decline are sent even with
					// no text.
					if(commentStr.equals(""))
					{
					
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.TipTypeActivity_str22);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						
						return;
					}
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq = sendSubmitTips(commentStr);
					// Prefs file name is "tip_<account>_<groupId>". A comment marks key
					// "<tipId>_2" and a close marks "<tipId>_3". A decline records nothing.
					SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);   
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(tipEntity.getTipId()+"_2", ""+tipEntity.getTipId());
					editor.commit();
			

				}
				else if(type == 3)//close
				{
					closeInfo = MyEditDialog.info;
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}


					
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq = sendCloseTips(MyEditDialog.info);
					SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);   
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(tipEntity.getTipId()+"_3", ""+tipEntity.getTipId());
					editor.commit();
			

				}
				else if(type == 4)//declineTip
				{
				
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}


					
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq=sendDeclineTips();

			

				}
				// The keyboard is toggled only when isHidden says it is showing, and the flag is
				// then reset. Toggling while it is already hidden would open it instead.
				if(!isHidden)
				{
					InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);      
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isHidden = true;
				}
			}
		});

		builder.setNegativeButton(R.string.cancle,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(!isHidden)
						{
							InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);      
							m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							isHidden = true;
						}
					}
				});

		builder.create().show();
	}

	public void downRevTipFiles()
	{
		try
		{
			final String url = tipEntity.getUrl();
			long tipId = tipEntity.getTipId();
			Log.i("tipdebug", "startActivity4 tipId=" + tipEntity.getTipId()+"getTipId="+getTipId);
			// A tip id of 0 falls back to getTipId. The cached-URL lookup below also uses this
			// resolved id.
			if(tipId == 0)
			{
				tipId = getTipId;
			}
			String furl = url;
			// fall back to the URL cached for this group's tip
			if(furl == null || furl.trim().equals(""))
			{
				try{
					// tipUrlMap is keyed first by group id, then by tip id, both as strings. Any
					// failure here leaves furl as it was.
					Map<String, String> inMap = ReadXmlFile.tipUrlMap.get(""+groupEntity.getGroupId());
					if(inMap != null )
					{
						String str = inMap.get(""+tipId);
						if(str != null)
						{
							furl = str;
						}
					}
				}catch(Exception e)
				{
					
				}
			}
				// Success and failure both clear isReading and post message 4, so the handler sees
				// the same signal either way.
				new DownFileThread(tipId, furl, new DownloadCallBack() {

					
					@Override
					public void onUpdateProgress(long id, int progress) {

					}

					@Override
					public void onDownloadSuccess(long id, String filePath) {
						isReading = false;
						if(handler != null)
						{					
							handler.sendEmptyMessage(4);
						
						}
	
				
					}

					@Override
					public void onDownloadStart(long id) {

					}

					@Override
					public void onDownloadFail(long id) {
						isReading = false;
						if(handler != null)
						{
							handler.sendEmptyMessage(4);
						}
		
					}
				}).start();
			
		}catch(Exception e)
		{
			
		}
	
	}

	public interface DownloadCallBack{
		void onUpdateProgress(long id, int progress);
		void onDownloadSuccess(long id, String filePath);
		void onDownloadStart(long id);
		void onDownloadFail(long id);
	}

	public boolean isTIPExitsResultInfo(List<MyTipOption> items)
	{
		try
		{
			for(int i = 0; i < items.size(); i++)
			{
				MyTipOption myTipOption = items.get(i);
				// This returns true as soon as any top-level option has a non-blank name or any
				// child has a non-blank value. If an exception is thrown, scanning stops and false
				// is returned.
				if(!myTipOption.getName().trim().equals(""))
				{
					return true;
				}

				List<MyTipOption> options = myTipOption.getOptions();
				if(options.size() > 0)
				{
					for(int j = 0; j < options.size(); j++)
					{
						if(!options.get(j).getValue().trim().equals(""))
						{
							return true;
						}

					}
				}

			}
		}catch(Exception e) {

		}
		return false;
	}
}
