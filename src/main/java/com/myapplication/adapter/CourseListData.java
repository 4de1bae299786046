/*
 * Holds the MicroCourseInfo list handed in as a public field, stored as given; the context
 * argument is not kept.
 */
package com.myapplication.adapter;

import android.content.Context;

import com.pridevio.common.MicroCourseInfo;

import java.util.List;

/**
 * Today's micro courses as the home feed lays them out, one row each.
 */
public class CourseListData {
    public List<MicroCourseInfo> courses;

    public CourseListData(Context context, List<MicroCourseInfo> courses) {
        this.courses = courses;
    }
}
