package com.zallania.jalsatec.interfaces;

/**
 * Told that the user was accepted into a group.
 */
public interface ServiceAcceptedListener {

	void onFreshAccepted(long groupId);
}
