/*
 * Reads cached group detail bytes from MainActivity.groupDetailsMap and returns either the member
 * or the manager display name stored in them. The data is a two-byte entry count, then entries of
 * a one-byte tag, a two-byte length and that many value bytes, with numbers read through ByteUtil.
 * Parsing stops quietly at a truncated entry header or a length that runs past the array, keeping
 * any names already found.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.zallania.jalsatec.activity.main.MainActivity;

public class GroupUtil {

    public static String getManagerAlains(String group_id, int type)
    {
        String memberAlain = "";
        String managementAlain = "";
        // The key is the id as a string; a missing entry or one shorter than two bytes leaves both
        // names empty, so "" is returned.
        byte[] groupInfoResult = MainActivity.groupDetailsMap.get(""+group_id);

        if(groupInfoResult != null && groupInfoResult.length >= 2)
        {
            Log.i("appdebug", "NOTICE_GROUP_INFO_GET_RES");

            byte [] count_byte    = new byte[2];
            System.arraycopy(groupInfoResult, 0, count_byte, 0 ,  2);
            int count = ByteUtil.bytesToShort(count_byte, 0);

            Log.i("appdebug", "公告组详细信息获取响应 count="+count + "len=" + groupInfoResult.length);
            if(count > 0)
            {
                int offset = 2;

                for(int j = 0; j < count;j++){

                    int length = 0;
                    byte [] seq_byte     = new byte[1];
                    byte [] length_byte  = new byte[2];

                    if(offset + 3 > groupInfoResult.length)
                    {
                        break;
                    }
                    System.arraycopy(groupInfoResult, offset, seq_byte, 0 ,  1);
                    offset += 1;
                    System.arraycopy(groupInfoResult, offset, length_byte, 0 , 2);
                    offset += 2;

                    length = ByteUtil.bytesToShort(length_byte, 0);
                    if(length < 0 || length > groupInfoResult.length - offset)
                    {
                        break;
                    }
                    byte [] value_byte   = new byte[length];
                    System.arraycopy(groupInfoResult, offset, value_byte, 0 , length);
                    offset += length;
                    Log.i("appdebug","seq=" + seq_byte[0]);
                    // Tags 9 and 11 supply the member and manager names, decoded with the default
                    // charset and trimmed, and a later duplicate overwrites an earlier one; tag 1
                    // with an int value of 2 ends parsing and returns "" for either type; other
                    // tags are skipped by their length.
                    switch(seq_byte[0])
                    {
                        case 1:
                            if(value_byte.length < 4)
                            {
                                break;
                            }
                            int owner = ByteUtil.bytesToInt(value_byte, 0);
                            if(owner == 2)
                            {
                                return "";
                            }
                            break;
                        case 9:
                            memberAlain = new String(value_byte).trim();
                            Log.i("appdebug", "memberAlain=" + memberAlain);
                            break;
                        case 11:
                            managementAlain = new String(value_byte).trim();
                            Log.i("appdebug", "managermentAlain=" + managementAlain);
                            break;
                        case 27:

                            String group_detail_description = new String(value_byte).trim();
                            break;
                        case 6:
                            if(value_byte.length < 1)
                            {
                                break;
                            }
                            int detail_role = value_byte[0];
                            Log.i("roledebug", "detail_role:" +detail_role);
                            break;
                    }
                }
            }
        }

        // Type 0 selects the member name and any other value selects the manager name. E.g. count
        // 1, tag 11, length 3, bytes "abc" returns "abc" for type 1 and "" for type 0.
        if(type == 0){
            return memberAlain;
        }else{
            return managementAlain;
        }


    }
}
