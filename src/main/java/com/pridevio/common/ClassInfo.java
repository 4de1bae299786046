/*
 * Holds a class's id and display name for the ranking lists.
 */
package com.pridevio.common;

/**
 * A class of a school, as the class ranking lists it.
 */
public class ClassInfo {
    public int classId;
    public String className;
}
