package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyTipOption implements Serializable {

	private String address;
	private List<XMLAttributeEntity> attributeEntities;
	private String choiceId;
	private String defaultValue;
	private int fileLength;
	private long id;
	private double latitude;
	private double longitude;
	private String name;
	private List<MyTipOption> options = new ArrayList<MyTipOption>();
	private String showMode;
	private String tag;
	private int textLen;
	private String type;
	private String value;
	private boolean dowing;
	private boolean editAble;
	private String hint_text;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<XMLAttributeEntity> getAttributeEntities() {
		return attributeEntities;
	}

	public void setAttributeEntities(List<XMLAttributeEntity> attributeEntities) {
		this.attributeEntities = attributeEntities;
	}

	public String getChoiceId() {
		return choiceId;
	}

	public void setChoiceId(String choiceId) {
		this.choiceId = choiceId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MyTipOption> getOptions() {
		return options;
	}

	public String getShowMode() {
		return showMode;
	}

	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getTextLen() {
		return textLen;
	}

	public void setTextLen(int textLen) {
		this.textLen = textLen;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDowing() {
		return dowing;
	}

	public void setDowing(boolean dowing) {
		this.dowing = dowing;
	}

	public boolean isEditAble() {
		return editAble;
	}

	public void setEditAble(boolean editAble) {
		this.editAble = editAble;
	}

	public void setHint_text(String hint_text) {
		this.hint_text = hint_text;
	}
}
