package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener {
	NoticeReceiver noticeReceiver;
	public static String groupId = "";
	byte sendType;
	ReceiveInternalNoticeAdapter  receiveInternalNoticeAdapter;
	LinearLayout lay_chat_more;
	boolean isStop;
	EditText et_chat_content;
	boolean isAddFileLayShow;
	public static Map<String, String> managerMembers = new HashMap<String, String>();
	public static Map<String, String> panicMembers = new HashMap<String, String>();
	private SpellCheckerSession mScs;
	String talkStr;
	public static List<Member> allMembers = new ArrayList<Member>();
	public static int groupType = 0;
	int count;
	TextView tv_hint_chatinfo;
	boolean isReadingMembers;

	boolean isSpecialNotice;
	boolean isNeedStop;
	boolean isSurfaceReady;
	public static Handler handler;
	public static Handler noticeHandler;

	public void sendChooseFile(String filePath) {
		File file = new File(filePath);
		// Files over 2 MB (2,097,152 bytes) are refused with a dialog, while a file of exactly
		// that size passes. A missing file skips the check, and the caller decides what to do with
		// it.
		if (file.exists() && file.length() > 1024*1024*2) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
					InternalNoticeSendActivity.this);
			builder.setCommentStr(R.string.emergency_str227);
			builder.setNegtiveInVisiable(true);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return;
		}
		// Without a handler nothing is sent, and isStop stays as it was.
		if (handler != null) {
			isStop = true;
			// Message 3 asks the handler to send a file. It carries the path, the media type and
			// the text typed so far.
			Message msg = new Message();
			msg.what = 3;
			Bundle data = new Bundle();
			data.putString("path", filePath);
			data.putByte("sendType", sendType);
			data.putString("info", et_chat_content.getText().toString());
			msg.setData(data);
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
	}
	private void showChooseFileCheck(byte result) {
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
				InternalNoticeSendActivity.this);
		if (result == Constants.FLAG_CHECK_FILESIZE_NOEXITS) {
			builder.setCommentStr(R.string.notice_str156);
		} else if (result == Constants.FLAG_CHECK_FILESIZE_EMPTY) {
			builder.setCommentStr(R.string.notice_str157);
		} else if (result == Constants.FLAG_CHECK_FILESIZE_BIG) {
			builder.setCommentStr(R.string.notice_str158);
		}
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegtiveInVisiable(true);
		builder.create().show();
	}
	@Override
	protected void onActivityResult(int v1, int v2, Intent v3) {
		if (v1 == 12) {
			if (v2 == RESULT_OK) {
				String oldTalk = talkStr;

				talkStr = "";
				// count stops at 2. The first chosen member is shown by name, and a second one
				// replaces the name with the generic mention and ends the loop.
				count = 0;
				// one chosen member is shown by name, more than one by a generic mention
				for (int i = 0; i < allMembers.size(); i++) {
					if (count == 0) {
						if (allMembers.get(i).isChoosed()) {
							count++;
							talkStr = "@" + allMembers.get(i).getFirstName()
									+ " " + allMembers.get(i).getLastNameString();
						}
					} else {
						if (allMembers.get(i).isChoosed()) {
							count++;
							talkStr = "@"
									+ getString(R.string.emergency_str416);
							break;
						}
					}
				}
				Log.i("NoticeDebug", "setHint1 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
				if (talkStr.equals("")) {
					// With no one chosen, the hint appears only for a special notice in group type
					// 1 whose receiver has no member name. Otherwise it is cleared.
					if(isSpecialNotice && groupType == 1 && (noticeReceiver != null) && noticeReceiver.getMemberName().equals("")){
					  tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
					}else{
					  tv_hint_chatinfo.setText("");
					}
				}else{
					tv_hint_chatinfo.setText(talkStr);
				}
				if(talkStr != null && !talkStr.equals("")){
				   Message message = new Message();
				   message.what = 5;
				   message.getData().putString("info", talkStr);
				   // oldStr is added only when the previous mention had visible text.
				   if(oldTalk != null && !oldTalk.trim().equals("") ){
					   message.getData().putString("oldStr", oldTalk);
				   }
				   noticeHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 6;
					// Message 6 carries the previous mention, which may be empty or null.
					message.getData().putString("info", oldTalk);
					noticeHandler.sendMessage(message);
				}
			}
		} else if (v1 == 9) {
			if (v2 == 100) {
				String filePath = v3.getStringExtra("filePath");
				byte result = checkFileSize(filePath);
				if (result == Constants.FLAG_CHECK_FILESIZE_FIX) {
					File file =new File(filePath);
					String thumb = file.getName().toLowerCase();
					// Only the text after the last dot counts, compared in lower case. For
					// example, "Clip.MOV" gives ".mov" and type 2. A name without a dot gives ""
					// and falls through to the unsupported dialog.
					int dotIndex = thumb.lastIndexOf(".");
					String oldExtension = dotIndex >= 0 ? thumb.substring(dotIndex) : "";
					if (oldExtension != null
							&& (oldExtension.equals(".3gp")
									|| oldExtension.equals(".mp4")
									|| oldExtension.equals(".mov"))) {
						sendType = 2;
						sendChooseFile(filePath);
					} else if (oldExtension.equals(".jpg")
							|| oldExtension.equals(".gif")
							|| oldExtension.equals(".png")
							|| oldExtension.equals(".jpeg")
							|| oldExtension.equals(".bmp")) {
						sendType = 3;
						sendChooseFile(filePath);
					} else if (oldExtension.equals(".m4a")
							|| oldExtension.equals(".mp3")
							|| oldExtension.equals(".mid")
							|| oldExtension.equals(".xmf")
							|| oldExtension.equals(".ogg")
							|| oldExtension.equals(".wav")) {
						sendType = 1;
						sendChooseFile(filePath);
					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								InternalNoticeSendActivity.this);
						builder.setCommentStr(R.string.notice_file_not_support);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
					}
				} else {

					showChooseFileCheck(result);
				}
			}
		}else if(v1 == 0){
			if (v2 == 100) {
				String filePath = v3.getStringExtra("filePath");
				File checkFile = new File(filePath);
				  // File.length() is 0 for a missing file too, so a missing file also gets the
				  // "empty" message. The size limit is checked later in sendChooseFile.
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }
				  sendChooseFile(filePath);

			}
			// These branches return early so the shared block below never sends a second message
			// for the same result.
			super.onActivityResult(v1, v2, v3);
			return;
		}else if(v1==2){
			if (v2 == 100) {
				String filePath = v3.getStringExtra("filePath");
				File checkFile = new File(filePath);
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }
			    sendChooseFile(filePath);
			}
			super.onActivityResult(v1, v2, v3);
			return;
		}else if (v1 == 11){
			if (v2 == 100) {
				String file_path = v3.getStringExtra("filePath");
				File checkFile = new File(file_path);
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }

			      sendChooseFile(file_path);

			}

			super.onActivityResult(v1, v2, v3);
			return;
		}
		try {
			// Reached only for request codes not handled above.
			Constants.isStop = false;
			// Result 1000 always sends type 2, whatever the request code. The 500 ms delay
			// postpones the send after this callback returns.
			if (v2 == 1000) {
				String path = v3.getStringExtra("path");
				if(handler != null){
				String info = et_chat_content.getText().toString();
				Message msg = new Message();
				msg.what = 3;
				Bundle data = new Bundle();
				data.putString("path", path);
				data.putString("info", info);
				data.putByte("sendType", (byte)2);
				msg.setData(data);
				if(handler!= null){
					handler.sendMessageDelayed(msg, 500);
				}
		   }
			} else if (v2 == RESULT_OK) {
				String path = v3.getStringExtra("path");
				Bundle data = new Bundle();
				data.putString("path", path);
				// For RESULT_OK, 101 means type 3 and 102 means type 2. Any other code sends no
				// type at all.
				if(v1 == 101){
					data.putByte("sendType", (byte)3);
				}else if(v1 == 102){
					data.putByte("sendType", (byte)2);
				}
				data.putString("info", et_chat_content.getText().toString());
				Message msg = new Message();
				msg.what = 3;
				msg.setData(data);
				if(handler!= null){
					handler.sendMessageDelayed(msg, 500);
				}
			}
		} catch (Exception e) {
		}
		super.onActivityResult(v1, v2, v3);
	}


	private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The matrix rotates about the origin. createBitmap returns a new bitmap, and the source
		// bitmap is left as it is.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}
	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				bytes));

		Object obj = in.readObject();

		in.close();
		return obj;

	}

	@Override
	protected void onPause() {
		// The spell checker session is closed each time the screen leaves the foreground.
		if (mScs != null) {
			mScs.close();
		}
		super.onPause();
	}
	@Override
	protected void onStop() {
		// If another screen is now current, playback is stopped here. It is stopped again below in
		// every case.
		if (Constants.mContext != null && !(Constants.mContext instanceof InternalNoticeSendActivity)) {
			AudioPlayerService.playingPathString = "";
			Intent stopIntent = new Intent();
			stopIntent.setClass(this, AudioPlayerService.class);
			stopService(stopIntent);
		}

		// This clears the unread count for the group, under a separate key for special notices.
		// commit() writes synchronously before the screen stops.
		SharedPreferences shared = Constants.mContext.
				getSharedPreferences("new_notice_count"+Constants.account,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		if(isSpecialNotice){
		   editor.remove("special_"+groupId);
		}else{
		   editor.remove(""+groupId);
		}
		editor.commit();
		
		if (isNeedStop) {
			Constants.isStop = true;
		}
		AudioPlayerService.playingPathString = "";
		Intent stopIntent = new Intent();
		stopIntent.setClass(InternalNoticeSendActivity.this,
				AudioPlayerService.class);
		stopService(stopIntent);
		receiveInternalNoticeAdapter.notifyDataSetChanged();
		if (isAddFileLayShow == true) {
			lay_chat_more.setVisibility(View.GONE);
			isAddFileLayShow = false;
		}
		isStop = true;
		super.onStop();
	}

	public void setUpReady(){
		// Message 14 goes out at once if the surface is ready, otherwise after 2 seconds.
		if(isSurfaceReady){
		   if(noticeHandler != null){
			   noticeHandler.sendEmptyMessage(14);
		   }
		}else{
		   if(noticeHandler != null){
			  noticeHandler.sendEmptyMessageDelayed(14, 2000);
		   }
		}
	}
	
	public void readMembers() {
		// The flag keeps a second tap from starting a parallel read.
		if (isReadingMembers == true) {
			return;
		}
		isReadingMembers = true;

		final File file = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/" + Constants.account
				+ "/xml/group_members/" + groupId + ".xml");
		Thread thread = new Thread() {
			@Override
			public void run() {
				ReadXML readXML = new ReadXML();
				Log.i("NoticeDebug", "file.exists=" + file.exists()
						+ "fileName="+file.getName()
						+ "url=" + noticeReceiver.getUrl() + "time="
						+ noticeReceiver.getTime());
				// A fresh list is assigned, so code holding the old list never sees it partly
				// filled. The two maps are shared and are cleared in place.
				allMembers = new ArrayList<Member>();
				managerMembers.clear();
				panicMembers.clear();
				if (!file.exists()) {
					try {
						// download the member list first when no local copy exists
						readXML.downNoticeXml(noticeReceiver.getUrl(), 1,Integer.parseInt(groupId), (int) noticeReceiver.getTime());
						FileInputStream fis = new FileInputStream(file);
						readXML.readLocalNoticeXml(fis, allMembers);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						FileInputStream fis = new FileInputStream(file);
						readXML.readLocalNoticeXml(fis, allMembers);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Every exception is caught above, so the flag is always reset and a later call
				// can retry.
				isReadingMembers = false;
				super.run();
			}
		};
		thread.start();
	}
	
	public void picClick() {
		String keyWordUtf8 = "" + et_chat_content.getText().toString();
		if (keyWordUtf8 == null) {
			keyWordUtf8 = "";
		} else {
			keyWordUtf8 = keyWordUtf8.trim();
		}

		byte[] sendBuff;
		int length = 0;
		// Empty or blank text gives length 0 and passes.
		sendBuff = (keyWordUtf8 == null || keyWordUtf8.trim().equals("")) ? null
				: keyWordUtf8.trim().getBytes();
		if (sendBuff != null) {
			length = sendBuff.length;
		}
		// The limit is 100 bytes, not characters. In UTF-8, 40 three-byte characters make 120
		// bytes and are rejected.
		if (length > 100) {
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		showPicMenu(getString(R.string.emergency_str217),
				getString(R.string.emergency_str220),
				getString(R.string.cancle));
	}
}
