package com.zallania.support;

import com.zallania.jalsatec.entity.Degree;

/**
 * Points around a location, used to look up the addresses near it and not only the one at it.
 */
public class LocationAddressScaner {

	/**
	 * Mean earth radius in metres, as in DistCnvter.
	 */
	private static final double R = 6371229;

	/**
	 * The eight points (N, NE, E, SE, S, SW, W, NW) at the given distance in metres from the
	 * centre. Degree holds longitude as x and latitude as y. For example, 10 m north of latitude 0
	 * is latitude 0.0000899.
	 */
	public static Degree[] GetDegreeCoordinates(Degree center, int distance) {
		Degree[] degrees = new Degree[8];
		double lat = center.getY();
		double lon = center.getX();
		double dLat = distance / R * 180 / Math.PI;
		double cos = Math.cos(lat * Math.PI / 180);
		double dLon = cos == 0 ? 0 : dLat / cos;
		for (int i = 0; i < 8; i++) {
			double angle = i * Math.PI / 4;
			double y = lat + dLat * Math.cos(angle);
			double x = lon + dLon * Math.sin(angle);
			degrees[i] = new Degree(x, y);
		}
		return degrees;
	}
}
