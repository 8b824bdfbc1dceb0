/*
 * Groups one school's name, id, students and teachers, plus a three-level map keyed by Strings
 * that ends in Student values.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class School implements Serializable {

    private String schooleName;

    private String schoolId;

    /**
     * students starts as an empty list, while teacher and mapTeachers stay null until their
     * setters are called.
     */
    private List<Student> students = new ArrayList<Student>();

    private List<Teacher> teacher;

    private Map<String,Map<String,Map<String,Student>>> mapTeachers;

    public Map<String, Map<String, Map<String, Student>>> getMapTeachers() {
        return mapTeachers;
    }

    public void setMapTeachers(Map<String, Map<String, Map<String, Student>>> mapTeachers) {
        this.mapTeachers = mapTeachers;
    }

    /**
     * This returns the live list, so callers that add to it change this school.
     */
    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public String getSchooleName() {
        return schooleName;
    }

    public void setSchooleName(String schooleName) {
        this.schooleName = schooleName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * getSchoole and setSchoole read and write the same schooleName field as getSchooleName and
     * setSchooleName, so a change through either pair shows in both.
     */
    public String getSchoole() {
        return schooleName;
    }

    public void setSchoole(String schooleName) {
        this.schooleName = schooleName;
    }

    public List<Teacher> getTeacher() {
        return teacher;
    }

    public void setTeacher(List<Teacher> teacher) {
        this.teacher = teacher;
    }
}
