/*
 * Groups a list of SubGroupEntity items under a category name in a serializable bean. Both fields
 * stay null until set, and the setter keeps the caller's list itself.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class SubgroupCategoryEntity implements Serializable {
    private String categoryName;
    private List<SubGroupEntity> subGroupList;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<SubGroupEntity> getSubGroupList() {
        return subGroupList;
    }

    public void setSubGroupList(List<SubGroupEntity> subGroupList) {
        this.subGroupList = subGroupList;
    }
}
