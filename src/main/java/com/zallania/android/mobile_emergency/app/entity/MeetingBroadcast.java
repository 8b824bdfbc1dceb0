/*
 * Turns a byte record into a broadcast entry made of an int id and a name.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class MeetingBroadcast {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The id comes from bytes 0-3 and the name from bytes 4-23, so datas needs at least 24 bytes.
     */
    public static MeetingBroadcast bytesToBroadcast(byte[] datas) {

        MeetingBroadcast meetingBroadcast = new MeetingBroadcast();
        byte[] idBytes = new byte[4];
        byte[] nameBytes = new byte[20];
        ByteUtil byteUtil = new ByteUtil();

        System.arraycopy(datas, 0, idBytes, 0, 4);
        System.arraycopy(datas, 4, nameBytes, 0, 20);
        // the name ends at the first zero byte
        for (int i = 4; i < 24; i++) {
            // For name bytes 'A','B',0 the zero sits at index 6, so the name is the 2 bytes at
            // 4-5. With no zero, all 20 bytes are kept.
            if (datas[i] == 0) {
                nameBytes = new byte[i - 4];
                System.arraycopy(datas, 4, nameBytes, 0, i - 4);
                break;
            }
        }
        int id = byteUtil.bytesToInt(idBytes, 0);
        // The bytes are decoded with the platform default charset, then trim drops leading and
        // trailing characters up to space.
        String name = new String(nameBytes).trim();
        meetingBroadcast.setId(id);
        meetingBroadcast.setName(name);

        return meetingBroadcast;
    }
}
