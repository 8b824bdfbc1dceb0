package com.zallania.support;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.db.JalsatecNewsDao;
import com.zallania.android.mobile_emergency.app.utils.RecvMessageUtil;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.entity.NewsEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.interfaces.JalsatecNewsListener;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each method turns a response into a Message for one handler, and sends nothing when that handler
 * is null.
 */
public class JNIMsgProxy {
	public static String flag;
	public static String dir_url;
	public static boolean isReadContact;
	public static int contactVersion;
	public static boolean isContactChanged;
	public static boolean isCallBusy;
	public static boolean isBroadcastSendBusy;
	public static boolean isBroadcastRecvBusy;

	public static List<JalsatecNewsListener> NEWS_LISTENERS = new ArrayList<JalsatecNewsListener>();

	public static long local_silence_time = 0;

	public void ordinary_account_info_res(int msgSeq, short extlen, byte[] extdata) {

		Log.i("appdebug", "ordinary_account_info_res");
		UserEntity ordinaryUser = new UserEntity();
		// The 2-byte TLV count must be present before anything is read.
		if (extlen > 0 && extdata != null && extdata.length >= 2) {
			byte[] count = new byte[2];
			System.arraycopy(extdata, 0, count, 0, 2);
			int num = ByteUtil.bytesToShort(count, 0);
			Log.i("appdebug", "ordinary_account_info_res count=" + num);
			if (num > 0) {
				int index = 2;
				for (int i = 0; i < num; i++) {
					// Each TLV header needs 3 bytes (1 type + 2 length); stop rather than read
					// past the end.
					if (index + 3 > extdata.length) {
						break;
					}
					byte[] seq = new byte[1];
					System.arraycopy(extdata, index, seq, 0, 1);
					index += 1;
					byte s = seq[0];

					byte[] tlv_len = new byte[2];
					System.arraycopy(extdata, index, tlv_len, 0, 2);
					index += 2;
					int l = ByteUtil.bytesToShort(tlv_len, 0);
					// A length that reads as negative, or that runs past the buffer, stops
					// parsing. Fields parsed so far stay in ordinaryUser.
					if (l < 0 || l > extdata.length - index) {
						break;
					}
					byte[] v = new byte[l];
					System.arraycopy(extdata, index, v, 0, l);
					index += l;

					if (l > 0) {
						Log.i("appdebug", "ordinary_account_info_res seq=" + s
								+ "v.len=" + v.length);
						byte[] timestamp = null;
						byte[] url = null;
						switch (s) {
						case 1:
							int result = v[0];
							Log.i("appdebug", "ordinary_account_info_res result="
											+ result);
							break;
						case 2:
							// Two 4-byte ints: the max group count, then the max members per
							// group.
							if (v.length < 8) {
								break;
							}
							byte[] maxGroupNumByte = new byte[4];
							System.arraycopy(v, 0, maxGroupNumByte, 0, 4);
							int maxGroupNum = ByteUtil.bytesToInt(maxGroupNumByte, 0);
							
							byte[] maxNumByte = new byte[4];
							System.arraycopy(v, 4, maxNumByte, 0, 4);
							
							int maxNum = ByteUtil.bytesToInt(maxNumByte,0);
							
							Log.i("appdebug", "maxGroupCount="+maxGroupNum+"maxGroupMembersCount="+maxNum);
							ordinaryUser.setMaxGroupMembersNum(maxNum);
							ordinaryUser.setMaxGroupNum(maxGroupNum);
							break;
						case 3:
							// v is an 8-byte timestamp followed by the URL bytes. If v is shorter
							// than 8, the exception is caught and only this TLV is skipped.
							try{
								timestamp = new byte[8];
								System.arraycopy(v, 0, timestamp, 0, 8);
								url = new byte[v.length - 8];
								System.arraycopy(v, 8, url, 0, url.length);
								long timeStamp = ByteUtil.bytesToLong(timestamp, 0);
								String normalTipsUrl = new String(url).toString()
										.trim();
								ordinaryUser.setTipAllFileTimestamp(timeStamp);
								ordinaryUser.setTipAllFileUrl(normalTipsUrl);
								MainActivity.ordinaryUser.setTipAllFileUrl(normalTipsUrl);
								Log.i("appdebug", "ordinary_account_info_res url="
							+ normalTipsUrl + "timeStamp=" + timeStamp);
								// The tips download starts only for a non-empty, trimmed URL.
								if (normalTipsUrl != null
										&& !normalTipsUrl.equals("")) {
									(new GetNormalTIPsInfoThread()).start(
											normalTipsUrl, timeStamp);
								}
							}catch(Exception e){
								break;
							}
							break;
						}

					}
				}
			}
		}

		// Message 45 is sent even when parsing stopped early or found nothing, carrying a
		// UserEntity with default values.
		if (MainActivity.handler != null) {
			Message msg = new Message();
			msg.what = 45;
			msg.getData().putSerializable("ordinaryUser", ordinaryUser);
			MainActivity.handler.sendMessage(msg);
			return;
		}

	}

	public void jalsatec_news_res(int msgSeq, short extlen, byte[] extdata) {
		Log.i("JNIMsgProxy", "jalsatec_news_res len=" + extlen);
		// extdata的格式：TLV个数(2字节)+n*TLV，每个TLV=类型(1字节)+长度(2字节)+内容
		// TLV1=0x01，内容是结果(4字节)
		// TLV2=0x02，内容是：新消息类型TYPE(1字节)+ID(32字节)+时间(4字节)+新闻内容的长度(4字节)+新闻内容
		// TLV3=0x03，内容是：要删除的新闻数目(2字节)+n*要删除的newId(32字节)
		List<NewsEntity> mNewsList = new ArrayList<>();
		List<String> mDelNewsList = new ArrayList<>();
		if (extlen > 0) {
			try {
				byte[] count = new byte[2];
				System.arraycopy(extdata, 0, count, 0, 2);
				int num = ByteUtil.bytesToShort(count, 0);
				if (num > 0) {
					int index = 2;
					for (int i = 0; i < num; i++) {
						byte[] seq = new byte[1];
						System.arraycopy(extdata, index, seq, 0, 1);
						index += 1;
						byte s = seq[0];

						byte[] tlv_len = new byte[2];
						System.arraycopy(extdata, index, tlv_len, 0, 2);
						index += 2;
						int l = ByteUtil.bytesToShort(tlv_len, 0);
						byte[] v = new byte[l];
						System.arraycopy(extdata, index, v, 0, l);
						index += l;
						Log.i("appdebug", "jalsatec_news_res seq=" + s
								+ "length=" + l + "index=" + index + "count="
								+ num);
						if (l > 0) {
							switch (s) {
							case 0x01:// TLV1
								int result = ByteUtil.bytesToInt(v, 0);
								MyLog.write("jalsatec_news_res",
										"jalsatec_news_res result=" + result);
								// Any result other than 1 returns at once: nothing is delivered
								// and timer task -1022 keeps running.
								if (result != 0x01) {
									return;
								}
								MsgManager.stopTimerTaskMsg(-1022);
								break;
							case 0x02:// TLV2
								byte[] newsType = new byte[1];
								byte[] newsId = new byte[32];
								byte[] newsDate = new byte[4];
								byte[] newsContentLen = new byte[4];
								System.arraycopy(v, 0, newsType, 0, 1);
								System.arraycopy(v, 1, newsId, 0, 32);
								System.arraycopy(v, 33, newsDate, 0, 4);
								System.arraycopy(v, 37, newsContentLen, 0, 4);

								byte mTempType = newsType[0];
								String mTempId = ByteUtil.getStringFromByteArray(
												newsId, 0, 32);
								int mTempDate = ByteUtil.bytesToInt(newsDate, 0);
								int mTempNewsContentLen = ByteUtil.bytesToInt(
										newsContentLen, 0);
								// TLV2 has a fixed 41-byte header (1 type + 32 id + 4 date + 4
								// length). The content must fit after it; for v.length 50, the
								// content length can be at most 9.
								if (mTempNewsContentLen < 0
										|| mTempNewsContentLen > v.length - (1 + 32 + 4 + 4)) {
									break;
								}
								byte[] newsContent = new byte[mTempNewsContentLen];
								System.arraycopy(v, 1 + 32 + 4 + 4,
										newsContent, 0, mTempNewsContentLen);
								String mTempContent = ByteUtil
										.getStringFromByteArray(newsContent, 0,
												mTempNewsContentLen);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsType=" + mTempType);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsId=" + mTempId);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsDate=" + mTempDate);
								Log.i("JNIMsgProxy", "jalsatec_news_res contentLength=" + mTempNewsContentLen);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsContent=" + mTempContent);
								
								NewsEntity mNewsEntityTemp = new NewsEntity();
								mNewsEntityTemp.setNewsId(mTempId);
								mNewsEntityTemp.setNewsType(mTempType);
								mNewsEntityTemp.setNewsDate(mTempDate);
								mNewsEntityTemp.setNewsContent(mTempContent);
								
								mNewsList.add(mNewsEntityTemp);
								
								break;
							case 0x03:// TLV3
								byte[] newsCountLen = new byte[2];
								System.arraycopy(v, 0, newsCountLen, 0, 2);
								int newsCount = ByteUtil.bytesToShort(newsCountLen, 0);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsIdNum:" + newsCount);
								if (newsCount > 0) {
									for (int j = 0; j < newsCount; j++) {
										byte[] mTempNewsId = new byte[32];
										// Delete ids are packed at offset 2 + 32*j; for j=1 that
										// is bytes 34 to 65. An id running past the end throws,
										// the outer catch ends all parsing, and only what was
										// collected so far is delivered.
										System.arraycopy(v, 32 *j+ 2, mTempNewsId, 0, 32);
										String newsIdString = ByteUtil.getStringFromByteArray(mTempNewsId, 0, 32);
										Log.i("JNIMsgProxy", "jalsatec_news_res deleteNewsId=" + newsIdString);
										mDelNewsList.add(newsIdString);
									}
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				MyLog.write("jalsatec_news_res error",
						"error=" + e.toString());
			}
		}
		// A news item that is both added and deleted in the same response is dropped from the add
		// list. The delete list is still passed on unchanged.
		Iterator<NewsEntity> iterator = mNewsList.iterator();  
        while (iterator.hasNext()) { 
        	if (mDelNewsList.contains(iterator.next().getNewsId())) {
				iterator.remove(); 
			}
        }
		// Registered listeners take over fully and nothing is stored here. Otherwise the news is
		// written to the database, and the unread count under key "-2" grows by what add()
		// reports. Images are downloaded even when there is no context.
		if (NEWS_LISTENERS.size() > 0) {
			for (JalsatecNewsListener jalsatecNewsListener : NEWS_LISTENERS) {
				jalsatecNewsListener.onUpdate(mNewsList, mDelNewsList);
			}
		} else {
			if (Constants.mContext != null) {
				JalsatecNewsDao mNewsDao = new JalsatecNewsDao(Constants.mContext);
				int mNewsAdd = mNewsDao.add(mNewsList);
				mNewsDao.deleteById(mDelNewsList);
				SharedPreferences mUnread = Constants.mContext
						.getSharedPreferences(Constants.account+"unread_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor mUnreadEditor = mUnread.edit();
				mUnreadEditor.putInt("-2", mUnread.getInt("-2", 0)+mNewsAdd);
				mUnreadEditor.commit();
			}
			new AsyDownLoadImageThread(mNewsList).start();
		}

	}

	public void notice_group_member_edit_res(int msgSeq, short extlen,
			byte[] extdata) {
		Log.i("appdebug", "notice_group_member_edit_res");

		// Raw data goes only to whichever of the two screens is current; otherwise it is dropped.
		if (Constants.mContext instanceof CreateGroupMainActivity &&
				CreateGroupMainActivity.handler != null) {

			Message msg = new Message();
			msg.getData().putInt("len", extlen);
			msg.getData().putByteArray("data", extdata);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 10;
			CreateGroupMainActivity.handler.sendMessage(msg);
		}else if(Constants.mContext instanceof CircleEditActivity&&CircleEditActivity.handler!=null){
			Message msg = new Message();
			msg.getData().putInt("len", extlen);
			msg.getData().putByteArray("data", extdata);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what=4;
			CircleEditActivity.handler.sendMessage(msg);
		}

	}
	
	public void account_alias_check_res(int msgSeq, short len, byte[] data) {
		MyLog.write("appdebug", "account_alias_check_res len="+len);
		Message msg = new Message();
		msg.getData().putShort("len", len);
		msg.getData().putByteArray("data", data);
		msg.getData().putInt("msgSeq", msgSeq);
		msg.what = 12;
		if(LoginActivity.handler != null) {
			LoginActivity.handler.sendMessage(msg);
		}
	}
	
	public void account_alias_set_res(int msgSeq, short len, byte[] data) {
		MyLog.write("appdebug", "account_alias_set_res msgSeq="+msgSeq+"len="+len);
		// result stays 0 when no TLV1 arrives. Any exception is swallowed, and then message 3 is
		// not sent at all.
		if (len > 0) {
			try {
				byte[] count = new byte[2];
				System.arraycopy(data, 0, count, 0, 2);
				int num = ByteUtil.bytesToShort(count, 0);
				int result = 0;
				if (num > 0) {
					int index = 2;
					for (int i = 0; i < num; i++) {
						byte[] seq = new byte[1];
						System.arraycopy(data, index, seq, 0, 1);
						index += 1;
						byte s = seq[0];

						byte[] tlv_len = new byte[2];
						System.arraycopy(data, index, tlv_len, 0, 2);
						index += 2;
						int l = ByteUtil.bytesToShort(tlv_len, 0);
						byte[] v = new byte[l];
						System.arraycopy(data, index, v, 0, l);
						index += l;
						Log.i("appdebug", "account_alias_set_res seq=" + s
								+ "length=" + l + "index=" + index + "count="
								+ num);
						if (l > 0) {
							switch (s) {
							case 0x01:// TLV1
								result = ByteUtil.bytesToInt(v, 0);
								Log.i("JNIMsgProxy", "account_alias_set_res result=" + result);
								break;	
							}
						}
					}
				}
				Message msg1 = new Message();
				msg1.what = 3;
				msg1.getData().putInt("result", result);
				if(EditAccountActivity.handler != null) {
					EditAccountActivity.handler.sendMessage(msg1);
				}
			} catch (Exception e) {
				
			}
		}
		
	}

	public void call_in_req(long biz_caller, byte callType, long shortNum) {
		// Clients of type 2 ignore incoming calls.
		if (Constants.softClientType == 2) {
			return;
		}
		MyLog.write("appdebug", "call_in_req shortNum=" + shortNum
				+ "calltype=" + callType + "biz_caller=" + biz_caller
				+ "Constants.phoneState=" + Constants.phoneState);

		// While any call or broadcast is busy, the caller id goes out as message 11 and the call
		// goes no further.
		if (isCallBusy || isBroadcastRecvBusy || isBroadcastSendBusy) {
			if (BackGroundService.handler != null) {
				Message msg = new Message();
				msg.what = 11;
				msg.getData().putLong("revId", biz_caller);
				BackGroundService.handler.sendMessage(msg);
			}
			return;
		}
		RecvMessageUtil.VIDEO_CALL_OUT_OR_IN = 1;
		RecvMessageUtil.VIDEO_CALL_ISCALLING_OR_WARTING = 0;
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("shortNO", "" + shortNum);
		bundle.putInt("callType", callType);
		bundle.putLong("biz_caller", biz_caller);
		msg.setData(bundle);
		try {
			// A null notifyHandler throws, and the exception is only printed.
			BackGroundService.notifyHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void client_init_info_res(int smsNum, byte[] ponestring,
			int orgConfig, byte[] shortnouserString) {
		Message msg = new Message();
		msg.getData().putByteArray("listBytes", shortnouserString);
		msg.getData().putByteArray("configBytes", ponestring);
		msg.getData().putInt("num", orgConfig);
		if (BusinessMainActivity.handler != null) {
			msg.what = 1;
			BusinessMainActivity.handler.sendMessage(msg);
		}
	}

	public void user_dir_get_res(int len, byte[] extdata) {
		// isReadContact is set before any work, so only one response is processed while it stays
		// true.
		if (isReadContact) {
			return;
		}
		if (extdata == null || extdata.length < 6) {
			return;
		}
		isReadContact = true;
		byte[] version = new byte[4];
		// Layout: 2 skipped bytes, a 4-byte version at offset 2, then the URL from offset 6. For
		// 20 bytes, the URL is 14 bytes.
		byte[] url1 = new byte[extdata.length - 6];

		System.arraycopy(extdata, 2, version, 0, version.length);
		System.arraycopy(extdata, 6, url1, 0, url1.length);
		dir_url = new String(url1);
		Log.i("appdebug", "user_dir_get_res url=" + dir_url.trim());
		int cversion = ByteUtil.bytesToInt(version, 0);
		contactVersion = cversion;
		SharedPreferences setting = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Context.MODE_PRIVATE);
		String versionStr = "";
		try {
			versionStr = setting.getString("contactVersion", "");
		} catch (Exception e) {

		}

		MyLog.write("appdebug", "user_dir_get_res oldContactVersion="
				+ versionStr + "newContactVersion=" + cversion);
		// The stored version is kept as a decimal string and compared as text.
		if (versionStr.equals(cversion + "")) {
			File myContactXmlFile = new File(
					Constants.getSDPath()
							+ "/JalsaTec/"
							+ Constants.account
							+ "/organization/"
							+ Constants.account + "/xml/contact2.xml");

			// This condition reduces to: the file exists and is non-empty. A matching version
			// still counts as changed when contact2.xml is missing or empty.
			if (myContactXmlFile.exists()
					&& (!myContactXmlFile.exists() || myContactXmlFile.length() > 0)) {
				isContactChanged = false;
			} else {
				isContactChanged = true;
			}
			MyLog.write("appdebug", "user_dir_get_res isContactChanged="
					+ isContactChanged);

		} else {
			isContactChanged = true;
		}
		if (BackGroundService.handler != null) {
			BackGroundService.handler
					.sendEmptyMessage(28);
			return;
		}

	}

	public void user_info_set_res(int msgSeq, byte result, byte type) {
		try {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putByte("result", result);
			bundle.putByte("type", type);
			bundle.putInt("msgSeq", msgSeq);
			message.setData(bundle);
			// A null flag throws here and is swallowed, so no message is sent.
			if (flag.equals("PasswordChangeActivity_changePwd")
					&& PasswordChangeActivity.handler != null) {

				message.what = 1;
				PasswordChangeActivity.handler.sendMessage(message);
			}
		} catch (Exception e) {
		}

	}

	public void alert_report_res(int msgSeq, int id, byte result) {
		// Only the first response is handled until is_alert_report_res is cleared; later ones are
		// ignored.
		if (ReportEmergencyActivity.is_alert_report_res) {
			return;
		}
		MyLog.write("appdebug", "alert_report_res result=" + result + "msgSeq=" + msgSeq);
		ReportEmergencyActivity.is_alert_report_res = true;
		Message message = new Message();
		Bundle bundle = new Bundle();
		// A byte is at most 127, so only 127 is mapped to 2. Negative values pass through as they
		// are.
		byte result2 = result >= 127 ? (byte) 2 : result;
		bundle.putByte("result", result2);
		bundle.putInt("id", id);
		bundle.putInt("msgSeq", msgSeq);
		message.setData(bundle);

		message.what = 1;
		if (ReportActivity.handler != null) {
			ReportActivity.handler.sendMessage(message);
		}

	}

	public void alert_info(int alertId, byte msgType, byte[] gtid,
			byte[] alertType, byte[] userIdString, byte[] ponestring,
			byte[] context, int silence_time, int silence_mode,
			long local_silence_time, int currentAlertSound) {
		// Alerts are handled only when softClientType is 1.
		if (Constants.softClientType != 1) {
			return;
		}
		// A sound mode of 0 is replaced by 2.
		currentAlertSound = (currentAlertSound == 0) ? 2 : currentAlertSound;
		Bundle bundle = new Bundle();
		bundle.putInt("alertId", alertId);
		bundle.putByte("msgType", msgType);
		// Receivers read these values by key: gtid is stored under "alertType" and alertType under
		// "type".
		bundle.putByteArray("alertType", gtid);
		bundle.putByteArray("type", alertType);
		bundle.putByteArray("account", userIdString);
		bundle.putByteArray("time", ponestring);
		bundle.putByteArray("msg1", context);
		bundle.putInt("releasedSoundMode", currentAlertSound);
		MyLog.write("alert_info", "revAlertThread  isRunining="
				+ RevAlertThread.isRunining + "alertId=" + alertId
				+ "silence_mode=" + silence_mode + "silence_time="
				+ local_silence_time + "releasedSoundMode=" + currentAlertSound);

		// The parameter local_silence_time shadows the static field, so the class name is needed
		// to reach the field. Only a strictly newer silence time changes mute state and notifies
		// the two screens; an equal or older time leaves it alone, but the alert is still queued.
		if (JNIMsgProxy.local_silence_time < local_silence_time) {
			JNIMsgProxy.local_silence_time = local_silence_time;
			// In mode 1, the current mute is set when onLineMute is 0; otherwise onLineMute itself
			// is set to 1.
			if (silence_mode == 1) {
				if (Constants.onLineMute == 0) {
					Constants.currentOnLineMute = 1;
				} else {
					Constants.onLineMute = 1;
				}

			} else {
				Constants.onLineMute = 0;
				Constants.currentOnLineMute = 0;
			}

			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(31);
			}
			if (NoticeGroupsActivity.handler != null) {
				NoticeGroupsActivity.handler.sendEmptyMessage(22);
			}
		}

		// The bundle is always added to the shared list. A new thread starts only when none is
		// running; otherwise this thread object is discarded.
		RevAlertThread thread = new RevAlertThread();
		RevAlertThread.listBundles.add(bundle);
		if (!RevAlertThread.isRunining) {
			thread.start();
		}

	}
	
}
