package com.britetia.spcclib.protect;

import android.content.Context;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCSensorManager
 * @brief Wrapper for the sensor services of the system service (getSpccService(6)).
 */
public class SPCCSensorManager {

    IServiceInterface mServiceInterface;
    Context mContext;

    public SPCCSensorManager(IServiceInterface serviceInterface, Context context) {
        mServiceInterface = serviceInterface;
        mContext = context;
    }
}
