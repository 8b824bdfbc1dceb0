/*
 * Stand-in for the device's SPCC system service interface (the AIDL of the service registered as
 * "spccsystemservice"). The real service is another program on the device; here it is an
 * in-memory service (LocalServiceInterface) that keeps the settings it is given and answers from
 * them. Only the methods com.britetia.spcclib calls are declared.
 */
package com.britetia.spccservice.aidl;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface IServiceInterface {

	/**
	 * asInterface gives null for a null binder (no system service found) and otherwise the one
	 * in-memory service shared by the whole process.
	 */
	abstract class Stub {
		public static IServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return LocalServiceInterface.get();
		}
	}

	void registerDeathRecepient(IBinder token, String packageName) throws RemoteException;

	// protect.SPCCSettings
	boolean setGPSState(boolean isEnabled) throws RemoteException;
	int createApn(String packageName, String name, String apn, String type) throws RemoteException;
	boolean createApnDefault(String packageName, String name, String apn, String type, boolean isDefault) throws RemoteException;
	boolean setDefaultApn(String packageName, String name) throws RemoteException;
	boolean deleteApn(String packageName, String name) throws RemoteException;
	boolean isApnExists(String packageName, String name) throws RemoteException;

	// spcccommon.SPCCLocation
	boolean addRectangularGeoFence(String packageName, int geoId, double[] latitudes, double[] longitudes, PendingIntent pendingIntent) throws RemoteException;
	boolean addPolygonGeoFence(String packageName, int geoId, double[] latitudes, double[] longitudes, PendingIntent pendingIntent) throws RemoteException;
	boolean removeRectangularGeofence(int geoId, String packageName) throws RemoteException;
	boolean removePolygonGeofence(int geoId, String packageName) throws RemoteException;
	void setDebugMockLocation(String packageName, double latitude, double longitude, double frequency, boolean isEnabled) throws RemoteException;

	// spccutil.SPCCUtil
	int startCapturingIncomingSMS(String keyword, String packageName) throws RemoteException;
	boolean stopCapturingIncomingSMS(String keyword, String packageName) throws RemoteException;
	boolean enableHideSentSMS(String packageName) throws RemoteException;
	boolean disableHideSentSMS(String packageName) throws RemoteException;
	List<RunningTaskDetail> getRunningTaskDetail(int maxNum) throws RemoteException;
	void enableInetStatusUpdate(int frequency) throws RemoteException;
	void disableInetStatusUpdate() throws RemoteException;
	String getPackageAssignedToKey(int keyCode) throws RemoteException;

	// control.SPCCControlManager
	boolean setMockLocationEnable(boolean state) throws RemoteException;
	boolean setBluetoothState(boolean state) throws RemoteException;
	boolean setBluetoothLockState(int state) throws RemoteException;
	int getBluetoothLockState() throws RemoteException;
	boolean setBluetoothScanMode(boolean state) throws RemoteException;
	boolean setBluetoothVisibility(boolean state) throws RemoteException;
	boolean setUsbConnectionLockState(int state) throws RemoteException;
	boolean setUsbConnectionState(boolean state) throws RemoteException;
	int getUsbConnectionLockState() throws RemoteException;
	boolean setScreenshotLockState(boolean state) throws RemoteException;
	boolean getScreenshotLockState() throws RemoteException;
	boolean setUsbDebuggingLockState(int state) throws RemoteException;
	boolean setUsbDebuggingState(boolean state) throws RemoteException;
	int getUsbDebuggingLockState() throws RemoteException;
	boolean setCameraLockState(boolean state) throws RemoteException;
	boolean getCameraLockState() throws RemoteException;
	boolean setNfcLockState(int state) throws RemoteException;
	boolean setNfcState(boolean state) throws RemoteException;
	int getNfcLockState() throws RemoteException;
	boolean setWifiLockState(int state) throws RemoteException;
	boolean setWifiState(boolean state) throws RemoteException;
	int getWifiLockState() throws RemoteException;
	boolean setLocationLockState(int state) throws RemoteException;
	boolean setLocationState(boolean state) throws RemoteException;
	int getLocationLockState() throws RemoteException;
	boolean setAirplaneModeLockState(int state) throws RemoteException;
	boolean setAirplaneModeState(boolean state) throws RemoteException;
	int getAirplaneModeLockState() throws RemoteException;
	boolean setShutdownLockState(boolean state) throws RemoteException;
	boolean getShutdownLockState() throws RemoteException;
	boolean setDeveloperOptionLockState(int state) throws RemoteException;
	boolean setDeveloperOptionState(boolean state) throws RemoteException;
	int getDeveloperOptionLockState() throws RemoteException;
	boolean setBatterySaverMode(boolean state) throws RemoteException;
	boolean setMobileDataLockState(int state) throws RemoteException;
	boolean setMobileDataState(boolean state) throws RemoteException;
	int getMobileDataLockState() throws RemoteException;
	boolean allowFactoryReset(boolean allow) throws RemoteException;
	boolean isFactoryResetAllowed() throws RemoteException;
	boolean allowSafeMode(boolean allow) throws RemoteException;
	boolean isSafeModeAllowed() throws RemoteException;
	boolean setDeviceAdminLockState(boolean state) throws RemoteException;
	boolean getDeviceAdminLockState() throws RemoteException;
	boolean enableSSIDWhiteListing(String ssidListJson) throws RemoteException;
	boolean disableSSIDWhiteListing() throws RemoteException;
	boolean setStealthModeState(boolean state) throws RemoteException;
	boolean getStealthModeState() throws RemoteException;
	boolean setFactoryResetPin(String pin) throws RemoteException;
	boolean setCameraShutterSoundState(boolean state) throws RemoteException;
	boolean getCameraShutterSoundState() throws RemoteException;
	boolean enableBluetoothWhiteListing(List<String> bluetoothIdList) throws RemoteException;
	boolean disableBluetoothWhiteListing() throws RemoteException;
	int setWifiConnection(String ssid, String securityKey) throws RemoteException;
	boolean startTonePlay(int toneId) throws RemoteException;
	boolean setProgrammableKeyActiveApp(String appName, int keyCode) throws RemoteException;
}
