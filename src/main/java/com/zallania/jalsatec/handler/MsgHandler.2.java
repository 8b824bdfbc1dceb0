package com.zallania.jalsatec.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import badger.BadgeUtil;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.java.me.leolin.shortcutbadger.ShortcutBadger;

import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * Static state and a handler for native-layer messages. The handler binds to the looper of the
 * thread that first loads this class.
 */
public class MsgHandler {

	public static MyMessageDialog kickOffDialog;

	public static int notice_send_failed_seq = 1;

	public static long notice_group_list_req_time = 0;
	public static Map<String, String> notice_group_list_req_seqs_map = new HashMap<String, String>();

	public static List<String> forward_list_req_seqs = new ArrayList<String>();
	public static Map<String, String> deleteGroupID = new HashMap<String, String>();
	public static Map<String, String> organizationDeleteGroupID = new HashMap<String, String>();

	public static Map<String, Long> open_tip_req_seq_map = new HashMap<String, Long>();
	public static Map<String, Long> open_tip_req_groupId_map = new HashMap<String, Long>();

	public static Map<String, String> vip_info_req_vip_map = new HashMap<String, String>();
	public static Map<String, String> vip_info_req_seq_map = new HashMap<String, String>();
	/**
	 * Message codes are 1 for the account info response, 2 for a kick-off and 3 for a second
	 * kick-off notice.
	 */
	public static Handler jniHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:// 请求帐号信息回应
					Bundle bundle = msg.getData();
					byte[] response_byte = bundle.getByteArray("data");
					if (!hasBytes(response_byte, 0, 2)) {
						break;
					}
					byte[] byte1 = new byte[2];
					System.arraycopy(response_byte, 0, byte1, 0, 2);
					// The element count is tested only for zero.
					int array_len = ByteUtil.bytesToShort(byte1, 0);
					if (array_len == 0) {
						// Returning here, unlike break, skips super.handleMessage below.
						return;
					}
					// The 7 bytes are a 1-byte and a 2-byte value, then the 4-byte result, so
					// fields begin at offset 9.
					if (!hasBytes(response_byte, 2, 7)) {
						break;
					}
					byte[] byte2 = new byte[1];
					int read_offset = 2;
					System.arraycopy(response_byte, read_offset, byte2, 0, 1);
					read_offset++;
					byte[] byte3 = new byte[2];
					System.arraycopy(response_byte, read_offset, byte3, 0, 2);
					read_offset += 2;
					byte[] byte4 = new byte[4];
					System.arraycopy(response_byte, read_offset, byte4, 0, 4);
					read_offset += 4;
					// Fields are read only when result is 1.
					int result = ByteUtil.bytesToInt(byte4, 0);
					Log.i("msgdebug", "account_info_res result=" + result);
					if (result == 1) {
						String account_name = null;
						String smsnum = null;
						String mailaddress = null;
						String zipcode = null;
						String account = null;
						if (!hasBytes(response_byte, read_offset, 3)) {
							break;
						}
						// Each field is a 1-byte marker, a 2-byte length, then that many bytes.
						// With len 4 at offset 9, the marker is at 9, the length at 10 to 11, the
						// data at 12 to 15, and the next field starts at 16.
						byte[] byte_start_read = new byte[1];
						System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
						read_offset++;
						byte[] len_buffer = new byte[2];
						System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
						read_offset += len_buffer.length;
						{
							int len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								// Inside this plain block, break leaves the whole switch rather
								// than the block, so a truncated field abandons the rest of the
								// response.
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len2=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							// Decoded with the platform default charset.
							account_name = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len3=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							account = new String(len_buffer);

							// password field: read past it without keeping it
							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len4=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len5=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							smsnum = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len6=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							mailaddress = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len7=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							zipcode = new String(len_buffer);
							Log.i("msgdebug", "name=" + account_name.trim() + "account=" + account.trim() + "pwd=" + "***" + "phone=" + smsnum + "email=" + mailaddress.trim() + "zipcode=" + zipcode.trim());
						}
					}

					break;
				case 2:// kicked off
					JniConfig.jniUtil.proxy_logout();

					if (Constants.mContext != null) {
						MsgManager.stopTimerTaskMsg(-1003);
						Constants.mContext.stopService(new Intent(Constants.mContext, VideoCallSound.class));
						Constants.mContext.stopService(new Intent(Constants.mContext, PlayReleaseSoundService.class));
						Constants.mContext.stopService(new Intent(Constants.mContext, BackGroundService.class));

						// Badge calls are wrapped separately so a failure in either still lets the
						// dialog be shown.
						try {
							BadgeUtil.sendBadgeNotification(null, 0, Constants.mContext, 0, 0);
						} catch (Exception e) {
						}
						try {
							// Only ShortcutBadgeException is caught inside setBadgeCount, so other
							// exceptions from the badge library reach this catch.
							setBadgeCount(Constants.mContext, 0);
						} catch (Exception e) {
						}
					}

					if (Constants.mContext != null) {
						MyLog.write("msgdebug", "kick off " + Constants.mContext.getClass().getName());
						try {
							// Dismisses any earlier kick-off dialog so only one is showing.
							if (kickOffDialog != null && kickOffDialog.isShowing()) {
								kickOffDialog.dismiss();
							}
						} catch (Exception e) {

						}
						if (mainHandler != null) {
							Message message = new Message();
							// The background unread count is reset before message 5 goes to
							// mainHandler.
							Constants.backgroundUnReadCount = 0;
							message.what = 5;
							mainHandler.sendMessage(message);
						}
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sp;
								if (Build.VERSION.SDK_INT >= 11) {
									Log.i("msgdebug", "MODE_MULTI_PROCESS");
									sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_MULTI_PROCESS);
								} else {
									Log.i("msgdebug", "MODE_WORLD_WRITEABLE");
									sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
								}
								SharedPreferences.Editor et = sp.edit();
								et.putBoolean("isDirectLogin", false);
								// Account and alias are cleared only for SSO logins. The password
								// is always cleared.
								if (sp.getBoolean("isSSOLogin", false)) {
									et.putString("account", "");
									et.putString("account_alias", "");
								}
								et.putString("pwd", "");
								// Writes synchronously so the cleared login survives System.exit
								// below, which an asynchronous apply could lose.
								et.commit();
								dialog.dismiss();

								//emergency
								Constants.mContext.stopService(new Intent(Constants.mContext, EmergencyBroadcastService.class));

								//sos
								if (VibrateService.isVibrateServiceRunning) {
									Constants.mContext.stopService(new Intent(Constants.mContext, VibrateService.class));
								}
								//gps
								if (GPSService.isGPSServiceRunning) {
									Constants.mContext.stopService(new Intent(Constants.mContext, GPSService.class));
								}
								MsgManager.stopTimerTaskMsg(-1008);
								//alert_sound
								if (AlertSoundService.isAlertSoundPlaying) {
									Constants.mContext.stopService(new Intent(Constants.mContext, AlertSoundService.class));
								}
								MsgManager.stopTimerTaskMsg(-1007);


								if (PanicAoundService.isPanicSoundPalying) {
									Constants.mContext.stopService(new Intent(Constants.mContext, PanicAoundService.class));
								}

								MsgManager.stopTimerTaskMsg(-1003);

								// exit local client

								Constants.isActive = false;
								((Activity) Constants.mContext).finish();
								// Handlers and kick flags are cleared before exit so nothing
								// queued acts on them.
								mainHandler = null;
								jniHandler = null;
								JNIMsgProxy.isKickOff = false;
								JNIMsgProxy.isKicked = false;

								MyLog.write("msgdebug", "kickoff  System.exit(0)");
								System.exit(0);
							}

						});
						builder.setCommentStr(R.string.kick_off_info);
						builder.setTitle(R.string.dialog_title);
						kickOffDialog = builder.create();
						// Not cancelable, so the only way out is OK, which ends the process.
						kickOffDialog.setCancelable(false);
						try {
							kickOffDialog.show();
						} catch (Exception e1) {
						}
					} else {
						// no context yet: retry later while the app is active
						if (Constants.isActive) {
							// With no context the dialog cannot be built, so this retries every 2
							// seconds until a context exists or the app is no longer active.
							jniHandler.sendEmptyMessageDelayed(2, 2000L);
						}
					}

					break;
				case 3:// kicked off (second notify)
					// Same dialog as case 2, but without proxy_logout or the early service stops.
					// Any exception while building or showing it is swallowed.
					try {
						if (Constants.mContext != null) {
							try {
								if (kickOffDialog != null && kickOffDialog.isShowing()) {
									kickOffDialog.dismiss();
								}
							} catch (Exception e) {

							}
							MyLog.write("msgdebug", "kick off2 " + Constants.mContext.getClass().getName());
							if (mainHandler != null) {
								Message message = new Message();
								Constants.backgroundUnReadCount = 0;
								message.what = 5;
								mainHandler.sendMessage(message);
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences sp;
									if (Build.VERSION.SDK_INT >= 11) {
										Log.i("msgdebug", "MODE_MULTI_PROCESS");
										sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_MULTI_PROCESS);
									} else {
										Log.i("msgdebug", "MODE_WORLD_WRITEABLE");
										sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
									}
									SharedPreferences.Editor et = sp.edit();
									et.putBoolean("isDirectLogin", false);
									if (sp.getBoolean("isSSOLogin", false)) {
										et.putString("account", "");
										et.putString("account_alias", "");
									}
									et.putString("pwd", "");
									et.commit();
									dialog.dismiss();

									//emergency
									Constants.mContext.stopService(new Intent(Constants.mContext, EmergencyBroadcastService.class));

									//sos
									if (VibrateService.isVibrateServiceRunning) {
										Constants.mContext.stopService(new Intent(Constants.mContext, VibrateService.class));
									}
									//gps
									if (GPSService.isGPSServiceRunning) {
										Constants.mContext.stopService(new Intent(Constants.mContext, GPSService.class));
									}
									MsgManager.stopTimerTaskMsg(-1008);
									//alert_sound
									if (AlertSoundService.isAlertSoundPlaying) {
										Constants.mContext.stopService(new Intent(Constants.mContext, AlertSoundService.class));
									}
									MsgManager.stopTimerTaskMsg(-1007);


									if (PanicAoundService.isPanicSoundPalying) {
										Constants.mContext.stopService(new Intent(Constants.mContext, PanicAoundService.class));
									}

									MsgManager.stopTimerTaskMsg(-1003);

									// exit local client

									Constants.isActive = false;
									((Activity) Constants.mContext).finish();
									mainHandler = null;
									jniHandler = null;
									JNIMsgProxy.isKickOff = false;
									JNIMsgProxy.isKicked = false;

									MyLog.write("msgdebug", "kickoff  System.exit(0)");
									System.exit(0);
								}

							});
							builder.setCommentStr(R.string.kick_off_info);
							builder.setTitle(R.string.dialog_title);
							kickOffDialog = builder.create();
							kickOffDialog.setCancelable(false);
							kickOffDialog.show();

						}
					} catch (Exception e) {
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shell sort by the CharacterParser.getSelling form of each lowercased group name. Gaps halve
	 * from n/2, so n = 10 uses 5, 2, 1. Only the first n entries are sorted, and n must not exceed
	 * list.size(). Equal names may change order.
	 */
	public static void shellsort(List<AlertGroup> list, int n) {
		for (int h = n / 2; h > 0; h = h / 2) {
			for (int i = 0; i < h; i++) {
				for (int j = i + h; j < n; j = j + h) {
					String tempStr = (CharacterParser.getSelling(list.get(j).getAlertGroupName().toLowerCase()));
					String otherTempStr = (CharacterParser.getSelling(list.get(j - h).getAlertGroupName().toLowerCase()));
					// Insertion runs only when this item is out of order with its gap neighbour;
					// the loop then shifts larger items up by h.
					if (tempStr.compareTo(otherTempStr) < 0) {
						AlertGroup temp = list.get(j);
						int k = j - h;
						while (k >= 0 && ((CharacterParser.getSelling(list.get(k).getAlertGroupName().toLowerCase())).compareTo(CharacterParser.getSelling(temp.getAlertGroupName().toLowerCase()))) > 0) {
							list.set(k + h, list.get(k));
							k = k - h;
						}
						list.set(k + h, temp);
					}
				}
			}
		}
	}


	/**
	 * 获取app的 启动类 名字
	 *
	 * @param context
	 * @return 启动类名
	 */
	private static String getLauncherClassName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tries default-only matches first, then any launcher activity for this package.
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null) {
			// retry without the default-only flag
			resolveInfo = packageManager.resolveActivity(intent, 0);
		}
		return resolveInfo.activityInfo.name;
	}

	/**
	 * Checks that count bytes exist from offset. Comparing offset with length minus count avoids
	 * the int overflow that offset plus count could hit. A null buffer, a negative offset or a
	 * negative count all fail, so a negative decoded length stops parsing instead of reaching new
	 * byte[len].
	 */
	private static boolean hasBytes(byte[] buffer, int offset, int count) {
		return buffer != null && offset >= 0 && count >= 0 && offset <= buffer.length - count;
	}

	/**
	 * Exceptions other than ShortcutBadgeException propagate to the caller.
	 */
	public static void setBadgeCount(Context context, int count) {
		MyLog.write("msgdebug", "setBadgeCount count=" + count);
		try {
			ShortcutBadger.setBadge(context, count);
		} catch (ShortcutBadgeException e) {
			e.printStackTrace();
		}
	}
}
