/*
 * The logged-in user's record; the store keeps exactly one row of it.
 */
package com.pridevio.common;

import java.io.Serializable;

/**
 * The logged-in user, as the server gives it at login.
 */
public class UserInfo implements Serializable {
    /**
     * The store's key for the user row; a change of this id makes saveUser drop the kept subjects.
     */
    public int pupilId;
    /** 1 pupil, 2 parent. */
    public int userType;
    public String grade;
    public String pupilUsername;
    public String pupilRealName;
    public String parentUsername;
    public String pupilHeaderPic;
    public String parentHeaderPic;
    public String jjwUserId;

    /**
     * Prints only some fields, leaving out the real name, the parent's fields and the pictures.
     */
    @Override
    public String toString() {
        return "UserInfo{pupilId=" + pupilId + ", userType=" + userType + ", grade=" + grade
                + ", pupilUsername=" + pupilUsername + "}";
    }
}
