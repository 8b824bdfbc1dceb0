/*
 * Summarizes one report type: its name, the time of its latest report, a count and the list of
 * individual reports.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class BullyReportTypeEntity implements Serializable {

    private String bullyRportType;
    private String bullyReportLastTime;
    /**
     * Set independently of the list, so nothing here keeps this count equal to the size of
     * bullyReportList.
     */
    private int bullyReportNums;

    /**
     * Null until set, so callers must handle a missing list before reading it.
     */
    private List<BullyReportEntity> bullyReportList;


    public String getBullyRportType() {
        return bullyRportType;
    }

    public void setBullyRportType(String bullyRportType) {
        this.bullyRportType = bullyRportType;
    }

    public String getBullyReportLastTime() {
        return bullyReportLastTime;
    }

    public void setBullyReportLastTime(String bullyReportLastTime) {
        this.bullyReportLastTime = bullyReportLastTime;
    }

    public int getBullyReportNums() {
        return bullyReportNums;
    }

    public void setBullyReportNums(int bullyReportNums) {
        this.bullyReportNums = bullyReportNums;
    }

    public List<BullyReportEntity> getBullyReportList() {
        return bullyReportList;
    }

    public void setBullyReportList(List<BullyReportEntity> bullyReportList) {
        this.bullyReportList = bullyReportList;
    }
}
