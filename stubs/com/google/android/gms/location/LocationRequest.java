/*
 * Stand-in for Google Play services' LocationRequest: how often and how precisely the fused
 * location stand-in asks Android's LocationManager for fixes.
 */
package com.google.android.gms.location;

public class LocationRequest {

	/** Ask the most precise providers (GPS as well as network). */
	public static final int PRIORITY_HIGH_ACCURACY = 1;

	long interval;
	long fastestInterval;
	int priority;

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
