/*
 * Groups one category name with an ordered list of subgroup names in a serializable bean.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertSubgroupEntity implements Serializable {

    private String categoryName;
    private List<String> subgroupNames;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<String> getSubgroupNames() {
        return subgroupNames;
    }

    /**
     * Replaces the whole list reference, so the list may end up with any length, or be null.
     */
    public void setSubgroupNames(List<String> subgroupNames) {
        this.subgroupNames = subgroupNames;
    }

    /**
     * Always builds a fresh list of exactly four entries in argument order; null arguments are
     * stored as null entries rather than skipped.
     */
    public AlertSubgroupEntity(String categoryName, String subgroupName1, String subgroupName2, String subgroupName3, String subgroupName4) {

        this.categoryName = categoryName;
        subgroupNames = new ArrayList<>();
        subgroupNames.add(subgroupName1);
        subgroupNames.add(subgroupName2);
        subgroupNames.add(subgroupName3);
        subgroupNames.add(subgroupName4);

    }
}
