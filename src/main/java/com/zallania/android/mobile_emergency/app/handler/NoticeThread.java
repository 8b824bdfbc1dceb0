package com.zallania.android.mobile_emergency.app.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles the organisation notices queued by JNIMsgProxy (mm_notice_info, sys_info type 2 and the
 * special notices). Each bundle holds "internalNotice" and "confirmMessageId". A notice whose mmId
 * was seen already is only confirmed. A new one is stored (through BackGroundService.handler what
 * 4, which also parks notices of groups not yet listed), counted as unread in
 * "new_notice_count"&lt;account&gt; (key "&lt;groupId&gt;", or "special_&lt;groupId&gt;") unless it is
 * one's own or its conversation is on screen, and confirmed. The open screens are refreshed once
 * the queue is empty.
 */
public class NoticeThread extends Thread {

	/**
	 * Producers append; this thread takes from index 0.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	public static boolean isRunnig = false;
	/**
	 * mmIds already received, keyed by the decimal text of the double mmId ("1234.0").
	 * NoticeDataBase.intLastRevIds fills it with the newest stored ones.
	 */
	public static Map<String, String> revNoticeIds = new ConcurrentHashMap<String, String>();

	@Override
	public void run() {
		isRunnig = true;
		boolean hasNew = false;
		while (listBundles.size() > 0) {
			Bundle bundle = listBundles.remove(0);
			try {
				InternalNotice internalNotice = (InternalNotice) bundle.getSerializable("internalNotice");
				if (internalNotice != null && revNoticeIds.get("" + internalNotice.getMmId()) == null) {
					revNoticeIds.put("" + internalNotice.getMmId(), "" + internalNotice.getMmId());
					saveNotice(internalNotice);
					countUnread(internalNotice);
					hasNew = true;
				} else if (internalNotice != null) {
					MyLog.write("NoticeThread", "repeated mmId=" + internalNotice.getMmId());
				}
			} catch (Exception e) {
				MyLog.write("NoticeThread", "error=" + e.toString());
			}
			byte[] confirmMessageId = bundle.getByteArray("confirmMessageId");
			if (confirmMessageId != null) {
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
			}
		}
		isRunnig = false;
		if (hasNew) {
			if (InternalNoticeSendActivity.noticeHandler != null) {
				InternalNoticeSendActivity.noticeHandler.sendEmptyMessage(1);
			}
			if (InternalNoticeActiviy.handler != null) {
				InternalNoticeActiviy.handler.sendEmptyMessage(1);
			}
			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(11);
			}
		}
	}

	private void saveNotice(InternalNotice internalNotice) {
		if (BackGroundService.handler != null) {
			Message message = new Message();
			message.what = 4;
			message.getData().putSerializable("internalNotice", internalNotice);
			BackGroundService.handler.sendMessage(message);
		} else if (Constants.mContext != null) {
			new NoticeDataBase(Constants.mContext).insertNotice(internalNotice, internalNotice.isSpecial());
		}
	}

	private void countUnread(InternalNotice internalNotice) {
		if (Constants.mContext == null) {
			return;
		}
		if (("" + internalNotice.getsNumSender()).equals("" + BusinessLoginActivity.shorNum)) {
			return;
		}
		if (Constants.mContext instanceof InternalNoticeSendActivity
				&& InternalNoticeSendActivity.groupId.equals("" + internalNotice.getGroupId())) {
			return;
		}
		String key = internalNotice.isSpecial() ? "special_" + internalNotice.getGroupId() : "" + internalNotice.getGroupId();
		SharedPreferences sp = Constants.mContext.getSharedPreferences("new_notice_count" + Constants.account, Context.MODE_PRIVATE);
		sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
	}
}
