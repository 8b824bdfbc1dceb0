package com.zallania.jalsatec.interfaces;

import com.zallania.jalsatec.entity.JoinApplyEntity;

import java.util.List;

/**
 * Join applications of groups: a new one, a whole list, a change of a group, and the answer the
 * user gave to one.
 */
public interface ServiceApplyListener {

	void onJoinApply(JoinApplyEntity applyEntity);

	void onJoinApplyList(List<JoinApplyEntity> applyEntities);

	void onUpdate(long groupId, byte operateType);

	void onAccept(JoinApplyEntity applyEntity);

	void onCancel(JoinApplyEntity applyEntity);
}
