package com.britetia.spcclib.spccpttutil;

import android.content.Context;

import com.britetia.spccservice.aidl.IServiceInterface;

/**
 * @ingroup spcclib
 * @class SPCCPTTUtil
 * @brief Wrapper for the push-to-talk services of the system service (getSpccService(9)).
 */
public class SPCCPTTUtil {

    IServiceInterface mServiceInterface;
    Context mContext;

    public SPCCPTTUtil(IServiceInterface serviceInterface, Context context) {
        mServiceInterface = serviceInterface;
        mContext = context;
    }
}
