/*
 * Pairs a message type code with an operate type code; a new instance starts at 0 and 1, and both
 * setters store any int without checks.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GroupMessageType implements Serializable {

	private int messageType = 0;
	private int operateType = 1;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getOperateType() {
		return operateType;
	}

	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
}
