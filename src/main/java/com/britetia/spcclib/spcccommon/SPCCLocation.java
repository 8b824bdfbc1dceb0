package com.britetia.spcclib.spcccommon;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCLocation
 * @brief This class provide facilities for add geofence to continue monitoring
 * regarding geofenced area.
 */
public class SPCCLocation {

    public static final String GEO_ID = "geoId";

    public static final String SPCC_GEOFENCE_STATE = "geofence_state";

    IServiceInterface mServiceInterface;
    /**
     * Only used for its package name, which is sent as the owner of geofence and mock location
     * requests.
     */
    Context mContext;

    public SPCCLocation(IServiceInterface serviceInterface, Context context) {
        mServiceInterface = serviceInterface;
        mContext = context;
    }

    /**
     * @brief This method is used to provide device's present location information to multiple registered applications such as
     * location-based services.
     * @param objGeofenceInfo is reference of #GeoFenceInfo which provide latitude and longitude  of a rectangular area when geofence tracking is required.
     * @param pendingIntent  intent that must be returned when geofence boundary event is occurred.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    @Deprecated
    public boolean startRectangularGeofenceTracking(GeoFenceInfo objGeofenceInfo, PendingIntent pendingIntent) {

        boolean b = false;
        // A null info or intent returns false before any service call is made.
        if (objGeofenceInfo == null || pendingIntent == null)
            return b;
        try {
            // Both coordinate arrays must be non-null, or no call is made and false is returned;
            // their lengths are not compared here.
            if (objGeofenceInfo.latitudes != null && objGeofenceInfo.longitudes != null)
                b = mServiceInterface.addRectangularGeoFence(mContext.getPackageName(),
                        objGeofenceInfo.geoId, objGeofenceInfo.latitudes,
                        objGeofenceInfo.longitudes, pendingIntent);
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to provide device's present location information to multiple registered applications such as
     * location-based services.
     * @param objGeofenceInfo is reference of #GeoFenceInfo which provides latitude and longitude  of a polygon area when geofence tracking is required.
     * @param pendingIntent  intent that must be returned when geofence boundary event is occurred.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean startPolygonGeofenceTracking(GeoFenceInfo objGeofenceInfo, PendingIntent pendingIntent) {

        boolean b = false;
        if (objGeofenceInfo == null || pendingIntent == null)
            return b;
        try {
            // Same rule as the rectangular form: null latitudes or longitudes give false without
            // reaching the service.
            if (objGeofenceInfo.latitudes != null && objGeofenceInfo.longitudes != null)
                b = mServiceInterface.addPolygonGeoFence(mContext.getPackageName(),
                        objGeofenceInfo.geoId, objGeofenceInfo.latitudes,
                        objGeofenceInfo.longitudes, pendingIntent);
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to stop geofence tracking for the given geofence id.
     * @param geoId is reference of #GeoFenceInfo geoId provide identification for rectangular geofence area.
     * @param packageName is applications tracking policy, verify package name with requested package. to remove the registration.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    @Deprecated
    public boolean stopRectangularGeofenceTracking(int geoId, String packageName) {

        boolean b = false;
        try {
            // The start methods register under mContext.getPackageName(), but this removal sends
            // whatever packageName the caller passes.
            b = mServiceInterface.removeRectangularGeofence(geoId, packageName);
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to stop geofence tracking for the given geofence id.
     * @param geoId is reference of #GeoFenceInfo geoId provide identification for polygon geofence area.
     * @param packageName is applications tracking policy, verify package name with requested package. to remove the registration.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean stopPolygonGeofenceTracking(int geoId, String packageName) {

        boolean b = false;
        try {
            // Sends the caller's packageName, not the context's package used when the polygon was
            // added.
            b = mServiceInterface.removePolygonGeofence(geoId, packageName);
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * This method is used to provide mock location information
     * @param iLatitude Latitude value for the mock location (in Degrees).
     * @param iLongitude Longitude value for the mock location (in Degrees).
     * @param isEnabled true if mock is enabled, false if mock is not enabled.
     * The default false value is acceptable.
     * @param iFrequency update the frequency of mock location in ms set as 0 for no updates
     */
    private void setDebugMockLocation(int iLatitude, double iLongitude, double iFrequency, boolean isEnabled) {
        try {
            // The service result and any RemoteException are dropped, so the caller gets no signal
            // of failure.
            mServiceInterface.setDebugMockLocation(mContext.getPackageName(), iLatitude, iLongitude, iFrequency, isEnabled);
        } catch (RemoteException e) {
        }
    }
}
