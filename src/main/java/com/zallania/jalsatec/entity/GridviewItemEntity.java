package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * One grid cell: an icon resource and a string resource.
 */
public class GridviewItemEntity implements Serializable {

	private int drawableId;
	private int stringId;

	public GridviewItemEntity(int drawableId, int stringId) {
		this.drawableId = drawableId;
		this.stringId = stringId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getStringId() {
		return stringId;
	}
}
