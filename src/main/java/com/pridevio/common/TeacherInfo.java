/*
 * A teacher's profile as plain public fields, read on its own or nested whole in a TeamInfo.
 */
package com.pridevio.common;

/**
 * A teacher's profile.
 */
public class TeacherInfo {
    public String username;
    public int headerPicture;
    public String gender;
    public int id;
    public String realname;
    public String interestSubjects;
    public String schoolName;
    public String videoDescription;
    public int schoolAge;
    public String degree;
    public String graduatedSchool;
    public String workIn;
    public String teachingFeature;
    public int courseNum;
}
