/*
 * All fields are public Strings, because TopicDataManager reads and writes them by name through
 * reflection, one column each. A field renamed here must be renamed in that class's column table
 * too, and changing a field's type breaks the String cast.
 */
package com.pridevio.common;

/**
 * A study plan a teacher pushed to the pupil, as the device keeps it: times are ms since 1970 as
 * text, and each course and attachment field joins its values with commas.
 */
public class StudyPlanInfo {
    /**
     * The store's primary key, so a pushed plan with the same id replaces the kept one, and
     * updateStudyPlan matches rows by it.
     */
    public String studPlanId;
    public String studId;
    public String name;
    public String subjectCode;
    public String subjectName;
    public String teacherName;
    public String startTime;
    public String endTime;
    public String studyDesc;
    public String stuUploadFlag;
    public String projectId;
    public String isLooked;
    public String courseId;
    public String courseName;
    public String videoId;
    public String videoName;
    public String videoExt;
    public String thumbnail;
    public String duration;
    public String fileNameName;
    public String fileSize;
    public String fileExt;
    public String filePath;
    public String createDate;
    public String attachmentPath;
    public String attachmentName;
    public String uploadTime;
    public String studFeedBack;
    public String studCompetedTime;
    public String teacherComment;
}
