/*
 * A topic's study plan, fetched with the topic's details; it is Serializable so that it travels
 * inside a CreateTopicInfo.
 */
package com.pridevio.common;

import java.io.Serializable;

/**
 * A study plan a teacher set for a topic: whether the pupil handed it in, its deadline, its state
 * ("outOfDate", "undeal", "comment" or "uncomment") and the teacher's feedback.
 */
public class StudyPlanInfoForNew implements Serializable {
    public String name;
    /** 0 while not handed in. */
    public int submitFlag;
    /**
     * Deadline, kept as a number beside the state text.
     */
    public long endTime;
    public String state;
    public String teacherFeedback;
}
