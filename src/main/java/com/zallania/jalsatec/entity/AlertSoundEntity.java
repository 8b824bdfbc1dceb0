/*
 * Pairs a byte sound-type code with a display name in a serializable bean; both fields start
 * unset, as 0 and null.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class AlertSoundEntity implements Serializable {

    private byte alertSoundType;
    private String alertName;

    public byte getAlertSoundType() {
        return alertSoundType;
    }

    public void setAlertSoundType(byte alertSoundType) {
        this.alertSoundType = alertSoundType;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }
}
