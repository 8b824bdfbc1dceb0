/*
 * Stores one report's name and its time, kept as a string and not parsed, in a serializable bean
 * with no defaults.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class BullyReportEntity implements Serializable {
    private String bullyReportName;
    private String bullyReportTime;

    public String getBullyReportName() {
        return bullyReportName;
    }

    public void setBullyReportName(String bullyReportName) {
        this.bullyReportName = bullyReportName;
    }

    public String getBullyReportTime() {
        return bullyReportTime;
    }

    public void setBullyReportTime(String bullyReportTime) {
        this.bullyReportTime = bullyReportTime;
    }
}
