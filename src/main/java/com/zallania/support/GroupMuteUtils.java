/*
 * Sets the mute flag of the groups in NoticeGroupsActivity.list from stored group-details
 * payloads. The layout is the one GroupDetailsThread parses: a 2-byte count, then per field a
 * 1-byte tag, a 2-byte length and the value. operate walks every listed group and looks up its
 * payload in MainActivity.groupDetailsMap, while operateOne applies one given payload. Both call
 * the listener when they return normally.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;

/**
 * Both methods are synchronized on the instance, so they exclude each other only within one
 * GroupMuteUtils object.
 */
public class GroupMuteUtils {
	public interface OperateFinishListener {
		public void onOperateFinish();
	}

	private OperateFinishListener mOperateFinishListener;

	/**
	 * The listener may be null, in which case the finish call is skipped.
	 */
	public GroupMuteUtils(OperateFinishListener l) {
		mOperateFinishListener = l;
	}

	/**
	 * A role value of 2 in a group's payload ends the reading of that payload; the next group
	 * follows, and the listener is called at the end.
	 */
	public synchronized void operate() {
		if (NoticeGroupsActivity.list != null) {
			groups:
			for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
				// A malformed payload throws inside this try and only that group is skipped; mute
				// values set before the failure stay set.
				try {
					GroupEntity mGe = NoticeGroupsActivity.list.get(i);
					byte[] details = MainActivity.groupDetailsMap.get(mGe.getGroupId() + "");
					if (details != null) {
						int index = 0;
						byte[] temp = new byte[2];
						byte tag;
						int len;
						byte[] temp_value;
						System.arraycopy(details, index, temp, 0, temp.length);
						index += temp.length;
						int count = ByteUtil.bytesToShort(temp, 0);
						if (count > 0) {
							// each field: tag (1 byte), length (2 bytes), value
							for (int j = 0; j < count; j++) {
								tag = details[index];
								index++;
								temp = new byte[2];
								System.arraycopy(details, index, temp, 0, temp.length);
								index += temp.length;
								len = ByteUtil.bytesToShort(temp, 0);

								temp_value = new byte[len];
								System.arraycopy(details, index, temp_value, 0, temp_value.length);
								index += temp_value.length;
								switch (tag) {
								case 1:
									int reunificationRole = ByteUtil.bytesToInt(temp_value, 0);
									if (reunificationRole == 2) {
										continue groups;
									}
									break;
								case 28:
									byte mute = temp_value[0];
									Log.i("zhujian", "my mute:" + mute);
									if (mGe != null) {
										// 1 mutes, while 0 and any other value unmute. A
										// zero-length field throws at temp_value[0] and is caught
										// as malformed.
										mGe.setMute(mute == 0 ? false : mute == 1 ? true : false);
									}

									break;
								default:
									break;
								}
							}
						}
					}
				} catch (Exception ex) {

				}
			}
		}

		if (mOperateFinishListener != null) {
			mOperateFinishListener.onOperateFinish();
		}
	}

	/**
	 * Applies a single payload. Tag 2 has to come before tag 28, because groupId is 0 until it is
	 * read. A role value of 2 ends the reading; the listener is called in either case.
	 */
	public synchronized void operateOne(byte[] details) {
		// Nothing here catches a malformed payload, unlike operate. An out-of-range read throws to
		// the caller, and the listener is not called.
		if (details != null) {
			int index = 0;
			byte[] temp = new byte[2];
			byte tag;
			int len;
			byte[] temp_value;
			System.arraycopy(details, index, temp, 0, temp.length);
			index += temp.length;
			int count = ByteUtil.bytesToShort(temp, 0);
			if (count > 0) {
				long groupId = 0;
				fields:
				for (int j = 0; j < count; j++) {
					tag = details[index];
					index++;
					temp = new byte[2];
					System.arraycopy(details, index, temp, 0, temp.length);
					index += temp.length;
					len = ByteUtil.bytesToShort(temp, 0);

					temp_value = new byte[len];
					System.arraycopy(details, index, temp_value, 0, temp_value.length);
					index += temp_value.length;
					switch (tag) {
					case 2:
						groupId = ByteUtil.bytesToLong(temp_value, 0);
						break;
					case 1:
						int reunificationRole = ByteUtil.bytesToInt(temp_value, 0);
						if (reunificationRole == 2) {
							break fields;
						}
						break;
					case 28:
						byte mute = temp_value[0];
						Log.i("zhujian", "my mute:" + mute);
						if (NoticeGroupsActivity.list != null) {
							// Stops at the first listed group whose id matches; if none matches,
							// nothing changes.
							for (int g = 0; g < NoticeGroupsActivity.list.size(); g++) {
								try {
									GroupEntity mGe = NoticeGroupsActivity.list.get(g);
									if (groupId == mGe.getGroupId()) {
										mGe.setMute(mute == 0 ? false : mute == 1 ? true : false);
										break;
									}
								} catch (Exception ex) {

								}
							}
						}
						break;
					default:
						break;
					}
				}

			}
		}

		if (mOperateFinishListener != null) {
			mOperateFinishListener.onOperateFinish();
		}
	}

}
