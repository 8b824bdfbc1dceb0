/*
 * Collects group-list response bundles in a shared queue and processes them on one background
 * thread. Each bundle's binary payload is decoded into group entities and checked against the
 * in-memory group map, preferences, the local database and pending request maps. Groups missing
 * from the response are torn down, and the rest are rebuilt into a fresh map with preview messages
 * taken from alerts and panics. The result is then sorted by the comparator. Producers append to
 * listBundles and call start(); only after the queue drains is MainActivity.groups replaced and
 * the sorted list sent to the groups screen.
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevGroupListDataThread {
    /**
     * Queue filled by producers and drained by the thread in start(). The thread reads the last
     * element as the newest and removes from the front. Each bundle must carry a "data" byte array
     * that begins with a two-byte section count.
     */
    public static List<Bundle> listBundles = Collections.synchronizedList(new ArrayList<Bundle>());
    /**
     * Guards against a second processing thread. It is set under the class lock in start() and
     * cleared under the same lock when the thread ends. Being volatile, the cleared value is seen
     * at once by producers on other threads.
     */
    public static volatile boolean isRunning = false;

    /**
     * Unread-count preferences for the current account, opened when the object is built.
     * Constants.mContext and Constants.account must already be set at that point. The comparator
     * reads "channel_<id>" counts from here.
     */
    SharedPreferences sp = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", 0);

   /**
    * Orders groups for display in tiers, and the first tier where two groups differ decides. The
    * tiers are ongoing activity, inbox ids, unread channel, newest last-message time, pending tip,
    * unread channel again, then name. A positive result puts group1 after group2. Only the sign
    * matters to Collections.sort, so the magnitudes 1 to 7 carry no weight.
    */
   private final Comparator<GroupEntity> comparator = new    Comparator<GroupEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupEntity group1, GroupEntity group2) {
            if(group1.getGroupId()==492638 || group2.getGroupId()==492638){
                Log.i("lujingang","comparator");
            }
            String key=""+group1.getGroupId();
            ConcurrentHashMap<String, Panic> panicMap1;
            ConcurrentHashMap<String, AlertEntity> alertMap1;
            panicMap1=MainActivity.panicMaps.get(key);
            alertMap1=MainActivity.ongoingAlertMaps.get(key);
            // A group counts as ongoing if it has any reunification entry, a non-empty panic map,
            // or a non-empty alert map, all keyed by the group id as text.
            Object group1Reunification =MainActivity.ongoingReunification.get(""+group1.getGroupId());
            boolean group1HasOngoing=(group1Reunification!=null);
            boolean group2HasOngoing=(MainActivity.ongoingReunification.get(""+group2.getGroupId())!=null);
            if((panicMap1!=null && panicMap1.size()>0) || (alertMap1!=null && alertMap1.size()>0) || group1HasOngoing){
                group1HasOngoing=true;
            }else {
                group1HasOngoing=false;
            }
            ConcurrentHashMap<String, Panic> panicMap2;
            ConcurrentHashMap<String, AlertEntity> alertMap2;
            panicMap2=MainActivity.panicMaps.get(""+group2.getGroupId());
            alertMap2=MainActivity.ongoingAlertMaps.get(""+group2.getGroupId());
            if((panicMap2!=null && panicMap2.size()>0) || (alertMap2!=null && alertMap2.size()>0) || group2HasOngoing){
                group2HasOngoing=true;
            }else {
                group2HasOngoing=false;
            }

            // An ongoing group always sorts ahead of a quiet one. For example, if group2 is
            // ongoing and group1 is not, the difference is 1-0=1 and the result is 7, so group1
            // goes after group2.
            boolean  proity1=((group2HasOngoing?1:0)-(group1HasOngoing?1:0))!=0;
            if(proity1){
                return ((group2HasOngoing?1:0)-(group1HasOngoing?1:0))>0?7:-1;
            }
            // Ids -1, -2 and -3 are inbox entries. initGroupdata adds the -3 entry, and they rank
            // right after ongoing groups.
            boolean IsInbox1=(group1.getGroupId()==-1 || group1.getGroupId()==-2 || group1.getGroupId()==-3);
            boolean IsInbox2=(group2.getGroupId()==-1 || group2.getGroupId()==-2 || group2.getGroupId()==-3);
            boolean proityInbox=((IsInbox2?1:0)-(IsInbox1?1:0))!=0;
            if(proityInbox){
                return ((IsInbox2?1:0)-(IsInbox1?1:0))>0?6:-2;
            }
            // Only channels can count as unread here, and only when their "channel_<id>" count is
            // above zero. The null check on sp lets this tier pass when no preferences were
            // opened.
            boolean group1Unread=group1.isChannel() && sp!=null && sp.getInt("channel_"+group1.getGroupId(),0)>0;
            boolean group2Unread=group2.isChannel() && sp!=null && sp.getInt("channel_"+group2.getGroupId(),0)>0;
            boolean proity4=((group2Unread?1:0)-(group1Unread?1:0))!=0;
            if(proity4){
                return ((group2Unread?1:0)-(group1Unread?1:0))>0?5:-3;
            }

            // Both groups must have a non-null last message entity by this point. A null one
            // throws out of compare, and the exception lands in the catch around Collections.sort.
            long group2LastMessageTime=group2.getLastMessageEntity().getSendTime();
            long group1LastMessageTime=group1.getLastMessageEntity().getSendTime();
            // A channel's time comes from getLastMessageTime() divided by 1000, not from its
            // message entity. Any other group whose send time is 0 falls back to the message time
            // when that value is non-zero.
            if(group1.isChannel()){
                group1LastMessageTime=group1.getLastMessageTime()/1000;
            }else if(group1LastMessageTime==0){
                if(group1.getLastMessageEntity().getMessageTime() != 0) {
                    group1LastMessageTime = group1.getLastMessageEntity().getMessageTime();
                }
            }
            if(group2.isChannel()){
                group2LastMessageTime=group2.getLastMessageTime()/1000;
            }else if(group2LastMessageTime==0){
               if(group2.getLastMessageEntity().getMessageTime() != 0) {
                    group2LastMessageTime = group2.getLastMessageEntity().getMessageTime();
                }
            }
            // Only the sign of the difference is used. For example, group2 at 1500 and group1 at
            // 1200 give 300, so the result is 4 and the more recent group2 comes first.
            int proity2=(int) (group2LastMessageTime-group1LastMessageTime);
            Log.i("lujingang","proity2="+proity2);
            if(proity2!=0){
                return proity2>0?4:-4;
            }

            // Each group keeps its own tip preferences, named "tip_<account>_<groupId>". Rows at
            // 481–484 clear this same file when a group is removed.
            SharedPreferences sp1 = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + group1.getGroupId(), 0);
            SharedPreferences sp2 = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + group2.getGroupId(), 0);

            // A tip counts only when newTipCount is above zero and MainActivity.groupTipState
            // holds exactly "1" for that group id.
            boolean group1Tip = (sp1.getInt("newTipCount", 0) > 0) && MainActivity.groupTipState.get("" + group1.getGroupId())!= null && MainActivity.groupTipState.get("" + group1.getGroupId()).equals("1")  ;
            boolean group2Tip = (sp2.getInt("newTipCount", 0) > 0) && MainActivity.groupTipState.get("" + group2.getGroupId())!= null && MainActivity.groupTipState.get("" + group2.getGroupId()).equals("1");

            boolean porproty3=(group2Tip? 1 : 0)-(group1Tip? 1 : 0)!=0;

            if(porproty3){
                return ((group2Tip? 1 : 0)-(group1Tip? 1 : 0))>0?3:-5;
            }

            // Both flags are reset and read again from a freshly opened unread_info file. Any
            // exception, such as a null group name reaching equals() at 131 or 139, leaves the
            // flags as they stood when it was thrown.
            group1Unread= false;
            group2Unread= false;
            try {
                // is unread group move to first.
                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", 0);
                if(group1.getNoticeGroupName().equals("Preview News")){
                    Log.i("lujingang", "unread=" + sharedPreferences.getInt("channel_"+ group1.getGroupId(), 0));
                }
                if(group1.isChannel()){
                    group1Unread= sharedPreferences.getInt("channel_"+ group1.getGroupId(), 0) > 0;
                }


                if(group2.getNoticeGroupName().equals("Preview News")){
                    Log.i("lujingang", "unread=" + sharedPreferences.getInt( "channel_"+ group2.getGroupId(), 0));
                }
                if(group2.isChannel()){
                    group2Unread= sharedPreferences.getInt("channel_"+ group2.getGroupId(), 0) > 0;
                }

            }catch (Exception e){

            }

            boolean porproty2=((group2Unread ? 1 : 0)-(group1Unread ? 1 : 0))!=0;

            if(porproty2){
                return ((group2Unread ? 1 : 0)-(group1Unread ? 1 : 0))>0?2:-6;

            }

            Log.i("lujingang","proity3="+(group1.getNoticeGroupName()==null)+(group2.getNoticeGroupName()==null));
            // Last tie-breaker: names are converted by CharacterParser.getSelling, trimmed and
            // lower-cased. The "" + prefix turns a null name into the text "null" instead of
            // throwing.
            String sortStr1 = CharacterParser.getSelling("" + group1.getNoticeGroupName()).trim().toLowerCase();
            String sortStr2 = CharacterParser.getSelling("" + group2.getNoticeGroupName()).trim().toLowerCase();
            int proity3= sortStr1.compareTo(sortStr2);
            // Returns 1 or -7 by the sign of the string comparison, and 0 only when both converted
            // names are equal.
            return (proity3!=0)?(proity3>0?1:-7):proity3;
        }
    };

    /**
     * thread to handling the data of groups list
     */
    public void start() {
        // The check and set happen together under the class lock, so at most one processing thread
        // runs. A call made while one runs returns at once. Its bundles are picked up by the
        // running loop or by the restart at the end of run().
        synchronized (RevGroupListDataThread.class) {
            if (!isRunning) {
                isRunning = true;
            } else {
                return;
            }
        }
        // The anonymous Thread subclass lets the loop call sleep() directly.
        new Thread() {
            @Override
            public void run() {
                // datas becomes the sorted list sent to the UI. gids holds the ids seen in the
                // current response, used to find removed groups. temp is the group map rebuilt for
                // each bundle. rebuilt records that at least one bundle got through to the
                // rebuild.
                List<GroupEntity> datas = new ArrayList<>();

                Map<String, String> gids = new HashMap<>();
                ConcurrentHashMap<String, GroupEntity> temp = new ConcurrentHashMap<>();
                boolean rebuilt = false;

                // Maps group id to chat type from 0x04 sections. It lives for the whole run, so
                // types from an earlier bundle still apply to later ones.
                ConcurrentHashMap<String , Integer> chat_types = new ConcurrentHashMap<>();
                while (listBundles.size() > 0) {
                    // the last index holds the latest data
                    int index = listBundles.size() - 1;
                    try {
                        Bundle bundle = listBundles.get(index);
                        byte[] data = bundle.getByteArray("data");
                        short len = bundle.getShort("len");
                        byte[] bytes = new byte[2];
                        System.arraycopy(data, 0, bytes, 0, 2);
                        // group size
                        int size = ByteUtil.bytesToShort(bytes, 0);
                        int pos = 2;
                        List<GroupEntity> list = new ArrayList<>();
                        boolean f = false;
                        // Roles are cleared before decoding and refilled for each group at 278. A
                        // bundle whose header reports failure therefore leaves the map partly
                        // filled or empty.
                        NoticeGroupsActivity.groupRoleTypes.clear();
                        if (size > 0) {
                            // Each section is a 1-byte type, a 2-byte length, then that many
                            // payload bytes. Starting at pos 2 with a length of 92, the type sits
                            // at 2, the length at 3–4 and the payload at 5–96, so the next section
                            // starts at 97. The loop stops early once f is set.
                            for (int i = 0; i < size && !f; i++) {
                                // one group data length
                                byte[] seq = new byte[1];
                                System.arraycopy(data, pos, seq, 0, 1);
                                pos = pos + 1;

                                byte[] len1 = new byte[2];
                                System.arraycopy(data, pos, len1, 0, 2);
                                int len3 = ByteUtil.bytesToShort(len1, 0);
                                pos = pos + 2;

                                byte[] buffer = new byte[len3];
                                System.arraycopy(data, pos, buffer, 0, len3);
                                pos = pos + len3;

                                Log.i("lujingang", "seq=" + seq[0] + "len=" + len3);
                                // pos has already moved past the payload, so a section type not
                                // listed here is skipped without harm.
                                switch (seq[0]) {
                                    // header
                                    case 0x01:
                                        byte result = buffer[0];
                                        // request data
                                        Log.i("lujingang", "group_list result=" + result);
                                        // A result of 1 starts a fresh list by clearing datas and
                                        // gids. Any other value sets f, which ends the section
                                        // loop and triggers the early exit at 454.
                                        if (result == 1) {
                                            datas.clear();
                                            gids.clear();
                                        } else {
                                            f = true;
                                        }
                                        break;
                                    // data
                                    case 0x02:
                                        // A group section is laid out as id 0–7, name 8–71,
                                        // creator type 72, creator number 73–80, parent type 81,
                                        // group type 82, update time 83–90 and role 91. A payload
                                        // shorter than 92 bytes makes arraycopy throw, and the
                                        // catch at 427 then drops that group.
                                        try {
                                            byte[] group_id = new byte[8];
                                            byte[] group_name = new byte[64];
                                            byte[] create_type = new byte[1];
                                            byte[] creater_short_num = new byte[8];
                                            byte[] parent_type = new byte[1];
                                            byte[] group_type = new byte[1];
                                            byte[] program_update_time = new byte[8];
                                            byte[] my_role = new byte[1];

                                            System.arraycopy(buffer, 0, group_id, 0, 8);
                                            System.arraycopy(buffer, 8, group_name, 0, 64);
                                            System.arraycopy(buffer, 72, create_type, 0, 1);
                                            System.arraycopy(buffer, 73, creater_short_num, 0, 8);
                                            System.arraycopy(buffer, 81, parent_type, 0, 1);
                                            System.arraycopy(buffer, 82, group_type, 0, 1);
                                            System.arraycopy(buffer, 83, program_update_time, 0, 8);
                                            System.arraycopy(buffer, 83 + 8, my_role, 0, 1);

                                            long groupId = ByteUtil.bytesToLong(group_id, 0);
                                            String groupName = ByteUtil.getStringFromByteArray(group_name, 0, group_name.length);
                                            byte groupCreaterType = create_type[0];
                                            long createrShortNum = ByteUtil.bytesToLong(creater_short_num, 0);
                                            byte groupParentType = parent_type[0];
                                            byte groupType = group_type[0];
                                            // The update time is read with byteToLong over the
                                            // whole array, a different helper from the bytesToLong
                                            // calls used for the id and creator number.
                                            long groupUpdateTime = ByteUtil.byteToLong(program_update_time);
                                            byte groupMyRole = my_role[0];
                                            Log.i("zhujian", "groupId:" + groupId
                                                    + ";groupName:" + groupName
                                                    + ";groupCreaterType:" + groupCreaterType
                                                    + ";createrShortNum:" + createrShortNum
                                                    + ";groupParentType:" + groupParentType
                                                    + ";groupType:" + groupType
                                                    + ";groupUpdateTime:" + groupUpdateTime
                                                    + ";groupMyRole:" + groupMyRole
                                            );
                                            GroupEntity group = new GroupEntity();
                                            group.setGroupId(groupId);
                                            group.setNoticeGroupName(groupName);
                                            group.setGroupCreateType(groupCreaterType);
                                            group.setCreateShortNum(createrShortNum);
                                            group.setGroupParentType(groupParentType);
                                            group.setGroupType(groupType);
                                            group.setGroupUpdateTime(groupUpdateTime);
                                            group.setGroupRoleType(groupMyRole);
                                            NoticeGroupsActivity.groupRoleTypes.put("" + groupId, groupMyRole);

                                            // Roles 1 and 2 make the group editable; any other
                                            // role value leaves it read-only.
                                            if (groupMyRole == 2 || groupMyRole == 1) {
                                                //	admin
                                                group.setEditable(true);
                                            } else {
                                                group.setEditable(false);
                                            }

                                            // For role 0, only the current user's own panic stays
                                            // in the group's panic map. Removing keys while
                                            // iterating is allowed on a ConcurrentHashMap, and any
                                            // exception stops the cleanup quietly.
                                            if (group.getGroupRoleType() == 0) {
                                                // remove panics of other users on this group
                                                ConcurrentHashMap<String, Panic> panics;
                                                panics = MainActivity.panicMaps.get("" + groupId);
                                                if (panics != null) {
                                                    try {
                                                        for (Iterator<String> it = panics.keySet().iterator(); it.hasNext(); ) {
                                                            String shortNum = it.next();
                                                            if (panics.get(shortNum).getUserId() != Constants.shortNum) {
                                                                panics.remove(shortNum);
                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                            boolean req = false;
                                            // A group is treated as changed when no stored
                                            // timestamp exists or it differs from the received
                                            // update time. This block does not write the new time
                                            // back into groupDetailsTimestampMap.
                                            String oldTime = MainActivity.groupDetailsTimestampMap.get(groupId + "");
                                            if (oldTime == null || !oldTime.equals(groupUpdateTime + "")) {
                                                try {
                                                    // clear vip_info_req_map
                                                    MsgHandler.vip_info_req_vip_map.remove("" + groupId);
                                                } catch (Exception e) {

                                                }
                                                try {
                                                    // clear timestamp
                                                    if (Constants.mContext != null) {
                                                        // Resetting the stored timeStamp to "0" in the
                                                        // per-group file makes later readers treat it as
                                                        // never fetched.
                                                        SharedPreferences sp = Constants.mContext.getSharedPreferences(groupId + "_open_tip_file_timestamp", 0);
                                                        SharedPreferences.Editor ed = sp.edit();
                                                        ed.putString("timeStamp", "0");
                                                        ed.commit();
                                                    }
                                                } catch (Exception e) {

                                                }
                                                // For roles 0 and 3, registered listeners get
                                                // onUpdate(groupId, 0x02). When none are registered,
                                                // the group's apply rows are deleted from the local
                                                // database instead, and message 27 asks the main
                                                // list to refresh.
                                                if (groupMyRole == 0 || groupMyRole == 3) {
                                                    // notify apply listeners of the change
                                                    if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                                        for (ServiceApplyListener listener : JNIMsgProxy.SERVICE_LISTENERS) {
                                                            listener.onUpdate(groupId, (byte) 0x02);
                                                        }
                                                    } else {
                                                        // delete apply data on local db
                                                        if (Constants.mContext != null) {
                                                            ApplyDao applyDao = new ApplyDao(Constants.mContext);
                                                            applyDao.deleteByGroupId(groupId);
                                                        }
                                                    }
                                                    if (MainActivity.handler != null) {
                                                        //	refresh list data
                                                        MainActivity.handler.sendEmptyMessage(27);
                                                    }
                                                }
                                                // check the group is update
                                                Log.i("zhujian", "NOTICE_GROUP_INFO_GET_REQ oldTime=" + oldTime + "groupUpdateTime=" + groupUpdateTime + ";groupid:" + groupId);
                                                // The request id is stored against the group id so
                                                // the info response can be matched back to its
                                                // group.
                                                int reqId = MsgHandler.NOTICE_GROUP_INFO_GET_REQ(group_id);
                                                JNIMsgProxy.groupModifyInfoReqIds.put("" + reqId, "" + groupId);
                                                req = true;
                                                // The status request is sent here only once statuses
                                                // were fetched before. Otherwise the block at 354
                                                // sends it, so each group gets at most one status
                                                // request per pass.
                                                if (NoticeGroupsActivity.hasGetMemberStatues) {
                                                    int st_id=MsgHandler.notice_group_emergency_status_req(group_id);
                                                    JNIMsgProxy.notice_group_emergency_status_req_ids.put(st_id+"",groupId+"");
                                                }

                                            }

                                            if (!NoticeGroupsActivity.hasGetMemberStatues) {
                                                Log.i("lujingang", "notice_group_emergency_status_req groupId=" + groupId);
                                                int st_id=MsgHandler.notice_group_emergency_status_req(group_id);
                                                JNIMsgProxy.notice_group_emergency_status_req_ids.put(st_id+"",groupId+"");
                                                req = true;
                                            }
                                            //get offline  join group apply
                                            if (!NoticeGroupsActivity.hasGetOffLineAudit
                                                    || oldTime == null || !oldTime.equals(groupUpdateTime + "")) {
                                                if (groupType == 0x08 && groupMyRole == 2
                                                        || ((groupType == 0x01 || groupType == 0x09 || groupType==0x06 || groupType==0x0a)
                                                        && (groupMyRole == 2 || groupMyRole == 1))) {
                                                    MyLog.write("notice_group_join_apply_list_req", " groupId=" + groupId);
                                                    MsgHandler.notice_group_join_apply_list_req(group_id);
                                                    req = true;
                                                }
                                            }

                                            // A group already in memory keeps its last message. A
                                            // new group can instead take the last notice from the
                                            // database, but only when has_message_groups_shares
                                            // maps its id to itself.
                                            if (MainActivity.groups.get("" + group.getGroupId()) != null) {
                                                MessageEntity m = MainActivity.groups.get("" + group.getGroupId()).getLastMessageEntity();
                                                if (m != null) {
                                                    group.setLastMessageEntity(m);
                                                }
                                            } else {
                                                try {
                                                    // last notice content
                                                    if (MainActivity.has_message_groups_shares != null) {
                                                        String autoOpenTipsGroupId = MainActivity.has_message_groups_shares.getString("" + groupId, "");
                                                        if (autoOpenTipsGroupId != null && autoOpenTipsGroupId.equals(groupId + "")) {
                                                            MessageDao messageDao = new MessageDao(Constants.mContext);
                                                            //get last notice count
                                                            MessageEntity m = messageDao.getLastNoticeByCount(groupId + "");
                                                            if (m != null) {
                                                                // local notice count is new
                                                                if (group.getLastMessageEntity() != null && group.getLastMessageEntity().getSendTime() < m.getSendTime()) {
                                                                    group.setLastMessageEntity(m);
                                                                } else if (group.getLastMessageEntity() == null) {
                                                                    // no chat message to notice replace
                                                                    group.setLastMessageEntity(m);
                                                                }
                                                                if (MainActivity.lastGroupMesageEntity.get("" + groupId) != null) {
                                                                    if (MainActivity.lastGroupMesageEntity.get("" + groupId).getSendTime() < m.getSendTime()) {
                                                                        MainActivity.lastGroupMesageEntity.put("" + group.getGroupId(), m);
                                                                    }
                                                                } else {
                                                                    MainActivity.lastGroupMesageEntity.put("" + group.getGroupId(), m);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            // group has receive offline message
                                            if (MainActivity.lastGroupMesageEntity.get("" + group.getGroupId()) != null) {
                                                // A pending offline message becomes the preview when
                                                // there is none or it was sent later. The entry is
                                                // then consumed just below.
                                                if (group.getLastMessageEntity() == null) {
                                                    group.setLastMessageEntity(MainActivity.lastGroupMesageEntity.get("" + group.getGroupId()));
                                                } else if (group.getLastMessageEntity().getSendTime() < MainActivity.lastGroupMesageEntity.get("" + group.getGroupId()).getSendTime()) {
                                                    group.setLastMessageEntity(MainActivity.lastGroupMesageEntity.get("" + group.getGroupId()));
                                                }

                                                // This clears the entry of this group only.
                                                MainActivity.lastGroupMesageEntity.remove("" + group.getGroupId());
                                            }

                                            // Recording the id here is what keeps this group from
                                            // being treated as removed at 469.
                                            gids.put("" + groupId, "" + groupId);
                                            list.add(group);

                                            // After any request is sent for this group, the loop
                                            // pauses 120 ms. The group is already in the list, so
                                            // an interrupt caught below does not drop it.
                                            if (req) {
                                                sleep(120);
                                            }
                                        } catch (Exception ex) {
                                            MyLog.write("lujingang", "groupList_res seq=2 error" + ex.toString());
                                        }
                                        break;
                                    case 0x04:
                                        try {
                                            // The payload is turned into text with the platform
                                            // default charset. It is expected to hold a
                                            // "group_chat_types" array of objects with chat_type
                                            // and group_id. A JSONException skips the rest of this
                                            // section.
                                            String jsonStr = new String(buffer).toString();
                                            Log.i("lujingang","group_chat_types="+jsonStr);
                                            JSONObject jsonObj = new JSONObject(jsonStr);
                                            JSONArray jsonArray = jsonObj.getJSONArray("group_chat_types");
                                            if (jsonArray != null) {
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    JSONObject object = jsonArray.getJSONObject(j);
                                                    int chat_type = object.getInt("chat_type");
                                                    long group_id = object.getLong("group_id");
                                                    Log.i("lujingang", "chat_type=" + chat_type + " group_id=" + group_id);
                                                    chat_types.put(group_id + "", chat_type);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                            }

                            // On a failed header, the bundle at index 0 is removed and the loop
                            // moves on. The removal loop, the 500 ms pause and the rebuild of temp
                            // are all skipped for this bundle.
                            if (f) {
                                listBundles.remove(0);
                                continue;
                            }
                        }

                        // Any positive numeric key in MainActivity.groups that is absent from gids
                        // counts as a removed group. Keys that do not parse stay 0 and are
                        // skipped, as are the negative inbox ids. With a section count of 0, gids
                        // keeps whatever an earlier bundle in this run left, which is empty on the
                        // first bundle.
                        for (Iterator<String> it = MainActivity.groups.keySet().iterator(); it.hasNext(); ) {
                            String g = it.next();
                            long groupId =0;
                            try {
                               groupId =Long.parseLong(g);
                            }catch (Exception ex){

                            }
                            if (groupId > 0) {
                                if (gids.get(g) == null) {
                                    // local group not response
                                    MyLog.write("RevGroupListDataThread", "DeleteGroup id=" + groupId);
                                    if (Constants.mContext != null) {
                                        // The removed group's unread count is zeroed in the shared
                                        // unread_info file.
                                        SharedPreferences sp1 = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", 0);
                                        SharedPreferences.Editor ed = sp1.edit();
                                        // The key is the bare group id, under which MsgHandler
                                        // counts a group's unread messages.
                                        ed.putInt("" + g, 0);
                                        ed.commit();


                                        // The whole per-group tip file is cleared, not just its
                                        // count.
                                        SharedPreferences sp = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + g, 0);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.clear();
                                        editor.commit();
                                        // refresh main list
                                        if (MainActivity.handler != null) {
                                            MainActivity.handler.sendEmptyMessage(27);
                                        }
                                    }
                                    // This clears pending offline messages for every group, not
                                    // only the removed one.
                                    MainActivity.lastGroupMesageEntity.clear();
                                    // stop alert sound
                                    if((""+g).equals(MainActivity.alertPlayingSoundGroupId)){
                                        if (MainActivity.handler != null) {
                                            MainActivity.handler.sendEmptyMessage(42);
                                        }
                                    }
                                    // stop panic sound
                                    if((""+g).equals(MainActivity.panicPlayingSoundGroupId)){
                                        if (MainActivity.handler != null) {
                                            MainActivity.handler.sendEmptyMessage(43);
                                        }
                                    }

                                    if (MainActivity.handler != null) {
                                        // Message 21 tells the main screen which group id was
                                        // removed.
                                        Message msg = new Message();
                                        msg.getData().putLong("groupId", groupId);
                                        msg.what = 21;
                                        MainActivity.handler.sendMessage(msg);
                                    }
                                    // Apply cleanup runs as at 324, but here it does so for every
                                    // removed group whatever its role.
                                    if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                        for (ServiceApplyListener listener : JNIMsgProxy.SERVICE_LISTENERS) {
                                            listener.onUpdate(groupId, (byte) 0x02);
                                        }
                                    } else {
                                        // delete apply data on local db
                                        if (Constants.mContext != null) {
                                            ApplyDao applyDao = new ApplyDao(Constants.mContext);
                                            applyDao.deleteByGroupId(groupId);
                                            if (MainActivity.handler != null) {
                                                //	refresh list data
                                                MainActivity.handler.sendEmptyMessage(27);
                                            }
                                        }
                                    }

                                }
                            }

                        }

                        // temp is rebuilt from scratch for each bundle: the inbox entry first,
                        // then every decoded group. A decoded id that matches an inbox key would
                        // replace that entry.
                        temp.clear();
                        initGroupdata(temp);
                        for (GroupEntity group : list) {
                            try {
                                if (chat_types.get("" + group.getGroupId()) != null) {
                                    // The chat type read as an int is narrowed to a byte before it
                                    // is stored.
                                    group.setExt_group_type((byte) chat_types.get("" + group.getGroupId()).intValue());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            temp.put("" + group.getGroupId(), group);
                        }
                        // These flags are set after the first complete pass. Later passes then
                        // skip the first-time status and audit requests at 354 and 361.
                        rebuilt = true;
                        NoticeGroupsActivity.hasGetMemberStatues = true;
                        NoticeGroupsActivity.hasGetOffLineAudit = true;
                        // The decoded list is saved to the local database before the previews
                        // below change anything.
                        new GroupDao(Constants.mContext).insertGroupList(list);
                        datas.clear();
                        // datas is refilled from temp. Inbox ids skip the preview logic and are
                        // added as they are.
                        for (String gid : temp.keySet()) {
                            // inbox groups are added as they are
                            if (gid.equals("-1") || gid.equals("-2") || "-3".equals(gid)) {
                                datas.add(temp.get(gid));
                                continue;
                            }
                            try {
                                GroupEntity tempGroup = temp.get(gid);
                                // A group with no send time takes its entry from lastMessageMap if
                                // there is one. A null last message entity throws here, but the
                                // group is still added at 620.
                                if (tempGroup.getLastMessageEntity().getSendTime() == 0) {
                                    MessageEntity lastMessage = MainActivity.lastMessageMap.get(gid);
                                    if (lastMessage != null) {
                                        tempGroup.setLastMessageEntity(lastMessage);
                                    }
                                }
                                // show the latest ongoing alert if it is newer than the last message
                                ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get(gid);
                                if (alerts != null && alerts.size() > 0) {
                                    AlertEntity latestAlert = null;
                                    for (String alertKey : alerts.keySet()) {
                                        if (latestAlert == null) {
                                            latestAlert = alerts.get(alertKey);
                                            continue;
                                        }
                                        if (alerts.get(alertKey).getAlertTime() > latestAlert.getAlertTime()) {
                                            latestAlert = alerts.get(alertKey);
                                        }
                                    }
                                    if (latestAlert == null) {
                                        latestAlert = new AlertEntity();
                                    }
                                    long sendTime = tempGroup.getLastMessageEntity().getSendTime();
                                    long messageTime = tempGroup.getLastMessageEntity().getMessageTime();
                                    if ((sendTime == 0 && messageTime == 0)
                                            || (latestAlert.getAlertTime() > sendTime && latestAlert.getAlertTime() > messageTime)) {
                                        MessageEntity alertMessage = new MessageEntity();
                                        alertMessage.setSenderName(latestAlert.getSenderName());
                                        alertMessage.setSendTime(latestAlert.getAlertTime());
                                        alertMessage.setMessageContent(Constants.mContext.getString(R.string.ChatActivity_str4) + " " + latestAlert.getAlertType());
                                        alertMessage.setSenderShortNum(Long.parseLong(latestAlert.getSenderId()));
                                        tempGroup.setLastMessageEntity(alertMessage);
                                    }
                                }
                                // show the latest panic if it is newer than the last message
                                ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
                                if (panics != null && panics.size() > 0) {
                                    Panic latestPanic = null;
                                    for (String panicKey : panics.keySet()) {
                                        if (latestPanic == null) {
                                            latestPanic = panics.get(panicKey);
                                            continue;
                                        }
                                        if (panics.get(panicKey).getTime() > latestPanic.getTime()) {
                                            latestPanic = panics.get(panicKey);
                                        }
                                    }
                                    if (latestPanic == null) {
                                        latestPanic = new Panic();
                                    }
                                    long sendTime = tempGroup.getLastMessageEntity().getSendTime();
                                    long messageTime = tempGroup.getLastMessageEntity().getMessageTime();
                                    if (latestPanic.getTime() > sendTime && latestPanic.getTime() > messageTime) {
                                        MessageEntity panicMessage = new MessageEntity();
                                        panicMessage.setSenderName(latestPanic.getUserName());
                                        panicMessage.setSendTime(latestPanic.getTime());
                                        panicMessage.setSenderShortNum(latestPanic.getUserId());
                                        panicMessage.setMessageContent(Constants.mContext.getString(R.string.ChatActivity_str5) + " " + latestPanic.getUserName());
                                        tempGroup.setLastMessageEntity(panicMessage);
                                    }
                                }
                            } catch (Exception e) {

                            }
                            datas.add(temp.get(gid));
                        }
                        try {
                            // Any exception thrown by the comparator ends the sort and is ignored,
                            // leaving datas in whatever order it reached.
                            Collections.sort(datas, comparator);
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                        // A failure anywhere in one bundle is logged, and that bundle is still
                        // dropped by the loop below.
                        MyLog.write("lujingang","error groupslist 653 e="+e.getMessage());
                    }

                    // drop the processed bundles
                    for (int j = 0; j <= index; j++) {
                        try {
                            listBundles.remove(0);
                        } catch (Exception e) {
                            break;
                        }
                    }
                    try {
                        // The half-second pause lets new bundles pile up, so a burst collapses
                        // into processing only the newest one.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The shared map is swapped only after the queue drains. Between clear() and
                // putAll(), other threads can see it empty.
                if (rebuilt) {
                    MainActivity.groups.clear();
                    MainActivity.groups.putAll(temp);
                }

                // Only the list built from the last processed bundle is sent, as msg.obj with what
                // 16.
                if (rebuilt && NoticeGroupsActivity.handler != null) {
                    Message msg = new Message();
                    msg.obj = datas;
                    msg.what = 16;
                    NoticeGroupsActivity.handler.sendMessage(msg);
                }
                // Bundles may arrive after the loop exits but before this flag clears, while their
                // producers' start() calls were turned away. The check below restarts processing
                // for them.
                synchronized (RevGroupListDataThread.class) {
                    isRunning = false;
                }
                if (listBundles.size() > 0) {
                    RevGroupListDataThread.this.start();
                }
                // The thread was built with no Runnable, so Thread.run() here does nothing.
                super.run();
            }

        }.start();
    }

    /**
     * Unless the client type is 0x02, adds the notification-center inbox with id -3 and group type
     * -3, named from a string resource.
     */
    public void initGroupdata(ConcurrentHashMap<String, GroupEntity> temp) {
        if (Constants.softClientType != 0x02) {
            GroupEntity ginbox = new GroupEntity();
            ginbox.setGroupType((byte) -3);
            ginbox.setNoticeGroupName(Constants.mContext.getString(R.string.notification_center));
            ginbox.setGroupId(-3);
            temp.put("" + ginbox.getGroupId(), ginbox);
        }
    }
}
