/*
 * An open course with its school, creator, member count and status, Serializable so that it can be
 * written to a stream as a whole.
 */
package com.pridevio.common;

import java.io.Serializable;

/**
 * An open course of a school, which pupils join.
 */
public class PublicClassInfo implements Serializable {
    public int id;
    public String name;
    public int studentNum;
    public int schoolId;
    public String schoolName;
    public String createUsername;
    /** File id of the cover; 0 when there is none. */
    public int cover;
    public String status;
    /** Set when the pupil has joined the course. */
    public String studentId;
}
