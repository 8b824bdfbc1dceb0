package com.britetia.spcclib.protect;

/**
 * @ingroup spcclib
 * @class SensorEventListener
 * @brief Holds the exception thrown when a limit handed to the library is out of range.
 */
public interface SensorEventListener {

    /**
     * @brief Thrown when a limit is out of range, for example by SPCCUtil.setBandwidthLimit.
     */
    class OutOfRangeException extends Exception {

        public OutOfRangeException(String message) {
            super(message);
        }
    }
}
