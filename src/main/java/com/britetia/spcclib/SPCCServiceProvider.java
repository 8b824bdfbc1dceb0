/*
 * Gives callers one shared entry point to a system service fetched by the name
 * "spccsystemservice". Construction wraps that binder as IServiceInterface and registers a
 * death-recipient token. If that succeeds, it also listens for the
 * "spcc_system_service_connection_state" broadcast. The receiver updates isSvrConnected,
 * re-fetches the interface when the state is true, and notifies the listener. getSpccService
 * builds wrapper objects around whichever interface is current at call time. close unregisters the
 * receiver and clears the singleton, so the next get builds a fresh provider.
 */
package com.britetia.spcclib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.britetia.spcclib.control.SPCCControlManager;
import com.britetia.spcclib.protect.SPCCSensorManager;
import com.britetia.spcclib.protect.SPCCSettings;
import com.britetia.spcclib.protect.SPCCTelephony;
import com.britetia.spcclib.sentrify.SPCCSentrifyManager;
import com.britetia.spcclib.spcccommon.SPCCCommon;
import com.britetia.spcclib.spcccommon.SPCCLocation;
import com.britetia.spcclib.spccpttutil.SPCCPTTUtil;
import com.britetia.spcclib.spccutil.SPCCUtil;
import com.britetia.spccservice.aidl.IServiceInterface;

public class SPCCServiceProvider {

	private final Context mContext;
	/**
	 * Created by the first get call, whose context is kept. Later calls ignore their context until
	 * close clears this field.
	 */
	private static SPCCServiceProvider instance;
	private IServiceInterface mServiceInterface;
	/**
	 * Starts false and changes only through the broadcast receiver, so isServiceConnected reports
	 * false even after a successful lookup until the first broadcast arrives.
	 */
	private boolean isSvrConnected =false;
	private ISPCCServiceConnectionListener listener = null;
	/**
	 * Token handed to registerDeathRecepient with the package name. The same token is registered
	 * again each time initSPCCService runs.
	 */
	private final Binder mBinder = new Binder();
	private final String SPCC_SERVICE_V3_PKG_NAME = "com.britetia.spcc";

	private final IntentFilter intentFilter = new IntentFilter(
			"spcc_system_service_connection_state");

	/**
	 * Never changes the listener, so an earlier listener set through the two-argument get stays in
	 * place.
	 */
	public static SPCCServiceProvider get(Context context) {
		if (instance == null) {
			instance = new SPCCServiceProvider(context, null);
		}
		return instance;
	}

	public static SPCCServiceProvider get(Context context,
			ISPCCServiceConnectionListener listener) {
		if (instance == null) {
			instance = new SPCCServiceProvider(context, listener);
		}
		
		// A non-null listener replaces the current one and is told at once on a new thread whether
		// the service interface is present, whatever isSvrConnected holds.
		if(listener != null){
			instance.listener = listener;	
			instance.notifyListener(instance.mServiceInterface != null);		
		}
		
		return instance;
	}

	private SPCCServiceProvider(Context context,
			ISPCCServiceConnectionListener listener) {
		mContext = context;
		this.listener = listener;
		Log.v("SPCC_Lib","Loaded SPCC Lib. VersionName:3.0.2");
		initSPCCService();
		// If the lookup failed, no receiver is registered, so no broadcast can ever update the
		// state. close then hits the caught IllegalArgumentException.
		if(mServiceInterface != null){
			mContext.registerReceiver(svrConnectioReceiver, intentFilter);	
		}
		

	}

	/**
	 * Runs the callback on a new thread so get returns without waiting, and reads listener when
	 * the thread runs rather than when it is created.
	 */
	private void notifyListener(final boolean isConnected) {
		Thread notifyThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onServiceConnectionResult(isConnected);
				}
			}
		});

		notifyThread.start();
	}

	public boolean isServiceConnected(){
		return isSvrConnected;
	}
	

	private final BroadcastReceiver svrConnectioReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A broadcast without the "state" extra counts as connected, which also triggers a
				// re-fetch of the interface.
				isSvrConnected = intent.getBooleanExtra("state", true);
				if (isSvrConnected) {
					initSPCCService();
				}

				// Unlike notifyListener, this calls the listener directly on the thread delivering
				// the broadcast.
				if (listener != null) {
					listener.onServiceConnectionResult(isSvrConnected);
				}

			}
		}
	};

	/**
	 * Builds a new wrapper on every call from the interface held now. IDs 1 to 9 map to wrappers;
	 * any other ID, such as 0 or 10, returns null, and callers cast the result.
	 */
	public Object getSpccService(int serviceID) {
		Object svcObject = null;
		switch (serviceID) {

		case 1:
			svcObject = new SPCCSettings(mServiceInterface);
			break;
		case 2:
			svcObject = new SPCCLocation(mServiceInterface, mContext);
			break;
		case 3:
			svcObject = new SPCCUtil(mServiceInterface, mContext);
			break;
		case 4:
			svcObject = new SPCCCommon(mServiceInterface, mContext);
			break;
		case 5:
			svcObject = new SPCCTelephony(mServiceInterface);
			break;
		case 6:
			svcObject = new SPCCSensorManager(mServiceInterface, mContext);
			break;
		case 7:
			svcObject = new SPCCControlManager(mServiceInterface, mContext);
			break;
		case 8:
			svcObject = new SPCCSentrifyManager(mServiceInterface);
			break;
		case 9:
			svcObject = new SPCCPTTUtil(mServiceInterface,mContext);
			break;
		default:
			svcObject = null;
			break;
		}

		return svcObject;

	}

	/**
	 * Service Lib APIs
	 */
	private void initSPCCService() {

		try {
			// A null binder makes asInterface return null, so the next call throws
			// NullPointerException. The catch swallows it and leaves mServiceInterface null.
			IBinder binder = (IBinder) this.mContext
					.getSystemService("spccsystemservice");
			mServiceInterface = IServiceInterface.Stub.asInterface(binder);
			mServiceInterface.registerDeathRecepient(mBinder,
					mContext.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isSPCCV3IsInstalled() {

		try {
			mContext.getPackageManager().getPackageInfo(
					SPCC_SERVICE_V3_PKG_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	public void close() {
		// release the connection receiver and the shared instance
		try {
			mContext.unregisterReceiver(svrConnectioReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		// Clears the singleton only if it still points here, so closing an older provider leaves a
		// newer one untouched.
		if (instance == this) {
			instance = null;
		}
	}

}
