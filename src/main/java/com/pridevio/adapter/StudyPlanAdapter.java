/*
 * Shows each StudyPlanInfoForNew as one text row, its name followed by its state in words, and
 * tags the row with its plan. StudyPlanActivityForNew also uses stateName.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * The study plans of a topic: name and state. Each row carries its plan as tag_second.
 */
public class StudyPlanAdapter extends ArrayAdapter<StudyPlanInfoForNew> {

    public StudyPlanAdapter(Context context, List<StudyPlanInfoForNew> plans) {
        super(context, android.R.layout.simple_list_item_1, plans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter makes or reuses the simple_list_item_1 TextView, and its default text
        // is replaced here.
        TextView row = (TextView) super.getView(position, convertView, parent);
        StudyPlanInfoForNew plan = getItem(position);
        row.setText(plan.name + "（" + stateName(plan.state) + "）");
        row.setTag(R.id.tag_second, plan);
        return row;
    }

    /** What a plan's state means to the pupil. */
    public static String stateName(String state) {
        // Any state other than the three named reads as 待点评.
        switch (state) {
            case "outOfDate":
                return "已过期";
            case "undeal":
                return "待完成";
            case "comment":
                return "老师已点评";
            default:
                return "待点评";
        }
    }
}
