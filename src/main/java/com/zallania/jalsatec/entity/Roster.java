package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class Roster implements Serializable {

	private List<Property> properties;

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
}
