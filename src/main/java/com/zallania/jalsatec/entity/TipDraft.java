package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class TipDraft implements Serializable {

	private byte[] data;
	private byte[] selectionData;
	private boolean anonymous;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getSelectionData() {
		return selectionData;
	}

	public void setSelectionData(byte[] selectionData) {
		this.selectionData = selectionData;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
}
