package com.britetia.spcclib.spcccommon;

/**
 * @ingroup spcclib
 * @class GeoFenceInfo
 * @brief Area handed to SPCCLocation for geofence tracking: its id and the latitudes and
 * longitudes of its corners (index i of both arrays is one corner).
 */
public class GeoFenceInfo {

    public int geoId;
    public double[] latitudes;
    public double[] longitudes;
}
