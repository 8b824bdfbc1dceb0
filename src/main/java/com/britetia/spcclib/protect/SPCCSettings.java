package com.britetia.spcclib.protect;

import android.os.RemoteException;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCSettings
 * @brief This class provide facilities for devices settings.
 */

public class SPCCSettings {

    /**
     * Every method forwards to this service proxy and turns a RemoteException into its failure
     * value, so callers never see the exception.
     */
    IServiceInterface mServiceInterface;

    public SPCCSettings(IServiceInterface serviceInterface) {
        mServiceInterface = serviceInterface;
    }

    /**
     * @brief This method is used to change device GPS state.
     * @param isEnabled is boolean which is true when GPS need to enable and false when GPS need to disable
     * @return true if the GPS state changes else it will return false
     */
    public boolean setGPSState(boolean isEnabled) {
        // Stays false if the call throws, so false means either the service refused or it could
        // not be reached.
        boolean b = false;
        try {
             b = mServiceInterface.setGPSState(isEnabled);
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to add network access point.
     * @param packageName is name of package to which you want to assign the specific network APN
     * @param name APN name which need to assign to packageName.
     * @param apn Server address of the network access points of packageName.
     * @param type Type of the  network access point which need to assign to packageName.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean createApn(String packageName, String name, String apn, String type) {
        // A null or empty package name or APN name fails here without calling the service; apn and
        // type are passed on unchecked, even when null.
        if (packageName == null || packageName.isEmpty()) return false;
        if (name == null || name.isEmpty()) return false;
        try {
            // The service returns an int here: zero or more counts as success, and any negative
            // value as failure.
            if (mServiceInterface.createApn(packageName, name, apn, type) >= 0)
                return true;
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * @brief This method is used to add network access point.
     * @param packageName is name of package to which you want to assign the specific network APN
     * @param name APN name which need to assign to packageName.
     * @param apn Server address of the network access points of packageName.
     * @param type Type of the  network access point which need to assign to packageName.
     * @param isDefault set the default APN
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean createApn(String packageName, String name, String apn, String type, boolean isDefault) {
        if (packageName == null || packageName.isEmpty()) return false;
        if (name == null || name.isEmpty()) return false;
        try {
            // Unlike the four-argument overload, this one passes the service's boolean straight
            // back.
            return mServiceInterface.createApnDefault(packageName, name, apn, type, isDefault);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * @brief This method is used to set the default network access point.
     * @param packageName is name of package to which you want to assign the specific network APN
     * @param name APN name which need to assign as default APN for packageName.
     * @return true if the operation is successful; FALSE otherwise.
     */
    public boolean setDefaultApn(String packageName, String name) {
        // Same local guard as createApn: a blank package or name returns false without a service
        // call.
        if (packageName == null || packageName.isEmpty()) return false;
        if (name == null || name.isEmpty()) return false;

        try {
            return  mServiceInterface.setDefaultApn(packageName, name);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * @brief This method is used delete network access point.
     * @param packageName is name of package for which you want to delete specific network APN
     * @param name APN name which need to be delete for packageName.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean deleteApn(String packageName, String name) {
        if (packageName == null || packageName.isEmpty()) return false;
        if (name == null || name.isEmpty()) return false;
        try {
           return mServiceInterface.deleteApn(packageName, name);
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * @brief This method is used to find specific network access point exists or not.
     * @param packageName is name of package for which you want to find specific APN
     * @param name APN name which need to check for packageName.
     * @return true if the operation is successful and APN exists; FALSE otherwise.
     */
    public boolean isApnExists(String packageName, String name) {
        if (packageName == null || packageName.isEmpty()) return false;
        if (name == null || name.isEmpty()) return false;
        try {
            // A false result cannot tell a missing APN apart from a failed call.
            return mServiceInterface.isApnExists(packageName, name);
        } catch (RemoteException e) {
        }
        return false;
    }
}
