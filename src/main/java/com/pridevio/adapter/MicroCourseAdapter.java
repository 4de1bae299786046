/*
 * Lists the titles of the given micro courses. They are copied into the adapter once, at
 * construction, so later changes to the course list do not show.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pridevio.common.MicroCourseInfo;

import java.util.List;

/**
 * The micro courses of a topic, one title a row.
 */
public class MicroCourseAdapter extends ArrayAdapter<String> {

    public MicroCourseAdapter(Context context, List<MicroCourseInfo> courses) {
        super(context, android.R.layout.simple_list_item_1);
        for (MicroCourseInfo course : courses) {
            add(course.title);
        }
    }
}
