package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * A point in degrees: x is the longitude, y the latitude.
 */
public class Degree implements Serializable {

	private double x;
	private double y;

	public Degree(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
