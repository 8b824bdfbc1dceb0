package com.zallania.support;

public class DistCnvter {

    private static final double PI = 3.141592653589793;
    private static final double R = 6371229;

    /**
     * Flat approximation in metres, longitude first, in degrees. One degree of latitude is about
     * 111,199 m.
     */
    public static double getDistance(double lon1, double lat1, double lon2,
                                     double lat2) {
        double x, y, distance;
        x = (lon2 - lon1) * PI * R
                * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
        y = (lat2 - lat1) * PI * R / 180;
        distance = Math.hypot(x, y);

        return distance;
    }

}
