/*
 * Describes one quick alert entry: a numeric type, an alert type string, a sort order, an icon URL
 * and the groups that receive it. All fields have defaults, so a freshly built instance is
 * complete.
 */
package com.zallania.jalsatec.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FastAlertEntity implements Serializable {

    /**
     * Each call writes an info-level log line under the "devuser" tag before returning, so
     * frequent reads add log traffic.
     */
    public int getFastType() {
        Log.i("devuser", "FastAlertEntity getFastType=" + fastType);
        return fastType;
    }

    public void setFastType(int fastType) {
        this.fastType = fastType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    private int fastType = 0;
    private String alertType = "";
    /**
     * Starts at 1 rather than 0, so entries whose order was never set share the value 1.
     */
    private int order = 1;
    /**
     * The getter returns this same list, so changes made through it change the entity; the setter
     * may replace it with null.
     */
    private List<GroupEntity> revGroups = new ArrayList<>();
    private String iconUrl = "";

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public List<GroupEntity> getRevGroups() {
        return revGroups;
    }

    public void setRevGroups(List<GroupEntity> revGroups) {
        this.revGroups = revGroups;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public FastAlertEntity() {

    }
}
