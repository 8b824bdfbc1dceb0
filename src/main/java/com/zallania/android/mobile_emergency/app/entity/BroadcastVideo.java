package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;
import java.io.Serializable;

/**
 * A broadcast channel of the EPG list (bst_epg_get_res), read from a 25-byte record.
 */
public class BroadcastVideo implements Serializable {

	private String name;
	private boolean auth;
	private int id;

	public String getName() {
		return name;
	}

	public boolean isAuth() {
		return auth;
	}

	/**
	 * A record is a 4-byte id, a 20-byte name that ends at the first zero byte, and one byte that
	 * is 1 when the user may watch the channel.
	 */
	public static BroadcastVideo bytesToBroadcastVideo(byte[] datas) {
		BroadcastVideo video = new BroadcastVideo();
		byte[] idBytes = new byte[4];
		System.arraycopy(datas, 0, idBytes, 0, 4);
		int len = 0;
		while (len < 20 && datas[4 + len] != 0) {
			len++;
		}
		byte[] nameBytes = new byte[len];
		System.arraycopy(datas, 4, nameBytes, 0, len);
		video.id = ByteUtil.bytesToInt(idBytes, 0);
		video.name = new String(nameBytes).trim();
		video.auth = datas[24] == 1;
		return video;
	}

	// parseEpgList drops a record equal to one already in its list
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BroadcastVideo)) {
			return false;
		}
		BroadcastVideo other = (BroadcastVideo) o;
		return id == other.id && name.equals(other.name) && auth == other.auth;
	}

	@Override
	public int hashCode() {
		return id * 31 + name.hashCode();
	}
}
