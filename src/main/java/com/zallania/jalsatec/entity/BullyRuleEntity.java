/*
 * Links a report type name to a report form name in a serializable bean; both fields stay null
 * until set.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class BullyRuleEntity implements Serializable {

    private String reportTypeName;
    private String reportFormName;

    public String getReportTypeName() {
        return reportTypeName;
    }

    public void setReportTypeName(String reportTypeName) {
        this.reportTypeName = reportTypeName;
    }

    public String getReportFormName() {
        return reportFormName;
    }

    public void setReportFormName(String reportFormName) {
        this.reportFormName = reportFormName;
    }
}
