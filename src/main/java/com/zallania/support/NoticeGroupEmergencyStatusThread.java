/*
 * Drains a shared queue of emergency-status packets on a background executor task. Each packet is
 * a list of type-length-value records, and each record can update one of several kinds of shared
 * state: panics, ongoing alerts, reunification marks or tips. The task writes this state into
 * static maps on MainActivity and on this class, and it records IDs it has already seen in
 * SharedPreferences. It then brings this user's stored panic messages for the packet's group in
 * line with the panics now known. When the queue is empty it sends at most one alert, one panic
 * and one GPS start to the UI handlers, then refreshes the screens. A location-URL record starts a
 * DownFileThread, whose callback rebuilds that group's panic map from the downloaded XML file.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GroupUtil;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Almost all state is static, so every instance shares one queue, one running flag and the caches.
 * The only instance field is the preferences handle, which each run of the worker sets again.
 */
public class NoticeGroupEmergencyStatusThread {
    // 创建线程处理紧急状态，并通知UI
    public static boolean isRunining = false;
    /**
     * Each Bundle holds the raw packet under "data" and a group ID string under "groupId". The
     * worker reads entry 0, processes it and then removes it, so bundles are handled first in,
     * first out. Each Vector call is synchronized, so producers can append while the worker runs.
     */
    public static Vector<Bundle> listBundles = new Vector<Bundle>();
    /**
     * Keyed by panic ID as a decimal string. The code here only reads it, to copy latitude and
     * longitude onto Panic objects built from packets or from a downloaded XML file.
     */
    public static Map<String, Panic> tempPanicMap = new HashMap<String, Panic>();
    /**
     * Set at the start of each bundle when Constants.mContext is not null. If the context is null,
     * the handle from an earlier bundle stays in use. It works as a seen-set: a key equal to a
     * panic or alert ID is written the first time that ID arrives, and a dialog is only queued
     * when the key was still empty. The download callback reads it from another thread.
     */
    SharedPreferences emergencySharePreference;
    /**
     * Each tips record replaces the whole list for its group, for non-admin users only. Keys are
     * group IDs as decimal strings.
     */
    public static ConcurrentHashMap<String, List<TipEntity>> groupTipsMap = new ConcurrentHashMap<String, List<TipEntity>>();//群组下Tips列表
    /**
     * DownFileThread adds its URL when it is constructed and removes it on success or failure. Two
     * downloads of the same URL add two entries, and each removal drops only one of them.
     */
    public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());//下载文件列表
    /**
     * Maps a group ID to itself. A reunification record puts the group here when no stored details
     * exist for it, or when this user's short number is not among the group's assigned users.
     */
    public static Map<String, String> groupNoDetailsReunificationStatue = new HashMap<String, String>();

    /**
     * Callers are expected to append bundles to listBundles before calling this. Only one drain
     * task exists at a time: a call made while a task is running returns without doing anything.
     * The running task still picks up the new bundle, because its loop checks the queue size again
     * and re-checks it once more after it clears the running flag.
     */
    public void start() {
        // 处理紧急状态数据，接收数据依次顺序处理，然后调用NoticeGroupsActivity的handler通知主界面更新紧急状态
        MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread0");
        MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread1");
        // Reading and setting isRunining under the class lock stops two concurrent callers from
        // both submitting a task. The flag is later cleared outside this lock, at the end of the
        // task.
        synchronized (NoticeGroupEmergencyStatusThread.class) {
        if (!isRunining) {

            isRunining = true;
            // The Runnable runs on LoginActivity's shared cached executor, so all the parsing and
            // the database work below happen off the UI thread.
            LoginActivity.cachedExecutorService.execute(new Runnable() {
                // These three flags belong to this Runnable, so each run starts with them false.
                // They collect requests across every bundle in the run and are acted on only after
                // the queue is empty. A burst of several panics therefore leads to one panic
                // dialog and at most one GPS start. The download callback also sets and clears
                // them, from its own thread.
                boolean isNeedAlert = false;
                boolean isNeedPanic = false;
                boolean isNeedStartGPSService = false;

                /** Starts the GPS service for the user's own panic, unless it runs already. */
                void startGPSService() {
                    // Does nothing when MainActivity has no handler or GPSService reports that it
                    // is running. Otherwise it sends what=49 at once and what=34 after 5000 ms.
                    if (MainActivity.handler != null && !GPSService.isGPSServiceRunning) {
                        Message message = new Message();
                        message.what = 49;
                        MainActivity.handler.sendMessage(message);
                        //主线程查询GPS定位时间
                        MainActivity.handler.sendEmptyMessageDelayed(34, 5000);
                    }
                }

                /** Alerts the newest panic of panicDialogEntities and plays its sound. */
                void alertLastPanic() {
                    try {
                        // Takes only the last element. An empty list throws
                        // IndexOutOfBoundsException, which the empty catch swallows, so the call
                        // then does nothing. Older queued panics stay in the list for later calls.
                        Panic ae = MainActivity.panicDialogEntities.get(MainActivity.panicDialogEntities.size() - 1);
                        if (ae != null) {
                            MyLog.write("NoticeGroupEmergencyStatusThread", " panicId=" + ae.getPanicId() + " playsound");
                            if (MainActivity.handler != null) {
                                Message msgSound = new Message();
                                msgSound.what = 48;
                                msgSound.getData().putSerializable("panic", ae);
                                MainActivity.handler.sendMessage(msgSound);
                            }
                            MyLog.write("NoticeGroupEmergencyStatusThread", " panicId=" + ae.getPanicId() + (MainActivity.handler != null) + "PanicAoundService.isPanicSoundPalying=" + PanicAoundService.isPanicSoundPalying + "Constants.shortNum=" + Constants.shortNum);

                            // The what=18 message is sent only while no panic sound is playing.
                            // The group ID is recorded as the one playing sound only when, in
                            // addition, a context exists, disturb mode is off and onLineMute is 0.
                            // With two panics queued and no sound playing, one call sends what=48
                            // and what=18 for the second panic and leaves the first in the list.
                            if (MainActivity.handler != null && !PanicAoundService.isPanicSoundPalying) {
                                if (!PanicAoundService.isPanicSoundPalying && Constants.mContext != null && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
                                    MainActivity.panicPlayingSoundGroupId = "" + ae.getGroupId();
                                }
                                Message message = new Message();
                                message.what = 18;
                                message.getData().putString("panicId", "" + ae.getPanicId());
                                MainActivity.handler.sendMessage(message);
                            }
                            // The entry is removed only when a handler exists. With no handler
                            // nothing was sent, so the panic stays queued for a later call.
                            if (MainActivity.handler != null) {
                                MainActivity.panicDialogEntities.remove(MainActivity.panicDialogEntities.size() - 1);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void run() {

                    MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread2");

                    // Each pass handles the head bundle and then removes it. An exception inside
                    // the parse is caught, so the bundle is still removed and the loop cannot
                    // stall on a bad packet.
                    while (listBundles.size() > 0) {
                        try {
                            byte[] data = listBundles.get(0).getByteArray("data");
                            String groupId = listBundles.get(0).getString("groupId");
                            byte[] valueBytes = new byte[2];
                            // Packet layout: a 2-byte record count, then that many records of
                            // [seq:1][length:2][value:length]. Example: with count 2 and a first
                            // record of length 60, the seq is at offset 2, the length at 3–4 and
                            // the value at 5–64, so the next record starts at 65.
                            System.arraycopy(data, 0, valueBytes, 0, 2);
                            int count = ByteUtil.bytesToShort(valueBytes, 0);
                            MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread3 count=" + count);
                            // With a count of zero or less, the whole bundle is skipped. This
                            // includes the panic-message check that follows the records.
                            if (count > 0) {
                                if (Constants.mContext != null) {
                                    // The seen-ID store is per account, because the account is
                                    // part of the file name.
                                    emergencySharePreference = Constants.mContext.getSharedPreferences("emergency_msg" + Constants.account, Context.MODE_PRIVATE);
                                }
                                int startIndex = 2;
                                for (int j = 0; j < count; j++) {
                                    byte[] seqBytes = new byte[1];
                                    System.arraycopy(data, startIndex, seqBytes, 0, 1);
                                    byte seq = seqBytes[0];//seq 1
                                    startIndex = startIndex + 1;

                                    byte[] lengthBytes = new byte[2];
                                    System.arraycopy(data, startIndex, lengthBytes, 0, 2);
                                    int contentLength = ByteUtil.bytesToShort(lengthBytes, 0);
                                    startIndex = startIndex + 2;
                                    // A value longer than the remaining packet makes arraycopy
                                    // throw. The outer catch then logs it, and every later record
                                    // of this bundle is lost along with the group-level check
                                    // below.
                                    byte[] valueBytes2 = new byte[contentLength];
                                    System.arraycopy(data, startIndex, valueBytes2, 0, valueBytes2.length);
                                    startIndex = startIndex + valueBytes2.length;
                                    Log.i("lujingang", "NoticeGroupEmergencyStatusThread seq=" + seq + "length=" + contentLength);

                                    // Records of length zero are skipped. Unknown seq values fall
                                    // through to the default case, which does nothing.
                                    if (contentLength > 0) {
                                        switch (seq) {
                                            case 1: // panic state
                                                // Panic value layout: ID 8 bytes at 0, user ID 8 at
                                                // 8, name 32 at 16, time 4 at 48, group ID 8 at 52.
                                                // The value must be at least 60 bytes long.
                                                Panic panic = new Panic();
                                                byte[] panicIdBytes = new byte[8];
                                                byte[] panicuserIdBytes = new byte[8];
                                                byte[] panicUserNameBytes = new byte[32];
                                                byte[] panicTimeBytes = new byte[4];
                                                byte[] groupidBytes = new byte[8];
                                                System.arraycopy(valueBytes2, 0, panicIdBytes, 0, 8);
                                                System.arraycopy(valueBytes2, 0 + 8, panicuserIdBytes, 0, 8);
                                                System.arraycopy(valueBytes2, 8 + 8, panicUserNameBytes, 0, 32);
                                                System.arraycopy(valueBytes2, 40 + 8, panicTimeBytes, 0, 4);
                                                System.arraycopy(valueBytes2, 44 + 8, groupidBytes, 0, 8);

                                                long pId = ByteUtil.bytesToLong(panicIdBytes, 0);
                                                long pUserId = ByteUtil.bytesToLong(panicuserIdBytes, 0);
                                                // The name is decoded with the platform default
                                                // charset. trim() removes every char up to U+0020 at
                                                // both ends, so NUL padding inside the 32-byte field
                                                // is dropped as well.
                                                String pUserName = new String(panicUserNameBytes).trim();
                                                int pTime = ByteUtil.bytesToInt(panicTimeBytes, 0);
                                                long pGroupId = ByteUtil.bytesToLong(groupidBytes, 0);

                                                Log.i("lujingang", "statue panic userId=" + pUserId);
                                                panic.setUserId((int) pUserId);
                                                panic.setTime(pTime);
                                                panic.setUserName(pUserName);
                                                panic.setPanicId(pId);
                                                panic.setGroupId(pGroupId + "");
                                                panic.setState(1);
                                                // Coordinates come first from tempPanicMap. The
                                                // oldPanicMaps lookup below can then overwrite them,
                                                // but only when the panic is new to the group.
                                                Panic tt = tempPanicMap.get(pId + "");
                                                if (tt != null) {
                                                    panic.setLatitude(tt.getLatitude());
                                                    panic.setLongitude(tt.getLongitude());
                                                }
                                                MyLog.write("NoticeEmergencyStatue ", "panicId=" + pId + " time=" + pTime + "sender=" + pUserName);

                                                // panicMaps maps group ID to (panic ID to Panic). An
                                                // unknown panic is added with any old coordinates.
                                                // For a panic already present, only the name of the
                                                // existing object is refreshed, and its coordinates
                                                // and state are kept. A group with no map yet gets a
                                                // new ConcurrentHashMap that holds this panic.
                                                ConcurrentHashMap<String, Panic> groupPanics = MainActivity.panicMaps.get(pGroupId + "");
                                                if (groupPanics != null) {
                                                    Panic temp = groupPanics.get(pId + "");
                                                    if (temp == null) {
                                                        try {
                                                            ConcurrentHashMap<String, Panic> oldpanicMaps = MainActivity.oldPanicMaps.get(pGroupId + "");
                                                            if (oldpanicMaps != null) {
                                                                Panic oldPanic = oldpanicMaps.get(pId + "");
                                                                if (oldPanic != null) {
                                                                    panic.setLongitude(oldPanic.getLongitude());
                                                                    panic.setLatitude(oldPanic.getLatitude());
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        groupPanics.put(pId + "", panic);
                                                        MainActivity.panicMaps.put(pGroupId + "", groupPanics);
                                                    } else {
                                                        temp.setUserName(pUserName);
                                                    }
                                                } else {
                                                    try {
                                                        ConcurrentHashMap<String, Panic> oldpanicMaps = MainActivity.oldPanicMaps.get(pGroupId + "");
                                                        if (oldpanicMaps != null) {
                                                            Panic oldPanic = oldpanicMaps.get(pId + "");
                                                            if (oldPanic != null) {
                                                                panic.setLongitude(oldPanic.getLongitude());
                                                                panic.setLatitude(oldPanic.getLatitude());
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    groupPanics = new ConcurrentHashMap<String, Panic>();
                                                    groupPanics.put(pId + "", panic);
                                                    MainActivity.panicMaps.put("" + pGroupId, groupPanics);

                                                }
                                                // This runs for every panic record, new or already
                                                // known, and appends the freshly built Panic to the
                                                // group's panics list when MainActivity.groups has
                                                // the group.
                                                if (MainActivity.groups.get(pGroupId + "") != null) {
                                                    MainActivity.groups.get(pGroupId + "").getPanics().add(panic);
                                                }

                                                // The ID is marked as seen even for the user's own
                                                // panic. Because of that, an own panic never queues
                                                // a dialog later, and anyone else's panic queues one
                                                // only the first time its ID arrives for this
                                                // account.
                                                if (emergencySharePreference != null && emergencySharePreference.getString("" + pId, "").equals("")) {
                                                    Editor edit = emergencySharePreference.edit();
                                                    edit.putString("" + pId, "" + pId);
                                                    edit.commit();
                                                    if (pUserId != Constants.shortNum) {//不弹出自己的紧急状态
                                                        MainActivity.panicDialogEntities.add(panic);
                                                        isNeedPanic = true;
                                                    }
                                                }

                                                // This check does not use the seen-set. A repeated
                                                // record of an own panic can therefore still request
                                                // a GPS start, whenever the service is not running
                                                // at that moment.
                                                if (pUserId == Constants.shortNum && !GPSService.isGPSServiceRunning) {
                                                    isNeedStartGPSService = true;
                                                    // 如果是自己发起的紧急状态，并且GPS服务没有开启，就开启GPS服务
                                                }

                                                break;
                                            case 2: // alert state
                                                // Alert value layout: ID 8 at 0, sender 8 at 8, name
                                                // 32 at 16, type 64 at 48, time 4 at 112, group ID 8
                                                // at 116, which makes 124 fixed bytes. Optional
                                                // fields follow: a 2-byte length at 124, a type
                                                // string of that length at 126, and one role byte
                                                // after it. For example, with a length of 10 the
                                                // string is read from 126 to 135 and the role from
                                                // 136.
                                                AlertEntity alertEntity = new AlertEntity();
                                                byte[] alertIdBytes = new byte[8];
                                                byte[] alertSenderIdBytes = new byte[8];
                                                byte[] alertSenderNameBytes = new byte[32];
                                                byte[] alertTypeBytes = new byte[64];
                                                byte[] alertTimeBytes = new byte[4];
                                                byte[] alertGroupIdBytes = new byte[8];
                                                System.arraycopy(valueBytes2, 0, alertIdBytes, 0, 8);
                                                System.arraycopy(valueBytes2, 0 + 8, alertSenderIdBytes, 0, 8);
                                                System.arraycopy(valueBytes2, 8 + 8, alertSenderNameBytes, 0, 32);
                                                System.arraycopy(valueBytes2, 40 + 8, alertTypeBytes, 0, 64);
                                                System.arraycopy(valueBytes2, 104 + 8, alertTimeBytes, 0, 4);
                                                System.arraycopy(valueBytes2, 108 + 8, alertGroupIdBytes, 0, 8);

                                                long aId = ByteUtil.bytesToLong(alertIdBytes, 0);
                                                long aUserId = ByteUtil.bytesToLong(alertSenderIdBytes, 0);
                                                String alertUserName = new String(alertSenderNameBytes).trim();
                                                int aTime = ByteUtil.bytesToInt(alertTimeBytes, 0);
                                                String alertType = new String(alertTypeBytes).trim();
                                                long aGroupId = ByteUtil.bytesToLong(alertGroupIdBytes, 0);
                                                int alertSenderRole;
                                                // The two bytes read into senderRole are used as the
                                                // length of the longer type string. If those
                                                // optional bytes are missing, arraycopy throws, and
                                                // alertType keeps the fixed 64-byte value decoded
                                                // above.
                                                try {
                                                    byte[] senderRole = new byte[2];
                                                    System.arraycopy(valueBytes2, 116 + 8, senderRole, 0, 2);
                                                    int lengthAlertType = ByteUtil.bytesToShort(senderRole, 0);
                                                    byte[] alertTypeStrBytes = new byte[lengthAlertType];
                                                    System.arraycopy(valueBytes2, 118 + 8, alertTypeStrBytes, 0, lengthAlertType);
                                                    alertType = new String(alertTypeStrBytes).toString().trim();
                                                    Log.i("lujingang", "NOTICE_GROUP_EMERGENCY_STATUS_RES alertType2=" + alertType);
                                                    try {
                                                        // The role is set to 1 before the optional byte is
                                                        // read. When the type string is present but the role
                                                        // byte is not, the alert keeps role 1. If the outer
                                                        // block fails earlier, no role is set here at all.
                                                        alertEntity.setSenderRoleType((byte) 1);
                                                        byte[] tempbyte = new byte[1];
                                                        System.arraycopy(valueBytes2, 118 + 8 + lengthAlertType, tempbyte, 0, 1);
                                                        alertSenderRole = tempbyte[0];
                                                        alertEntity.setSenderRoleType((byte) alertSenderRole);
                                                        Log.i("lujingang", "NOTICE_GROUP_EMERGENCY_STATUS_RES alertsenderRole" + alertSenderRole);

                                                    } catch (Exception e) {
                                                        Log.i("lujingang", "NOTICE_GROUP_EMERGENCY_STATUS_RES error=" + e.toString());
                                                    }

                                                } catch (Exception e) {
                                                }
                                                MyLog.write("lujingang", "statue alertType=" + alertType + "alertUserId=" + aUserId + "alertGroupId=" + aGroupId + "alertUserName=" + alertUserName + "count=" + count + "len=" + data.length);
                                                alertEntity.setAlertId(aId);
                                                alertEntity.setAlertTime(aTime);
                                                alertEntity.setSenderName(alertUserName);
                                                alertEntity.setSenderId(aUserId + "");
                                                alertEntity.setAlertType(alertType);
                                                alertEntity.setAlertGroupId(aGroupId + "");
                                                alertEntity.setState(3);
                                                try {
                                                    // When this user's role type in the group is 0 and
                                                    // GroupUtil returns a non-empty alias, that alias
                                                    // replaces the sender name. If the group is missing
                                                    // from MainActivity.groups, the NullPointerException
                                                    // is swallowed and the decoded name stays.
                                                    String alains = GroupUtil.getManagerAlains(aGroupId + "", 1);
                                                    Byte groupRoleType = MainActivity.groups.get(aGroupId + "").getGroupRoleType();
                                                    MyLog.write("EmergencyStatus", "alains=" + alains + "alertEntity.getname=" + alertEntity.getSenderName() + "roleType=" + groupRoleType);
                                                    if (alains != null && !alains.equals("") && groupRoleType != null && groupRoleType == 0) {
                                                        alertEntity.setSenderName(alains);
                                                    }
                                                } catch (Exception e) {
                                                }


                                                // ongoingAlertMaps has the same shape as panicMaps.
                                                // For an alert already present, only the name is
                                                // refreshed, using the raw decoded name and not the
                                                // alias chosen above.
                                                ConcurrentHashMap<String, AlertEntity> groupAlerts = MainActivity.ongoingAlertMaps.get(aGroupId + "");
                                                if (groupAlerts == null) {
                                                    groupAlerts = new ConcurrentHashMap<String, AlertEntity>();
                                                    groupAlerts.put(aId + "", alertEntity);
                                                    MainActivity.ongoingAlertMaps.put(aGroupId + "", groupAlerts);
                                                    Log.i("ongoingAlertMaps", aGroupId + " Emergency b " + MainActivity.ongoingAlertMaps.get(aGroupId + "").size());
                                                } else {
                                                    Log.i("ongoingAlertMaps", aGroupId + " Emergency ");
                                                    AlertEntity temp = groupAlerts.get(aId + "");
                                                    if (temp == null) {
                                                        groupAlerts.put(aId + "", alertEntity);
                                                        MainActivity.ongoingAlertMaps.put(aGroupId + "", groupAlerts);
                                                        Log.i("ongoingAlertMaps", aGroupId + " Emergency a " + MainActivity.ongoingAlertMaps.get(aGroupId + "").size());
                                                    } else {
                                                        temp.setSenderName(alertUserName);
                                                    }
                                                }
                                                // Unlike panics, the seen-ID is written only for
                                                // alerts sent by someone else. An own alert is never
                                                // marked as seen and never queued as a dialog.
                                                if (emergencySharePreference != null && emergencySharePreference.getString(aId + "", "").equals("")) {
                                                    if (aUserId != Constants.shortNum) {//不弹出自己的紧急状态
                                                        MyLog.write("NoticeEmergencyStatue ", "alertId=" + aId + " emergencySharePreference.id=" + emergencySharePreference.getString(aId + "", "") + "alertTime=" + aTime);

                                                        Editor edit = emergencySharePreference.edit();
                                                        edit.putString("" + aId, "" + aId);
                                                        edit.commit();
                                                        MainActivity.alertDialogEntities.add(alertEntity);
                                                        isNeedAlert = true;

                                                    }
                                                }
                                                break;
                                            case 3: // reunification state
                                                // Reunification and tips records are ignored when
                                                // softClientType is 2.
                                                if (Constants.softClientType == 2) {
                                                    break;
                                                }
                                                // The first 8 bytes of the value are the group ID.
                                                // The stored group-details bytes for this account
                                                // and group are then parsed by getgroupAssigns to
                                                // check whether this user's short number is among
                                                // the assigned users.
                                                long reunificationGroupId = ByteUtil.bytesToLong(valueBytes2, 0);
                                                MyLog.write("NoticeGroupEmergencyStatusThread", "reunificationGroupId=" + reunificationGroupId);
                                                //判断是否有分配组对象员；
                                                NoticeGroupDetailsDB noticeGroupDetailsDB = new NoticeGroupDetailsDB(Constants.mContext);
                                                byte[] buff = noticeGroupDetailsDB.findGroupsData(Constants.account, "" + reunificationGroupId);
                                                if (buff != null) {//有组详情信息
                                                    Map<String, UserEntity> groupassigns = getgroupAssigns(buff);
                                                    UserEntity entity = groupassigns.get("" + Constants.shortNum);
                                                    // If this user is assigned, the group is marked in
                                                    // MainActivity.ongoingReunification. A what=60
                                                    // message is sent only when the current context is
                                                    // ChatActivity showing this same group. In every
                                                    // other case, including no stored details or an
                                                    // empty map from getgroupAssigns, the group goes
                                                    // into groupNoDetailsReunificationStatue.
                                                    if (entity != null) {//有分配组对象员
                                                        MainActivity.ongoingReunification.put(reunificationGroupId + "", reunificationGroupId + "");
                                                        if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                                                            if (ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupId() == reunificationGroupId) {//当前处于聊天记录窗口
                                                                ChatActivity.handler.sendEmptyMessage(60);
                                                            }
                                                        }
                                                    } else {//无分配组对象员
                                                        groupNoDetailsReunificationStatue.put(reunificationGroupId + "", reunificationGroupId + "");
                                                    }
                                                } else {
                                                    groupNoDetailsReunificationStatue.put(reunificationGroupId + "", reunificationGroupId + "");
                                                }
                                                break;
                                            case 4: // panic location url
                                                MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread seq=4 valueBytes.len=" + valueBytes2.length);
                                                // Location value layout: group ID 8 bytes, then a
                                                // URL padded to 128 bytes at offset 8, so at least
                                                // 136 bytes are needed. The timestamp prefix gives
                                                // each download its own file name.
                                                byte[] panicGroudIdByte = new byte[8];
                                                byte[] panicUrlByte = new byte[128];
                                                System.arraycopy(valueBytes2, 0, panicGroudIdByte, 0, 8);
                                                long panicGroupId = ByteUtil.bytesToLong(panicGroudIdByte, 0);


                                                MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread panicGroupId=" + panicGroupId);

                                                System.arraycopy(valueBytes2, 8, panicUrlByte, 0, panicUrlByte.length);
                                                String panicUrl = new String(panicUrlByte).trim();
                                                Log.i("lujingang", "panicUrl=" + panicUrl);
                                                String fileName = System.currentTimeMillis() + "_panic_statues.xml";
                                                // The download and its callback run on a separate
                                                // DownFileThread, so this record does not block the
                                                // queue. The callback runs on that thread, after
                                                // this worker may have finished, and handles its own
                                                // flags and notifications instead of waiting for the
                                                // end-of-run checks.
                                                new DownFileThread(panicUrl, fileName, panicGroupId + "", new DownloadCallBack() {

                                                    @Override
                                                    public void onDownloadSuccess(String fileName, String groupId) {
                                                        Log.i("lujingang", "Panic onDownloadSuccess");
                                                        ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(groupId + "");
                                                        if (panics != null) {
                                                            panics.clear();
                                                            ReadXmlFile readXmlFile = new ReadXmlFile();
                                                            ConcurrentHashMap<String, Panic> temppanics = readXmlFile.readPanicFile(new File(fileName));
                                                            Log.i("lujingang", "Panic onDownloadSuccess panics.size=" + temppanics.size());
                                                            panics.putAll(temppanics);
                                                        } else {
                                                            panics = new ConcurrentHashMap<String, Panic>();
                                                            ReadXmlFile readXmlFile = new ReadXmlFile();
                                                            ConcurrentHashMap<String, Panic> temppanics = readXmlFile.readPanicFile(new File(fileName));
                                                            Log.i("lujingang", "Panic onDownloadSuccess panics.size=" + temppanics.size());
                                                            panics.putAll(temppanics);
                                                            MainActivity.panicMaps.put(groupId + "", panics);
                                                        }
                                                        // Every panic from the file goes through the same
                                                        // steps as panic records: coordinates from
                                                        // tempPanicMap, the seen-set check that queues a
                                                        // dialog for others' panics, and a GPS request for
                                                        // own panics when the service is not running.
                                                        for (Panic panic : panics.values()) {
                                                            long pId = panic.getPanicId();

                                                            int pUserId = panic.getUserId();
                                                            Panic tt = tempPanicMap.get(pId + "");
                                                            if (tt != null) {
                                                                panic.setLatitude(tt.getLatitude());
                                                                panic.setLongitude(tt.getLongitude());
                                                            }
                                                            if (emergencySharePreference != null && emergencySharePreference.getString(pId + "", "").equals("")) {
                                                                Editor edit = emergencySharePreference.edit();
                                                                edit.putString("" + pId, "" + pId);
                                                                edit.commit();
                                                                if (pUserId != Constants.shortNum) {//不弹出自己的紧急状态
                                                                    MainActivity.panicDialogEntities.add(panic);
                                                                    isNeedPanic = true;
                                                                }
                                                            }

                                                            if (pUserId == Constants.shortNum && !GPSService.isGPSServiceRunning) {
                                                                isNeedStartGPSService = true;
                                                                // 如果是自己发起的紧急状态，并且GPS服务没有开启，就开启GPS服务
                                                            }
                                                        }
                                                        // The flags are cleared before use so the worker's
                                                        // end-of-run checks do not repeat the work. The
                                                        // what=6 refresh is sent at once here, while the
                                                        // worker sends it with a 500 ms delay.
                                                        if (isNeedPanic && MainActivity.handler != null) {
                                                            isNeedPanic = false;
                                                            alertLastPanic();
                                                        }
                                                        if (isNeedStartGPSService && MainActivity.handler != null) {
                                                            isNeedStartGPSService = false;
                                                            startGPSService();
                                                        }
                                                        if (MainActivity.handler != null) {
                                                            MainActivity.handler.sendEmptyMessage(27);
                                                        }
                                                        if (NoticeGroupsActivity.handler != null) {
                                                            NoticeGroupsActivity.handler.sendEmptyMessage(6);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDownloadStart() {

                                                    }

                                                    @Override
                                                    public void onDownloadFail() {

                                                    }

                                                    @Override
                                                    public void onUpdateProgress() {

                                                    }
                                                }).start();


                                                break;
                                            case 5: // tips
                                                // Tips value layout: group ID 8 bytes, tip count 2
                                                // bytes, then count entries of [tip ID 8][state 1]
                                                // starting at offset 10. For example, with count 2
                                                // the first tip is at 10–18 and the second at 19–27.
                                                // If the count cannot be read, tipCount stays 0 and
                                                // no entries are parsed.
                                                if (Constants.softClientType == 2) {
                                                    break;
                                                }
                                                int tipCount = 0;
                                                long tipGeoupId = 0;
                                                try {
                                                    byte[] tipGeoupIdValue = new byte[8];
                                                    byte[] tipCountValue = new byte[2];
                                                    System.arraycopy(valueBytes2, 0, tipGeoupIdValue, 0, 8);
                                                    tipGeoupId = ByteUtil.bytesToLong(tipGeoupIdValue, 0);
                                                    try {
                                                        Log.i("lujingang", "tipGeoupId=" + tipGeoupId);
                                                        System.arraycopy(valueBytes2, 8, tipCountValue, 0, 2);
                                                        tipCount = ByteUtil.bytesToShort(tipCountValue, 0);
                                                        try {
                                                            Log.i("lujingang", "tipCount=" + tipCount);
                                                        } catch (Exception e) {
                                                        }
                                                    } catch (Exception e) {
                                                    }

                                                } catch (Exception e) {
                                                }
                                                //未读用户事件
                                                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                                                // The group's "_tip" counter in the account's
                                                // unread_info preferences is reset to 0 for every
                                                // tips record, whether or not the user is an admin.
                                                Editor edit = sharedPreferences.edit();
                                                edit.putInt(tipGeoupId + "_tip", 0);
                                                edit.commit();
                                                boolean isAdmin = false;
                                                try {
                                                    // The user counts as admin when the first entry of
                                                    // NoticeGroupsActivity.list with this group ID has
                                                    // role type 0. If the list is null, the exception is
                                                    // swallowed and the user is treated as a non-admin.
                                                    for (int i2 = 0; i2 < NoticeGroupsActivity.list.size(); i2++) {
                                                        if (NoticeGroupsActivity.list.get(i2).getGroupId() == tipGeoupId) {
                                                            Log.i("lujingang", "EmergencyState GroupRoleType=" + NoticeGroupsActivity.list.get(i2).getGroupRoleType() + "tipGroupId=" + tipGeoupId);
                                                            if (NoticeGroupsActivity.list.get(i2).getGroupRoleType() == 0) {
                                                                isAdmin = true;
                                                            }
                                                            break;
                                                        }

                                                    }

                                                } catch (Exception e) {
                                                }
                                                SharedPreferences preferences = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + tipGeoupId, Context.MODE_PRIVATE);

                                                // For admins the tips are not parsed. newTipCount is
                                                // simply set to 0, and tipMap and groupTipsMap are
                                                // left unchanged.
                                                if (isAdmin) {
                                                    Editor edit2 = preferences.edit();
                                                    edit2.putInt("newTipCount", 0);
                                                    edit2.commit();
                                                } else {
                                                    try {
                                                        // The group's tip ID list is replaced with an empty
                                                        // list first, and each parsed tip ID is then
                                                        // appended, so the list matches this record exactly.
                                                        MainActivity.tipMap.put(tipGeoupId + "", new ArrayList<String>());
                                                    } catch (Exception e) {
                                                    }
                                                    List<TipEntity> groupTips = new ArrayList<TipEntity>();
                                                    int newTipCount = 0;
                                                    int tempIndexStart = 0;
                                                    for (int i = 0; i < tipCount; i++) {
                                                        byte[] tipIdLongValue = new byte[8];
                                                        System.arraycopy(valueBytes2, 10 + tempIndexStart, tipIdLongValue, 0, 8);
                                                        tempIndexStart = tempIndexStart + 8;
                                                        long tipId = ByteUtil.byteToLong(tipIdLongValue);
                                                        Log.i("lujingang", "tipId=" + tipId);

                                                        byte[] tipState = new byte[1];
                                                        System.arraycopy(valueBytes2, 10 + tempIndexStart, tipState, 0, 1);
                                                        tempIndexStart = tempIndexStart + 1;
                                                        Log.i("lujingang", "tipState=" + tipState[0]);
                                                        // Only states 1 and 2 can count as new. A tip counts
                                                        // when the key "<tipId>_<state>" in this group's tip
                                                        // preferences holds an empty string. Example: tip 7
                                                        // arriving with state 1 and an empty "7_1" adds 1 to
                                                        // newTipCount.
                                                        if (tipState[0] == 1 || tipState[0] == 2) {
                                                            String tipStateStr = preferences.getString(tipId + "_" + tipState[0], "");
                                                            if (tipStateStr.equals("")) {
                                                                newTipCount++;
                                                            }
                                                        }
                                                        try {
                                                            MainActivity.tipMap.get(tipGeoupId + "").add(tipId + "");
                                                        } catch (Exception e) {
                                                        }
                                                        try {//新tip的状态位清空
                                                            // Any other state clears both state keys to empty
                                                            // strings. If the same tip later arrives with state
                                                            // 1 or 2, it counts as new again.
                                                            if (tipState[0] != 1 && tipState[0] != 2) {
                                                                if (Constants.mContext != null) {
                                                                    Editor tipEdit = preferences.edit();
                                                                    tipEdit.putString(tipId + "_1", "");
                                                                    tipEdit.putString(tipId + "_2", "");
                                                                    tipEdit.commit();

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                        TipEntity entity = new TipEntity();
                                                        entity.setState(tipState[0]);
                                                        entity.setTipId(tipId);
                                                        groupTips.add(entity);
                                                    }
                                                    // The parsed list replaces the group's previous
                                                    // tips, and the number of new tips computed above is
                                                    // saved for the group.
                                                    groupTipsMap.put(tipGeoupId + "", groupTips);
                                                    Editor editor = preferences.edit();
                                                    editor.putInt("newTipCount", newTipCount);
                                                    editor.commit();
                                                }

                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }
                                // The rest uses the bundle's own groupId, not the group IDs inside
                                // the records, and runs once per bundle after all its records.
                                if (groupId != null && !groupId.equals("")) {
                                    ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(groupId);
                                    // hasPanic becomes true when any panic in the group's map was
                                    // raised by this user, checked by comparing the user ID with
                                    // Constants.shortNum.
                                    boolean hasPanic = false;
                                    try {
                                        if (panics != null && panics.size() > 0) {
                                            Set<String> keys = panics.keySet();
                                            for (String key : keys) {
                                                if (panics.get(key).getUserId() == Constants.shortNum) {
                                                    try {
                                                        panics.get(key).getPanicId();
                                                    } catch (Exception e) {
                                                    }
                                                    hasPanic = true;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e2) {
                                    }
                                    try {
                                        // Three DAO queries run for this group. If the last own
                                        // panic message has a non-zero state, it becomes 0 while
                                        // this user still has a panic in the group and 2
                                        // otherwise.
                                        MessageDao messageDao = new MessageDao(Constants.mContext);
                                        MessageEntity panicMessage = messageDao.getMyLastSendPanicMessageEntity(groupId);
                                        List<MessageEntity> quitPanicMessage = messageDao.getMySendQuitPanicFailedMessageEntity(groupId);
                                        List<MessageEntity> rePanicMessage = messageDao.getMySendReleasePanicFailedMessageEntity(groupId);
                                        List<MessageEntity> updateMessageEntity = new ArrayList<MessageEntity>();
                                        if (panicMessage != null) {
                                            if (panicMessage.getMessageState() != 0) {
                                                if (hasPanic) {
                                                    panicMessage.setMessageState(0);
                                                    updateMessageEntity.add(panicMessage);
                                                } else {
                                                    panicMessage.setMessageState(2);
                                                    updateMessageEntity.add(panicMessage);
                                                }
                                            }
                                        }


                                        // A message whose ID still matches a panic in the map gets
                                        // state 2, and if it is already 2 it is dropped from the
                                        // update. A message whose panic is gone, or when the group
                                        // has no map, gets state 0. Example: message 42 in state 4
                                        // with panic 42 present becomes state 2.
                                        for (int i = 0; i < quitPanicMessage.size(); i++) {
                                            MessageEntity messageEntity2 = quitPanicMessage.get(i);
                                            long panicId = messageEntity2.getMessageId();
                                            Panic panic = null;
                                            if (panics != null) {
                                                panic = panics.get(panicId + "");
                                            }
                                            try {
                                                if (panic != null) {
                                                    if (messageEntity2.getMessageState() == 2) {
                                                        // After remove(i) the following elements shift left
                                                        // by one. Decrementing i makes the next pass look at
                                                        // the element that moved into slot i.
                                                        quitPanicMessage.remove(i);
                                                        i--;
                                                    } else {
                                                        messageEntity2.setMessageState(2);
                                                    }
                                                } else {
                                                    messageEntity2.setMessageState(0);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        Log.i("lujingang", "releaseFailedMesages size=" + rePanicMessage.size() + "getGroupId=" + groupId);
                                        // Uses the same rule as the loop above, applied to the
                                        // second list of failed messages.
                                        for (int i = 0; i < rePanicMessage.size(); i++) {
                                            MessageEntity messageEntity2 = rePanicMessage.get(i);
                                            long panicId = messageEntity2.getMessageId();
                                            Panic panic = null;
                                            if (panics != null) {
                                                panic = panics.get(panicId + "");
                                            }
                                            Log.i("lujingang", "panicId1=" + panicId + (panic != null));

                                            try {
                                                if (panic != null) {
                                                    if (messageEntity2.getMessageState() == 2) {
                                                        rePanicMessage.remove(i);
                                                        i--;
                                                    } else {
                                                        messageEntity2.setMessageState(2);
                                                    }
                                                } else {
                                                    messageEntity2.setMessageState(0);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        updateMessageEntity.addAll(quitPanicMessage);
                                        updateMessageEntity.addAll(rePanicMessage);


                                        // The database update runs only when something changed.
                                        // Afterward, the group's cached last message is brought in
                                        // line when it was sent by this user and is in state 2 or
                                        // 4. It is matched by auto ID, or by message ID when that
                                        // ID is non-zero.
                                        if (updateMessageEntity.size() > 0) {
                                            messageDao.updateMessageState(updateMessageEntity);
                                            try {
                                                GroupEntity groupEntity = MainActivity.groups.get(groupId);
                                                if (groupEntity != null) {
                                                    MessageEntity groupLastMessageEntity = groupEntity.getLastMessageEntity();
                                                    if (groupLastMessageEntity != null && groupLastMessageEntity.getSenderShortNum() == Constants.shortNum && (groupLastMessageEntity.getMessageState() == 2 || groupLastMessageEntity.getMessageState() == 4)) {
                                                        for (int j = 0; j < updateMessageEntity.size(); j++) {
                                                            if (updateMessageEntity.get(j).getAutoId() == groupLastMessageEntity.getAutoId() || (updateMessageEntity.get(j).getMessageId() != 0 && updateMessageEntity.get(j).getMessageId() == groupLastMessageEntity.getMessageId())) {
                                                                groupLastMessageEntity.setMessageState(updateMessageEntity.get(j).getMessageState());
                                                            }
                                                        }


                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        // The what=89 refresh goes only to a ChatActivity that
                                        // shows this same group and only when at least one message
                                        // changed.
                                        if (Constants.mContext != null

                                                && Constants.mContext instanceof ChatActivity) {
                                            if (ChatActivity.handler != null && updateMessageEntity.size() > 0) {
                                                if (ChatActivity.groupEntity != null && (ChatActivity.groupEntity.getGroupId() + "").equals(groupId)) {
                                                    ChatActivity.handler.sendEmptyMessage(89);
                                                }
                                            }
                                        }
                                    } catch (Exception e2) {
                                    }

                                    // The member chooser is told with what=5 whenever it is the
                                    // current context, whether or not anything changed.
                                    if (Constants.mContext != null

                                            && Constants.mContext instanceof ChooseChatMemberActivity) {
                                        if (ChooseChatMemberActivity.handler != null) {
                                            ChooseChatMemberActivity.handler.sendEmptyMessage(5);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure ends work on this bundle. It is only logged, and
                            // the records already applied stay applied.
                            MyLog.write("lujingang", "NoticeGroupEmergencyStatusThread error=" + e.toString());
                        }

                        try {
                            // Removal is in its own try, after the processing block. Even a bundle
                            // that threw is removed, so the loop moves on.
                            listBundles.remove(0);

                        } catch (Exception e) {
                        }

                        // When the queue runs empty, the task waits 500 ms before the while
                        // condition is checked again. Bundles that arrive in that window join this
                        // run and share its single round of notifications.
                        if (listBundles.size() == 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // These steps run once per run of the task, after the queue is empty.
                    if (isNeedStartGPSService) {
                        startGPSService();
                    }
                    // Only the newest queued alert is used, and only while no alert sound is
                    // playing. ae is set only inside that check, so when a sound is playing
                    // nothing is sent and the alert stays in alertDialogEntities. The what=1
                    // dialog message and the removal follow the what=19 message only when ae was
                    // obtained.
                    if (isNeedAlert) {
                        AlertEntity ae = null;
                        try {
                            if (MainActivity.handler != null && !AlertSoundService.isAlertSoundPlaying) {
                                ae = MainActivity.alertDialogEntities.get(MainActivity.alertDialogEntities.size() - 1);
                                if (!AlertSoundService.isAlertSoundPlaying && Constants.mContext != null && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
                                    MainActivity.alertPlayingSoundGroupId = "" + ae.getAlertGroupId();
                                }
                                Message message2 = new Message();
                                message2.getData().putSerializable("alertEntity", ae);
                                message2.what = 19;
                                MainActivity.handler.sendMessage(message2);
                            }

                        } catch (Exception e) {
                        }

                        if (MainActivity.handler != null && ae != null) {
                            Message message = new Message();
                            message.getData().putSerializable("alert", ae);
                            message.what = 1;
                            MainActivity.handler.sendMessage(message);
                            try {
                                MainActivity.alertDialogEntities.remove(MainActivity.alertDialogEntities.size() - 1);
                            } catch (Exception e) {
                            }

                        }


                    }
                    if (isNeedPanic) {
                        alertLastPanic();
                    }
                    // The UI screens are refreshed after every run, even when no record changed
                    // anything: what=27 to MainActivity, and what=6 to NoticeGroupsActivity after
                    // 500 ms.
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(27);
                    }
                    Log.i("lujingang", "EmergancyStatue updateadapter1");
                    if (NoticeGroupsActivity.handler != null) {
                        Log.i("lujingang", "EmergancyStatue updateadapter2 size=" + MainActivity.panicMaps.size());
                        NoticeGroupsActivity.handler.sendEmptyMessageDelayed(6, 500);
                    }
                    // Depending on the current context, either OngoingAlertActivity gets what=3 or
                    // ChatActivity gets what=18.
                    if (Constants.mContext instanceof OngoingAlertActivity) {
                        if (OngoingAlertActivity.handler != null) {
                            OngoingAlertActivity.handler.sendEmptyMessage(3);
                        }
                    } else if (Constants.mContext instanceof ChatActivity) {
                        if (ChatActivity.handler != null) {
                            ChatActivity.handler.sendEmptyMessage(18);
                        }
                    }

                    // A bundle that arrived after the loop ended but before the flag was cleared
                    // would otherwise wait for the next producer call. The re-check starts a new
                    // task for it.
                    isRunining = false;
                    if (listBundles.size() > 0) {
                        NoticeGroupEmergencyStatusThread.this.start();
                    }

                }
            });
        }
        }
    }

    /**
     * Downloads one URL into the group's download folder and reports the result through the
     * callback on this thread. It is an inner class, so it can use the outer class's static URL
     * list.
     */
    class DownFileThread extends Thread {
        String downUrl, fileName, groupId = "";
        DownloadCallBack downloadCallBack;

        public DownFileThread(String downUrl, String fileName, String groupId, DownloadCallBack downloadCallBack) {
            this.downUrl = downUrl;
            this.groupId = groupId;
            this.fileName = fileName;
            this.downloadCallBack = downloadCallBack;
            // The URL is registered at construction, before start(), so downLoadFileUrls already
            // lists it while the thread is waiting to run.
            downLoadFileUrls.add(downUrl);
        }

        @Override
        public void run() {
            URL url = null;
            try {
                // "&c=download" is appended as is, so the decoded URL is used as if it already had
                // a query string. If the result is malformed, the URL is removed, onDownloadFail
                // is called and nothing is fetched.
                url = new URL(downUrl + "&c=download");
            } catch (MalformedURLException e1) {
                downLoadFileUrls.remove(downUrl);
                downloadCallBack.onDownloadFail();
                e1.printStackTrace();
            }
            if (url != null) {

                InputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    downloadCallBack.onDownloadStart();
                    // A 5-second connect timeout is set. No read timeout is set, so a stalled
                    // transfer can block this thread.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    inStream = conn.getInputStream();
                    // The folder path is built from the SD path, the account and the group ID, and
                    // the folder is created when it is missing.
                    File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/download");
                    if (!fileFolder.exists()) {
                        boolean flag = fileFolder.mkdirs();
                        Log.i("zhujian", "flag:" + flag);
                    }
                    Log.i("zhujian", "fileFolder.exists:" + fileFolder.exists());
                    // The body is written to a "temp_" file first and then renamed to the final
                    // name. The success callback receives the final path.
                    File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/download/temp_" + fileName);
                    outStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    String result = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/download/" + fileName;
                    file.renameTo(new File(result));

                    outStream.flush();
                    outStream.close();
                    inStream.close();

                    conn.disconnect();
                    // The callback runs on this download thread before the URL leaves the list.
                    downloadCallBack.onDownloadSuccess(result, groupId);

                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    // Any failure while connecting, reading or writing removes the URL and reports
                    // onDownloadFail.
                    downLoadFileUrls.remove(downUrl);
                    downloadCallBack.onDownloadFail();
                    e.printStackTrace();
                } finally {
                    // The streams are closed again here, covering the exception path. Errors while
                    // closing are ignored.
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (Exception e) {
                    }
                }

            }

            super.run();
        }

    }

    /**
     * DownFileThread calls onDownloadStart before connecting, onDownloadSuccess with the final
     * path and group ID, and onDownloadFail for a malformed URL or any exception. It never calls
     * onUpdateProgress.
     */
    public interface DownloadCallBack {
        public void onDownloadSuccess(String fileName, String groupId);

        public void onDownloadStart();

        public void onUpdateProgress();

        public void onDownloadFail();

    }

    /**
     * Parses stored group-details bytes, using the same [count][seq][length][value] layout as the
     * status packets, into a map from user ID string to UserEntity. If a result record is not 1,
     * it returns whatever was collected so far.
     */
    public Map<String, UserEntity> getgroupAssigns(byte[] data) {

        Map<String, UserEntity> usersMap = new HashMap<String, UserEntity>();
        Log.i("lujingang", "NOTICE_GROUP_INFO_GET_RES");

        byte[] valueLength = new byte[2];
        System.arraycopy(data, 0, valueLength, 0, 2);
        int count = ByteUtil.bytesToShort(valueLength, 0);
        Log.i("lujingang", "公告组详细信息获取响应 count=" + count + "len=" + data.length);
        int tempIndex = 2;
        byte flag = 0;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                byte[] seqBytes = new byte[1];
                byte[] lengthBytes = new byte[2];

                System.arraycopy(data, tempIndex, seqBytes, 0, 1);
                tempIndex = tempIndex + 1;

                System.arraycopy(data, tempIndex, lengthBytes, 0, 2);

                int contentLength = ByteUtil.bytesToShort(lengthBytes, 0);

                byte[] valueBytes = new byte[contentLength];
                tempIndex = tempIndex + 2;

                System.arraycopy(data, tempIndex, valueBytes, 0, valueBytes.length);
                tempIndex = tempIndex + valueBytes.length;
                Log.i("lujingang", "seq=" + seqBytes[0]);
                switch (seqBytes[0]) {
                    case 1: // result
                        int result = ByteUtil.bytesToInt(valueBytes, 0);
                        Log.i("lujingang", "result=" + result);
                        if (result != 1) {
                            MyLog.write("lujingang", "公告组详细信息获取响应 result!=1 count=" + count);
                            return usersMap;
                        }
                        break;
                    case 2: // group id
                        ByteUtil.bytesToLong(valueBytes, 0);
                        break;
                    case 6:
                        // The flag is read from the seq 6 record. If it is missing or 0 at the
                        // end, the map is cleared, so the caller finds no assigned user.
                        flag = valueBytes[0];
                        break;
                    case 35: // group assigns: user count, then 8-byte user id + 1-byte role per user
                        // Example: a usersCount of 2 copies 18 bytes starting at offset 4. User 0
                        // has its ID in bytes 0–7 and its role in byte 8, and user 1 has its ID in
                        // bytes 9–16 and its role in byte 17. The same role byte sets both the
                        // reunification type and the role type.
                        int usersCount = ByteUtil.bytesToInt(valueBytes, 0);
                        byte[] temp = new byte[9 * usersCount];

                        System.arraycopy(valueBytes, 4, temp, 0, temp.length);
                        // A later seq 35 record replaces the users collected from an earlier one.
                        usersMap.clear();
                        for (int j = 0; j < usersCount; j++) {
                            byte[] userId6 = new byte[8];
                            byte[] userRole6 = new byte[1];
                            System.arraycopy(temp, 9 * j, userId6, 0, 8);
                            long tempUserId = ByteUtil.byteToLong(userId6);
                            System.arraycopy(temp, 9 * j + 8, userRole6, 0, 1);
                            UserEntity entity = new UserEntity();
                            entity.setUserId(tempUserId);
                            entity.setReunificationType(userRole6[0]);
                            entity.setNmisRoleType(userRole6[0]);
                            usersMap.put(tempUserId + "", entity);

                        }
                        break;
                    default:
                        break;
                }

            }
        }
        // Applied after all records, so the flag decides even when it came before the user list.
        if (flag == 0) {
            usersMap.clear();
        }
        return usersMap;
    }

}
