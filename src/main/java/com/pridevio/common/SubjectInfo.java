/*
 * A subject's code and display name; the store filters topics and knowledge points by the code.
 */
package com.pridevio.common;

import java.io.Serializable;

public class SubjectInfo implements Serializable {
    /** Code such as "math". */
    public String subjectType;
    public String subjectName;

    /**
     * Leaves both fields null, to be set later.
     */
    public SubjectInfo() {
    }

    public SubjectInfo(String subjectType, String subjectName) {
        this.subjectType = subjectType;
        this.subjectName = subjectName;
    }
}
