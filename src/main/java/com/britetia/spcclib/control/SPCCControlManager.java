package com.britetia.spcclib.control;

import android.content.Context;
import android.os.RemoteException;

import com.britetia.spccservice.aidl.IServiceInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class <code> SPCCControLManager </code> servise All API's about control services provide by system.
 */
public class SPCCControlManager {
	

	/**
	 * Every wrapper catches only RemoteException and then returns its default. If the service
	 * interface is null, a NullPointerException reaches the caller.
	 */
	IServiceInterface mServiceInterface;
	Context mContext;
	/**
	 * SSID lists are held per instance. Each getSpccService(7) call builds a new manager with an
	 * empty SSIDList.
	 */
	SSIDList mSSIDList;
	/**
	 * for internal use only
	 */
	public SPCCControlManager(IServiceInterface service,Context context)
	{
		mServiceInterface = service;
		mContext = context;
		mSSIDList = new SSIDList();
	}
	
	/**
	 * <p> set the mock location. if it is true mock location is available else mock location is not available.</p>
	 *
	 * @param estate 
	 * @return boolean
	 */
	public boolean setMockLocationEnable(boolean estate){	
		// false covers both a refusal by the service and a failed remote call; the caller cannot
		// tell them apart.
		boolean result = false;
		try {
			result = mServiceInterface.setMockLocationEnable(estate);
		} catch (RemoteException e) {
		}
		return result;
	}

	/**
	 * <p> enable or disable the bluetooth service.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setBluetoothState(boolean state){	
		boolean result = false;
		try {
			result = mServiceInterface.setBluetoothState(state);
		} catch (RemoteException e) {
		}
		return result;
	}

	/**
	 * <p> set the bluetooth lock state.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setBluetoothLockState(int state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setBluetoothLockState(state);
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	/**
	 * <p> get the bluetooth lock state.</p>
	 * 
	 * @return int
	 */
	public int getBluetoothLockState()
	{
		// Returns -1 on failure here, while the other int lock-state getters fall back to 0.
		int mode = -1;
		
		try {
			mode = mServiceInterface.getBluetoothLockState();
		} catch (RemoteException e) {
		}
		return mode;
	}
	
	/**
	 * <p> enable or disable the bluetooth scan mode.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setBluetoothScanMode(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setBluetoothScanMode(state);
		} catch (RemoteException e) {
		}
		
		return result;	
	}
	
	/**
	 * <p> enable or disable the bluetooth Visibility.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setBluetoothVisibility(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setBluetoothVisibility(state);
		} catch (RemoteException e) {
		} 
		
		return result;
	}
	
	/**
	 * <p> set the usb lock state.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setUsbConnectionLockState(int state)
	{
		boolean result = false;
		try {
			result = mServiceInterface.setUsbConnectionLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> enable  the usb.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setUsbConnectionState(boolean state)
	{
		boolean result = false;
		try {
			result = mServiceInterface.setUsbConnectionState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> get the usb connection lock state.</p>
	 * 
	 * @return int
	 */
	public int getUsbConnectionLockState()
	{
		// 0 is returned both on failure and when the service itself reports 0.
		int mode = 0;
		
		try {
			mode = mServiceInterface.getUsbConnectionLockState();
		} catch (RemoteException e) {
		}
		
		return mode;	
	}
	
	/**
	 * <p> enable not allow  the screen capture.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setScreenshotLockState(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setScreenshotLockState(state);
		} catch (RemoteException e) {
		}
		
		return result;
	}

	/**
	 * <p> get screen  locks is enable or not.</p>
	 *
	 *
	 * @return boolean
	 */
	public boolean getScreenshotLockState()
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.getScreenshotLockState();
		} catch (RemoteException e) {
		}
		
		return result;
	}

	
	
	/**
	 * <p> set usb debug state is enabled or not.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setUsbDebuggingLockState(int state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setUsbDebuggingLockState(state);
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	/**
	 * <p> set the usb debug state.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setUsbDebuggingState(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setUsbDebuggingState(state);
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	/**
	 * <p> get the usb debug mode.</p>
	 * 
	 * @return int
	 */
	public int getUsbDebuggingLockState()
	{
		int mode = 0;
		try {
			mode = mServiceInterface.getUsbDebuggingLockState();
		} catch (RemoteException e) {
		}
		
		return mode;	
	}
	
	/**
	 * <p> set the camera lock state.</p>
	 *
	 * @param state 
	 * @return boolean
	 */
	public boolean setCameraLockState(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setCameraLockState(state);
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	public boolean getCameraLockState()
	{
		// false is returned both on failure and when the camera is unlocked.
		boolean result = false;
		
		try {
			result = mServiceInterface.getCameraLockState();
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	/**
	 * <p> set the NFC lock state.</p>
	 * 
	 * @return boolean
	 */
	public boolean setNfcLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setNfcLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}

	/**
	 * <p> set the NFC state.</p>
	 * 
	 * @return boolean
	 */
	public boolean setNfcState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setNfcState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> get the NFC lock state.</p>
	 * 
	 * @return int
	 */
	public int getNfcLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getNfcLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> set the WIFI lock state.</p>
	 * 
	 * @return boolean
	 */
	public boolean setWifiLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setWifiLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> set the WIFI  state.</p>
	 * 
	 * @return boolean
	 */
	public boolean setWifiState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setWifiState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> get the WIFI lock state.</p>
	 * 
	 * @return int
	 */
	public int getWifiLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getWifiLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the location lock state.</p>
	* 
	* @return boolean
	*/
	public boolean setLocationLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setLocationLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the location state.</p>
	* 
	* @return boolean
	*/
	public boolean setLocationState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setLocationState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> get the Location lock state.</p>
	* 
	* @return int
	*/
	public int getLocationLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getLocationLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the airplane lock state.</p>
	* 
	* @return boolean
	*/
	public boolean setAirplaneModeLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setAirplaneModeLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the airplane state.</p>
	* 
	* @return boolean
	*/
	public boolean setAirplaneModeState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setAirplaneModeState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> get the airplane lock state.</p>
	* 
	* @return int
	*/
	public int getAirplaneModeLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getAirplaneModeLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the shutdown lock state.</p>
	* 
	* @return boolean
	*/
	public boolean setShutdownLockState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setShutdownLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> get the shutdown lock state.</p>
	* 
	* @return boolean
	*/
	public boolean getShutdownLockState(){
		boolean result = false;	
		try {
			result = mServiceInterface.getShutdownLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> set the developer option lock state.</p>
	* 
	* @return boolean
	*/
	public boolean setDeveloperOptionLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setDeveloperOptionLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}

	/**
	* <p> set the developer option state.</p>
	* 
	* @return boolean
	*/
	public boolean setDeveloperOptionState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setDeveloperOptionState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> get the developer option lock state.</p>
	* 
	* @return int
	*/
	public int getDeveloperOptionLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getDeveloperOptionLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> setBatterySaverMode.</p>
	* 
	* @return boolean
	*/
	public boolean setBatterySaverMode(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setBatterySaverMode(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> setting the mobile data lock state.</p>
	* 
	* @return boolean
	*/
	public boolean setMobileDataLockState(int state){
		boolean result = false;	
		try {
			result = mServiceInterface.setMobileDataLockState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> setting the mobile data state.</p>
	* 
	* @return boolean
	*/
	public boolean setMobileDataState(boolean state){
		boolean result = false;	
		try {
			result = mServiceInterface.setMobileDataState(state);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	* <p> get the mobile data lock state.</p>
	* 
	* @return int
	*/
	public int getMobileDataLockState(){
		int result = 0;	
		try {
			result = mServiceInterface.getMobileDataLockState();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> call to allow factory reset.</p>
	 *
	 * @param allow
	 *           value is true, allow the factory reset.
	 * @return boolean
	 */
	public boolean allowFactoryReset(boolean allow)
	{
		boolean result = false;
		try {
			result = mServiceInterface.allowFactoryReset(allow);
		} catch (RemoteException e) {
			
		} 
		return result;
	}
	
	/**
	 * <p> check whether factory reset is allowed.</p>
	 *
	 * 
	 * @return boolean
	 */
	public boolean isFactoryResetAllowed()
	{
		// Defaults to true, so a failed call reports factory reset as allowed.
		boolean result = true;
		try {
			result = mServiceInterface.isFactoryResetAllowed();
		} catch (RemoteException e) {
			
		} 
		return result;
	}
	
	/**
	 * <p> call to allow safe mode.</p>
	 *
	 * @param allow
	 *           value is true, allow the safe mode.
	 * @return boolean
	 */
	public boolean allowSafeMode(boolean allow){
		boolean result = false;
		try {
		 result = mServiceInterface.allowSafeMode(allow);
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p>call to allow safe mode check.</p>
	 *
	 * @return boolean
	 *         value is true, allow the safe mode.
	 */
	public boolean isSafeModeAllowed(){

		// Defaults to true, like isFactoryResetAllowed, so a failed call reports safe mode as
		// allowed.
		boolean result = true;
		try {
			result = mServiceInterface.isSafeModeAllowed();
		} catch (RemoteException e) {
		}
		return result;
	}
	
	/**
	 * <p> enable or disable the device admin feature,.</p>
	 *
	 * @param state 
	 *           for lock state.
	 * @return boolean
	 */
	public boolean setDeviceAdminLockState(boolean state)
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.setDeviceAdminLockState(state);
		} catch (RemoteException e) {
			
		}
		
		return result;
	}
	
	/**
	 * <p> get the device admin lock state.</p>
	 *
	 * @return boolean
	 */
	public boolean getDeviceAdminLockState()
	{
		boolean result = false;
		
		try {
			result = mServiceInterface.getDeviceAdminLockState();
		} catch (RemoteException e) {}
		
		return result;
	}

	/**
	 * <p> Creates SSID list. </P>
	 *
	 * @param listName 
	 *			list name as String value.
	 * @param SSIDNameList 
	 *			list of SSID in List<String> type.
	 * 
	 * @return void
	*/
	public void createSSIDList(String listName, List<String> SSIDNameList)  
			throws RemoteException{
		// Only stored locally. Nothing reaches the service until enableSSIDWhiteListing.
		mSSIDList.createSSIDList(listName,SSIDNameList);
	}
	
	/**
	 * <p> Activates selected list. List should have been created using createSSIDList().</P>
	 *
	 * @param listName 
	 *			list name as String value.
	 * 
	 * @return void
	*/
	public void setActiveSSIDList(String listName)  
			throws RemoteException{
		 // The name is not checked against the created lists, and it is only sent by
		 // enableSSIDWhiteListing.
		 mSSIDList.setActiveSSIDList(listName);
	}
	
	/**
	 * <p> Activate the SSID List.</P>
	 * 
	 * @return boolean
	 *  value is true, activate the SSID list.
	 * 
	*/	
	public boolean enableSSIDWhiteListing() {
			 boolean result = false;
			try {
				// Sends every created list, not just the active one. If building the JSON fails,
				// the argument passed is null.
				result = mServiceInterface.enableSSIDWhiteListing(mSSIDList.getSSIDListJsonString());
			} catch (RemoteException e) {                        
			}
			return result;
	}
	
	 /**
	 * <p> Deactivate the SSIDList</P>
	 *
	 * @return boolean
	 *  value is true, it deactivate the SSID list.
	 * 
	 */	
	public boolean disableSSIDWhiteListing() {
			boolean result = false;
			try {
				result = mServiceInterface.disableSSIDWhiteListing();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return result;
	}

	public boolean setStealthModeState(boolean state)
	{
		boolean result = false;
		
		try{
			result = mServiceInterface.setStealthModeState(state);
		} catch(RemoteException e) {
		}
		
		return result;
	}
	
	public boolean getStealthModeState()
	{
		boolean result = false;
		
		try{
			result = mServiceInterface.getStealthModeState();
		} catch(RemoteException e) {
		}
		
		return result;
	}

	public boolean setFactoryResetPin(String pin)
	{
		boolean result = false;
		
		try{
			result = mServiceInterface.setFactoryResetPin(pin);
		} catch (RemoteException e) {
		}
		
		return result;
	}
	
	public boolean setCameraShutterSoundState(boolean state){
		boolean bSuccess = false;
		
		try {
			bSuccess = mServiceInterface.setCameraShutterSoundState(state);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bSuccess;		
	}
	
	public boolean getCameraShutterSoundState(){
		boolean bState = false;
		
		try {
			bState = mServiceInterface.getCameraShutterSoundState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return bState;
	}

	public boolean enableBluetoothWhiteListing(List<String> bluetoothIdList) throws RemoteException
	{
		// Unlike most wrappers here, a RemoteException propagates to the caller.
		return mServiceInterface.enableBluetoothWhiteListing(bluetoothIdList);
	}
	
	public boolean disableBluetoothWhiteListing() throws RemoteException
	{
		return mServiceInterface.disableBluetoothWhiteListing();
	}	
	
	public int setWifiConnection(String ssid,String securityKey){
		// Returns -1 when the remote call fails; any other status comes from the service.
		int status = -1;
		try {
			status = mServiceInterface.setWifiConnection(ssid,securityKey);
		} catch (RemoteException e) {
		}
		return status;
		
	}	
	
	
	public boolean startTonePlay(int toneId){
		boolean result =false;
		try {
			result = mServiceInterface.startTonePlay(toneId);
		} catch (RemoteException e) {
		e.printStackTrace();
		}
		return result;
	}
	
	
	
	public boolean setProgrammableKeyActiveApp(String appName,int keyCode) 
	{
		boolean result =false;
		try {
			result = mServiceInterface.setProgrammableKeyActiveApp(appName,keyCode);
		} catch (RemoteException e) {
			e.printStackTrace();
			}
		return result;
	}
	 
	 

	private class SSIDList {
		private static final String ENABLED_LIST_KEY = "enabledList";
		/**
		 * Keyed by list name. The map holds the caller's List object, so later changes to it show
		 * up in the next JSON.
		 */
		private Map<String, List<String>> mSSIDList = null;
		private String mEnabledSSIDListName;

		public SSIDList() {
			mSSIDList = new HashMap<String, List<String>>();
		}

		public void createSSIDList(String listName, List<String> SSIDList) {
			// Creating a list under an existing name replaces the earlier one.
			mSSIDList.put(listName, SSIDList);
		}

		public void setActiveSSIDList(String listName) {
			mEnabledSSIDListName = listName;
		}

		public String getSSIDListJsonString() {
			String jSSIDString = null;
			try {
				JSONObject finalJSONObj = new JSONObject();
				// If no list was activated, the name is null and org.json omits the key. After
				// createSSIDList("work", [a, b]) and setActiveSSIDList("work") the result is
				// {"enabledList":"work","work":["a","b"]}.
				finalJSONObj.put(ENABLED_LIST_KEY, mEnabledSSIDListName);
				JSONArray jSSIDList = null;
				for (Map.Entry<String, List<String>> entry : mSSIDList
						.entrySet()) {
					jSSIDList = new JSONArray(entry.getValue());
					// A list named "enabledList" is replaced by the active-name entry. A null list
					// name makes put throw JSONException, so the method returns null.
					finalJSONObj.put(entry.getKey(), jSSIDList);
				}
				finalJSONObj.putOpt(ENABLED_LIST_KEY, mEnabledSSIDListName);

				jSSIDString = finalJSONObj.toString();
			} catch (JSONException e) {

			}
			return jSSIDString;
		}
	}
}
