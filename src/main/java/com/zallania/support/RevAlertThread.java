/*
 * Drains a shared static queue of alert bundles on a background executor, turning each bundle into
 * an Emergency and sorting it by message type into new alerts (type 1) or releases (type 2), which
 * are kept in static lists on other classes. A synchronized running flag lets only one drain run
 * at a time. The task waits until the main and receiver handlers exist, then works through the
 * queue from its head and skips alert ids it already holds. Sound, dialog and refresh requests are
 * gathered in flags during the loop and sent as handler messages once the queue is empty; the task
 * then clears the flag and starts again if more bundles have arrived.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RevAlertThread {
	/**
	 * Work queue read and removed only from index 0; each pass of the drain loop handles the head
	 * and then removes it, so bundles are handled in insertion order.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	public static Map<String, Bundle> emergencyListBundles = new HashMap<String, Bundle>();
	public static boolean isRunining = false;
	public void start() {
		// The check and the set happen under one class lock, so two concurrent start calls cannot
		// both see false and launch two drains over the same queue.
		synchronized (RevAlertThread.class) {
			if (isRunining) {
				return;
			} else {
				isRunining = true;
			}
		}
		LoginActivity.cachedExecutorService
		.execute(new Runnable() {
			// Per-run flags: each start builds a new Runnable, so they begin false or empty on
			// every drain and collect results across all bundles handled in that run.
			boolean isNeedPlaySound = false;
			String soundType = "";
			boolean isNeedShowDialog = false;
			boolean isRevAlertReleasedMessage = false;
			@Override
			public void run() {
				// Polls every 500 ms until both handlers are set, because the messages sent after
				// the loop need them; no bundle is touched before then.
				while(MainActivity.handler == null || BackGroundService.receiverEmergencyHandler == null){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyLog.write("alert_info", "111 ");
				List<Emergency> listDialogs = new ArrayList<Emergency>();
				int isRevAlert = 0;
				int isNewAlert = 0;
				// Each pass removes the head either at the bottom or just before a continue, so
				// every bundle leaves the queue exactly once, even when handling throws.
				while(listBundles.size() > 0){
					try{
						int id = listBundles.get(0).getInt("alertId");
						byte msgType = listBundles.get(0).getByte("msgType");
						byte[] byteAlertType = listBundles.get(0).getByteArray("alertType");
						byte[] byteType = listBundles.get(0).getByteArray("type");
						byte[] byteAccount = listBundles.get(0).getByteArray("account");
						byte[] byteTime = listBundles.get(0).getByteArray("time");
						byte[] byteMsg1 = listBundles.get(0).getByteArray("msg1");
						int releasedSoundMode = listBundles.get(0).getInt("releasedSoundMode");
						MyLog.write("alert_info", "alertId=" + id + "msgType=" + msgType + "alertType=" + byteAlertType + "msg1=" + new String(byteMsg1).trim());
						String msg = "";
						String audioType = " ";
						// For type 1, the first byte of msg1 is split off as the audio type and
						// the rest becomes the text; e.g. bytes "2Fire" give audioType "2" and msg
						// "Fire". A msg1 of one byte or fewer leaves msg empty and audioType " ".
						if(msgType == 1)
						{
							if(byteMsg1 !=null && byteMsg1.length > 1 )
							{
								byte[] bAudioType = new byte[1];
								System.arraycopy(byteMsg1, 0, bAudioType, 0, 1);
								audioType = new String(bAudioType);
								Log.i("alertdev", "alertAudioType=" + JNIMsgProxy.alertAudioType+ "audioType=" + audioType);
								byte[] msgNew= new byte[byteMsg1.length - 1];
								System.arraycopy(byteMsg1, 1, msgNew, 0, msgNew.length);
								msg=new String(msgNew).trim();
							}
						}else{
							msg = new String(byteMsg1).trim();
						}
						JNIMsgProxy.isAlert = true;
						byte[] actionStringByte = new byte[100];
						byte[] accountByte = new byte[32];
						// Copies a fixed 100 bytes of alertType and 32 bytes of account; a shorter
						// array throws, and the outer catch drops the bundle.
						System.arraycopy(byteAlertType, 0, actionStringByte, 0,
								actionStringByte.length);
						System.arraycopy(byteAccount, 0, accountByte, 0,
								accountByte.length);
						String actionString = new String(actionStringByte);
						long time = 0;

						Emergency emergency = new Emergency();
						emergency.setType(actionString);
						emergency.setAccount(new String(accountByte));
						time = ByteUtil.byteToLong(byteTime);
						emergency.setTime(time);
						emergency.setId(id);
						emergency.setMsg(msg);
						emergency.setActionString(new String(byteType).trim());
						emergency.setAudioType(audioType);
						MyLog.write("alert_info", "audioType=" + audioType + " " + (BackGroundService.receiverEmergencyHandler != null));
						if (msgType == 1) {
							if (BackGroundService.receiverEmergencyHandler != null) {
								Log.i("alertdev", "alert_info2");
								MyLog.write("alert_info", "1");
								// A new alert is accepted only when its id is in none of
								// BusinessLoginActivity.emergencies,
								// JNIMsgProxy.allReleaseEmergencies and JNIMsgProxy.emergencies; a
								// match in any of them removes the bundle without counting it.
								boolean isActive = false;
								for(int i=0;i<BusinessLoginActivity.emergencies.size();i++)
								{
									if(BusinessLoginActivity.emergencies.get(i).getId()==id)
									{
										isActive=true;
										break;
									}
								}
								for(int i=0;i<JNIMsgProxy.allReleaseEmergencies.size();i++)
								{
									if(JNIMsgProxy.allReleaseEmergencies.get(i).getId()==id)
									{
										isActive=true;
										break;
									}
								}
								if(!isActive)
								{
									MyLog.write("alert_info", "2");
									for(int i=0;i<JNIMsgProxy.emergencies.size();i++)
									{
										if(JNIMsgProxy.emergencies.get(i).getId()==id)
										{
											isActive=true;
											break;
										}
									}
									if(!isActive)
									{
										MyLog.write("alert_info", "3");
										BusinessLoginActivity.emergencies.add(emergency);
										try{
											audioType = emergency.getAudioType();
										}catch(Exception e){
											
										}
										Log.i("alertdev", "audioType1=" + audioType);
										if(Constants.mContext != null){
											// Preferences are per account, keyed by the alert id
											// as text; an empty value means this alert has not
											// been seen before under this account, and the id is
											// then written back so later deliveries count as old.
											SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("alertSharePreference" + Constants.account,Context.MODE_PRIVATE);
											String str ="";
											str = sharedPreferences.getString("" + emergency.getId(), "");
											MyLog.write("alertdev", "receiverEmergencyHandler id=" + str +"account" +Constants.account + "emergency.getId()=" + emergency.getId());
											if(str.equals("")){
												SharedPreferences.Editor  sharedPreferencesEditor = sharedPreferences.edit(); 
												sharedPreferencesEditor.putString("" + emergency.getId(), "" + emergency.getId()); 
												sharedPreferencesEditor.commit();
												String loginAccount = Constants.account.substring(0,Constants.account.indexOf("@"));
												MyLog.write("alertdev", "receiverEmergencyHandler commit22222222 id=" + str +"account" +Constants.account + "emergency.getId()=" + emergency.getId() + "get=" + sharedPreferences.getString("" + emergency.getId(), "") + "loginAccount=" + loginAccount + "account=" + byteAccount);
												if(BackGroundService.handler != null){
													// A dialog is queued only for alerts whose sender
													// differs from the part of the login account before
													// the first "@", so the user's own alerts raise no
													// dialog.
													if (!new String(byteAccount).trim().equals(loginAccount)) {
														isNeedShowDialog = true;
														listDialogs.add(emergency);
													}
												}
												// While the app is in the background or the screen
												// is locked, the new alert is also passed to the
												// background handler as message 3.
												if(BackGroundService.isBackGround || Constants.isScreenLocaked){
													Message message = new Message();
													message.what = 3;
													message.getData().putByte("msgType", (byte) 1);
													message.getData().putSerializable("emergency", emergency);
													BackGroundService.backgroundHandler.sendMessage(message);
												}
											}
											if(!ReceiverEmergencyService.isRunnig){
												String loginAccount = Constants.account.substring(0,Constants.account.indexOf("@"));
												// Sound is wanted only for new alerts from others,
												// with the service not running and mute off;
												// soundType is overwritten, so with two such alerts
												// of audio types "1" then "2", the single message 70
												// sent after the loop carries "2".
												if(!ReportEmergencyActivity.isMute && (str == null || str.equals("")) && !new String(byteAccount).trim().equals(loginAccount)){
													isNeedPlaySound = true;
													soundType = audioType;
												}
											}
											// isRevAlert marks that some alert was accepted in
											// this run; isNewAlert is set only when that alert was
											// also unseen in preferences.
											isRevAlert = 1;
											if(str.equals("")){
												isNewAlert = 1;
											}
										}
									}else
									{
										// already known alert: drop it without counting
										try{
											listBundles.remove(0);
										}catch(Exception e)
										{
											
										}
										continue;
									}
								}else
								{
									// already known alert: drop it without counting
									try{
										listBundles.remove(0);
									}catch(Exception e)
									{
										
									}
									continue;
								}
							}
							// Reached by every type 1 bundle that was not dropped as a duplicate,
							// including when the receiver handler is null and the checks above are
							// skipped.
							BusinessMainActivity.businessNewCount++;
						} else if (msgType == 2) {
							MyLog.write("alert_info", "7");
							if (BackGroundService.receiverEmergencyHandler != null) {
								MyLog.write("alert_info", "8");
								boolean isActive = false;
								for(int i=0;i<JNIMsgProxy.allReleaseEmergencies.size();i++)
								{
									if(JNIMsgProxy.allReleaseEmergencies.get(i).getId()==id)
									{
										isActive=true;
										break;
									}
								}
								// For a release not yet recorded, every active alert with the same
								// id is removed and the last one's account is kept as the sender
								// account of the release.
								if(!isActive)
								{  
									String alertAccount = "";
									for(int i=0;i<BusinessLoginActivity.emergencies.size();i++)
									{
										try{
											Emergency alertEmergency = BusinessLoginActivity.emergencies.get(i);
											if(alertEmergency.getId()==emergency.getId())
											{
												alertAccount =alertEmergency.getAccount();
												BusinessLoginActivity.emergencies.remove(alertEmergency);
											}
										}catch(Exception e)
										{
											break;
										}
									}
									emergency.setAlertSenderAccount(alertAccount);
									JNIMsgProxy.allReleaseEmergencies.add(emergency);
									isRevAlertReleasedMessage = true;
									MyLog.write("alert_info", "9");
									MyLog.write("alert_info", "10");
									if(BackGroundService.handler != null){
										BackGroundService.handler.sendEmptyMessage(27);
									}
									String msgAccount = "";
									try{
										// Takes the login account up to its last "@" ("user@host"
										// gives "user") and uses the whole value when "@" is
										// absent or first.
										if(Constants.account.indexOf("@") > 0){
											msgAccount = Constants.account.substring(0,Constants.account.lastIndexOf("@"));
										}else{
											msgAccount = Constants.account;
										}
									}catch(Exception e){
										
									}
									MyLog.write("alert_info", "11");
									// Releases sent by the current user are recorded but not
									// forwarded; others go to the receiver handler as message 2
									// together with their releasedSoundMode.
									if(!msgAccount.equals(emergency.getAccount().trim())){
										Message message = new Message();
										Bundle bundle = new Bundle();
										bundle.putSerializable("emergency",	emergency);
										bundle.putInt("releasedSoundMode", releasedSoundMode);
										message.setData(bundle);
										message.what = 2;
										if (BackGroundService.receiverEmergencyHandler != null) {
											BackGroundService.receiverEmergencyHandler.sendMessage(message);
										}
									}
									MyLog.write("alert_info", "12");
								} else
								{
									// already released: drop it without counting
									try{
										listBundles.remove(0);
									}catch(Exception e)
									{
										
									}
									continue;
								}
							} else {
								MyLog.write("alert_info", "13");
								boolean isActive = false;
								for(int i=0;i<JNIMsgProxy.allReleaseEmergencies.size();i++)
								{
									if(JNIMsgProxy.allReleaseEmergencies.get(i).getId()==id)
									{
										isActive=true;
										break;
									}
								}
								if(!isActive)
								{
									JNIMsgProxy.allReleaseEmergencies.add(emergency);
									MyLog.write("alert_info", "14");
									// The inner check adds the release at most once however many
									// active alerts there are; with no active alerts the loop body
									// never runs and nothing is added.
									for(int i=0;i<BusinessLoginActivity.emergencies.size();i++)
									{
										if(!JNIMsgProxy.releaseEmergencies.contains(emergency))
										{
											JNIMsgProxy.releaseEmergencies.add(emergency);
										}
									}
									MyLog.write("alert_info", "15");
								} else
								{
									// already released: drop it without counting
									try{
										listBundles.remove(0);
									}catch(Exception e)
									{
										
									}
									continue;
								}
							}
							BusinessMainActivity.businessNewCount++;
						}
					}catch(Exception e)
					{
					
				}
					try{
						listBundles.remove(0);
					}catch(Exception e)
					{
						
					}
					// Sleeps 1.5 s when the queue empties, so bundles arriving meanwhile are
					// handled by this run before the loop condition ends it.
					if(listBundles.size() == 0){
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(isRevAlert == 1){
					// Both messages go only when the current context is the report screen: 26 for
					// any accepted alert, and 25 as well when at least one was new.
					if(Constants.mContext != null && Constants.mContext instanceof ReportEmergencyActivity){
						if(ReportEmergencyActivity.handler !=null){
							ReportEmergencyActivity.handler.sendEmptyMessage(26);
						}
						if(ReportEmergencyActivity.handler != null && isNewAlert == 1){
							ReportEmergencyActivity.handler.sendEmptyMessage(25);
						}
					}
				}
				if(isNeedPlaySound){
					Message message = new Message();
					message.getData().putString("soundType", soundType);
					message.what = 70;
					if(MainActivity.handler != null){
						MainActivity.handler.sendMessage(message);
					}
				}
				if(isNeedShowDialog){
					// With hasBusiness false the task resets the flag and returns here, so
					// messages 76, 28, 69 and 72 below are not sent in this run.
					if(!BusinessMainActivity.hasBusiness){
						isRunining = false;
						if(listBundles.size() > 0){
							start();
						}
						return;
					}
					if (BusinessLoginActivity.emergencies.size() > 0) {
						// Sends one message 68 per queued dialog with an 80 ms gap between sends;
						// with no active emergencies left, a single message 69 is sent instead.
						for(int i = 0; i < listDialogs.size(); i++){
							try{
								if(MainActivity.handler !=null){
									Message message = new Message();
									message.what = 68;
									message.getData().putSerializable("emergency", listDialogs.get(i));
									MainActivity.handler.sendMessage(message);
								}
							}catch(Exception e){
								
							}
							
							try {
								Thread.sleep(80);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
					} else {
						if(MainActivity.handler !=null){
							MainActivity.handler.sendEmptyMessage(69);
						}
					}
				}
				if(isRevAlertReleasedMessage){
					if(MainActivity.handler != null){
						MainActivity.handler.sendEmptyMessage(76);
					}
				}
				if(BackGroundService.handler != null){
					BackGroundService.handler.sendEmptyMessage(28);
				}
				// Message 72 is sent in both branches; 69 is added only when no active emergencies
				// remain.
				if(BusinessLoginActivity.emergencies.size() == 0){
					if(MainActivity.handler !=null){
						MainActivity.handler.sendEmptyMessage(69);
					}
					if(MainActivity.handler !=null){
						MainActivity.handler.sendEmptyMessage(72);
					}
				}else{
					if(MainActivity.handler !=null){
						MainActivity.handler.sendEmptyMessage(72);
					}
				}
				// Clears the flag so the next start call can launch a new drain; bundles queued
				// since the loop ended are picked up by the restart below.
				isRunining = false;
				if(listBundles.size() > 0){
					start();
				}
				MyLog.write("alert_info", "stoped " + " isRunining" + isRunining+ "isNeedShowDialog=" + isNeedShowDialog + "hasBusiness=" + BusinessMainActivity.hasBusiness);
			}
		});
	}
}
