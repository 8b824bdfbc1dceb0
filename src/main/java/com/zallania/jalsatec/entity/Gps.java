package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Gps implements Serializable {

	private double wgLat;
	private double wgLon;

	public double getWgLat() {
		return wgLat;
	}

	public void setWgLat(double wgLat) {
		this.wgLat = wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}

	public void setWgLon(double wgLon) {
		this.wgLon = wgLon;
	}
}
