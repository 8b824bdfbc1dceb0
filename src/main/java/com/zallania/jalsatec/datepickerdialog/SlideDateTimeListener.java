package com.zallania.jalsatec.datepickerdialog;

import java.util.Date;

/**
 * Only onDateTimeSet must be implemented; cancellation does nothing unless overridden.
 */
public abstract class SlideDateTimeListener {
    /**
     * Reports that the date and time was set by the user.
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Reports that the date and time selection was cancelled by the user.
     */
    public void onDateTimeCancel() {

    }
}
