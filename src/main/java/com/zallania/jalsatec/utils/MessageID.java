/*
 * Holds int message identifier constants; the four values 1, 2, 8 and 9 are distinct, so handlers
 * can tell each one apart.
 */
package com.zallania.jalsatec.utils;

public class MessageID {
    public static final int MESSAGE_ID_UPDATE_COUNT_DOWN = 8;
	public static final int MESSAGE_ID_START_PANIC = 9;
	public static final int GROUP_REPORT_SELECT_FILE = 1;
	public static final int MESSAGE_ID_SELECT_PERSON = 2;
}
