/*
 * Only static state: a Vector queue of TipEntity items and a running flag that starts false.
 */
package com.zallania.support;

import com.zallania.jalsatec.entity.TipEntity;

import java.util.Vector;

public class ReadTipTitleThread {
	public static Vector<TipEntity> tipEntities = new Vector<TipEntity>();
	public static boolean isRunining = false;

}
