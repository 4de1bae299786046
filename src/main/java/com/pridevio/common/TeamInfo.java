/*
 * A single record type serves both a course group and one member's place in it, so userId and the
 * IM settings read differently by use. The fields are public and set directly.
 */
package com.pridevio.common;

/**
 * A course group (an IM team) led by a teacher, or one member's place in it.
 */
public class TeamInfo {
    public String subjectName;
    /** Number of members. */
    public String count;
    public int teamId;
    public long createTime;
    /** The team's id in IM. */
    public int tid;
    /** The teacher of a group; the member of a member's place. */
    public int userId;
    public String tname;
    public String userType;
    public String announcement;
    public String intro;
    public String magree;
    public String joinmode;
    public String custom;
    public String icon;
    public String beinvitemode;
    public String invitemode;
    public String uptinfomode;
    /**
     * Profile of the group's teacher, nested whole.
     */
    public TeacherInfo teacherInfo;
}
