package com.zallania.jalsatec.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Builds request payloads (a field count followed by type-length-value fields)
 * and sends them through the JNI proxy.
 */
public class MsgHandler {

    /**
     * Keys are decimal strings of sequence numbers or ids, never the numeric values themselves.
     */
    public static Map<String,Long>open_tip_req_seq_map=new HashMap<>();
    public static Map<String,Long>open_tip_req_groupId_map=new HashMap<>();
    public static Map<String,String>vip_info_req_vip_map=new HashMap<>();
    public static Map<String,String>vip_info_req_seq_map=new HashMap<>();


    /**
     * Payloads start with a 2-byte field count (named "version" in these methods), then fields of
     * 1 type byte, 2 length bytes and the value. Here there are 2 fields of 1+2+8 bytes each, so
     * 2+11+11 = 24. Both arrays must hold at least 8 bytes; only the first 8 are copied.
     */
    public static int TIP_PROCESS_INFO_REQ(byte[] groupId, byte[] event) {
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "TIP_PROCESS_INFO_REQ");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};
        byte[] typeBytes2 = {2};

        byte[] versionBytes = ByteUtil.shortToByte((short)2);

        byte[] data = new byte[24];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        System.arraycopy(typeBytes2,0,data,13,typeBytes2.length);
        // The event field reuses the 8-byte length, since it is also copied as 8 bytes.
        System.arraycopy(groupIdLenBytes, 0, data, 14, groupIdLenBytes.length);
        System.arraycopy(event, 0, data, 16, 8);
        Log.i("reqtrace", "notice_group_emergency_status_req");
        err = JniConfig.jniUtil.proxy_Request_send((short) 3067, (short) data.length, data);

        return err;
    }


    public static int open_tip_req(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }


        Log.i("reqtrace", "open_tip_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        byte[] versionBytes = ByteUtil.shortToByte((short)1);

        byte[] data = new byte[13];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        Log.i("reqtrace", "notice_group_emergency_status_req");
        err = JniConfig.jniUtil.proxy_Request_send((short) 3069, (short) data.length, data);

        // The send result doubles as the request sequence number. It is recorded against the
        // group, and the group against the send time, so a later response can be matched back to
        // its group.
        long seq=err;
        long groupLongId=ByteUtil.bytesToLong(groupId,0);

        open_tip_req_seq_map.put(""+seq,groupLongId);
        open_tip_req_groupId_map.put(""+groupLongId,System.currentTimeMillis());

        return err;
    }

    public static int JALSATEC_API_GET_REQ(){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] data = null;
        try {
            JSONObject jsb= new JSONObject();
            jsb.put("client_type", 9);
            String jsonStr=jsb.toString();
            Log.i("reqtrace", "JALSATEC_API_GET_REQ jsonStr=" + jsonStr);
            data=jsonStr.getBytes();
        }catch (Exception ee){

        }




        // If building the JSON failed, nothing is sent and 0 is returned.
        if(data!=null) {
            err = JniConfig.jniUtil.proxy_Request_send((short) 5097, (short) data.length, data);
        }
        return err;
    }

    public static int BUSINESS_ACCOUNT_VERIFY_REQ(String account,String password, byte lang){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "BUSINESS_ACCOUNT_VERIFY_REQ");



        // Account and password go in fixed zero-padded slots of 64 and 32 bytes. arraycopy throws
        // if the platform-default encoding yields more bytes than the slot.
        byte[] accountBytes=new byte[64];
        System.arraycopy(account.getBytes(),0,accountBytes,0,account.getBytes().length);
        byte[] passwordBytes=new byte[32];
        System.arraycopy(password.getBytes(),0,passwordBytes,0,password.getBytes().length);
        byte[] langBytes={lang};




        byte[] versionBytes = ByteUtil.shortToByte((short)3);
        byte tv= 1;
        byte[] tvlv1 = ByteUtil.shortToByte((short)64);
        byte[] tv2={2};
        byte[] tvlv2 = ByteUtil.shortToByte((short)32);
        byte[] tv3={3};
        byte[] tvlv3 = ByteUtil.shortToByte((short)1);

        // 3 fields: 5+64, 3+32 and 3+1 bytes after the 2-byte count, 108 bytes in all.
        byte[] data = new byte[2+1+2+64+1+2+32+1+2+1];

        System.arraycopy(versionBytes,0,data,0,2);
        System.arraycopy(new byte[]{tv},0,data,2,1);
        System.arraycopy(tvlv1,0,data,3,2);
        System.arraycopy(accountBytes, 0, data, 5, 64);

        System.arraycopy(tv2,0,data,69,1);
        System.arraycopy(tvlv2,0,data,70,2);
        System.arraycopy(passwordBytes, 0, data, 72, 32);

        System.arraycopy(tv3,0,data,104,1);
        System.arraycopy(tvlv3,0,data,105,2);
        System.arraycopy(langBytes, 0, data, 107, 1);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3065, (short) data.length, data);

        return err;
    }


    public static int USER_ID_VALIDATION_QUERY_REQ(List<UserEntity> userList){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("idcheck", "USER_ID_VALIDATION_QUERY_REQ");


        int user_count=0;
        // A null list is sent as a count of 0, still as a 10-byte payload.
        if (userList != null) {
            user_count=userList.size();
        }

        byte[] versionBytes = ByteUtil.shortToByte((short)2);
        byte tv= 2;
        byte[] tvlv1 = ByteUtil.shortToByte((short)2);
        byte[] userCount = ByteUtil.shortToByte((short)user_count);

        byte[] tv2={3};
        byte[] tvlv2 = ByteUtil.shortToByte((short)(user_count*8));



        // The user count field (type 2) comes first, then the ids field (type 3). For 5 users the
        // ids field is 40 bytes and the payload is 10+40 = 50.
        byte[] data = new byte[2+1+2+2+1+2+user_count*8];

        System.arraycopy(versionBytes,0,data,0,2);
        System.arraycopy(new byte[]{tv},0,data,2,1);
        System.arraycopy(tvlv1,0,data,3,2);
        System.arraycopy(userCount,0,data,5,2);
        System.arraycopy(tv2,0,data,7,1);
        System.arraycopy(tvlv2,0,data,8,2);


        if (userList != null) {
            for (int i = 0; i < userList.size(); i++) {
                byte[] userIdBytes = ByteUtil.longToByte(userList.get(i).getUserId());
                System.arraycopy(userIdBytes, 0, data, 10 + i * 8, userIdBytes.length);
            }
        }


        err = JniConfig.jniUtil.proxy_Request_send((short) 3071, (short) data.length, data);

        return err;

    }

    public static int notice_group_join_apply_list_req(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "notice_group_join_apply_list_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        byte[] versionBytes = ByteUtil.shortToByte((short)1);

        byte[] data = new byte[13];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3083, (short) data.length, data);

        return err;
    }

    public static int notice_group_join_apply_result_info_req(byte[] groupId,List<byte[]> apply_list){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "notice_group_join_apply_result_info_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        // The leading short is the field count: one group field plus one field per applicant. Each
        // applicant entry is 8 bytes (type 2, length 5, 5 value bytes), so 3 applicants give a
        // count of 4 and a 13+24 = 37 byte payload.
        byte[] arr_len= ByteUtil.shortToByte((short) (byte) ( 1+ apply_list.size() ) );


        byte[] data = new byte[13+apply_list.size()*8];

        System.arraycopy(arr_len,0,data,0,arr_len.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        for(int i=0;i<apply_list.size();i++){
            byte[] typeBytes2={2};
            byte[] groupIdLenBytes2 = ByteUtil.shortToByte((short) 5);

            System.arraycopy(typeBytes2,0,data,13+i*8,typeBytes2.length);
            System.arraycopy(groupIdLenBytes2,0,data,14+i*8,groupIdLenBytes2.length);
            // Only the first 5 bytes of each applicant array are copied, so each must hold at
            // least 5 bytes.
            System.arraycopy(apply_list.get(i),0,data,16+i*8,5);

        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3085, (short) data.length, data);




        return err;
    }

    public static int delete_tip_req(List<TipEntity> tipList){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "delete_tip_req");


        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {1};

        // Field length is the 2-byte count plus 8 bytes per tip id. For 3 tips that is 26, and the
        // payload is 5+2+24 = 31 bytes.
        byte[] arr_len= ByteUtil.shortToByte((short) (2+tipList.size()*8) );
        byte[] tatal_list_count= ByteUtil.shortToByte((short)tipList.size() );


        byte[] data = new byte[5+tatal_list_count.length+tipList.size()*8];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);
        System.arraycopy(tatal_list_count, 0, data, 5, tatal_list_count.length);


        for(int i=0;i<tipList.size();i++){

            byte[] tip_bytes=ByteUtil.longToByte(tipList.get(i).getTipId());

            System.arraycopy(tip_bytes,0,data,7+i*8,8);

        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3073, (short) data.length, data);




        return err;
    }

    public static int vip_verify_req(String vip,String vip_token){
        int err = 0;


        if(Constants.isOffline){
            return err;
        }


        // A null VIP returns 0 without sending anything.
        if(vip==null){
            return err;
        }



        byte[] vipBytes=vip.trim().getBytes();

        byte[] token=new byte[32];

        // The token field is always exactly 32 bytes: shorter tokens are zero-padded and longer
        // ones are cut at 32 bytes.
        if(vip_token.getBytes().length<=32){
            System.arraycopy(vip_token.getBytes(),0,token,0,vip_token.getBytes().length);
        }else {
            System.arraycopy(vip_token.getBytes(), 0, token, 0, 32);
        }


        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {3};

        // Field length covers the 32-byte token plus the trimmed VIP bytes. A 10-byte VIP gives
        // 42, and a 5+42 = 47 byte payload.
        byte[] arr_len= ByteUtil.shortToByte((short) (32+vipBytes.length) );





        byte[] data = new byte[5+token.length+vipBytes.length];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        System.arraycopy(token, 0, data, 5, token.length);


        System.arraycopy(vipBytes, 0, data, 5+token.length,vipBytes.length);



        err = JniConfig.jniUtil.proxy_Request_send((short) 3075, (short) data.length, data);




        return err;
    }

    public static int vip_Infor_req(long vipId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        if(vipId==0){
            return err;
        }

        byte[] vipBytes=ByteUtil.longToByte(vipId);
        byte[] valueBytes={1};

        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {4};

        byte[] arr_len= ByteUtil.shortToByte((short) 9 );


        byte[] data = new byte[14];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        System.arraycopy(valueBytes,0,data,5,valueBytes.length);
        System.arraycopy(vipBytes, 0, data, 6, vipBytes.length);

        // A request for this VIP is already pending: return its sequence number
        if(vip_info_req_vip_map.get(""+vipId)==null) {

            Log.i("reqtrace", "vip_Infor_req vipUserId=" + vipId);

            // Shares request code 3075 with vip_verify_req; the field type 4 (against 3) is what
            // tells the two apart.
            err = JniConfig.jniUtil.proxy_Request_send((short) 3075, (short) data.length, data);
            // Both maps are keyed by decimal strings: VIP id to sequence here, and sequence to VIP
            // id in the second map. This method only adds entries.
            vip_info_req_vip_map.put("" + vipId, "" + err);
            vip_info_req_seq_map.put("" + err, "" + vipId);
        }else {

            String rr=vip_info_req_vip_map.get(""+vipId);
            err=0;
            try{
                err=Integer.parseInt(rr);
            }catch (Exception ee){
            }
        }

        return err;
    }


    public static int ordinary_account_info_req(){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }
        err = JniConfig.jniUtil.proxy_Request_send((short) 3077, (short) 0, null);

        return err;
    }

    public static int jalsatec_news_req(long from_id,long to_id){
        int err = 0;



        if(Constants.isOffline){
            return err;
        }

        // Client type 2 never requests news; the call returns 0 without sending.
        if(Constants.softClientType==2){
            return err;
        }

        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {1};

        // One 16-byte field: from_id in bytes 5 to 12, then to_id in bytes 13 to 20.
        byte[] arr_len= ByteUtil.shortToByte((short) (16) );


        byte[] data = new byte[21];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        byte[] from = ByteUtil.longToByte(from_id);
        byte[] to=ByteUtil.longToByte(to_id);
        System.arraycopy(from, 0, data, 5, 8);
        System.arraycopy(to,0,data,13,8);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3079, (short) data.length, data);

        return err;
    }


    public static int notice_group_member_edit_req(byte[] groupId,List<UserEntity> users){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] ver = ByteUtil.shortToByte((short) 2);

        byte[] typeBytes1 = {1};

        byte[] arr_len1= ByteUtil.shortToByte((short) (8) );


        byte[] typeBytes2 = {2};
        // The member field holds a 2-byte count then 6 bytes per user. For 2 users its length is
        // 14 and the payload is 18+12 = 30 bytes.
        byte[] arr_len2= ByteUtil.shortToByte((short) (2+6*users.size()) );

        byte[] user_count= ByteUtil.shortToByte((short) users.size() );



        // The fixed 18 bytes are the 2-byte count, the group field (1+2+8) and the member field
        // header plus count (1+2+2).
        byte[] data = new byte[18+6*users.size()];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len1, 0, data, 3, arr_len1.length);

        System.arraycopy(groupId, 0, data, 5, 8);

        System.arraycopy(typeBytes2,0,data,13,typeBytes1.length);
        System.arraycopy(arr_len2, 0, data, 14, arr_len2.length);
        System.arraycopy(user_count, 0, data, 16, user_count.length);

        for(int i=0;i<users.size();i++){
            UserEntity userEntity=users.get(i);
            Log.i("reqtrace","changed user="+userEntity.getUserId()+"role="+userEntity.getRoleType()+"userEntity.getop="+userEntity.getOperateType());

            // Only the low 4 bytes of the user id are sent, as the int cast drops the upper half
            // of the long.
            byte[] u_id=ByteUtil.int2byte((int)users.get(i).getUserId());
            byte[] u_op={users.get(i).getOperateType()};
            byte[] u_role={users.get(i).getRoleType()};

            System.arraycopy(u_id,0,data,18+i*6,4);
            System.arraycopy(u_op,0,data,22+i*6,1);
            System.arraycopy(u_role,0,data,23+i*6,1);
        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3081, (short) data.length, data);

        return err;
    }

    public static int ACCOUNT_ALIAS_SET_REQ(byte[]account_alias,byte account_alias_on){
        int err=0;


        if(Constants.isOffline){
            return err;
        }

        byte[]tv1={1};
        byte[]tlv1=ByteUtil.shortToByte((short)account_alias.length);
        byte[]tv2={2};
        byte[]tlv2=ByteUtil.shortToByte((short)(1));
        byte[] tv3=new byte[] { account_alias_on};

        // 2-byte count, the alias field (1+2+alias length), then a 1-byte flag field (1+2+1). A
        // 10-byte alias gives 19 bytes.
        byte[]data=new byte[5+account_alias.length+1+2+1];
        System.arraycopy(ByteUtil.shortToByte((short)2),0,data,0,2);
        System.arraycopy(tv1,0,data,2,1);
        System.arraycopy(tlv1,0,data,3,2);
        System.arraycopy(account_alias,0,data,5,account_alias.length);

        System.arraycopy(tv2,0,data,5+account_alias.length,1);
        System.arraycopy(tlv2,0,data,6+account_alias.length,2);
        System.arraycopy(tv3,0,data,8+account_alias.length,1);


        Log.i("reqtrace","ACCOUNT_ALIAS_SET_REQ data.length="+data.length+"accountAliasLen="+account_alias.length);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3087, (short) data.length, data);
        return err;
    }


    public static int NOTICE_GROUP_EXT_MEMBER_GET__REQ(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};
        byte[] versionBytes = ByteUtil.shortToByte((short) 1);

        byte[] data = new byte[13];
        System.arraycopy(versionBytes, 0, data, 0, versionBytes.length);
        System.arraycopy(typeBytes1, 0, data, 2, typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);
        MyLog.write("reqtrace", "notice_group_emergency_status_req");

        err = JniConfig.jniUtil.proxy_Request_send((short) 3089, (short) data.length, data);

        return err;
    }

    /**
     * Unlike the binary requests above, this and the other JSON-string requests below are sent
     * even when Constants.isOffline is set. A null body is sent as a zero-length request.
     */
    public static int SAFETY_INFO_SYS_REQ(String data){
        int err=0;


        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5001, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5001, (short) req_data.length, req_data);
        }
        return err;
    }

    public static int SAFETY_CHANNEL_JOIN_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5003, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5003, (short) req_data.length, req_data);
        }

        return err;

    }

    public static int SAFETY_CHANNEL_QUIT_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5005, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5005, (short) req_data.length, req_data);
        }

        return err;
    }

    public static int SAFETY_NEWS_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5007, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5007, (short) req_data.length, req_data);
        }

        return err;
    }





    /**
     * Counts tips whose current state has no record yet in the per-account, per-group preferences
     * file. The key is tipId_state, so a tip counts again each time its state changes to one not
     * yet recorded. State 3 is never counted. A null or empty list gives 0, and any exception
     * returns the count reached so far.
     */
    public static int getAllNewTipCount(List<TipEntity> tipList,long groupId){


        int newTipCount=0;
        try {

            SharedPreferences sharedPref = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);

            if(tipList==null)return 0;
            if(tipList.size()<=0)return 0;
            // A tip counts as new if its current state has not been recorded yet
            for (int i = 0; i < tipList.size(); i++) {
                TipEntity tipEntity=tipList.get(i);
                if(sharedPref.getString(tipEntity.getTipId()+"_"+tipEntity.getState(),"").equals("")){
                    if(tipEntity.getState()!=3) {
                        newTipCount++;
                    }
                }
            }
            return newTipCount;
        }catch (Exception ee){
            return newTipCount;
        }
    }

    public static int check_in_report_req(String value){
        Log.i("reqtrace","check_in_report_req jsonData="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5025, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5025, (short) req_data.length, req_data);
        }

        return err;

    }
    public static int check_in_status_req(String value){

        Log.i("reqtrace","check_in_status_req="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5029, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5029, (short) req_data.length, req_data);
        }

        return err;
    }
    public static int check_in_selected_status_req(String value){

        Log.i("reqtrace","check_in_selected_status_req="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short)5031, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5031, (short) req_data.length, req_data);
        }

        return err;
    }


    /**
     * Not gated by Constants.isOffline. The sequence number is kept in JNIMsgProxy so the matching
     * response can be recognised there.
     */
    public static int synchronous_data_req(){
        Log.i("reqtrace","synchronous_data_req");

        JNIMsgProxy.synchronous_data_req_msg_seq=JniConfig.jniUtil.proxy_Request_send((short) 4019, (short) 0, null);
        return JNIMsgProxy.synchronous_data_req_msg_seq;

    }

    /**
     * Role types 1, 2 and 3 count as manager; every other value does not.
     */
    public static boolean isManager(byte roleType){
        if(roleType==2||roleType ==1||roleType==3)return true;
        return false;
    }

    public static void ConfirmMessage(MessageEntity message,byte[] mediaId){
    }

    public static void ConfirmOrganizationMessage(byte[] mediaId){
    }

}
