/*
 * A subject, optionally narrowed to one knowledge point, with its micro course count.
 */
package com.pridevio.common;

/**
 * How many micro courses the pupil has in a subject, or in a knowledge point of it.
 */
public class SubjectAndMicNumber {
    public String subjectName;
    public String knowledgePoint;
    public int micNumber;
}
