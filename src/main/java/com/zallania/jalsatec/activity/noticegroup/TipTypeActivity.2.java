package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MySendTipDraftDao;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.entity.TipDraft;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.HttpSendFile;
import com.zallania.support.ReadSelfFile;
import com.zallania.support.ReadXmlFile;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Set at the end of initVarilad and cleared on the paths that finish the screen. Every sender
	 * checks it for null first.
	 */
	public static Handler handler;
	
	TextView tv_send;
	TextView tv_title;
	LinearLayout operate_lay;
	File file;
	/**
	 * Items shown in the report. Sub-options of selected choices are spliced in right after their
	 * choice.
	 */
	List<MyTipOption> myTipOptions = new ArrayList<MyTipOption>();
	/**
	 * Independent deep copy of the options as loaded, unaffected by edits to myTipOptions.
	 */
	List<MyTipOption> srcTipOptions = new ArrayList<MyTipOption>();
	/**
	 * Outer key is a choice's name plus its choice id. Inner key is a sub-option name, mapped to
	 * the options added when that sub-option is selected.
	 */
	Map<String, Map<String, List<MyTipOption>>> selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
	List<TipDetailsEntity> infos = new ArrayList<TipDetailsEntity>();
	boolean isSendTipTypeSuccess = false;
	
	GroupEntity groupEntity;
	public static TipTypeEntity tipTypeEntity;
	public static TipEntity tipEntity;
	LoadingDialog myProgress;
	LoadingDialog operateProgress;
	LoadingDialog loadingTipStateProgress;
	
	public static boolean isAnonymous = false;
	
	public static boolean isReadingTipProcess = false;
	public static int NOTICE_SEND_OUT_INFO_SEQ = 0;
	public static int operateSeq = 1;
	
	/**
	 * Keyed first by request seq, then by the assigned tip id once the send reply arrives.
	 */
	public static Map<String,String> anoymousTipReportNoticeIds = new HashMap<String,String>();
	public static Map<String,String> tipReqIds = new HashMap<String,String>();
	public static int TIP_PROCESS_INFO_REQ_seq = 0;
	/**
	 * Request seq to tip id, so a process-info reply can be tied back to its tip.
	 */
	Map<String,String> tip_process_info_req_map = new HashMap<String,String>();
	public static boolean isHidden = true;
	/**
	 * Keyed by the tip type's name, trimmed and lower-cased.
	 */
	public static Map<String,TipDraft> tipDraftMap = new HashMap<String,TipDraft>();
	/**
	 * Request seq to operation kind ("1", "2" or "3"). It picks the error text when an operation
	 * fails.
	 */
	public static Map<String,String> operateSendType = new HashMap<String,String>();
	
	public static int tip_operate_seq = 0;
	
	public static boolean isUpLoadTipFiles = false;
	public static int file_send_seq = 0;
	public static int seqTipSeq = 0;
	
	int screenWidth = 0;
	
	int showOperateLayType = 0;
	
	ListView lv_options;
	int oldProcess = 0;
	int listType = 0;
	ScrollView scroll_tip_report;
	LinearLayout linelayout_tip_report;
	TipReportLineLayoutAdapter showTipAdapter;
	TipReportLineLayoutAdapter tipReportLineLayoutAdapter;
	
	/**
	 * Byte counts for the upload percentage in what == 15.
	 */
	long totalLength = 0;
	long processLength = 0;
	
	boolean isReadReceive = false;
	boolean isReading = false;
	boolean isReadFailedTipFile = false;
	boolean isCancelReport = false;
	
	boolean isSendTip = false;
	boolean isAddHistoryDetalis = false;
	boolean isSetAdapter = false;
	
	long getTipId;
	
	long oldUpdateTime = 0;
	long tipId;
	byte[] tipIdBytes;
	String tipTimestamp = "";
	
	/**
	 * Files still waiting for upload. Each value is a local path and is removed once that file is
	 * sent.
	 */
	List<MyTipOption> fileOptions = new ArrayList<MyTipOption>();
	List<MyTipOption> srcFileOptions;
	List<MyTipOption> srcMultimediaFileOptions;
	String upTipFilePath = "";
	List<String> attachmentFilePaths = new ArrayList<String>();
	/**
	 * Deleted after the server confirms the report (what == 2, result 1).
	 */
	List<String> needDeleteAttachmentFilePaths = new ArrayList<String>();
	
	String tipFilePath ="";
	MessageEntity reSendMessageEntity;

	/**
	 * Reports the progress-info download. The tip id comes back as a string so the receiver can
	 * ignore downloads for a tip no longer shown.
	 */
	public interface TipProcessInfoDownloadCallBack {
		void onDownloadFail(String tipId);

		void onDownloadStart();

		void onDownloadSuccess(long groupId, String filePath, String timeStamp, String tipId);

		void onUpdateProgress();
	}

	/**
	 * Reads the intent and picks one of three modes: an existing tip (tipEntity with a non-zero
	 * id), a received tip file ("tipId" extra or isReadFailedTipFile), or a new report from a
	 * draft or template. The views used here must already be bound.
	 */
	public void initVarilad() {
		isAnonymous = false;
		file_send_seq = 0;
		
		myProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		// Cancelling a dialog also dismisses it, so both listeners can run. Each only sets
		// isCancelReport, resets file_send_seq and stops the -1019 timer, so running twice changes
		// nothing.
		myProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isCancelReport = true;
				file_send_seq = 0;
				try {
					MsgManager.stopTimerTaskMsg(-1019);
				} catch (Exception e) {
				}
			}
		});
		myProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelReport = true;
				file_send_seq = 0;
				try {
					MsgManager.stopTimerTaskMsg(-1019);
				} catch (Exception e) {
				}
			}
		});

		operateProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		operateProgress.setCancelable(true);
		operateProgress.setCanceledOnTouchOutside(true);
		loadingTipStateProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		loadingTipStateProgress.setCancelable(true);
		loadingTipStateProgress.setCanceledOnTouchOutside(true);
		
		groupEntity = ChatActivity.groupEntity;
		tipTypeEntity = (TipTypeEntity) getIntent().getSerializableExtra("tip");
		tipEntity = (TipEntity) getIntent().getSerializableExtra("tipEntity");
		// An entity passed with id 0 marks a tip file that failed to read. It still goes down the
		// received-tip branch below even when the "tipId" extra is 0.
		if(tipEntity!=null&&tipEntity.getTipId()==0) {
			Log.i("lujingang", "startActivity2 tipId="+tipEntity.getTipId());
			isReadFailedTipFile = true;
			
		}
		if (tipEntity != null && tipEntity.getTipId()!=0) {
			tv_title.setText(R.string.TipTypeActivity_str39);
			if(tipEntity.getState()==1||tipEntity.getState()==2) {
				operate_lay.setVisibility(View.VISIBLE);
			}else {
				operate_lay.setVisibility(View.GONE);
			}
			// Offline, no process info is requested and the operation bar stays hidden.
			if(!Constants.isOffline) {
				byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
				byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
				try {
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
				} catch (Exception e2) {
				}
				isReadingTipProcess = true;
				TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
				// The seq is recorded so the what == 13 reply can find the tip id, and tipReqIds
				// marks it as pending.
				tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
				MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
				tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");
				
				boolean isFind = false;
				// Looks in the in-progress list first, then the submitted list. A missing list
				// throws inside the try and leaves isFind false.
				try {
					List<TipEntity> list = ChatActivity.processTipMap.get(tipEntity.getTipsName());
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getTipId()==tipEntity.getTipId()) {
							isFind = true;
							break;
						}else {
							isFind = false;
						}
					}
					if(isFind&&showOperateLayType==0) {
						if(tipEntity.getState()==1||tipEntity.getState()==2) {
							operate_lay.setVisibility(View.VISIBLE);
						}else {
							operate_lay.setVisibility(View.GONE);
						}
						if(tipEntity!=null) {
							initOperateLayBtn(listType,tipEntity.getState());
						}
					}
				} catch (Exception e) {
				}

				if(!isFind) {
					try {
						List<TipEntity> list = ChatActivity.submitTipMap.get(tipEntity.getTipsName());
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).getTipId()==tipEntity.getTipId()) {
								isFind = true;
								break;
							}
						}
						if(isFind&&showOperateLayType==0) {
							if(tipEntity.getState()==1||tipEntity.getState()==2) {
								operate_lay.setVisibility(View.VISIBLE);
							}else {
								operate_lay.setVisibility(View.GONE);
							}
							if(tipEntity!=null) {
								initOperateLayBtn(listType,tipEntity.getState());
							}
						}
					} catch (Exception e) {
					}
				}
			}else {
				operate_lay.setVisibility(View.GONE);
			}
			isReadReceive = true;
			tv_send.setVisibility(View.INVISIBLE);
			if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
				tv_send.setVisibility(View.VISIBLE);
				tv_send.setText(R.string.history);
			}
			
			// The read flag is keyed by "<tipId>_<state>", so a tip seen before counts as unread
			// again after its state changes. ChatActivity is told (message 72) only the first
			// time.
			SharedPreferences isReadPreferences = getSharedPreferences(
					"tip_" + Constants.account + "_" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
			
			String checkTipId = isReadPreferences.getString(tipEntity.getTipId() + "_" + tipEntity.getState(), "");
			
			if (checkTipId.equals("")) {
				SharedPreferences preferences = Constants.mContext.getSharedPreferences(
						"tip_" + Constants.account + "_" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(tipEntity.getTipId() + "_" + tipEntity.getState(), tipEntity.getTipId() + "");
				editor.commit();
				
				if(ChatActivity.handler!=null) {
					ChatActivity.handler.sendEmptyMessage(72);
				}
			}
			
		} else {
			tv_title.setText(R.string.TipTypeActivity_str38);
			isSendTip = true;
			tipEntity = new TipEntity();
			Log.i("lujingang", "startActivity3 tipId="+tipEntity.getTipId());
			if(operate_lay!=null) {
				operate_lay.setVisibility(View.GONE);
			}
		}
		
		getTipId = getIntent().getLongExtra("tipId", 0);
		Log.i("lujingang", "getLongExtra tipId="+getTipId);
		
		if (getTipId != 0||isReadFailedTipFile) {
			if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
				tv_send.setVisibility(View.VISIBLE);
				tv_send.setText(R.string.history);
			}
			isReadReceive = true;
			
			// Default location of a received tip. The "filePath" extra replaces it only if that
			// file exists.
			String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
					+ ChatActivity.groupEntity.getGroupId() + "/tips/" + getTipId + ".tip";
			
			try {
				String saveTipFileName_tmp = this.getIntent().getStringExtra("filePath");
				if(saveTipFileName_tmp!=null&&!saveTipFileName_tmp.equals("")) {
					File tmp = new File(saveTipFileName_tmp);
					if(tmp.exists()) {
						saveTipFileName = saveTipFileName_tmp;
					}
				}
			} catch (Exception e) {
			}
			
			if(!isReadFailedTipFile) {
				if(ChatActivity.groupEntity.getGroupRoleType()!=0) {
					String title2 = getString(R.string.TipTypeActivity_str14);
					MyTipOption myTipOption = new MyTipOption();
					myTipOption.setTag(title2);
					
					if(tipEntity.getState() != 1) {
						myTipOption.setValue("1");
						isAddHistoryDetalis = true;
					}					
				}
			}
			
			if(ChatActivity.groupEntity.getGroupRoleType()==0) {
				operate_lay.setVisibility(View.GONE);
			}
			
			// With no local copy, the file is downloaded. isReading stays true until it is parsed,
			// which keeps the shared loading dialog up.
			File file = new File(saveTipFileName);
			if (file.exists()) {
				List<MyTipOption> list = ReadSelfFile.readDefaultTipFile(false, file,selectionMap);
				if(list==null) {
					list = new ArrayList<MyTipOption>();
				}
				myTipOptions.addAll(list);
				
				showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
				// When the state still has to arrive from the server, the report is built but not
				// shown. what == 13 shows it later.
				if(showOperateLayType==1&&tipEntity.getState()==1&&!Constants.isOffline) {
					isSetAdapter = false;
				}else {
					isSetAdapter = true;
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					
				}
				
				isReading = false;
			} else {
				isReading = true;
				downRevTipFiles();
			}
			
			// Returning false lets the list still handle the touch after the keyboard is hidden.
			lv_options.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!isHidden) {
						((InputMethodManager) TipTypeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
										0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						isHidden = true;
					}
					return false;
				}
			});
		} else {
			// The template file name comes from the tip type, or from the stored message's file
			// URL when resending.
			reSendMessageEntity = (MessageEntity) getIntent().getSerializableExtra("reSendTip");
			String fileNameTmp = "";
			if(tipTypeEntity!=null) {
				fileNameTmp = tipTypeEntity.getFilePath();
			}
			String fileName = fileNameTmp;
			if(reSendMessageEntity!=null) {
				fileName = reSendMessageEntity.getFileUrl();
			}
			if (ChatActivity.groupEntity != null) {
				tipTimestamp = ChatActivity.groupEntity.getTipTimeStamp();
			}
			
			// This needs tipTypeEntity from the intent. The default instance is only created
			// further down.
			TipDraft tipDraft = tipDraftMap.get(tipTypeEntity.getTipName().trim().toLowerCase());
			
			boolean isFaile = false;
			
			if(tipDraft!=null&&isSendTip) {
				if(tipDraft.getData()!=null) {
					try {
						// Read twice so the two lists share no objects. Any failure sets isFaile,
						// which falls back to the template file below.
						myTipOptions = (ArrayList<MyTipOption>) byteArrayToObject(tipDraft.getData());
						srcTipOptions = (ArrayList<MyTipOption>) byteArrayToObject(tipDraft.getData());
					} catch (Exception e) {
						e.printStackTrace();
						isFaile = true;
					}
					if (myTipOptions == null) {
						myTipOptions = new ArrayList<MyTipOption>();
					}
				}
				
				
				if(tipDraft.getSelectionData()!=null) {
					try {
						selectionMap = (Map<String, Map<String, List<MyTipOption>>>) byteArrayToObject(tipDraft.getSelectionData());
						
						// Re-insert the saved sub-options of every selected choice after that choice
						try {
							for (int i = 0; i < myTipOptions.size(); i++) {
								MyTipOption option = myTipOptions.get(i);
								
								if (option.getTag().equals("Choice")) {
									List<MyTipOption> options = option.getOptions();
									for (int j = 0; j < options.size(); j++) {
										MyTipOption myTipOption = options.get(j);

										if (myTipOption.getValue().equals("1")) {
											// Example: if the choice at index 2 has selected
											// sub-option "A" with 3 saved items, they go in at
											// 3-5. The loop then visits them too, so nested
											// choices expand as well.
											if(selectionMap.get(option.getName()+option.getChoiceId())!=null) {
												List<MyTipOption> list = selectionMap.get(option.getName()+option.getChoiceId()).get(myTipOption.getName());
												if (list != null && i < (myTipOptions.size() - 1)) {
													myTipOptions.addAll(i + 1, list);
												} else if(list != null){
													myTipOptions.addAll(list);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
						isFaile = true;
					}
					
					if(selectionMap==null) {
						selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
					}
				}
				
				isAnonymous = tipDraft.isAnonymous();
				
				linelayout_tip_report.setVisibility(View.VISIBLE);
				scroll_tip_report.setVisibility(View.VISIBLE);
				lv_options.setVisibility(View.GONE);
				
				if(reSendMessageEntity!=null) {
					tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
				}else {
					tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
				}
				
				isReading = false;
				
				tv_send.setVisibility(View.VISIBLE);
			}else {
				// Templates live under default_tips. A missing one is downloaded using the bundle
				// stored in ChatActivity.tipDownLoadMap for this tip name, and what == 17 loads
				// it.
				String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
						+ ChatActivity.groupEntity.getGroupId() + "/default_tips";
				File file = new File(saveTipFileName+"/"+fileName);
				if(!file.exists()) {
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
					
					new Thread() {
						public void run() {

							final int msgseq = operateSeq;

							try {
								final Bundle tipDownLoadBundle = ChatActivity.tipDownLoadMap.get(tipTypeEntity.getTipName());

								String url = tipDownLoadBundle.getString("url");
								String fileName2 = tipDownLoadBundle.getString("fileName");
								String dstPath = tipDownLoadBundle.getString("dstPath");
								String memberTimestamp = tipDownLoadBundle.getString("memberTimestamp");
								long groupId = tipDownLoadBundle.getLong("groupId");
								MyLog.write("lujingang", "downTipFile 1 groupId="+groupId);
								HttpDownload httpDownload = new HttpDownload(url, fileName2, dstPath, memberTimestamp, groupId+"");
								httpDownload.downTipFile(1);
								MyLog.write("lujingang", "downTipFile 2 dstPath="+dstPath);
								if (TipTypeActivity.handler != null) {
									Message message = new Message();
									message.what = 17;
									message.getData().putString("path", dstPath + "/" + fileName2);
									TipTypeActivity.handler.sendMessage(message);
								}
							} catch (Exception e) {
							}

							super.run();
						}
					}.start();
				}else {
					myTipOptions = ReadSelfFile.readDefaultTipFile(true, file,selectionMap);
					try {
						byte[] selectionByte = null;
						try {
							ByteArrayOutputStream bo = new ByteArrayOutputStream();
							ObjectOutputStream oo;
							oo = new ObjectOutputStream(bo);
							oo.writeObject(myTipOptions);
							oo.close();
							selectionByte = bo.toByteArray();
							bo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						srcTipOptions = (List<MyTipOption>) byteArrayToObject(selectionByte);
					} catch (Exception e) {
					}
					
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					
					if(reSendMessageEntity!=null) {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
					}else {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
					
					isReading = false;
					
					tv_send.setVisibility(View.VISIBLE);
				}
			}
			
			// A draft that could not be read is replaced by the plain template, read here or after
			// download.
			if(isFaile) {
				String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
						+ ChatActivity.groupEntity.getGroupId() + "/default_tips";
				File file = new File(saveTipFileName+"/"+fileName);
				if(!file.exists()) {
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
					
					new Thread() {
						public void run() {

							final int msgseq = operateSeq;

							try {
								final Bundle tipDownLoadBundle = ChatActivity.tipDownLoadMap.get(tipTypeEntity.getTipName());

								String url = tipDownLoadBundle.getString("url");
								String fileName2 = tipDownLoadBundle.getString("fileName");
								String dstPath = tipDownLoadBundle.getString("dstPath");
								String memberTimestamp = tipDownLoadBundle.getString("memberTimestamp");
								long groupId = tipDownLoadBundle.getLong("groupId");
								MyLog.write("lujingang", "downTipFile 1 groupId="+groupId);
								HttpDownload httpDownload = new HttpDownload(url, fileName2, dstPath, memberTimestamp, groupId+"");
								httpDownload.downTipFile(1);
								MyLog.write("lujingang", "downTipFile 2 dstPath="+dstPath);
								if (TipTypeActivity.handler != null) {
									Message message = new Message();
									message.what = 17;
									message.getData().putString("path", dstPath + "/" + fileName2);
									TipTypeActivity.handler.sendMessage(message);
								}
							} catch (Exception e) {
							}

							super.run();
						}
					}.start();
				}else {
					myTipOptions = ReadSelfFile.readDefaultTipFile(true, file,selectionMap);
					
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					if(reSendMessageEntity!=null) {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
					}else {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
					isReading = false;
				}
			}
		}
		
		if(groupEntity==null) {
			groupEntity = new GroupEntity();
		}

		if (tipTypeEntity == null) {
			tipTypeEntity = new TipTypeEntity();
		}
		
		if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
			tv_send.setVisibility(View.VISIBLE);
			tv_send.setText(R.string.history);
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					int len = bundle.getShort("len");
					byte[] data = bundle.getByteArray("data");
					int msgseq = bundle.getInt("seq");
					String fileUrl = null;
					// Starts as 2 so that a reply with no tag 1 item goes down the failure path
					// and shows the error dialog.
					int result = 2;
					// Any reply stops the -1019 timer task. A later upload restarts it at the
					// file-upload step.
					MsgManager.stopTimerTaskMsg(-1019);

					// TLV list: 2-byte count, then per item 1-byte tag, 2-byte length, value
					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								// A negative length, or one that runs past the end of the buffer,
								// ends the walk. A zero length is skipped without touching the
								// switch.
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									switch (seq) {
									case 1:
										result = ByteUtil.bytesToInt(temp, 0);
										Log.i("lujingang", "result:" + result);
										break;
									case 2:
										tipId = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "tipId1:" + tipId+"msgseq="+msgseq);
										// An anonymous report is tracked under its request seq
										// until the server assigns an id. Here it is re-keyed to
										// the tip id.
										if(anoymousTipReportNoticeIds.get(""+msgseq)!=null) {
											Log.i("lujingang", "tipId2:" + tipId+"msgseq="+msgseq);
											anoymousTipReportNoticeIds.remove(""+msgseq);
											anoymousTipReportNoticeIds.put(tipId+"",tipId+"");
										}
										// Kept for what == 3, which cannot send the notice without
										// these id bytes.
										tipIdBytes = temp;
										break;
									case 3:
										fileUrl = ByteUtil.getStringFromByteArray(temp, 0, length);
										Log.i("lujingang", "fileUrl:" + fileUrl);
										break;
									case 4:
										String fileToken = ByteUtil.getStringFromByteArray(temp, 0, length);
										Log.i("lujingang", "fileToken:" + fileToken);
										break;
									case 5:
										long sendResGroupId = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "sendResGroupId:" + sendResGroupId);
										break;

									case 6:
										int sendResMessageType = temp[0];
										Log.i("lujingang", "sendResMessageType:" + sendResMessageType);
										break;

									case 7:
										long sendResPCFlag = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "sendResPCFlag:" + sendResPCFlag);
										break;
									case 9:
										int sendResTime = ByteUtil.bytesToInt(temp, 0);
										Log.i("zhujian", "sendResTime:" + sendResTime);
										if(reSendMessageEntity!=null) {
											reSendMessageEntity.setSendTime(sendResTime);
											reSendMessageEntity.setMessageTime(sendResTime);
										}
										break;
									}
								}
							}
						}
					}
					
					if (operateProgress != null && operateProgress.isShowing()) {
						operateProgress.dismiss();
					}

					MyLog.write("SendTip res", "msgseq=" + msgseq + "seqTipSeq=" + seqTipSeq+"result="+result);
					// The attachment copy runs off the UI thread. It uses tipId, which is taken
					// from tag 2 of this same reply, so the reply must carry that tag before the
					// copy starts.
					if (result == 1) {
						new Thread() {
							public void run() {

								try {
									
									for (int i = 0; i < attachmentFilePaths.size(); i++) {
										File srcfile = new File(attachmentFilePaths.get(i));
										Log.i("lujingang", "copy srcfilepath="+attachmentFilePaths.get(i));
										if(srcfile.exists()) {
											String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + tipId;
											File desFile = new File(dstPath);
											if (!desFile.exists()) {
												desFile.mkdirs();
											}
											dstPath = dstPath + "/" + srcfile.getName();
											Log.i("lujingang", "copy filepath="+dstPath);
											copyFile(dstPath, srcfile);
										}
									}		
								} catch (Exception e) {
								}
								
								super.run();
							}
						}.start();
						Log.i("lujingang", "SendTip res msgseq=" + msgseq + "seqTipSeq=" + seqTipSeq);
						// Only the reply to the latest submit (seqTipSeq) or the latest operation
						// (tip_operate_seq) acts. Replies to older requests fall through and do
						// nothing.
						if (msgseq == seqTipSeq) {
							if(reSendMessageEntity!=null) {
								MainActivity.revedMessgeIDs.put(tipId+"","");
								
								reSendMessageEntity.setMessageId(tipId);
								reSendMessageEntity.setTipId(tipId);
								reSendMessageEntity.setMessageState(2);
								new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);
							}
							// An upload URL in the reply means the tip file itself still has to be
							// sent. The -1019 timer is restarted so the upload has its own
							// timeout.
							if (fileUrl != null && !fileUrl.equals("")) {
								MsgManager.startTimerTaskMsg(-1019);
								final String url = fileUrl;

								new Thread() {
									public void run() {

										try {
											File tipFileDir = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tips");

											if (!tipFileDir.exists()) {
												tipFileDir.mkdirs();
											}
											
											// A copy is saved under tips/<tipId>.tip before upload
											// so that a resend can point at it (what == 3). The
											// final confirmation in what == 2 deletes it again.
											String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
											File srcTipFile = new File(tipFilePath);
											if(srcTipFile.exists()){
												copyFile(saveTipFileName, new File(tipFilePath));
											}
										} catch (Exception e) {
										}
										
										// "&c=upload" is appended with '&', so the server URL must
										// already carry a query string.
										HttpSendFile httpSendFile = new HttpSendFile(url + "&c=upload", tipFilePath, new HttpSendFile.HttpSendFileListener() {
											
											@Override
											public void onSuccess(MessageEntity param, int fileType) {
												Log.i("lujingang", "SEND_TIP_file Success 1");
												// After the user dismisses or cancels the progress
												// dialog, every callback just stops the timer and
												// returns.
												if(isCancelReport) {
													MsgManager.stopTimerTaskMsg(-1019);
													return;
												}
												File file = new File(tipFilePath);
												// totalLength counts bytes still to upload. Each
												// finished file is subtracted so the percentage in
												// what == 15 stays relative to the remaining work.
												totalLength -= file.length();
												Log.i("lujingang", "SEND_TIP_file Success 2"+"tipFilePath="+tipFilePath+"file.exists()="+file.exists());
												// The notice step (what == 3) only fires if this
												// screen is still in front and no newer submit has
												// started.
												if(Constants.mContext instanceof TipTypeActivity&&msgseq == seqTipSeq) {
													Log.i("lujingang", "SEND_TIP_file Success 3");
													if(handler!=null) {
														handler.sendEmptyMessage(3);
													}
												}
											}
											
											@Override
											public void onProgress(MessageEntity param) {
												if(isCancelReport) {
													param.setCancelUpLoadOrDown(true);
													MsgManager.stopTimerTaskMsg(-1019);
													return;
												}
												if(param!=null&&msgseq == seqTipSeq) {
													processLength = param.getSendLen();
												}
												if(handler!=null&&msgseq == seqTipSeq) {
													handler.sendEmptyMessage(15);
												}
											}
											
											@Override
											public void onFail(MessageEntity param, int fileType) {
												Log.i("lujingang", "SEND_TIP_file failed 1");
												if(isCancelReport) {
													MsgManager.stopTimerTaskMsg(-1019);
													return;
												}
												
												Log.i("lujingang", "SEND_TIP_file failed 2");
												// A resend failure goes to what == 14 (error dialog
												// only). A fresh report failure goes to what == 4.
												if(reSendMessageEntity!=null&&msgseq == seqTipSeq) {
													if(handler!=null) {
														handler.sendEmptyMessage(14);
													}
												}else {
													if(handler!=null&&msgseq == seqTipSeq) {
														handler.sendEmptyMessage(4);
													}
												}
											}
										}, msgseq);
										httpSendFile.UpFileSocket();
									}
								}.start();
							}
						} else if(msgseq == tip_operate_seq) {
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
							if(getTipId==0){
								if(tv_send!=null) {
									tv_send.setVisibility(View.INVISIBLE);								
								}

								// Keeps only "Result" entries. The i-- re-checks the slot a
								// removal shifted into. Example: [Text, Result, Choice] becomes
								// [Result] after three passes.
								if(myTipOptions!=null) {
									for (int i = 0; i<myTipOptions.size(); i++) {
										if(!myTipOptions.get(i).getTag().equals("Result")) {
											myTipOptions.remove(i);
											i--;
										}
									}
								}

								isSendTipTypeSuccess = true;
								
								if(tipReportLineLayoutAdapter!=null) {
									tipReportLineLayoutAdapter.notifyDataSetChanged();
								}
								
								// The draft is removed from the in-memory map and from the
								// database with the same trimmed, lower-case key it was stored
								// under.
								try {
									String draftKey = tipTypeEntity.getTipName().trim().toLowerCase();
									tipDraftMap.remove(draftKey);
									MySendTipDraftDao tipDraftDao = new MySendTipDraftDao(Constants.mContext);
									tipDraftDao.deleteTipDraft(Constants.account, draftKey, ""+ChatActivity.groupEntity.getGroupId());
								} catch (Exception e) {
								}
							}else {
								TipTypeActivity.this.finish();
								handler = null;
							}
						}
						
					} else if (result == 2) {
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
								isCancelReport = true;
								file_send_seq = 0;
							}
							
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
							if (Constants.mContext != null&&Constants.mContext instanceof TipTypeActivity) {
								String title = getString(R.string.TipTypeActivity_str24);
								// operateSendType maps the request seq to an operation kind "1",
								// "2" or "3", each with its own error text. Unknown or missing
								// kinds use the generic text.
								String operateType = operateSendType.get(msgseq+"");
								if(operateType!=null) {
									if (operateType.equals("1")) {
										title = getString(R.string.TipTypeActivity_str35);
									}else if (operateType.equals("2")) {
										title = getString(R.string.TipTypeActivity_str34);
									}else if (operateType.equals("3")) {
										title = getString(R.string.TipTypeActivity_str36);
									}else {
										title = getString(R.string.TipTypeActivity_str24);
									}
								}else {
									title = getString(R.string.TipTypeActivity_str24);
								}
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
								builder.setCommentStr(title);
								builder.setNegtiveInVisiable(true);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						} catch (Exception e) {
						}
					}
		
				} else if(msg.what == 2) {
					Bundle bundle = msg.getData();
					int len = bundle.getShort("len");
					byte[] data = bundle.getByteArray("data");
					int result = 2;
					
					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									switch (seq) {
									case 1:
										result = ByteUtil.bytesToInt(temp, 0);
										// A tag 1 value of 2 returns at once. The progress dialog,
										// the timer and all local files are left as they are.
										if (result == 2) {
											return;
										}

										break;

									case 2:
										ByteUtil.bytesToInt(temp, 0);
										break;

									case 3:
										ByteUtil.bytesToLong(temp, 0);
										break;

									case 4:
										ByteUtil.bytesToLong(temp, 0);
										break;
									}
								}
							}
						}
					}
					
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
						isCancelReport = true;
						file_send_seq = 0;
					}
					MsgManager.stopTimerTaskMsg(-1019);
					if (result == 1) {
						try {
							// On confirmation the local tip file, the cached tips/<tipId>.tip
							// copy, the tipAttachment/<tipId> copies and every path in
							// needDeleteAttachmentFilePaths are all removed.
							String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
							File file1 = new File(tipFilePath);
							File file2 = new File(saveTipFileName);
							
							if (file1.exists()) {
								file1.delete();
							}
							
							if(file2.exists()) {
								boolean delete = file2.delete();
								Log.i("lujingang", "delete1 file="+delete);
							}
							
							String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + tipId;
							File desFile = new File(dstPath);
							if (desFile.exists()) {
								DeleteFile(desFile);
							}

							if(needDeleteAttachmentFilePaths!=null) {
								for (int i = 0; i < needDeleteAttachmentFilePaths.size(); i++) {
									File file = new File(needDeleteAttachmentFilePaths.get(i));
									boolean delete = file.delete();
									Log.i("lujingang", "delete3 file="+delete);
								}
							}
						
						} catch (Exception e) {
						}
						
						// A resend resets the stored message's state to 0 and closes the screen.
						// Nothing below runs for it.
						if(reSendMessageEntity!=null) {
							reSendMessageEntity.setMessageState(0);
							new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);						
							TipTypeActivity.this.finish();
							handler = null;
							return;
						}
						
						if(getTipId == 0){
							if(tv_send!=null) {
								tv_send.setVisibility(View.INVISIBLE);								
							}
							
							if(myTipOptions!=null) {
								for (int i = 0; i<myTipOptions.size(); i++) {
									if(!myTipOptions.get(i).getTag().equals("Result")) {
										myTipOptions.remove(i);
										i--;
									}
								}
							}
							
							isSendTipTypeSuccess = true;
							
							if(tipReportLineLayoutAdapter!=null) {
								tipReportLineLayoutAdapter.notifyDataSetChanged();
							}
							
							try {
								String draftKey = tipTypeEntity.getTipName().trim().toLowerCase();
								tipDraftMap.remove(draftKey);
								
								MySendTipDraftDao tipDraftDao = new MySendTipDraftDao(Constants.mContext);
								tipDraftDao.deleteTipDraft(Constants.account, draftKey, ""+ChatActivity.groupEntity.getGroupId());
							} catch (Exception e) {
							}
							// A new report stays open only while result entries remain to show.
							// Otherwise the screen closes, and the handler is cleared so late
							// replies are dropped.
							if(!isTIPExitsResultInfo(myTipOptions)) {
								TipTypeActivity.this.finish();
								handler = null;
							}
						}else {
							TipTypeActivity.this.finish();
							handler = null;
						}
					} 
				} else if (msg.what == 3) {
					Log.i("lujingang", "NOTICE_SEND_OUT_INFO1");
					if(tipIdBytes!=null) {
						Log.i("lujingang", "NOTICE_SEND_OUT_INFO2");
						// For a resend, the stored message is pointed at the local
						// tips/<tipId>.tip copy before the notice goes out.
						if(reSendMessageEntity!=null) {
							String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
							reSendMessageEntity.setFileUrl(saveTipFileName);
							new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);						
						}
						Log.i("lujingang", "NOTICE_SEND_OUT_INFO3");							
						NOTICE_SEND_OUT_INFO_SEQ = MsgHandler.NOTICE_SEND_OUT_INFO(tipIdBytes);
					}
				} else if (msg.what == 4) {
					
					// Re-reads the received tip at the same default path the initial load used,
					// named by the "tipId" extra.
					String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
							+ ChatActivity.groupEntity.getGroupId() + "/tips/" + getTipId + ".tip";
					File file = new File(saveTipFileName);
					Log.i("lujingang", "下载后 解析数据 file.exists()="+file.exists());
					if (file.exists()) {
						List<MyTipOption> list = ReadSelfFile.readDefaultTipFile(false, file,selectionMap);
						if(list==null) {
							list = new ArrayList<MyTipOption>();
						}
						myTipOptions.clear();
						myTipOptions.addAll(list);
						showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
						if(showOperateLayType==1&&tipEntity.getState()==1&&!Constants.isOffline) {
							isSetAdapter = false;
						}else {
							isSetAdapter = true;
							linelayout_tip_report.setVisibility(View.VISIBLE);
							scroll_tip_report.setVisibility(View.VISIBLE);
							lv_options.setVisibility(View.GONE);
						}
						
						tv_send.setVisibility(View.INVISIBLE);
						if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
							tv_send.setVisibility(View.VISIBLE);
							tv_send.setText(R.string.history);
						}
					}else {
						// The retry dialog only appears for an existing tip (id > 0) while this
						// screen is in front.
						if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity&&tipEntity!=null&&tipEntity.getTipId()>0) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.TipTypeActivity_str37);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
									if(!Constants.isOffline) {
										try {
											if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
												loadingTipStateProgress.show();
											}
										} catch (Exception e2) {
										}
										isReading = true;
										downRevTipFiles();
									}else {
										if(Constants.mContext!=null) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
											builder.setCommentStr(R.string.network_error);
											builder.setTitle(R.string.dialog_title);
											builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														dialog.dismiss();
													} catch (Exception e) {
													}
												}
											});
											builder.setNegtiveInVisiable(true);
											builder.create().show();
										}
									}
			
								}
							});
							builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							});
							builder.create().show();
						}
					}
				
					// The file load and the process-info load share this dialog. It stays up until
					// the process info is also done (isReadingTipProcess false).
					if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()&&!isReadingTipProcess) {
						loadingTipStateProgress.dismiss();
					}
					
				} else if (msg.what == 5) {
					// Opens the location picker with the current point. The choice comes back with
					// request code 1.
					double latitude = msg.getData().getDouble("latitude");
					double longitude = msg.getData().getDouble("longitude");
					Intent intent = new Intent();
					intent.setClass(TipTypeActivity.this, LocationActivity.class);
					intent.putExtra("isChooseTipLocation", true);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					TipTypeActivity.this.startActivityForResult(intent, 1);
				} else if (msg.what == 6) {
					double latitude = msg.getData().getDouble("latitude");
					double longitude = msg.getData().getDouble("longitude");
					String address = msg.getData().getString("address");
					Intent intent = new Intent();
					intent.setClass(TipTypeActivity.this, SeeLocationActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					if (address != null) {
						intent.putExtra("address", address);
					}
					TipTypeActivity.this.startActivity(intent);
				} else if (msg.what == 7) {
					List<GroupEntity> tempList = new ArrayList<GroupEntity>();
					short len = msg.getData().getShort("len");
					byte[] data = msg.getData().getByteArray("data");

					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						// Reply to the forward-target request. Only tag 3 (the group list) is
						// used.
						int count = ByteUtil.bytesToShort(bytes, 0);
						Log.i("lujingang", "count=" + count);
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								Log.i("lujingang", "seq=" + seq + "length=" + length);
								if (length > 0) {
									switch (seq) {

									case 3:
										// each entry: 8-byte group id followed by a 64-byte group name
										int sum = temp.length / (8 + 64);
										int fromIndex = 0;
										// Example: a tag 3 value of 144 bytes holds 2 entries.
										// Bytes beyond a multiple of 72 are ignored.
										for (int k = 0; k < sum; k++) {
											byte[] byteType = new byte[8];
											byte[] byteGroupName = new byte[64];

											System.arraycopy(temp, fromIndex, byteType, 0, 8);
											fromIndex += 8;

											System.arraycopy(temp, fromIndex, byteGroupName, 0, 64);
											fromIndex += 64;
											long groupId = ByteUtil.bytesToLong(byteType, 0);

											GroupEntity groupEntity = new GroupEntity();
											// The name bytes are decoded with the platform default
											// charset, and trimming drops the padding.
											String byteGroupNameStr = new String(byteGroupName);
											groupEntity.setNoticeGroupName(byteGroupNameStr.trim());
											groupEntity.setGroupId(groupId);

											Log.i("lujingang", "groupId=" + groupId);

											// The group the user is currently in is never offered
											// as a forward target.
											if (groupId != Constants.inGroupId) {
												tempList.add(groupEntity);
											}
										}

										break;
									case 1:
										byte booleanValue = temp[0];
										break;
									}
								}
							}
						}
					}

					// The result is shown only while operateProgress is still up. If the user
					// dismissed it, the reply is dropped.
					if (tempList.size() == 0) {
						if (operateProgress != null && operateProgress.isShowing()) {
							try {
								if (operateProgress != null && operateProgress.isShowing()) {
									operateProgress.dismiss();
								}
							} catch (Exception e) {
							}

							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.TipManageActivity_str11);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
						return;
					}

					if (operateProgress != null && operateProgress.isShowing()) {
						try {
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
						} catch (Exception e) {
						}
						showForwardDialog(tempList);
					}
				}else if (msg.what == 8){
					String note = msg.getData().getString("comment");
					// The target group comes from the static selection left by MyEditDialog, so
					// that dialog must have set it before posting 8.
					forward(groupEntity, note, (byte) 10, MyEditDialog.Builder.selectGroupEntity.getNoticeGroupName(), groupEntity.getGroupId(), MyEditDialog.Builder.selectGroupEntity.getGroupId());
				} else if (msg.what == 9) {
					byte[] data = msg.getData().getByteArray("data");
					if (data == null || data.length < 2) {
						return;
					}
					byte[] bytes = new byte[2];
					System.arraycopy(data, 0, bytes, 0, 2);
					int count = ByteUtil.bytesToShort(bytes, 0);
					Log.i("zhujian", "count:" + count);
					if(count==0) {
						return;
					}
					// skip the count (2), tag (1) and length (2) of the first item to reach its 4-byte result
					int from = 5;
					if (data.length < from + 4) {
						return;
					}
					byte[] temp = new byte[4];
					
					System.arraycopy(data, from, temp, 0, temp.length);
					from += temp.length;
					int result = ByteUtil.bytesToInt(temp, 0);
					
					Log.i("zhujian", "count:" + count+"result="+result);
					
					// Worked layout: count at 0-1, first item header at 2-4, result at 5-8, second
					// item tag at 9, its length at 10-11 and its content from 12. The content must
					// be a JSON array whose first object has "url".
					if(result == 1 && data.length>8){
					if(count>1 && data.length >= from + 3) {
						byte[] seqBytes = new byte[1];
						System.arraycopy(data, from, seqBytes, 0, seqBytes.length);
						from += seqBytes.length;
						
						
						byte[] lenBytes = new byte[2];
						System.arraycopy(data, from, lenBytes, 0, lenBytes.length);
						from += lenBytes.length;
						
						int len = ByteUtil.bytesToShort(lenBytes, 0);
						// A bad length leaves an empty content string, which fails JSON parsing
						// and ends in the error dialog below.
						if (len < 0 || from + len > data.length) {
							len = 0;
						}
						byte[] contentByte = new byte[len];
						System.arraycopy(data, from, contentByte, 0, contentByte.length);
						String contentString = ByteUtil.getStringFromByteArray(contentByte, 0, contentByte.length);
						String url;
						try {
							JSONArray jsonarray = new JSONArray(contentString);
							url = jsonarray.getJSONObject(0).getString("url");
							Log.i("zhujian", "seqBytes2:" + seqBytes[0]);
							Log.i("zhujian", "len2:" + len);
							Log.i("zhujian", "contentString:" + contentString);
							Log.i("zhujian", "url:" + url);
							Log.i("lujingang", "upTipFilePath="+upTipFilePath);
							new Thread() {
								public void run() {
									
									// Uploads the file whose path what == 10 left in
									// upTipFilePath. That field must not change until this upload
									// reports back.
									HttpSendFile httpSendFile = new HttpSendFile(url + "&c=upload", upTipFilePath,
											new HttpSendFile.HttpSendFileListener() {

												@Override
												public void onSuccess(MessageEntity param, int fileType) {
													if(isCancelReport) {
														MsgManager.stopTimerTaskMsg(-1019);
														return;
													}
													File file = new File(upTipFilePath);
													totalLength -= file.length();
													// The finished file leaves the pending queue. Its
													// local path is replaced by the server URL in both
													// source lists, so the report that is submitted
													// refers to uploaded copies.
													for (int i = 0; i < fileOptions.size(); i++) {
														
														if(fileOptions.get(i).getValue().equals(upTipFilePath)) {
															fileOptions.remove(i);
															i--;
														}
													}
													
													for (int i = 0; i < srcFileOptions.size(); i++) {
														
														if(srcFileOptions.get(i).getValue().equals(upTipFilePath)) {
															srcFileOptions.get(i).setValue(url);
														}
													}
													
													for (int i = 0; i < srcMultimediaFileOptions.size(); i++) {
														
														if(srcMultimediaFileOptions.get(i).getValue().equals(upTipFilePath)) {
															srcMultimediaFileOptions.get(i).setValue(url);
														}
													}
													
													Log.i("lujingang", "send tip file success 1fileOptions.size()="+fileOptions.size());
													// When the queue is empty the report itself is sent.
													// Otherwise what == 10 starts the next file, one at
													// a time.
													if (fileOptions.size() == 0) {
														isUpLoadTipFiles = false;
														Log.i("lujingang", "send tip file success 2fileOptions.size()="+fileOptions.size());
														sendTips();
													} else {
														if (handler != null) {
															handler.sendEmptyMessage(10);
														}
													}
												}

												@Override
												public void onProgress(MessageEntity param) {
													if(isCancelReport) {
														param.setCancelUpLoadOrDown(true);
														MsgManager.stopTimerTaskMsg(-1019);
														return;
													}
													if(param!=null) {
														processLength = param.getSendLen();
													}
													if(handler!=null) {
														handler.sendEmptyMessage(15);
													}
												}
												
												@Override
												public void onFail(MessageEntity param, int fileType) {
													if(isCancelReport) {
														MsgManager.stopTimerTaskMsg(-1019);
														return;
													}
													
													// A failed file clears the upload flag and shows the
													// failure dialog. The remaining queue is not tried.
													isUpLoadTipFiles = false;
													if(handler!=null) {
														handler.sendEmptyMessage(14);
													}
													
												}
											});
									httpSendFile.UpFileSocket();
								}
							}.start();

						} catch (JSONException e) {
							try {
								if (myProgress != null && myProgress.isShowing()) {
									myProgress.dismiss();
									isCancelReport = true;
									file_send_seq = 0;
								}
							} catch (Exception e2) {
							}
							
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.CircleEditActivity_str1);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if(handler!=null) {
										handler.sendEmptyMessage(14);
									}
								}
							});
							builder.create().show();
							MyLog.write("lujingang", "send tip file error="+e.toString());
							e.printStackTrace();
						}
					}
					
					}else if(result ==2){						
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
								isCancelReport = true;
								file_send_seq = 0;
							}
						} catch (Exception e2) {
						}
						
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(handler!=null) {
									handler.sendEmptyMessage(14);
								}
							}
						});
						builder.create().show();
					}
					
				}  else if (msg.what == 10) {
					// Runs off the UI thread. It takes the first pending file that still exists
					// and requests an upload slot for it. The reply comes back as what == 9.
					new Thread() {
						public void run() {
							boolean isUpload = false;
							for (int i = 0; i < fileOptions.size(); i++) {
								upTipFilePath = fileOptions.get(i).getValue();
								File file = new File(fileOptions.get(i).getValue());
								if(!file.exists()) {
									continue;
								}
								List<byte[]> fileNames = new ArrayList<byte[]>();
								// Single item list: tag 1, 2-byte length, then the name bytes in
								// the default charset. Example: "a.jpg" gives 1 + 2 + 5 = 8 bytes.
								byte[] temp = file.getName().getBytes();
								IoBuffer ioBuffer = IoBuffer.allocate(10);

								// Auto-expand lets names longer than the initial 10 bytes fit.
								ioBuffer.setAutoExpand(true);
								ioBuffer.put((byte) 1);
								ioBuffer.put(ByteUtil.shortToByte((short) temp.length));
								ioBuffer.put(temp);

								temp = ioBuffer.array();

								// array() can be larger than what was written, so only position()
								// bytes are copied.
								int len = ioBuffer.position();
								byte[] tlv = new byte[len];
								System.arraycopy(temp, 0, tlv, 0, tlv.length);
								fileNames.add(tlv);
								isUpload = true;
								file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(fileNames, null, null);
								break;
							}

							// With no existing file left to upload, the report is sent directly.
							if (!isUpload) {
								sendTips();
							}

							super.run();
						}
					}.start();
				} else if(msg.what == 11) {
					if(tipReportLineLayoutAdapter!=null) {
						tipReportLineLayoutAdapter.notifyDataSetChanged();
					}
					if(showTipAdapter!=null) {
						showTipAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 12) {
					// Refreshes at most once per 3000 ms. Requests inside that window are dropped,
					// not deferred.
					if (System.currentTimeMillis() - oldUpdateTime > 3000) {
						oldUpdateTime = System.currentTimeMillis();
						if(tipReportLineLayoutAdapter!=null) {
							tipReportLineLayoutAdapter.notifyDataSetChanged();
						}
						
						
					}
				} else if (msg.what == 13) {
					Log.i("lujingang", "msg.what2==" + msg.what);
					short len = msg.getData().getShort("len");
					Log.i("lujingang", "msg.what3==" + msg.what);
					byte[] data = msg.getData().getByteArray("data");
					Log.i("lujingang", "msg.what4==" + msg.what+"len="+len);
					Log.i("lujinagng", "tip details len=" + len);
					int msgseq = msg.getData().getInt("msgSeq");

					// Reply to TIP_PROCESS_INFO_REQ. msgSeq is looked up in
					// tip_process_info_req_map to find which tip it belongs to.
					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						infos.clear();
						Log.i("lujinagng", "tip details count=" + count);
						String url = "";
						long timeStamp = 0;
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									Log.i("lujinagng", "tip details seq=" + seq);
									switch (seq) {
									case 1:
										int result = temp[0];
										Log.i("lujinagng", "result=" + result);
										break;

									case 2:
										int state = temp[0];
										// State 3 hides the operation bar and skips the rest of
										// this item.
										if(state==3) {
											operate_lay.setVisibility(View.GONE);
											break;
										}
										// Operations are offered only when this tip's name,
										// lower-cased, is in tipManagerTipMap.
										if(ChatActivity.tipManagerTipMap.get(tipEntity.getTipsName().toLowerCase()+"")!=null) {
											if(state==1||state==2) {
												operate_lay.setVisibility(View.VISIBLE);
												initOperateLayBtn(listType,state);
											}else {
												operate_lay.setVisibility(View.GONE);
											}
											
											if(tipEntity!=null) {
												if(!isAddHistoryDetalis&&!isReadFailedTipFile&&ChatActivity.groupEntity.getGroupRoleType()!=0) {
													String title = getString(R.string.TipTypeActivity_str14);
													
													MyTipOption myTipOption = new MyTipOption();
													myTipOption.setTag(title);
													
													if(state != 1) {
														myTipOption.setValue("1");
														isAddHistoryDetalis = true;
													}
												}
												
												// Shows the report that initVarilad held back while
												// the state was unknown. isSetAdapter makes this
												// happen once.
												if(!isSetAdapter) {
													isSetAdapter = true;
													showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
													
													linelayout_tip_report.setVisibility(View.VISIBLE);
													scroll_tip_report.setVisibility(View.VISIBLE);
													lv_options.setVisibility(View.GONE);
												}
												tipEntity.setState(state);
												initOperateLayBtn(listType,tipEntity.getState());
											}
										}
										break;
									case 6:
										url = new String(temp).trim();

										break;

									case 7:
										timeStamp = ByteUtil.bytesToLong(temp, 0);
										break;
									}
								}
							}
						}
						String tipTmpId = tip_process_info_req_map.get(msgseq+"");
						String oldtimestamp = getSharedPreferences("tip_process_file_timestamp", 0).getString("timeStamp_" + tipTmpId+"_"+ChatActivity.groupEntity.getGroupId(), "0");
						MyLog.write("lujingang", "tip process url="+url+"timeStamp="+timeStamp+"oldTime="+oldtimestamp);
						String saveFileName = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
								+ ChatActivity.groupEntity.getGroupId() + "/tipProcessInfo/" + tipTmpId + ".xml";
						File file = new File(saveFileName);
						// The cached XML is reused only when the server timestamp is non-zero,
						// matches the one stored at the last download, and the file exists. A
						// timestamp of 0 always triggers a download.
						if (timeStamp != 0 && oldtimestamp.equals(timeStamp + "")&&file.exists()) {
							File tmpFFile = new File(saveFileName);
							ReadXmlFile readXmlFile = new ReadXmlFile();
							List<TipDetailsEntity> list = readXmlFile.readTipProcessInfo(tmpFFile);
							if (TipDetailsActivity.tipDetailsTipOptions != null) {
								// Sorted with shellSortDESC before it replaces the details list
								// that TipDetailsActivity shows.
								shellSortDESC(list, list.size());
								TipDetailsActivity.tipDetailsTipOptions.clear();
								TipDetailsActivity.tipDetailsTipOptions.addAll(list);
								if (TipDetailsActivity.handler != null) {
									TipDetailsActivity.handler.sendEmptyMessage(1);
								}
							}

							try {
								isReadingTipProcess = false;
								if (loadingTipStateProgress != null && loadingTipStateProgress.isShowing()&&!isReading) {
									loadingTipStateProgress.dismiss();
								}
							} catch (Exception e) {
							}
							
							if(showTipAdapter!=null) {
								showTipAdapter.notifyDataSetChanged();
							}
						} else {
							String saveFileName1 = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
									+ ChatActivity.groupEntity.getGroupId() + "/tipProcessInfo";
							File file2 = new File(saveFileName1);
							if (!file2.exists()) {
								file2.mkdirs();
							}
							
							DownTipProcessFileThread downTipProcessFileThread = new DownTipProcessFileThread(
									ChatActivity.groupEntity.getGroupId(), url,
									saveFileName1 + "/" + tipTmpId + ".xml", timeStamp + "", tipTmpId+"",new TipProcessInfoDownloadCallBack() {
										
										@Override
										public void onDownloadSuccess(long groupId,String filePath ,String timeStamp, String downTipId) {
											// The timestamp is stored only after a successful
											// download, under timeStamp_<tipId>_<groupId>, which
											// is the key read above.
											SharedPreferences.Editor editor = getSharedPreferences("tip_process_file_timestamp", 0).edit();
											editor.putString("timeStamp_" + downTipId+"_"+groupId, timeStamp);
											editor.commit();

											MyLog.write("lujingang", "onDownloadSuccess tipId="+tipId+"downtipId="+downTipId);
											
											File tmpFFile = new File(filePath);
											// A download for a tip other than the one now shown is
											// cached but not displayed.
											if(tipEntity!=null&&downTipId.equals(""+tipEntity.getTipId())) {
												if(tv_title!=null) {
													ReadXmlFile readXmlFile = new ReadXmlFile();
													List<TipDetailsEntity> list = readXmlFile.readTipProcessInfo(tmpFFile);
													if (TipDetailsActivity.tipDetailsTipOptions != null) {
														shellSortDESC(list, list.size());
														TipDetailsActivity.tipDetailsTipOptions.clear();
														TipDetailsActivity.tipDetailsTipOptions.addAll(list);
														if (TipDetailsActivity.handler != null) {
															TipDetailsActivity.handler.sendEmptyMessage(1);
														}
													}
													// Both success and failure post 18, so the loading
													// dialog always gets a chance to close.
													if(handler!=null) {
														handler.sendEmptyMessage(18);
													}
												}
											}
										}

										@Override
										public void onDownloadStart() {

										}

										@Override
										public void onUpdateProgress() {
										}

										@Override
										public void onDownloadFail(String downTipId) {
											if(tipEntity!=null&&downTipId.equals(""+tipEntity.getTipId())) {
												if(tv_title!=null) {
													if(handler!=null) {
														handler.sendEmptyMessage(18);
													}
												}
											}
										}
									});

							downTipProcessFileThread.start();
						}
					}
				} else if(msg.what == 14) {
					Log.i("lujingang", "tipfailed 1");
					// The dialog shows only while myProgress is up. After a user cancel, a failure
					// is silent.
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
						isCancelReport = true;
						file_send_seq = 0;
						if (Constants.mContext != null&&Constants.mContext instanceof TipTypeActivity) {
							String title = getString(R.string.TipTypeActivity_str24);
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
					Log.i("lujingang", "tipfailed 2");
				}  else if(msg.what == 15) {
					Log.i("lujingang", "totalLength="+totalLength+"processLength="+processLength);
					try {
						if(totalLength>0) {
							// Percent of bytes sent, capped at 100 and never moving backwards.
							// Example: 300 of 1200 bytes gives 25. The multiply is done in long.
							int process = (int)(processLength*100/totalLength);
							Log.i("lujingang", "upfile process="+process);
							
							if(process>100) {
								process=100;
							}
							
							if(process<oldProcess) {
								process = oldProcess;
							}else {
								oldProcess = process;							
							}
						}

					} catch (Exception e) {
					}
				}else if(msg.what == 16) {
					int value = msg.arg1;
					if(value==1) {
						if(ChatActivity.groupEntity!=null) {
							Intent intent = new Intent();
							// Video recording returns with request code 3.
							intent.setClass(TipTypeActivity.this, RecordVideoActivity.class);
							intent.putExtra("groupid", ChatActivity.groupEntity.getGroupId());
							intent.putExtra("isTipFileRecord", true);
							TipTypeActivity.this.startActivityForResult(intent, 3);
						}
					}else if(value==2) {
						// A photo needs CAMERA and WRITE_EXTERNAL_STORAGE. If they are not yet
						// granted, permissions are requested with code 4 and nothing starts now.
						String[] perM = new String[] { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (PermissionUtils.checkAndApplyfPermissionActivity(TipTypeActivity.this, perM, 4)) {
							if(ChatActivity.groupEntity!=null) {
								Intent intent = new Intent();
								intent.setClass(TipTypeActivity.this, TakePicActivity.class);
								intent.putExtra("groupid", ChatActivity.groupEntity.getGroupId());
								intent.putExtra("isTipFileRecord", true);
								TipTypeActivity.this.startActivityForResult(intent, 2);
							}
						}
					}
				} else if(msg.what == 17) {
					try {
						if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()) {
							loadingTipStateProgress.dismiss();
						}
					} catch (Exception e2) {
					}

					String path = msg.getData().getString("path");
					File file = new File(path);
					if (file.exists()) {
						// A template is read as a custom tip unless an existing tip (id > 0) is
						// shown.
						boolean isCutomTip = true;
						try {
							if(tipEntity!=null&&tipEntity.getTipId()>0) {
								isCutomTip = false;
							}
						} catch (Exception e) {
						}
						
						myTipOptions = ReadSelfFile.readDefaultTipFile(isCutomTip, file,selectionMap);
						try {
							// Serialising and reading back gives srcTipOptions a deep copy, so
							// edits to myTipOptions leave the template as loaded.
							byte[] selectionByte = null;
							try {
								ByteArrayOutputStream bo = new ByteArrayOutputStream();
								ObjectOutputStream oo;
								oo = new ObjectOutputStream(bo);
								oo.writeObject(myTipOptions);
								oo.close();
								selectionByte = bo.toByteArray();
								bo.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							srcTipOptions = (List<MyTipOption>) byteArrayToObject(selectionByte);
						} catch (Exception e) {
						}
						
						isReading = false;

						tv_send.setVisibility(View.VISIBLE);

						linelayout_tip_report.setVisibility(View.VISIBLE);
						scroll_tip_report.setVisibility(View.VISIBLE);
						lv_options.setVisibility(View.GONE);
						
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
				} else if(msg.what == 18) {
					try {
						isReadingTipProcess = false;
						// Closes the shared loading dialog only if the received tip file is no
						// longer being read.
						if (loadingTipStateProgress != null && loadingTipStateProgress.isShowing()&&!isReading) {
							loadingTipStateProgress.dismiss();
						}
					} catch (Exception e) {
					}
					if(showTipAdapter!=null) {
						showTipAdapter.notifyDataSetChanged();
					}
				} else if(msg.what == 19) {
					Toast.makeText(TipTypeActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
				}  else if(msg.what == 20){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setCommentStr(R.string.file_download_failed);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
				} else if(msg.what == 21) {
					try {
						if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()) {
							loadingTipStateProgress.dismiss();
						}
						
						// The retry sends the same process-info request as initVarilad, with the
						// seq recorded the same way so what == 13 can map the reply.
						if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity&&tipEntity!=null&&tipEntity.getTipId()>0) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.load_data_failed);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
									if(!Constants.isOffline) {
										byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
										byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
										try {
											if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
												loadingTipStateProgress.show();
											}
										} catch (Exception e2) {
										}
										isReadingTipProcess = true;
										TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
										tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
										MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
										tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");
									}else {
										if(Constants.mContext!=null) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
											builder.setCommentStr(R.string.network_error);
											builder.setTitle(R.string.dialog_title);
											builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														dialog.dismiss();
													} catch (Exception e) {
													}
												}
											});
											builder.setNegtiveInVisiable(true);
											builder.create().show();
										}
									}
			
								}
							});
							builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							});
							builder.create().show();
						}
					} catch (Exception e2) {
					}
				}  else if(msg.what == 22) {
					// A timeout counts only while the operation dialog is still showing. A late
					// timeout after a reply does nothing.
					if(operateProgress!=null&&operateProgress.isShowing()) {
						operateProgress.dismiss();
						
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.timeout_info);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();

					}
				}  else if(msg.what == 23) {
					// Refreshes the operation bar for an existing tip. It does the same lookup as
					// initVarilad but without showing the loading dialog.
					if(tipEntity==null||tipEntity.getTipId()==0) {
						return;
					}
					if(tipEntity.getState()==1||tipEntity.getState()==2) {
						operate_lay.setVisibility(View.VISIBLE);
					}else {
						operate_lay.setVisibility(View.GONE);
					}
					if(!Constants.isOffline) {
						byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
						byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
						isReadingTipProcess = true;
						TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
						tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
						MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
						tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");		
						
						boolean isFind = false;
						try {
							List<TipEntity> list = ChatActivity.processTipMap.get(tipEntity.getTipsName());
							for (int i = 0; i < list.size(); i++) {
								if(list.get(i).getTipId()==tipEntity.getTipId()) {
									isFind = true;
									break;
								}else {
									isFind = false;
								}
							}
							if(isFind&&showOperateLayType==0) {
								if(tipEntity.getState()==1||tipEntity.getState()==2) {
									operate_lay.setVisibility(View.VISIBLE);
								}else {
									operate_lay.setVisibility(View.GONE);
								}
								if(tipEntity!=null) {
									initOperateLayBtn(listType,tipEntity.getState());
								}
							}
						} catch (Exception e) {
						}

						if(!isFind) {
							try {
								List<TipEntity> list = ChatActivity.submitTipMap.get(tipEntity.getTipsName());
								for (int i = 0; i < list.size(); i++) {
									if(list.get(i).getTipId()==tipEntity.getTipId()) {
										isFind = true;
										break;
									}
								}
								if(isFind&&showOperateLayType==0) {
									if(tipEntity.getState()==1||tipEntity.getState()==2) {
										operate_lay.setVisibility(View.VISIBLE);
									}else {
										operate_lay.setVisibility(View.GONE);
									}	
									if(tipEntity!=null) {
										initOperateLayBtn(listType,tipEntity.getState());
									}
								}
							} catch (Exception e) {
							}
						}
						
						if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
							tv_send.setVisibility(View.VISIBLE);
							tv_send.setText(R.string.history);
						}
					}else {
						operate_lay.setVisibility(View.GONE);
					}
				}else if(msg.what == 24) {
					if (!isHidden) {
						isHidden = true;
						((InputMethodManager) TipTypeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} 
				super.handleMessage(msg);
			}
		};
	}
}
