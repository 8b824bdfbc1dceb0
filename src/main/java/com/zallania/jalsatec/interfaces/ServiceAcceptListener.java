package com.zallania.jalsatec.interfaces;

import java.util.List;

/**
 * Told which receivers were accepted into a group.
 */
public interface ServiceAcceptListener {

	void onFreshAccepted(List<Long> receiverIds, long groupId);
}
