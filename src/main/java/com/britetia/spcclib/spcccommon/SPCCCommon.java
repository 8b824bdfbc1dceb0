package com.britetia.spcclib.spcccommon;

import android.content.Context;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCCommon
 * @brief Wrapper for the common services of the system service (getSpccService(4)).
 */
public class SPCCCommon {

    IServiceInterface mServiceInterface;
    Context mContext;

    public SPCCCommon(IServiceInterface serviceInterface, Context context) {
        mServiceInterface = serviceInterface;
        mContext = context;
    }
}
