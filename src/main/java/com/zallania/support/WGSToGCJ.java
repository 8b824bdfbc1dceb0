/*
 * Shifts latitude/longitude pairs by a fixed polynomial-and-sine offset model inside a bounding
 * box, and approximately undoes that shift. transform and transform2 run the same arithmetic: the
 * first returns a two-element List of latitude then longitude with debug logging, the second
 * returns a Gps. gcj_To_WGS inverts the shift by applying transform2 once and reflecting the
 * result about the input. All methods are static and share only the three constants.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.jalsatec.entity.Gps;

import java.util.ArrayList;
import java.util.List;

public class WGSToGCJ {
    public static final String BAIDU_LBS_TYPE = "bd09ll";

    /**
     * Points the box test rejects come back unchanged. For example, lat 51.5, lon -0.1 fails lon <
     * 72.004 and returns [51.5, -0.1].
     */
    public static List<Double> transform(double latd, double lond) {
        List<Double> list = new ArrayList<Double>();
        if (outOfChina(latd, lond)) {
            Log.i("geo_debug", "transform1");
            list.add(latd);
            list.add(lond);
            return list;
        }
        // Offsets are measured from 105 E, 35 N, so x and y are zero there.
        double x = lond - 105.0;
        double y = latd - 35.0;
        double dLon = transformLon(x, y);
        double dLat = transformLat(x, y);
        Log.i("geo_debug", "transform2  www dLat=" + dLat);

        double radLat = latd / 180.0 * pi;
        double magic = Math.sin(radLat);

        Log.i("geo_debug", "transform3 radLat=" + radLat + "magic=" + magic);

        // magic becomes 1 - ee·sin²(lat) and sqrtMagic its root. They give the meridian radius
        // a(1-ee)/magic^1.5 and the transverse radius a/sqrt(magic) used below.
        double magic_ = ee * magic * magic;
        magic = 1 - magic_;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius times pi/180 turns the offset into degrees of latitude.
        // At 35 N, sin² ≈ 0.329, so magic ≈ 0.9978.
        double dLat1 = 180.0 * dLat;
        double dLat2 = a * (1 - ee);
        double dLat3 = magic * sqrtMagic;
        double dLat4 = dLat2 / dLat3;
        double dLat5 = dLat4 * pi;
        dLat = dLat1 / dLat5;
        // Longitude divides by the parallel's radius, a/sqrt(magic)·cos(lat), so the same offset
        // spans more degrees of longitude at higher latitudes.
        double dLon1 = (dLon * 180.0);
        double dLon2 = (a / sqrtMagic * Math.cos(radLat) * pi);
        dLon = dLon1 / dLon2;
        double mgLat1 = latd + dLat;
        double mgLon1 = lond + dLon;

        Log.i("geo_debug", "destLatitude2=" + mgLat1 + "destlongtitude2=" + mgLon1);
        list.add(mgLat1);
        list.add(mgLon1);
        return list;
    }

    /**
     * a and ee serve as the semi-major axis and squared eccentricity in the radius formulas.
     */
    static double pi = 3.14159265358979324;
    static double a = 6378245.0;
    static double ee = 0.00669342162296594323;

    /**
     * Math.abs keeps the square root defined for points west of 105 E, where x is negative.
     */
    static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Same shape as transformLat with different coefficients; its periodic terms depend only on x.
     */
    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 反转国测局到wgs
     * 先偏移一次，然后再转回来，得到的就是wgs坐标
     * @param gcjLat gcjLon
     * @return
     */
    public static Gps gcj_To_WGS(double gcjLat,double gcjLon){
        Gps g = transform2(gcjLat,gcjLon);
        // If transform2 moves 39.0 to 39.0013, the result is 39.0·2 − 39.0013 = 38.9987. It is
        // exact only when the offset at the returned point equals the offset at the input, so a
        // small residual remains.
        double lontitude = gcjLon * 2 - g.getWgLon();
        double latitude = gcjLat * 2 - g.getWgLat();

        Gps gps = new Gps();
        gps.setWgLat(latitude);
        gps.setWgLon(lontitude);
        return gps;
    }

    /**
     * Same steps as transform without logging; the shifted values are stored through setWgLat and
     * setWgLon.
     */
    public static Gps transform2(double latd, double lond) {
        Gps gps = new Gps();
        if (outOfChina(latd, lond)) {
            gps.setWgLat(latd);
            gps.setWgLon(lond);
            return gps;
        }
        double x = lond - 105.0;
        double y = latd - 35.0;
        double dLon = transformLon(x, y);
        double dLat = transformLat(x, y);

        double radLat = latd / 180.0 * pi;
        double magic = Math.sin(radLat);

        double magic_ = ee * magic * magic;
        magic = 1 - magic_;
        double sqrtMagic = Math.sqrt(magic);
        double dLat1 = 180.0 * dLat;
        double dLat2 = a * (1 - ee);
        double dLat3 = magic * sqrtMagic;
        double dLat4 = dLat2 / dLat3;
        double dLat5 = dLat4 * pi;
        dLat = dLat1 / dLat5;
        double dLon1 = (dLon * 180.0);
        double dLon2 = (a / sqrtMagic * Math.cos(radLat) * pi);
        dLon = dLon1 / dLon2;
        double mgLat1 = latd + dLat;
        double mgLon1 = lond + dLon;

        gps.setWgLat(mgLat1);
        gps.setWgLon(mgLon1);
        return gps;
    }

    /**
     * Longitude outside [72.004, 137.8347] or latitude outside [0.8293, 55.8271] counts as
     * outside, while the boundary values themselves count as inside.
     */
    static boolean outOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }
}
