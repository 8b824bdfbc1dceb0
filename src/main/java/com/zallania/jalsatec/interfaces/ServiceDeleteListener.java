package com.zallania.jalsatec.interfaces;

/**
 * Result of leaving a group or service.
 */
public interface ServiceDeleteListener {

	void onDeleteRes(int result, String errorId);
}
