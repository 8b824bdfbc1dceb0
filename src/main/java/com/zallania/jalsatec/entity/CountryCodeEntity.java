package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class CountryCodeEntity implements Serializable {

	private String countryCode;
	private String countryName;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
