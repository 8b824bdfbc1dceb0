package com.britetia.spcclib.spccutil;

import android.content.Context;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.britetia.spcclib.protect.SensorEventListener;
import com.britetia.spccservice.aidl.IServiceInterface;
import com.britetia.spccservice.aidl.RunningTaskDetail;

import java.util.List;

/**
 * @ingroup spcclib
 * @class SPCCUtil
 * @brief This class is provide facility to hide outgoing sms, provide bandwidth info and ability to know which app is launched
 */

public class SPCCUtil {

    /**
     * @brief to get PTT key.
     */
    public static final int PTT = 1;

    /**
     * @brief to get SOS key
     */
    public static final int SOS = 2;

    /**
     * @brief to get YELLOW key
     */
    public static final int YELLOW = 3;

    /**
     * The defaults 10, 14 and 20 follow the poor <= moderate <= good order that setBandwidthLimit
     * enforces.
     */
    int mPoorBandwidth = 10;
    int mModerateBandwidth = 14;
    int mGoodBandwidth = 20;

    IServiceInterface mServiceInterface;
    Context mContext;

    public SPCCUtil(IServiceInterface serviceInterface, Context context) {
        mServiceInterface = serviceInterface;
        mContext = context;
    }

    /**
     * @brief This method is used to start incoming SMS tracking.
     * @return a unique id for each registered listener.
     * @param keyword is used to identify the tracking policy and to remove the registration.
     */
    public int startCapturingIncomingSMS(String keyword) {

        // Stays -1 when the service cannot be reached, so -1 means no listener was registered.
        int id = -1;
        try {
            // The keyword is sent with this context's package; stopCapturingIncomingSMS sends the
            // same pair, so it needs the same keyword from the same app.
            id = mServiceInterface.startCapturingIncomingSMS(keyword, mContext.getPackageName());
        } catch (RemoteException e) {
        }
        return id;
    }

    /**
     * @brief To stop the the registered listener for tracking SMS.
     * @param keyword is applications tracking policy, verify with request string.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean stopCapturingIncomingSMS(String keyword) {

        boolean b = false;
        try {
            b = mServiceInterface.stopCapturingIncomingSMS(keyword, mContext.getPackageName());
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to hide sent SMS.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean enableHideSentSMS() {

        boolean b = false;
        try {
            // Hiding is requested only for this context's package.
            b = mServiceInterface.enableHideSentSMS(mContext.getPackageName());
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to disable hiding of sent SMS.
     * @return TRUE if the operation is successful; FALSE otherwise.
     */
    public boolean disableHideSentSMS() {

        boolean b = false;
        try {
            b = mServiceInterface.disableHideSentSMS(mContext.getPackageName());
        } catch (RemoteException e) {
        }
        return b;
    }

    /**
     * @brief This method is used to get current running task on device.
     * @param maxNum is reference to maximum limit of running task a device needs.
     * @return list of reference of to #RunningTaskDetail for given number of maximum numbers of tasks.
     */
    public List<RunningTaskDetail> getRunningTaskInfo(int maxNum) {
        try {
            // A RemoteException gives null rather than an empty list, so callers must check for
            // null; maxNum is passed on unchecked.
            return mServiceInterface.getRunningTaskDetail(maxNum);
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * @brief This method is used to enable internet bandwidth tracking.
     * @param iFrequency is reference of frequency with which internet bandwidth status
     * need to update.
     */
    public void enableInetStatusUpdate(int iFrequency) {
        try {
            // iFrequency is passed on without any range check here.
            mServiceInterface.enableInetStatusUpdate(iFrequency);
        } catch (RemoteException e) {
        }
    }

    /**
     * @brief This method is used to disable application's bandwidth usage tracking.
     */
    public void disableInetStatusUpdate() {
        try {
            mServiceInterface.disableInetStatusUpdate();
        } catch (RemoteException e) {
        }
    }

    /**
     * @brief This method is used to set upper limit of internet bandwidth to track internet bandwidth status.
     * @param poorBandwidth  is reference of poorBandwidth.
     * @param moderateBandwidth is reference of moderate Bandwidth.
     * @param goodBandwidth is reference of good bandwidth.
     */
    public void setBandwidthLimit(int poorBandwidth, int moderateBandwidth, int goodBandwidth) throws SensorEventListener.OutOfRangeException {
        mPoorBandwidth = poorBandwidth;
        // Limits must not decrease and equal values pass. For example, (10, 14, 20) is accepted,
        // (10, 8, 20) throws at this check, and (10, 14, 12) throws at the good check.
        if (moderateBandwidth < mPoorBandwidth) {
            throw new SensorEventListener.OutOfRangeException("Moderate bandwidth value cannot be less then poor bandwidth value");
        }
        mModerateBandwidth = moderateBandwidth;
        if (goodBandwidth < mModerateBandwidth || goodBandwidth < mPoorBandwidth) {
            throw new SensorEventListener.OutOfRangeException("good bandwidth value cannot be less then poor or moderate bandwidth value");
        }
        mGoodBandwidth = goodBandwidth;
    }

    /**
     * @brief This method is used to get package name assigned for #SPCCUtil.PTT, #SPCCUtil.SOS and #SPCCUtil.YELLOW key.
     * @param keyType is reference of key whose Package name is in scope. Allowable values are #SPCCUtil.PTT, #SPCCUtil.SOS and #SPCCUtil.YELLOW.
     * @return package name associated with #SPCCUtil.PTT, #SPCCUtil.SOS and #SPCCUtil.YELLOW
     */
    public String getPackageAssignedToKey(int keyType) {
        try {
            // Each constant is turned into a key code by name at run time, and YELLOW resolves
            // "KEYCODE_CAMERA". Any other keyType falls through to null, the same result as a
            // RemoteException.
            if (keyType == PTT)
                return mServiceInterface.getPackageAssignedToKey(KeyEvent.keyCodeFromString("KEYCODE_PTT"));
            else if (keyType == SOS)
                return mServiceInterface.getPackageAssignedToKey(KeyEvent.keyCodeFromString("KEYCODE_SOS"));
            else if (keyType == YELLOW)
                return mServiceInterface.getPackageAssignedToKey(KeyEvent.keyCodeFromString("KEYCODE_CAMERA"));
        } catch (RemoteException e) {
        }
        return null;
    }

}
