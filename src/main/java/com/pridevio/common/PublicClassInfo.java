package com.pridevio.common;

import java.io.Serializable;

/**
 * An open course of a school, which pupils join.
 */
public class PublicClassInfo implements Serializable {
    public String name;
    public int studentNum;
    public String schoolName;
    public String createUsername;
    /** File id of the cover; 0 when there is none. */
    public int cover;
}
