package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.CreateXml;
import com.zallania.support.ReadSelfFile;
import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener,
		SpellCheckerSession.SpellCheckerSessionListener {
	public static TipEntity tipEntity;

	TipReportLineLayoutAdapter tipReportLineLayoutAdapter;
	List<MyTipOption> myTipOptions = new ArrayList<MyTipOption>();

	boolean isCancelReport = false;
	String commengInfo = "";
	long clickTime = 0;
	public static int file_send_seq = 0;
	public static boolean isUpLoadTipFiles = false;

	List<MyTipOption> fileOptions = new ArrayList<MyTipOption>();
	List<MyTipOption> srcFileOptions;
	List<MyTipOption> srcMultimediaFileOptions;
	String upTipFilePath = "";

	List<String> attachmentFilePaths = new ArrayList<String>();
	List<String> needDeleteAttachmentFilePaths = new ArrayList<String>();
	String tipJsonStr = "";
	public static boolean isHasTitleOption = false;
	public static String title = "";
	String tipFilePath = "";
	GroupEntity groupEntity;
	MessageEntity reSendMessageEntity;

	public static Map<String, String> tipReqIds = new HashMap<String, String>();
	LoadingDialog myProgress;

	LoadingDialog operateProgress;
	public static boolean isHidden = true;
	long getTipId;
	public static Map<String, String> operateSendType = new HashMap<String, String>();

	public static int tip_operate_seq = 0;

	@Override
	public void onClick(View v) {
		// Taps within 1000 ms of the last accepted tap are dropped; clickTime is only refreshed
		// for a tap that gets through.
		if (System.currentTimeMillis() - clickTime < 1000) {
			return;
		}
		clickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();

			break;
		case R.id.btn_confirm:
			showCommentDialog(1);

			break;
		case R.id.tv_send:
			// With a tip already loaded and a positive id, this button opens its details instead
			// of sending a new tip.
			if (tipEntity != null && getTipId > 0) {
				Intent intent = new Intent(TipTypeActivity.this, TipDetailsActivity.class);

				startActivity(intent);
				return;
			}
			if (!isHidden) {
				InputMethodManager inputMgr11 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr11.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				isHidden = true;
			}
			// A resend goes ahead of the title and offline checks, reusing the stored tip file.
			if (reSendMessageEntity != null) {
				reSendTipFiles(reSendMessageEntity);
				return;
			}
			// A blank title blocks sending only when the form has a title option; otherwise it
			// goes out untitled.
			if (title == null || title.trim().equals("")) {
				if (isHasTitleOption) {
					TipReportLineLayoutAdapter.isNeedShowTitleErrorInfo = true;
					if (tipReportLineLayoutAdapter != null) {
						tipReportLineLayoutAdapter.notifyDataSetChangedScrollToTop();
					}
					return;
				}
			}
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			// Timer -1019 is stopped before the send; sendTipFiles starts it again only when a
			// file upload is requested.
			MsgManager.stopTimerTaskMsg(-1019);
			sendTipFiles();

			break;
		case R.id.btn_submit:
			showCommentDialog(1);

			break;
		case R.id.btn_close:
			showCommentDialog(3);

			break;
		case R.id.btn_forward:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			if (operateProgress != null) {
				operateProgress.setMessage(getString(R.string.loading));

				operateProgress.show();
			}
			// The returned sequence is kept so the forward-list reply can be matched; the progress
			// dialog is shown first when one exists.
			tip_operate_seq = MsgHandler.notice_group_Forward_list_REQ(tipEntity.getTipId());

			break;
		}
	}

	public int sendSubmitTips(final String commengInfo) {
		byte[] input_comment = commengInfo.getBytes();
		this.commengInfo = commengInfo;

		// tip id (8) + tip name (64) + sender name (32) + send time (4) + comment length (2) + comment
		byte[] bytes = new byte[input_comment.length + 32 + 64 + 8 + 4 + 2];
		// Offsets follow the layout above: 0 id, 8 tip name, 72 sender, 104 time, 108 comment
		// length, 110 comment. A 2-byte comment gives a 112-byte buffer.
		byte[] longBytes = ByteUtil.longToByte(tipEntity.getTipId());

		byte[] bytesTipName = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, bytesTipName, 0, tipName.getBytes().length);

		byte[] bytesName = new byte[32];
		String name = tipEntity.getSenderName();
		// The sender name is cut to 32 bytes; shorter names are left zero-padded by the fresh
		// array.
		if (name.getBytes().length > 32) {
			System.arraycopy(name.getBytes(), 0, bytesName, 0, 32);
		} else {
			System.arraycopy(name.getBytes(), 0, bytesName, 0, name.getBytes().length);
		}
		// Sender time is in seconds (LastSmart multiplies it by 1000), so it fits the 4-byte field
		// as an int.
		byte[] bytesTime = ByteUtil.int2byte((int) tipEntity.getSenderTime());
		byte[] bytesInputCommentLen = ByteUtil.shortToByte((short) input_comment.length);

		System.arraycopy(longBytes, 0, bytes, 0, 8);
		System.arraycopy(bytesTipName, 0, bytes, 8, 64);
		System.arraycopy(bytesName, 0, bytes, 72, 32);
		System.arraycopy(bytesTime, 0, bytes, 104, 4);
		System.arraycopy(bytesInputCommentLen, 0, bytes, 108, 2);
		if (input_comment.length > 0) {
			System.arraycopy(input_comment, 0, bytes, 110, input_comment.length);
		}
		String memo = "";
		memo = tipName + " (" + tipEntity.getSenderName() + "," + LastSmart(tipEntity.getSenderTime()) + ") :Process, "
				+ "Comments" + ": " + commengInfo;
		JSONObject json;

		String messageObj = "";
		try {
			json = new JSONObject();
			json.put("Title", title);
			messageObj = json.toString();
		} catch (Exception e) {
		}

		byte[] shortBytes = ByteUtil.int2byte((int) Constants.shortNum);

		// A null login name is sent as empty; names over 64 bytes are cut, shorter ones
		// zero-padded.
		byte[] nameByte = new byte[64];
		String fileSendName = "";
		if (Constants.loginUser.getName() != null)
			fileSendName = Constants.loginUser.getName();
		if (fileSendName.getBytes().length <= 64) {
			System.arraycopy(fileSendName.getBytes(), 0, nameByte, 0, fileSendName.getBytes().length);
		} else {
			System.arraycopy(fileSendName.getBytes(), 0, nameByte, 0, 64);
		}

		Log.i("lujingang", "NOTICE_SEND_REQ groupEntity.getGroupId()" + groupEntity.getGroupId() + "file.getName()=");
		int req_id = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(), (byte) (18),
				messageObj, "", (byte) 8 , groupEntity.getGroupRoleType(), (byte) (0), (short) 0
, null,
				0, 0 , null, null, null, 0L , 0 , null, bytes, null, nameByte, shortBytes, null,
				null, null);
		// The request id is kept in both static maps so the reply can be matched; send type "1"
		// marks a submit.
		tipReqIds.put(req_id + "", "");
		operateSendType.put("" + req_id, "1");
		return req_id;
	}

	/**
	 * Takes seconds, not milliseconds, and yields "yyyy-MM-dd,HH:mm:ss " with a trailing space,
	 * using the default time zone.
	 */
	private String LastSmart(long time) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(time * 1000);
		Formatter formatter = new Formatter(Locale.CHINA);
		String str = formatter.format("%1$tY-%1$tm-%1$td,%1$tT ", calendar1).toString();
		return str;
	}

	/**
	 * A null provider list counts as disabled; otherwise this is a plain substring test for "gps".
	 */
	public static boolean isGPSEnable(Context context) {
		String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.i("GPS", "" + str);
		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}
	}

	long totalLength = 0;

	public void sendTipFiles() {
		Date date = new Date(System.currentTimeMillis());

		// The file name is the send time to the millisecond plus ".tip", so sends within the same
		// millisecond share a name.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		final StringBuffer tipFileTime = new StringBuffer();

		tipFileTime.append(dateFormat.format(date));

		tipFileTime.append(".tip");

		tipFilePath = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/sendTip"
				+ "/" + tipFileTime.toString();
		File file = new File(tipFilePath);

		// The tip XML is written before its length is read, so totalLength starts from the new
		// file's size.
		new CreateXml().createTipXml(myTipOptions, file.getName(), ChatActivity.groupEntity.getGroupId() + "");

		tipJsonStr = "";
		totalLength = 0;
		// totalLength covers the tip file plus every existing attachment and multimedia file;
		// missing files add nothing.
		totalLength = file.length();
		try {
			JSONObject json = new JSONObject();
			json.put("Title", title);
			// If the login name is empty, the sender falls back to the name saved in this
			// account's preferences.
			if (Constants.loginUser.getName().equals("")) {
				SharedPreferences preferences = getSharedPreferences("userinfo_" + Constants.account, MODE_PRIVATE);
				String name = preferences.getString("name", "");

				json.put("Sender", name);
			} else {
				json.put("Sender", Constants.loginUser.getName());
			}
			// On any JSON failure tipJsonStr stays empty and sending continues.
			tipJsonStr = json.toString();
		} catch (Exception e) {
		}


		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Attachment")) {
					List<MyTipOption> srcAttachmentOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcAttachmentOptions.size(); j++) {
						File attechment = new File(srcAttachmentOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Multimedia")) {
					List<MyTipOption> srcMultimediaOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcMultimediaOptions.size(); j++) {
						File attechment = new File(srcMultimediaOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
		} catch (Exception e) {
		}

		Log.i("lujingang", "totalLength=" + totalLength);

		fileOptions.clear();
		attachmentFilePaths.clear();
		needDeleteAttachmentFilePaths.clear();
		srcFileOptions = new ArrayList<MyTipOption>();
		srcMultimediaFileOptions = new ArrayList<MyTipOption>();
		// Multimedia files are queued before attachments, and fileOptions.get(0) is the one
		// uploaded first, so this order sets the upload order.
		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Multimedia")) {
				List<MyTipOption> Multimedia = myTipOptions.get(i).getOptions();
				for (int j = 0; j < Multimedia.size(); j++) {
					File Multimedia2 = new File(Multimedia.get(j).getValue());
					if (Multimedia2.exists()) {
						fileOptions.add(Multimedia.get(j));
						attachmentFilePaths.add(Multimedia2.getAbsolutePath());
						// Only multimedia paths are marked for deletion; attachment paths are not.
						needDeleteAttachmentFilePaths.add(Multimedia2.getAbsolutePath());
					}
				}
				// The src lists keep every option, including ones whose files no longer exist.
				srcMultimediaFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Attachment")) {
				List<MyTipOption> attachments = myTipOptions.get(i).getOptions();
				for (int j = 0; j < attachments.size(); j++) {
					File attachment2 = new File(attachments.get(j).getValue());
					if (attachment2.exists()) {
						fileOptions.add(attachments.get(j));
						attachmentFilePaths.add(attachment2.getAbsolutePath());
					}
				}
				srcFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		// With no existing files the tip is sent at once; otherwise sending waits for the file
		// upload to start.
		if (fileOptions == null || fileOptions.size() <= 0) {
			isUpLoadTipFiles = false;

		} else {
			isUpLoadTipFiles = true;

			// request an upload slot for the first file
			Thread myThread1 = new Thread() {
				@Override
				public void run() {
					upTipFilePath = fileOptions.get(0).getValue();
					File currentUpLoadFile = new File(fileOptions.get(0).getValue());
					if (currentUpLoadFile.exists()) {
						List<byte[]> files = new ArrayList<byte[]>();
						byte[] botl = currentUpLoadFile.getName().getBytes();

						IoBuffer bb2;
						bb2 = IoBuffer.allocate(10);
						// Auto-expand lets names longer than the initial 10 bytes fit.
						bb2.setAutoExpand(true);
						bb2.put((byte) 0x01);
						byte[] inputNameLen = ByteUtil.shortToByte((short) botl.length);
						bb2.put(inputNameLen);
						bb2.put(botl);
						byte[] b1 = bb2.array();
						int len = bb2.position();

						// Only bytes up to position() are copied, because the backing array may
						// hold unused capacity.
						byte[] b2 = new byte[len];
						System.arraycopy(b1, 0, b2, 0, len);

						files.add(b2);

						MsgManager.startTimerTaskMsg(-1019);

						file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(files, null, null);
					}
					super.run();
				}
			};
			myThread1.start();
		}

		isCancelReport = false;
		// The progress dialog is shown on both paths before any send starts.
		myProgress.show();

		if (!isUpLoadTipFiles) {
			sendTips();
		}
	}

	/**
	 * Deletes files at any depth but leaves the directories themselves; a null or empty listing
	 * returns at once.
	 */
	public void DeleteFile(File file) {
		File[] childFile = file.listFiles();
		if (childFile == null || childFile.length == 0) {
			return;
		}
		for (int i = 0; i < childFile.length; i++) {
			if (childFile[i].isFile()) {
				childFile[i].delete();
			} else if (childFile[i].isDirectory()) {
				DeleteFile(childFile[i]);
			}
		}
	}

	/**
	 * Rebuilds the options from the stored tip file and replaces myTipOptions before recomputing
	 * sizes and the upload list.
	 */
	public void reSendTipFiles(MessageEntity messageEntity) {

		tipFilePath = messageEntity.getFileUrl();

		File file = new File(tipFilePath);

		Map<String, String> map = new HashMap<String, String>();
		myTipOptions = ReadSelfFile.readDefaultTipFile(false, file, map);

		tipJsonStr = "";
		totalLength = 0;
		totalLength = file.length();
		try {
			JSONObject json = new JSONObject();
			json.put("Title", title);
			if (Constants.loginUser.getName().equals("")) {
				SharedPreferences preferences = getSharedPreferences("userinfo_" + Constants.account, MODE_PRIVATE);
				String name = preferences.getString("name", "");

				json.put("Sender", name);
			} else {
				json.put("Sender", Constants.loginUser.getName());
			}
			tipJsonStr = json.toString();
		} catch (Exception e) {
		}


		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Attachment")) {
					List<MyTipOption> srcAttachmentOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcAttachmentOptions.size(); j++) {
						File attechment = new File(srcAttachmentOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Multimedia")) {
					List<MyTipOption> srcMultimediaOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcMultimediaOptions.size(); j++) {
						File attechment = new File(srcMultimediaOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}

				}
			}
		} catch (Exception e) {
		}
		Log.i("lujingang", "totalLength=" + totalLength);

		fileOptions.clear();
		attachmentFilePaths.clear();
		needDeleteAttachmentFilePaths.clear();
		srcFileOptions = new ArrayList<MyTipOption>();
		srcMultimediaFileOptions = new ArrayList<MyTipOption>();
		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Multimedia")) {
				List<MyTipOption> Multimedia = myTipOptions.get(i).getOptions();
				for (int j = 0; j < Multimedia.size(); j++) {
					File Multimedia2 = new File(Multimedia.get(j).getValue());
					if (Multimedia2.exists()) {
						fileOptions.add(Multimedia.get(j));
						attachmentFilePaths.add(Multimedia2.getAbsolutePath());
						needDeleteAttachmentFilePaths.add(Multimedia2.getAbsolutePath());
					}
				}
				// Unlike sendTipFiles, this holds the last matching group's option list itself
				// rather than a merged list.
				srcMultimediaFileOptions = myTipOptions.get(i).getOptions();
			}
		}

		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Attachment")) {
				List<MyTipOption> attachments = myTipOptions.get(i).getOptions();
				for (int j = 0; j < attachments.size(); j++) {
					File attachment2 = new File(attachments.get(j).getValue());
					if (attachment2.exists()) {
						fileOptions.add(attachments.get(j));
						attachmentFilePaths.add(attachment2.getAbsolutePath());
					}
				}
				// Likewise holds only the last attachment group's list.
				srcFileOptions = myTipOptions.get(i).getOptions();
			}
		}

		if (fileOptions == null || fileOptions.size() <= 0) {
			isUpLoadTipFiles = false;

		} else {
			isUpLoadTipFiles = true;

			// request an upload slot for the first file
			Thread myThread1 = new Thread() {
				@Override
				public void run() {
					upTipFilePath = fileOptions.get(0).getValue();
					File currentUpLoadFile = new File(fileOptions.get(0).getValue());
					if (currentUpLoadFile.exists()) {
						List<byte[]> files = new ArrayList<byte[]>();
						byte[] botl = currentUpLoadFile.getName().getBytes();

						IoBuffer bb2;
						bb2 = IoBuffer.allocate(10);
						bb2.setAutoExpand(true);
						bb2.put((byte) 0x01);
						byte[] inputNameLen = ByteUtil.shortToByte((short) botl.length);
						bb2.put(inputNameLen);
						bb2.put(botl);
						byte[] b1 = bb2.array();
						int len = bb2.position();

						byte[] b2 = new byte[len];
						System.arraycopy(b1, 0, b2, 0, len);

						files.add(b2);

						MsgManager.startTimerTaskMsg(-1019);

						file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(files, null, null);
					}
					super.run();
				}
			};
			myThread1.start();
		}

		isCancelReport = false;
		myProgress.show();

		if (!isUpLoadTipFiles) {
			sendTips();
		}
	}

}
