package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;
import java.io.Serializable;

/**
 * A video-on-demand entry, read from a 44-byte record.
 */
public class Vod implements Serializable {

	private int id;
	private String name;

	/**
	 * A record is a 4-byte id followed by a 40-byte name that ends at the first zero byte.
	 */
	public static Vod byteToVideoPlay(byte[] datas) {
		Vod vod = new Vod();
		byte[] idBytes = new byte[4];
		System.arraycopy(datas, 0, idBytes, 0, 4);
		int len = 0;
		while (len < 40 && datas[4 + len] != 0) {
			len++;
		}
		byte[] nameBytes = new byte[len];
		System.arraycopy(datas, 4, nameBytes, 0, len);
		vod.id = ByteUtil.bytesToInt(idBytes, 0);
		vod.name = new String(nameBytes).trim();
		return vod;
	}
}
