/*
 * Stand-in for the SPCC system service itself (the device program behind "spccsystemservice").
 * One in-memory instance per process, handed out by IServiceInterface.Stub.asInterface. It keeps
 * every setting it is given and answers the getters from them; nothing reaches real hardware.
 */
package com.britetia.spccservice.aidl;

import android.app.PendingIntent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LocalServiceInterface implements IServiceInterface {

	private static LocalServiceInterface instance;

	static synchronized LocalServiceInterface get() {
		if (instance == null) {
			instance = new LocalServiceInterface();
		}
		return instance;
	}

	/** Plain on/off and lock-state settings, keyed by the setting's name. */
	private final Map<String, Object> settings = new HashMap<String, Object>();
	private final Map<IBinder, String> clients = new HashMap<IBinder, String>();
	/** package -> (APN name -> {apn, type}) and package -> default APN name. */
	private final Map<String, Map<String, String[]>> apns = new HashMap<String, Map<String, String[]>>();
	private final Map<String, String> defaultApns = new HashMap<String, String>();
	private int nextApnId = 0;
	private final Map<Integer, Geofence> geofences = new HashMap<Integer, Geofence>();
	private final Map<String, Integer> smsCaptures = new HashMap<String, Integer>();
	private int nextSmsCaptureId = 0;
	private final Set<String> hideSentSmsPackages = new HashSet<String>();
	private final Map<Integer, String> keyApps = new HashMap<Integer, String>();

	private static class Geofence {
		String packageName;
		boolean polygon;
		double[] latitudes;
		double[] longitudes;
		PendingIntent pendingIntent;
	}

	private LocalServiceInterface() {
		settings.put("factoryResetAllowed", true);
		settings.put("safeModeAllowed", true);
	}

	private synchronized boolean put(String name, Object value) {
		settings.put(name, value);
		return true;
	}

	private synchronized boolean bool(String name) {
		Object v = settings.get(name);
		return v instanceof Boolean && (Boolean) v;
	}

	private synchronized int integer(String name) {
		Object v = settings.get(name);
		return v instanceof Integer ? (Integer) v : 0;
	}

	@Override
	public synchronized void registerDeathRecepient(IBinder token, String packageName) {
		clients.put(token, packageName);
	}

	@Override
	public boolean setGPSState(boolean isEnabled) {
		return put("gps", isEnabled);
	}

	@Override
	public synchronized int createApn(String packageName, String name, String apn, String type) {
		Map<String, String[]> list = apns.get(packageName);
		if (list == null) {
			list = new HashMap<String, String[]>();
			apns.put(packageName, list);
		}
		list.put(name, new String[] { apn, type });
		return nextApnId++;
	}

	@Override
	public synchronized boolean createApnDefault(String packageName, String name, String apn, String type, boolean isDefault) {
		createApn(packageName, name, apn, type);
		if (isDefault) {
			defaultApns.put(packageName, name);
		}
		return true;
	}

	@Override
	public synchronized boolean setDefaultApn(String packageName, String name) {
		if (!isApnExists(packageName, name)) {
			return false;
		}
		defaultApns.put(packageName, name);
		return true;
	}

	@Override
	public synchronized boolean deleteApn(String packageName, String name) {
		Map<String, String[]> list = apns.get(packageName);
		if (list == null || list.remove(name) == null) {
			return false;
		}
		if (name.equals(defaultApns.get(packageName))) {
			defaultApns.remove(packageName);
		}
		return true;
	}

	@Override
	public synchronized boolean isApnExists(String packageName, String name) {
		Map<String, String[]> list = apns.get(packageName);
		return list != null && list.containsKey(name);
	}

	private synchronized boolean addGeofence(boolean polygon, String packageName, int geoId, double[] latitudes, double[] longitudes, PendingIntent pendingIntent) {
		if (latitudes.length == 0 || latitudes.length != longitudes.length) {
			return false;
		}
		Geofence g = new Geofence();
		g.packageName = packageName;
		g.polygon = polygon;
		g.latitudes = latitudes.clone();
		g.longitudes = longitudes.clone();
		g.pendingIntent = pendingIntent;
		geofences.put(geoId, g);
		return true;
	}

	private synchronized boolean removeGeofence(boolean polygon, int geoId, String packageName) {
		Geofence g = geofences.get(geoId);
		if (g == null || g.polygon != polygon || !g.packageName.equals(packageName)) {
			return false;
		}
		geofences.remove(geoId);
		return true;
	}

	@Override
	public boolean addRectangularGeoFence(String packageName, int geoId, double[] latitudes, double[] longitudes, PendingIntent pendingIntent) {
		return addGeofence(false, packageName, geoId, latitudes, longitudes, pendingIntent);
	}

	@Override
	public boolean addPolygonGeoFence(String packageName, int geoId, double[] latitudes, double[] longitudes, PendingIntent pendingIntent) {
		return addGeofence(true, packageName, geoId, latitudes, longitudes, pendingIntent);
	}

	@Override
	public boolean removeRectangularGeofence(int geoId, String packageName) {
		return removeGeofence(false, geoId, packageName);
	}

	@Override
	public boolean removePolygonGeofence(int geoId, String packageName) {
		return removeGeofence(true, geoId, packageName);
	}

	@Override
	public synchronized void setDebugMockLocation(String packageName, double latitude, double longitude, double frequency, boolean isEnabled) {
		settings.put("mockLocation", isEnabled ? new double[] { latitude, longitude, frequency } : null);
	}

	@Override
	public synchronized int startCapturingIncomingSMS(String keyword, String packageName) {
		String key = packageName + "\n" + keyword;
		Integer id = smsCaptures.get(key);
		if (id == null) {
			id = nextSmsCaptureId++;
			smsCaptures.put(key, id);
		}
		return id;
	}

	@Override
	public synchronized boolean stopCapturingIncomingSMS(String keyword, String packageName) {
		return smsCaptures.remove(packageName + "\n" + keyword) != null;
	}

	@Override
	public synchronized boolean enableHideSentSMS(String packageName) {
		hideSentSmsPackages.add(packageName);
		return true;
	}

	@Override
	public synchronized boolean disableHideSentSMS(String packageName) {
		return hideSentSmsPackages.remove(packageName);
	}

	@Override
	public List<RunningTaskDetail> getRunningTaskDetail(int maxNum) {
		// The stand-in sees no tasks of the device.
		return new ArrayList<RunningTaskDetail>();
	}

	@Override
	public void enableInetStatusUpdate(int frequency) {
		put("inetStatusFrequency", frequency);
	}

	@Override
	public void disableInetStatusUpdate() {
		put("inetStatusFrequency", null);
	}

	@Override
	public synchronized String getPackageAssignedToKey(int keyCode) {
		return keyApps.get(keyCode);
	}

	@Override
	public synchronized boolean setProgrammableKeyActiveApp(String appName, int keyCode) {
		keyApps.put(keyCode, appName);
		return true;
	}

	@Override
	public boolean setMockLocationEnable(boolean state) { return put("mockLocationEnable", state); }
	@Override
	public boolean setBluetoothState(boolean state) { return put("bluetooth", state); }
	@Override
	public boolean setBluetoothLockState(int state) { return put("bluetoothLock", state); }
	@Override
	public int getBluetoothLockState() { return integer("bluetoothLock"); }
	@Override
	public boolean setBluetoothScanMode(boolean state) { return put("bluetoothScanMode", state); }
	@Override
	public boolean setBluetoothVisibility(boolean state) { return put("bluetoothVisibility", state); }
	@Override
	public boolean setUsbConnectionLockState(int state) { return put("usbConnectionLock", state); }
	@Override
	public boolean setUsbConnectionState(boolean state) { return put("usbConnection", state); }
	@Override
	public int getUsbConnectionLockState() { return integer("usbConnectionLock"); }
	@Override
	public boolean setScreenshotLockState(boolean state) { return put("screenshotLock", state); }
	@Override
	public boolean getScreenshotLockState() { return bool("screenshotLock"); }
	@Override
	public boolean setUsbDebuggingLockState(int state) { return put("usbDebuggingLock", state); }
	@Override
	public boolean setUsbDebuggingState(boolean state) { return put("usbDebugging", state); }
	@Override
	public int getUsbDebuggingLockState() { return integer("usbDebuggingLock"); }
	@Override
	public boolean setCameraLockState(boolean state) { return put("cameraLock", state); }
	@Override
	public boolean getCameraLockState() { return bool("cameraLock"); }
	@Override
	public boolean setNfcLockState(int state) { return put("nfcLock", state); }
	@Override
	public boolean setNfcState(boolean state) { return put("nfc", state); }
	@Override
	public int getNfcLockState() { return integer("nfcLock"); }
	@Override
	public boolean setWifiLockState(int state) { return put("wifiLock", state); }
	@Override
	public boolean setWifiState(boolean state) { return put("wifi", state); }
	@Override
	public int getWifiLockState() { return integer("wifiLock"); }
	@Override
	public boolean setLocationLockState(int state) { return put("locationLock", state); }
	@Override
	public boolean setLocationState(boolean state) { return put("location", state); }
	@Override
	public int getLocationLockState() { return integer("locationLock"); }
	@Override
	public boolean setAirplaneModeLockState(int state) { return put("airplaneModeLock", state); }
	@Override
	public boolean setAirplaneModeState(boolean state) { return put("airplaneMode", state); }
	@Override
	public int getAirplaneModeLockState() { return integer("airplaneModeLock"); }
	@Override
	public boolean setShutdownLockState(boolean state) { return put("shutdownLock", state); }
	@Override
	public boolean getShutdownLockState() { return bool("shutdownLock"); }
	@Override
	public boolean setDeveloperOptionLockState(int state) { return put("developerOptionLock", state); }
	@Override
	public boolean setDeveloperOptionState(boolean state) { return put("developerOption", state); }
	@Override
	public int getDeveloperOptionLockState() { return integer("developerOptionLock"); }
	@Override
	public boolean setBatterySaverMode(boolean state) { return put("batterySaver", state); }
	@Override
	public boolean setMobileDataLockState(int state) { return put("mobileDataLock", state); }
	@Override
	public boolean setMobileDataState(boolean state) { return put("mobileData", state); }
	@Override
	public int getMobileDataLockState() { return integer("mobileDataLock"); }
	@Override
	public boolean allowFactoryReset(boolean allow) { return put("factoryResetAllowed", allow); }
	@Override
	public boolean isFactoryResetAllowed() { return bool("factoryResetAllowed"); }
	@Override
	public boolean allowSafeMode(boolean allow) { return put("safeModeAllowed", allow); }
	@Override
	public boolean isSafeModeAllowed() { return bool("safeModeAllowed"); }
	@Override
	public boolean setDeviceAdminLockState(boolean state) { return put("deviceAdminLock", state); }
	@Override
	public boolean getDeviceAdminLockState() { return bool("deviceAdminLock"); }
	@Override
	public boolean enableSSIDWhiteListing(String ssidListJson) { return put("ssidWhiteList", ssidListJson); }
	@Override
	public boolean disableSSIDWhiteListing() { return put("ssidWhiteList", null); }
	@Override
	public boolean setStealthModeState(boolean state) { return put("stealthMode", state); }
	@Override
	public boolean getStealthModeState() { return bool("stealthMode"); }
	@Override
	public boolean setFactoryResetPin(String pin) { return put("factoryResetPin", pin); }
	@Override
	public boolean setCameraShutterSoundState(boolean state) { return put("cameraShutterSound", state); }
	@Override
	public boolean getCameraShutterSoundState() { return bool("cameraShutterSound"); }
	@Override
	public boolean enableBluetoothWhiteListing(List<String> bluetoothIdList) {
		return put("bluetoothWhiteList", new ArrayList<String>(bluetoothIdList));
	}
	@Override
	public boolean disableBluetoothWhiteListing() { return put("bluetoothWhiteList", null); }
	@Override
	public int setWifiConnection(String ssid, String securityKey) {
		put("wifiConnection", ssid);
		return 0;
	}
	@Override
	public boolean startTonePlay(int toneId) { return put("tone", toneId); }
}
