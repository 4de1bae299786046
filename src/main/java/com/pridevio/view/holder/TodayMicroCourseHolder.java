/*
 * Heading block of today's micro courses whose more button opens the today list in micro course
 * mode; setShowContent shows the button when there are courses.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pridevio.activity.TodayTopicsActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;

/**
 * The heading of today's micro courses; its "more" shows only when there are
 * courses, and opens the grade's seckill topics.
 */
public class TodayMicroCourseHolder extends BaseHolder {

    public TodayMicroCourseHolder(View itemView, Context context) {
        super(itemView, context);
        itemView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TodayTopicsActivity.class)
                        .putExtra(TodayTopicsActivity.EXTRA_DATA_TYPE, TopicAndMicroCourseFragment.TYPE_MICRO_COURSE));
            }
        });
    }

    public void setShowContent(boolean show) {
        // Looked up on every call rather than kept in a field, so each toggle searches the item
        // view.
        itemView.findViewById(R.id.tv_more).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
