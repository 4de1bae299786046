/*
 * A school's id and name, with a toString that prints both fields.
 */
package com.pridevio.common;

/**
 * A school, as the lists of schools show it.
 */
public class SchoolInfo {
    public int schoolId;
    public String name;

    @Override
    public String toString() {
        return "SchoolInfo{schoolId=" + schoolId + ", name=" + name + "}";
    }
}
