package com.britetia.spcclib.protect;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCTelephony
 * @brief Wrapper for the telephony services of the system service (getSpccService(5)).
 */
public class SPCCTelephony {

    IServiceInterface mServiceInterface;

    public SPCCTelephony(IServiceInterface serviceInterface) {
        mServiceInterface = serviceInterface;
    }
}
