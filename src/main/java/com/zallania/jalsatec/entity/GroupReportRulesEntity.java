/*
 * Bundles a report name, a cycle code, an operate-type code and an optional GroupReportFileEntity
 * into one serializable bean. Both byte codes start at 0, while the name and file reference start
 * null, so callers must check getGroupFile before reading the file's fields.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GroupReportRulesEntity implements Serializable {

    private String group_report_name;
    private byte groupReportCycle;
    private byte groupReportOperateType = 0;
    /**
     * As a plain field of a Serializable class, the referenced file entity is serialized together
     * with these rules.
     */
    private GroupReportFileEntity groupFile;

    public String getGroup_report_name() {
        return group_report_name;
    }

    public void setGroup_report_name(String group_report_name) {
        this.group_report_name = group_report_name;
    }

    public byte getGroupReportCycle() {
        return groupReportCycle;
    }

    public void setGroupReportCycle(byte groupReportCycle) {
        this.groupReportCycle = groupReportCycle;
    }

    public byte getGroupReportOperateType() {
        return groupReportOperateType;
    }

    public void setGroupReportOperateType(byte groupReportOperateType) {
        this.groupReportOperateType = groupReportOperateType;
    }

    public GroupReportFileEntity getGroupFile() {
        return groupFile;
    }

    public void setGroupFile(GroupReportFileEntity groupFile) {
        this.groupFile = groupFile;
    }

}
