/*
 * Models a node in a file tree: a title, a path, expand and directory flags and a list of child
 * nodes. A child list defaults to empty, so leaves need no setup. Nesting the list makes whole
 * subtrees serializable together.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileNodeEntity implements Serializable {

    /**
     * The capitalized field name is used as is, and the setter assigns it without "this." because
     * the parameter is lowercase.
     */
    private String Title = "";

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    private boolean isExpend = false;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String filePath = "";

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<FileNodeEntity> getFileNodeEntities() {
        return fileNodeEntities;
    }

    public void setFileNodeEntities(List<FileNodeEntity> fileNodeEntities) {
        this.fileNodeEntities = fileNodeEntities;
    }

    /**
     * Has no access modifier, so code in the same package can read or replace this list without
     * going through the getter or setter.
     */
    List<FileNodeEntity> fileNodeEntities = new ArrayList<>();

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    private boolean isDirectory = false;

}
