/*
 * Plain state of the home feed's rank block: the current subject's code and name, the ranking
 * news, and a reload flag.
 */
package com.pridevio.common;

/**
 * What the home feed's rank block shows: the subject the pupil studies now and the ranking news.
 */
public class HomeState {
    public String subjectCode;
    public String subjectName;
    public String announcement;
    /** Set while the block is loaded again. */
    public boolean reloading;
}
