/*
 * Drains a shared queue of group-info responses on one background task at a time. Each payload's
 * tag-length-value entries are parsed into a scratch GroupEntity, and the results go into
 * MainActivity's static caches, the local database and any live screen handlers. Whether a
 * response's sequence number was registered in JNIMsgProxy.groupModifyInfoReqIds picks one of two
 * similar parsing branches. The raw bytes are then forwarded to screen handlers and the queue head
 * is removed. Forwarding is skipped for kind-2 responses and for items that fail outside the
 * parsing blocks. start() and the worker's exit share the class lock and isRunning, so at most one
 * worker runs and items queued during shutdown still get one.
 */
package com.zallania.support;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Has no instance state of its own; every instance shares the static queue and flag, so calling
 * start() on any instance drives the same single worker.
 */
public class Notice_group_info_get_res_thread {
    /**
     * FIFO of pending responses; the worker always reads index 0 and removes it only after
     * handling. Each Bundle is read with the keys msgSeq (int), data (byte[]) and len (int).
     * Vector's own locking keeps single get, remove and size calls consistent while other threads
     * add.
     */
    public static Vector<Bundle> list = new Vector<Bundle>();
    /**
     * True from the moment start() submits a worker until that worker, under the class lock,
     * decides to exit; a start() call that sees it true does nothing and relies on the running
     * worker to reach the new items.
     */
    public static boolean isRunning = false;
    /**
     * Submits the draining Runnable to LoginActivity's shared executor unless one is already
     * running, and returns at once; all parsing happens on the executor thread. Called with an
     * empty queue, it still runs a worker, which skips the loop and only sends the end-of-batch
     * messages.
     */
    public void start() {
        // The check of isRunning and setting it to true must sit under the same lock the worker
        // uses to clear it; otherwise a call racing with worker shutdown could leave queued items
        // with no worker or start a second one.
        synchronized (Notice_group_info_get_res_thread.class) {
        if (!isRunning) {
            isRunning = true;
            LoginActivity.cachedExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Accumulates across every item of this run: it turns true when any group's
                    // tip state flips, and is acted on only once, after the queue has drained.
                    boolean messageTip=false;
                    // Rechecked after each item and after the one-second pause, so items added
                    // while the worker sleeps are handled in the same run.
                    while (list.size()>0) {
                        // Declared outside the try so the forwarding step can use them even when
                        // parsing stops early; groupId stays 0 if no group-id tag is parsed.
                        byte[] data=null;
                        int len=0;
                        long groupId=0;
                        try {
                            // Reads the head without removing it; removal happens only after
                            // handling, either at the common remove near the end of the loop or at
                            // one of the kind-2 early exits.
                            Bundle bundle=list.get(0);
                            int msgSeq=bundle.getInt("msgSeq");
                            data=bundle.getByteArray("data");
                            len=bundle.getInt("len");
                            boolean isMany=false;
                            // A sequence number registered as a modify-info request selects the
                            // second branch; because the entry is removed here, a repeated
                            // response with the same number would take the first branch.
                            if(JNIMsgProxy.groupModifyInfoReqIds.get(msgSeq+"")!=null){
                                JNIMsgProxy.groupModifyInfoReqIds.remove(msgSeq+"");
                                isMany=true;
                            }
                            // Plain info response: parse the tags, update the tip state and last
                            // message, then, unless the kind tag was 2, sync the cached group,
                            // member alias and VIP maps, and finally check for a waiting
                            // reunification.
                            if(!isMany) {
                                // The payload starts with a 2-byte entry count read through
                                // ByteUtil; a data array shorter than 2 bytes makes arraycopy
                                // throw, which the outer empty catch swallows before the head is
                                // removed.
                                byte[] countByte=new byte[2];
                                System.arraycopy(data, 0, countByte, 0, 2);
                                int count =  ByteUtil.bytesToShort(countByte, 0);

                                Log.i("lujingang","notice_group_info_get_res count="+count+"len="+data.length);

                                // Scratch entity filled from the tags; it is only compared against
                                // and copied into the cached group, never stored itself.
                                GroupEntity dao = new GroupEntity();
                                // Filled by tag 35 and consulted only by the reunification check
                                // after parsing; keyed by the decimal string of each user id.
                                Map<String,UserEntity> reunificationPeoplemap = new HashMap<>();
                                // With a count of 0 or less nothing is parsed, groupId stays 0,
                                // and only the reunification check, which then finds an empty map,
                                // and the forwarding below run.
                                if(count>0) {
                                    // a failure below ends the group details handling
                                    details:
                                    {
                                        // Read cursor into data, starting just past the 2-byte
                                        // count. Each entry is a 1-byte tag, a 2-byte length l and
                                        // l value bytes, so the cursor advances by 3 + l. Example:
                                        // a tag-2 entry of length 8 starting at 2 moves the cursor
                                        // to 13.
                                        int n = 2;
                                        byte[] lByte;
                                        // Set by a kind tag whose value is 2; it stops tag
                                        // handling and later makes this item leave the loop early.
                                        boolean flag=false;
                                        // Becomes 1 when a message-type tag carries 9; compared
                                        // with the stored tip state after parsing.
                                        int setMsgTip = 0;
                                        // memberAlias defaults to an empty string and is still
                                        // stored when no alias tag arrives; roleType, editType and
                                        // reunificationRole keep 0 unless their tags appear.
                                        String memberAlias = "";
                                        byte roleType = 0;
                                        byte editType = 0;
                                        byte reunificationRole = 0;
                                        // Runs count times; any exception inside, such as a length
                                        // that overruns data, ends the whole details block rather
                                        // than skipping one entry, and the values parsed before it
                                        // are kept.
                                        for (int i = 0; i < count; i++) {
                                            try {
                                                byte[] seq=new byte[1];
                                                lByte = new byte[2];
                                                System.arraycopy(data, n, seq, 0, 1);
                                                n = n + 1;
                                                System.arraycopy(data, n, lByte, 0, 2);
                                                int l = ByteUtil.bytesToShort(lByte, 0);
                                                // A negative length read from the 2-byte field makes
                                                // this allocation throw, which also ends the details
                                                // block.
                                                byte[] c=new byte[l];
                                                n = n + 2;
                                                System.arraycopy(data, n, c, 0, l);
                                                n = n + l;
                                                Log.i("lujingang","notice_group_info_get_res seq[0]="+seq[0]+"l="+l);
                                                // Checked only after the next entry has been read,
                                                // so once the kind tag has set flag the following
                                                // entry is still read and must fit in data, but
                                                // neither it nor any later entry is applied.
                                                if (flag){
                                                    break;
                                                }
                                                // Unlisted tags fall to default and are ignored;
                                                // their bytes were already consumed, so the cursor
                                                // stays aligned on the next entry.
                                                switch (seq[0]){
                                                    case 35://reunification role assignments
                                                        byte[] lLength=new byte[4];
                                                        System.arraycopy(c, 0, lLength, 0, 4);
                                                        // The value is a 4-byte record count followed by
                                                        // 9-byte records, and a value shorter than 4 bytes
                                                        // already fails the arraycopy above. The bound
                                                        // rejects a count the remaining bytes cannot hold:
                                                        // with c.length 22, (22 - 4) / 9 = 2, so a count of
                                                        // 3 throws and ends the details block.
                                                        int lLenth=ByteUtil.bytesToInt(lLength, 0);
                                                        if (lLenth < 0 || lLenth > (c.length - 4) / 9) {
                                                            throw new IndexOutOfBoundsException("role assignment count " + lLenth);
                                                        }
                                                        lByte=new byte[lLenth*9];
                                                        System.arraycopy(c, 4, lByte, 0, lByte.length);
                                                        // Cleared so that only the last role-assignment tag
                                                        // in the response counts.
                                                        reunificationPeoplemap.clear();
                                                        for(int k=0;k<lLenth;k++){
                                                            byte[] lByte1=new byte[8];
                                                            byte[] reunificationARoleTypeByte= new byte[1];
                                                            // Record k occupies bytes k*9 to k*9+8 of lByte: an
                                                            // 8-byte user id and then one role byte, stored as
                                                            // both the reunification type and the role type of
                                                            // the new UserEntity.
                                                            System.arraycopy(lByte, k*9, lByte1, 0, 8);
                                                            long userId=ByteUtil.byteToLong(lByte1);
                                                            System.arraycopy(lByte, k*9 + 8, reunificationARoleTypeByte, 0, 1);
                                                            Log.i("lujingang","Assignmen userId="+userId+"userTypeBytes[0]="+reunificationARoleTypeByte[0]);
                                                            UserEntity userEntity = new UserEntity();
                                                            userEntity.setUserId(userId);
                                                            userEntity.setReunificationType(reunificationARoleTypeByte[0]);
                                                            userEntity.setNmisRoleType(reunificationARoleTypeByte[0]);
                                                            // A user id repeated in the list keeps only its last
                                                            // record, because the key is the id's decimal
                                                            // string.
                                                            reunificationPeoplemap.put(userId+"",userEntity);

                                                        }
                                                        Log.i("lujingang","Reunification Role Assignmen="+lLenth);
                                                        break;
                                                    case 24://reunification role type
                                                        // Only the first value byte is used; a zero-length
                                                        // value makes c[0] throw and ends the details block,
                                                        // and the same holds for every one-byte tag below.
                                                        reunificationRole=c[0];
                                                        break;
                                                    case 22://edit type
                                                        editType=c[0];
                                                        Log.i("lujingang","editType="+editType);
                                                        break;
                                                    case 37://private web type
                                                        Log.i("lujingang","privateWebType="+c[0]);
                                                        dao.setPrivateWebType(c[0]);
                                                        break;
                                                    case 1://kind, 2 skips the remaining tags
                                                        int l_kind=ByteUtil.bytesToInt(c, 0);
                                                        // A kind value of 2 makes this item refresh only the
                                                        // tip state and last message and then leave the loop
                                                        // early; tags already handled before the kind tag
                                                        // remain applied.
                                                        if(l_kind==2){
                                                            flag=true;
                                                        }
                                                        break;
                                                    case 2://group id
                                                        // When several group-id tags arrive, the last one
                                                        // wins; the outer groupId is what the caches,
                                                        // requests and forwarding below are keyed on.
                                                        groupId = ByteUtil.bytesToLong(c, 0);
                                                        dao.setGroupId(groupId);
                                                        break;
                                                    case 40://vip id
                                                        // The trimmed text doubles as the VIP id; whether it
                                                        // is blank later decides between sending a VIP info
                                                        // request and dropping the group from the VIP maps.
                                                        dao.setUserId(new String(c).trim());
                                                        Log.i("lujingang", "vipId=" + new String(c).trim());
                                                        break;
                                                    case 8://member url
                                                        Log.i("lujingang","memberUrl="+new String(c).trim());
                                                        // The member URL is only logged; nothing stores it.
                                                        break;
                                                    case 5://group name
                                                        dao.setNoticeGroupName(new String(c).trim());
                                                        break;
                                                    case 4://group sub type
                                                        Log.i("lujingang","groupSubType="+c[0]);
                                                        // Stored in the scratch entity, compared with the
                                                        // cached group's type, and used to decide whether
                                                        // the join-apply list is requested.
                                                        dao.setGroupType(c[0]);
                                                        break;
                                                    case 10://message type
                                                        byte lType=c[0];
                                                        Log.i("zhujian","msgType="+lType);
                                                        // Type 9 marks the group for a tip; any other type
                                                        // leaves setMsgTip at 0, which stores "0" as the tip
                                                        // state below.
                                                        if (lType == 9) {
                                                            setMsgTip = 1;
                                                        }
                                                        break;
                                                    case 9://member alias
                                                        // When several alias tags arrive, the last one wins.
                                                        memberAlias=new String(c).trim();
                                                        break;
                                                    case 6://member role
                                                        // The role byte goes both to the local roleType,
                                                        // which in this branch is only logged, and to the
                                                        // scratch entity, which the cached-group comparison
                                                        // uses.
                                                        roleType=c[0];
                                                        dao.setGroupRoleType(roleType);
                                                        MyLog.write("lujingang","NoticeGroupInfo res roleType="+roleType);
                                                        break;
                                                    case 7://member timestamp
                                                        try {
                                                            // The timestamp is only logged: an 8-byte value is
                                                            // read as a long and any other length as an int, and
                                                            // a failure to read it is ignored so it cannot end
                                                            // the details block.
                                                            Log.i("lujingang", "groupDetailsMap.put memberTimestamp="+(c.length==8 ? ""+ByteUtil.byteToLong(c) : ""+ByteUtil.bytesToInt(c, 0)));
                                                        } catch (Exception e3) {
                                                        }
                                                        break;
                                                    case 39://logo url
                                                        String logUrl = new String(c).trim();
                                                        dao.setLogoUrl(logUrl);
                                                        Log.i("lujingang", "setLogoUrl"+logUrl);
                                                        break;
                                                    case 41://vip code id
                                                        String vip_code_id=new String(c).trim();
                                                        dao.setVip_code_id(vip_code_id);
                                                        Log.i("lujingang", "vipCodeId="+vip_code_id);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }catch (Exception e2){
                                                // Leaves the details block entirely, skipping the
                                                // tip state, last-message, cached-group and VIP
                                                // steps; the reunification check and forwarding
                                                // still run with whatever groupId was parsed so far.
                                                break details;
                                            }
                                        }
                                        try {
                                            // groupTipState holds "0" or "1" per group id.
                                            // messageTip is set only when the stored state flips:
                                            // stored "0" with a tip of 1, or stored "1" without
                                            // one. A group with no stored state records its state
                                            // without flagging a change.
                                            String tipState=MainActivity.groupTipState.get(groupId+"");
                                            if(setMsgTip==1){
                                                if(tipState!=null&&tipState.equals("0")){
                                                    messageTip=true;
                                                }
                                                MainActivity.groupTipState.put(groupId + "", "1");
                                            }else{
                                                MainActivity.groupTipState.put(groupId + "", "0");
                                                if(tipState!=null&&tipState.equals("1")){
                                                    messageTip=true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            break details;
                                        }
                                        try {
                                            GroupEntity noticeGroupEntity=null;
                                            // When the cached group's last message has type 18, it
                                            // is reset to an empty entity and reloaded from the
                                            // database; if the lookup finds nothing, the empty
                                            // entity stays. Errors here are ignored and do not end
                                            // the details block.
                                            noticeGroupEntity=MainActivity.groups.get(groupId+"");
                                            if(noticeGroupEntity != null){
                                                MessageEntity messageEntity = noticeGroupEntity.getLastMessageEntity();
                                                if(messageEntity != null&& Constants.mContext!=null &&messageEntity.getMessageType() == 18){
                                                    noticeGroupEntity.setLastMessageEntity(new MessageEntity());
                                                    MessageDao messageDao = new MessageDao(Constants.mContext);
                                                    MessageEntity messageEntityLast = messageDao.getLastNoticeByCount(groupId+"");
                                                    if(messageEntityLast != null){
                                                        noticeGroupEntity.setLastMessageEntity(messageEntityLast);
                                                        // Both MainActivity maps receive the same reloaded
                                                        // entity that the cached group now holds.
                                                        MainActivity.lastMessageMap.put(groupId+"",messageEntityLast);
                                                        MainActivity.lastGroupMesageEntity.put(groupId +"", messageEntityLast);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        // A kind-2 response leaves here: the head is removed now
                                        // and continue restarts the outer loop, so the common
                                        // remove, the one-second pause, the reunification check
                                        // and the handler forwarding are all skipped for it.
                                        if(flag){
                                            try {
                                                list.remove(0);
                                            } catch (Exception e) {
                                            }
                                            continue;
                                        }
                                        try {
                                            // Looked up by the scratch entity's group id; a group
                                            // missing from the cache is not added, and for it only
                                            // the alias and VIP maps change.
                                            GroupEntity noticegroupEntity=MainActivity.groups.get(dao.getGroupId() +"");
                                            MyLog.write("lujingang","setGroupRoleType2 editType="+editType+"roleType="+roleType+"groupName="+dao.getNoticeGroupName());
                                            if(noticegroupEntity!=null){
                                                // A cached group whose name is null throws here and
                                                // ends the details block. The name, role type and
                                                // group type are copied to the cached entity.
                                                if(!noticegroupEntity.getNoticeGroupName().equals(dao.getNoticeGroupName()) || noticegroupEntity.getGroupRoleType() != dao.getGroupRoleType() || noticegroupEntity.getGroupType() != dao.getGroupType()){
                                                    // Reaching here means at least one of the three
                                                    // fields differs; a null scratch name always counts
                                                    // as a change, since equals(null) returns false.
                                                    Log.i("lujingang","group update dao2");
                                                    noticegroupEntity.setNoticeGroupName(dao.getNoticeGroupName());
                                                    noticegroupEntity.setGroupRoleType(dao.getGroupRoleType());
                                                    noticegroupEntity.setGroupType(dao.getGroupType());
                                                    byte[] gId=ByteUtil.longToByte(groupId);
                                                    // Join applications are requested for type 8 with
                                                    // role 2, or for types 1, 6, 9 and 10 with role 1 or
                                                    // 2. Example: type 9 with role 1 sends the request;
                                                    // type 8 with role 1 does not.
                                                    if((dao.getGroupType() == 8 && dao.getGroupRoleType() == 2) || ((dao.getGroupType() == 1 || dao.getGroupType() == 9 || dao.getGroupType()== 6 ||  dao.getGroupType() == 10) && (dao.getGroupRoleType() == 2 || dao.getGroupRoleType() == 1) ) ){
                                                        MyLog.write("notice_group_join_apply_list_req"," groupId="+groupId);
                                                        MsgHandler.notice_group_join_apply_list_req(gId);
                                                    }
                                                    // Every detected change also asks for the group's
                                                    // emergency status; the returned sequence number is
                                                    // mapped to the group id so the matching response
                                                    // can be tied back to this group.
                                                    int seq=MsgHandler.notice_group_emergency_status_req(gId);
                                                    JNIMsgProxy.notice_group_emergency_status_req_ids.put(seq+"", groupId+"");
                                                    // Role 0 drops every panic in this group raised by a
                                                    // user other than Constants.shortNum. Removing while
                                                    // iterating is allowed because a ConcurrentHashMap
                                                    // key-set iterator does not throw
                                                    // ConcurrentModificationException.
                                                    if(dao.getGroupRoleType()==0){
                                                        ConcurrentHashMap<String, Panic> groupPanics=MainActivity.panicMaps.get(groupId+"");
                                                        if(groupPanics!=null){
                                                            try {
                                                                for (String panicId : groupPanics.keySet()){
                                                                    Panic panic=groupPanics.get(panicId);
                                                                    if(panic.getUserId()!=Constants.shortNum){
                                                                        groupPanics.remove(panicId);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    // The updated cached entity is written to the
                                                    // database first; the groups screen is then told to
                                                    // refresh (what 19) only when it is the current
                                                    // context and has a handler.
                                                    GroupDao groupDao=new GroupDao(Constants.mContext);
                                                    groupDao.updateGroup(noticegroupEntity);
                                                    if(Constants.mContext!=null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler!=null){
                                                        NoticeGroupsActivity.handler.sendEmptyMessage(19);
                                                    }
                                                }

                                            }
                                        }catch (Exception e){
                                            // A failure anywhere in the cached-group update,
                                            // including a request or the database write, skips the
                                            // alias and VIP step for this item.
                                            break details;
                                        }
                                        try {
                                            // Stored for every item that reaches this step, even
                                            // an empty alias, replacing any earlier alias for the
                                            // group.
                                            MsgHandler.groupMemberAlias.put(groupId+"", memberAlias);
                                            if(!flag){
                                                // A non-blank VIP id records the VIP code and id,
                                                // sends a VIP info request and maps its sequence
                                                // number to the group id; a blank or absent id
                                                // removes both entries. A null VIP code would be
                                                // stored as the text "null" through the string
                                                // concatenation.
                                                if(dao.getUserId()!=null && !dao.getUserId().trim().equals("")){
                                                    MainActivity.vipCodeGroupMap.put(groupId+"",dao.getVip_code_id()+"");
                                                    MainActivity.vipGroupMap.put(groupId+"", dao.getUserId()+"");
                                                    int msgSeq_vip =MsgHandler.vip_Infor_req(groupId);
                                                    JNIMsgProxy.vip_verify_req_seq_map.put(msgSeq_vip+"", groupId+"");
                                                }else{
                                                    MainActivity.vipCodeGroupMap.remove(groupId+"");
                                                    MainActivity.vipGroupMap.remove(groupId+"");
                                                }
                                            }
                                        }catch (Exception e){
                                            ;
                                        }
                                    }
                                }
                                // Runs after the details block, whether it finished or broke
                                // early. If a reunification status is waiting for this group and
                                // the role assignments include Constants.shortNum, the group is
                                // marked ongoing and the waiting entry removed. The chat (what 60,
                                // only for this group), main (27) and groups (6) handlers are then
                                // told.
                                if(NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.get(groupId+"")!=null && reunificationPeoplemap.get(Constants.shortNum+"")!=null){
                                    MainActivity.ongoingReunification.put(groupId+"", groupId+"");
                                    NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.remove(groupId+"");
                                    if(Constants.mContext!=null && Constants.mContext instanceof ChatActivity && ChatActivity.groupEntity!=null && ChatActivity.groupEntity.getGroupId()==groupId){
                                        ChatActivity.handler.sendEmptyMessage(60);
                                    }
                                    if(MainActivity.handler!=null){
                                        MainActivity.handler.sendEmptyMessage(27);
                                    }
                                    if(NoticeGroupsActivity.handler!=null && Constants.mContext instanceof NoticeGroupsActivity){
                                        NoticeGroupsActivity.handler.sendEmptyMessage(6);
                                    }
                                }
                            }else{
                                // Response to a registered modify-info request. The same tags are
                                // parsed, but the cached group is synced first, VIP details are
                                // recorded, join applications may be cleared, and the tip state is
                                // updated outside the details block.
                                byte[] countByte=new byte[2];
                                System.arraycopy(data, 0, countByte, 0, 2);
                                int count =  ByteUtil.bytesToShort(countByte, 0);

                                Log.i("lujingang","notice_group_info_get_res count="+count+"len="+data.length);

                                GroupEntity dao = new GroupEntity();
                                Map<String,UserEntity> reunificationPeoplemap = new HashMap<String, UserEntity>();
                                // flag and setMsgTip live outside the details block here because
                                // the tip-state step and a second kind-2 exit run after the block.
                                boolean flag=false;
                                int setMsgTip = 0;
                                if(count>0) {
                                    // a failure below ends the group details handling
                                    details:
                                    {
                                        // The cursor starts after the 2-byte count; an entry of
                                        // length l advances it by 3 + l, so a count claiming more
                                        // entries than fit makes a copy throw and ends the block
                                        // with the entries read so far kept.
                                        int n = 2;
                                        byte[] lByte;
                                        String memberAlias = "";
                                        byte roleType = 0;
                                        byte editType = 0;
                                        byte reunificationRole = 0;
                                        for (int i = 0; i < count; i++) {
                                            try {
                                                byte[] seq=new byte[1];
                                                lByte = new byte[2];
                                                System.arraycopy(data, n, seq, 0, 1);
                                                n = n + 1;
                                                System.arraycopy(data, n, lByte, 0, 2);
                                                int l = ByteUtil.bytesToShort(lByte, 0);
                                                byte[] c=new byte[l];
                                                n = n + 2;
                                                System.arraycopy(data, n, c, 0, l);
                                                n = n + l;
                                                Log.i("lujingang", "notice_group_info_get_res seq[0]="+seq[0]+"l="+l);
                                                // Tags before the kind-2 tag are still applied and
                                                // only later entries are ignored. Example: a
                                                // group-id tag placed after the kind tag leaves
                                                // groupId at 0.
                                                if (flag){
                                                    break;
                                                }
                                                switch (seq[0]){
                                                    case 35://reunification role assignments
                                                        byte[] lLength=new byte[4];
                                                        System.arraycopy(c, 0, lLength, 0, 4);
                                                        int lLenth=ByteUtil.bytesToInt(lLength, 0);
                                                        // Example: a 13-byte value leaves room for (13 - 4)
                                                        // / 9 = 1 record, so a count of 1 is copied and a
                                                        // count of 2 throws.
                                                        if (lLenth < 0 || lLenth > (c.length - 4) / 9) {
                                                            throw new IndexOutOfBoundsException("role assignment count " + lLenth);
                                                        }
                                                        lByte=new byte[lLenth*9];
                                                        System.arraycopy(c, 4, lByte, 0, lByte.length);
                                                        reunificationPeoplemap.clear();
                                                        for(int k=0;k<lLenth;k++){
                                                            byte[] lByte1=new byte[8];
                                                            byte[] reunificationARoleTypeByte= new byte[1];
                                                            System.arraycopy(lByte, k*9, lByte1, 0, 8);
                                                            long userId=ByteUtil.byteToLong(lByte1);
                                                            System.arraycopy(lByte, k*9 + 8, reunificationARoleTypeByte, 0, 1);
                                                            Log.i("lujingang","Assignmen userId="+userId+"userTypeBytes[0]="+reunificationARoleTypeByte[0]);
                                                            UserEntity userEntity = new UserEntity();
                                                            userEntity.setUserId(userId);
                                                            userEntity.setReunificationType(reunificationARoleTypeByte[0]);
                                                            userEntity.setNmisRoleType(reunificationARoleTypeByte[0]);
                                                            reunificationPeoplemap.put(userId+"",userEntity);
                                                        }
                                                        Log.i("lujingang","Reunification Role Assignmen="+lLenth);
                                                        break;
                                                    case 24://reunification role type
                                                        // Kept for the role check after parsing; left at 0
                                                        // when the tag is missing, which on its own triggers
                                                        // the application cleanup below.
                                                        reunificationRole=c[0];
                                                        break;
                                                    case 22://edit type
                                                        editType=c[0];
                                                        Log.i("lujingang","editType="+editType);
                                                        break;
                                                    case 37://private web type
                                                        Log.i("lujingang", "privateWebType="+c[0]);
                                                        dao.setPrivateWebType(c[0]);
                                                        break;
                                                    case 1://kind, 2 skips the remaining tags
                                                        int l_kind=ByteUtil.bytesToInt(c, 0);
                                                        if(l_kind==2){
                                                            flag=true;
                                                        }
                                                        break;
                                                    case 2://group id
                                                        groupId = ByteUtil.bytesToLong(c, 0);
                                                        dao.setGroupId(groupId);
                                                        break;
                                                    case 40://vip id
                                                        dao.setUserId(new String(c).trim());
                                                        Log.i("lujingang", "vipId=" + new String(c).trim());
                                                        break;
                                                    case 8://member url
                                                        Log.i("lujingang", "memberUrl="+new String(c).trim());
                                                        break;
                                                    case 5://group name
                                                        // trim also strips NUL padding, since it removes
                                                        // every leading and trailing character at or below
                                                        // U+0020.
                                                        dao.setNoticeGroupName(new String(c).trim());
                                                        break;
                                                    case 4://group sub type
                                                        Log.i("lujingang", "groupSubType="+c[0]);
                                                        dao.setGroupType(c[0]);
                                                        break;
                                                    case 10://message type
                                                        byte lType=c[0];
                                                        Log.i("zhujian","msgType="+lType);
                                                        // In this branch setMsgTip is read after the details
                                                        // block, so it still applies when parsing breaks
                                                        // early.
                                                        if (lType == 9) {
                                                            setMsgTip = 1;
                                                        }
                                                        break;
                                                    case 9://member alias
                                                        memberAlias=new String(c).trim();
                                                        break;
                                                    case 6://member role
                                                        roleType=c[0];
                                                        dao.setGroupRoleType(roleType);
                                                        MyLog.write("lujingang", "NoticeGroupInfo res roleType="+roleType);
                                                        break;
                                                    case 7://member timestamp
                                                        try {
                                                            Log.i("lujingang", "groupDetailsMap.put memberTimestamp="+(c.length==8 ? ""+ByteUtil.byteToLong(c) : ""+ByteUtil.bytesToInt(c, 0)));
                                                        } catch (Exception e3) {
                                                        }
                                                        break;
                                                    case 39://logo url
                                                        String logUrl = new String(c).trim();
                                                        dao.setLogoUrl(logUrl);
                                                        Log.i("lujingang", "setLogoUrl"+logUrl);
                                                        break;
                                                    case 41://vip code id
                                                        String vip_code_id=new String(c).trim();
                                                        dao.setVip_code_id(vip_code_id);
                                                        Log.i("lujingang", "vipCodeId="+vip_code_id);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }catch (Exception e2){
                                                // Ends the details block; because the tip state and
                                                // last-message refresh sit after the block in this
                                                // branch, they still run.
                                                break details;
                                            }
                                        }
                                        try {
                                            // Synced before VIP and tip handling here, so a
                                            // failure in this step skips the VIP details, alias
                                            // and application cleanup but not the tip state.
                                            GroupEntity noticegroupEntity=MainActivity.groups.get(dao.getGroupId() +"");
                                            MyLog.write("lujingang","setGroupRoleType1 editType="+editType+"roleType="+roleType+"groupName="+dao.getNoticeGroupName());
                                            if(noticegroupEntity!=null){
                                                // As in the first branch, only a difference in name,
                                                // role type or group type triggers the copy, the
                                                // requests and the database write.
                                                if(!noticegroupEntity.getNoticeGroupName().equals(dao.getNoticeGroupName()) || noticegroupEntity.getGroupRoleType() != dao.getGroupRoleType() || noticegroupEntity.getGroupType() != dao.getGroupType()){
                                                    Log.i("lujingang", "group update dao2");
                                                    noticegroupEntity.setNoticeGroupName(dao.getNoticeGroupName());
                                                    noticegroupEntity.setGroupRoleType(dao.getGroupRoleType());
                                                    noticegroupEntity.setGroupType(dao.getGroupType());
                                                    byte[] gId=ByteUtil.longToByte(groupId);
                                                    // Example: group type 8 with role 2, or type 6 with
                                                    // role 1, sends the join-apply request; type 10 with
                                                    // role 0 does not.
                                                    if((dao.getGroupType() == 8 && dao.getGroupRoleType() == 2) || ((dao.getGroupType() == 1 || dao.getGroupType() == 9 || dao.getGroupType()== 6 ||  dao.getGroupType() == 10) && (dao.getGroupRoleType() == 2 || dao.getGroupRoleType() == 1) ) ){
                                                        MyLog.write("notice_group_join_apply_list_req"," groupId="+groupId);
                                                        MsgHandler.notice_group_join_apply_list_req(gId);
                                                    }
                                                    // The sequence-to-group mapping lets the
                                                    // emergency-status response find the group it
                                                    // belongs to.
                                                    int seq=MsgHandler.notice_group_emergency_status_req(gId);
                                                    JNIMsgProxy.notice_group_emergency_status_req_ids.put(seq+"", groupId+"");
                                                    // With role 0, panics from users other than
                                                    // Constants.shortNum are dropped from this group's
                                                    // map; the current user's own panics stay.
                                                    if(dao.getGroupRoleType()==0){
                                                        ConcurrentHashMap<String, Panic> groupPanics=MainActivity.panicMaps.get(groupId+"");
                                                        if(groupPanics!=null){
                                                            try {
                                                                for (String panicId : groupPanics.keySet()){
                                                                    Panic panic=groupPanics.get(panicId);
                                                                    if(panic.getUserId()!= Constants.shortNum){
                                                                        groupPanics.remove(panicId);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                    // The database write happens before the groups
                                                    // screen is told to refresh (what 19), and both sit
                                                    // inside the try, so a failure in either ends the
                                                    // details block.
                                                    GroupDao groupDao=new GroupDao(Constants.mContext);
                                                    groupDao.updateGroup(noticegroupEntity);
                                                    if(Constants.mContext!=null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler!=null){
                                                        NoticeGroupsActivity.handler.sendEmptyMessage(19);
                                                    }
                                                }

                                            }
                                        }catch (Exception e){
                                            break details;
                                        }
                                        try {
                                            // Records only the VIP id and VIP code for the group
                                            // in groupVIPDetalis, replacing any earlier entry;
                                            // unlike the VIP maps below, this runs even for kind-2
                                            // responses.
                                            GroupEntity groupEntity1 = new GroupEntity();
                                            groupEntity1.setUserId(dao.getUserId());
                                            groupEntity1.setVip_code_id(dao.getVip_code_id());
                                            MainActivity.groupVIPDetalis.put(groupId +"", groupEntity1);
                                        }catch (Exception e){
                                            ;
                                        }
                                        try {
                                            // The alias is stored regardless of flag; the VIP and
                                            // application handling below is skipped when the kind
                                            // tag was 2.
                                            MsgHandler.groupMemberAlias.put(groupId+"", memberAlias);
                                            if(!flag){
                                                // Same rule as the first branch: a non-empty VIP id
                                                // records the code and id and requests VIP info,
                                                // otherwise both VIP maps drop the group.
                                                if(dao.getUserId()!=null && !dao.getUserId().equals("")){
                                                    MainActivity.vipCodeGroupMap.put(groupId+"",dao.getVip_code_id()+"");
                                                    MainActivity.vipGroupMap.put(groupId+"", dao.getUserId()+"");
                                                    int msgSeq_vip =MsgHandler.vip_Infor_req(groupId);
                                                    JNIMsgProxy.vip_verify_req_seq_map.put(msgSeq_vip+"", groupId+"");
                                                }else{
                                                    MainActivity.vipCodeGroupMap.remove(groupId+"");
                                                    MainActivity.vipGroupMap.remove(groupId+"");
                                                }
                                                // Runs when either the member role or the
                                                // reunification role is 0, and both default to 0, so
                                                // a response missing tag 6 or tag 24 always takes
                                                // this path. Example: roleType 1 with
                                                // reunificationRole 0 still clears applications.
                                                if (roleType == 0 || reunificationRole == 0){
                                                    // With a live notification-center handler, the group
                                                    // id is sent as what 7 for that screen to handle;
                                                    // otherwise the stored applications for the group
                                                    // are deleted directly through ApplyDao.
                                                    if(NotificationCenterActivity.handler!=null){
                                                        Message msg=new Message();
                                                        msg.what=7;
                                                        msg.getData().putLong("groupId", groupId);
                                                        NotificationCenterActivity.handler.sendMessage(msg);
                                                    }else{
                                                        new ApplyDao(Constants.mContext).deleteByGroupId(groupId);
                                                    }
                                                    // The groups screen receives what 9 only while it is
                                                    // the current context.
                                                    if(Constants.mContext!=null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler!=null){
                                                        NoticeGroupsActivity.handler.sendEmptyMessage(9);
                                                    }
                                                }
                                            }
                                        }catch (Exception e){
                                            break details;
                                        }
                                        // Kind-2 exit inside the block: the head is removed and
                                        // the outer loop restarts, skipping the tip state,
                                        // last-message refresh, reunification check and
                                        // forwarding.
                                        if(flag){
                                            try {
                                                list.remove(0);
                                            } catch (Exception e) {
                                            }
                                            continue;
                                        }
                                    }
                                }
                                // Runs after the block whether it finished or broke early; with no
                                // group-id tag the state is stored under "0". As in the first
                                // branch, only a change between a stored "0" and "1" sets
                                // messageTip.
                                String tipState=MainActivity.groupTipState.get(groupId+"");
                                if(setMsgTip==1){
                                    if(tipState!=null&&tipState.equals("0")){
                                        messageTip=true;
                                    }
                                    MainActivity.groupTipState.put(groupId + "", "1");
                                }else{
                                    MainActivity.groupTipState.put(groupId + "", "0");
                                    if(tipState!=null&&tipState.equals("1")){
                                        messageTip=true;
                                    }
                                }
                                try {
                                    // Refreshes a type-18 last message from the database as in the
                                    // first branch; errors are ignored.
                                    GroupEntity noticeGroupEntity=MainActivity.groups.get(groupId+"");
                                    if(noticeGroupEntity != null){
                                        MessageEntity messageEntity = noticeGroupEntity.getLastMessageEntity();
                                        if(messageEntity != null&& Constants.mContext!=null &&messageEntity.getMessageType() == 18){
                                            noticeGroupEntity.setLastMessageEntity(new MessageEntity());
                                            MessageDao messageDao = new MessageDao(Constants.mContext);
                                            MessageEntity messageEntityLast = messageDao.getLastNoticeByCount(groupId+"");
                                            if(messageEntityLast != null){
                                                noticeGroupEntity.setLastMessageEntity(messageEntityLast);
                                                MainActivity.lastMessageMap.put(groupId+"",messageEntityLast);
                                                MainActivity.lastGroupMesageEntity.put(groupId +"", messageEntityLast);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Reached with flag set only when the details block broke after
                                // the kind tag was seen; the item is then removed and the loop
                                // restarts as at the other kind-2 exits.
                                if(flag){
                                    try {
                                        list.remove(0);
                                    } catch (Exception e) {
                                    }
                                    continue;
                                }
                                // Same reunification check as the first branch, using the role
                                // assignments parsed in this branch.
                                if(NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.get(groupId+"")!=null && reunificationPeoplemap.get(Constants.shortNum+"")!=null){
                                    MainActivity.ongoingReunification.put(groupId+"", groupId+"");
                                    NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.remove(groupId+"");
                                    if(Constants.mContext!=null && Constants.mContext instanceof ChatActivity && ChatActivity.groupEntity!=null && ChatActivity.groupEntity.getGroupId()==groupId){
                                        ChatActivity.handler.sendEmptyMessage(60);
                                    }
                                    if(MainActivity.handler!=null){
                                        MainActivity.handler.sendEmptyMessage(27);
                                    }
                                    if(NoticeGroupsActivity.handler!=null && Constants.mContext instanceof NoticeGroupsActivity){
                                        NoticeGroupsActivity.handler.sendEmptyMessage(6);
                                    }
                                }
                            }
                            // Items that were not kind-2 exits reach here even when the details
                            // block broke early; MainActivity's handler receives the raw bytes as
                            // what 5.
                            if(MainActivity.handler!=null){
                                Message msg=Message.obtain();
                                msg.what=5;
                                Bundle bundle2=new Bundle();
                                bundle2.putByteArray("data", data);
                                msg.setData(bundle2);
                                MainActivity.handler.sendMessage(msg);
                            }
                            // The circle edit screen receives the bytes and the queued len as what
                            // 7 only while it is the current context; len is never used for
                            // parsing, only passed on.
                            if (Constants.mContext instanceof CircleEditActivity && CircleEditActivity.handler != null) {
                                Message msg = Message.obtain();
                                msg.what = 7;
                                Bundle bundle2 = new Bundle();
                                bundle2.putByteArray("data", data);
                                bundle2.putInt("len", len);
                                msg.setData(bundle2);
                                CircleEditActivity.handler.sendMessage(msg);
                            }
                            MyLog.write("NoticeGroupInfoRes","isInGroup="+Constants.isInGroup+"inGroupId="+Constants.inGroupId);
                            // The chat screen receives the bytes as what 11 only when the user is
                            // inside a group whose id matches; groupId is cast to int, so only its
                            // low 32 bits are compared. Example: 4294967297 casts to 1.
                            if(Constants.isInGroup && (int)(groupId) == Constants.inGroupId){
                                Log.i("zhujian", "\u804a\u5929\u754c\u9762\u83b7\u53d6\u516c\u544a\u7ec4\u8be6\u60c5");
                                if(ChatActivity.handler!=null){
                                    Message msg1 = Message.obtain();
                                    msg1.what = 11;
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putByteArray("data", data);
                                    bundle1.putInt("len", len);
                                    msg1.setData(bundle1);
                                    ChatActivity.handler.sendMessage(msg1);
                                }
                            }
                        }catch (Exception ee){
                        }
                        // Any exception not caught earlier, such as a missing or too-short data
                        // array, is swallowed by the empty catch above, and the head is still
                        // removed here so a failing item is not retried.
                        try {
                            list.remove(0);
                        } catch (Exception e2) {
                            ;
                        }
                        // When the queue is empty after this item, the worker waits a second
                        // before the while condition rechecks, so responses arriving shortly after
                        // are still handled by this worker.
                        if (list.size() == 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // After the queue drains, MainActivity is told the batch finished (what 99),
                    // and the groups screen refreshes once (what 6) if any tip state flipped
                    // during the run.
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessage(99);
                    }
                    if (messageTip && Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(6);
                    }
                    // Clearing isRunning and rechecking the queue under the class lock closes the
                    // gap between the loop's last size check and exit: an item added meanwhile is
                    // either found here and gets a new worker, or arrives after the flag is
                    // cleared and its own start() call launches one. The nested start() reenters
                    // the lock this thread already holds.
                    synchronized (Notice_group_info_get_res_thread.class) {
                        isRunning = false;
                        if (list.size() > 0) {
                            start();
                        }
                    }
                }
            });
        }
        }
    }
}
