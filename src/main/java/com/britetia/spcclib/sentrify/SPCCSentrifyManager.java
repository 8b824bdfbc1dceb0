package com.britetia.spcclib.sentrify;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCSentrifyManager
 * @brief Wrapper for the sentrify services of the system service (getSpccService(8)).
 */
public class SPCCSentrifyManager {

    IServiceInterface mServiceInterface;

    public SPCCSentrifyManager(IServiceInterface serviceInterface) {
        mServiceInterface = serviceInterface;
    }
}
