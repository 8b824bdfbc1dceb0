/*
 * Holds one process-wide flag, canPlay, which starts false; the class cannot be instantiated.
 */
package com.zallania.support;

public class SendRecvLocker {
	public static boolean canPlay = false;
	
	private SendRecvLocker(){
	}
}
