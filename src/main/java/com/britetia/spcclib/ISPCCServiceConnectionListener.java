package com.britetia.spcclib;

/**
 * Told by SPCCServiceProvider whether the SPCC system service is connected.
 */
public interface ISPCCServiceConnectionListener {

	void onServiceConnectionResult(boolean isConnected);
}
