package com.pridevio.view.holder;

import android.content.Context;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * The heading of today's micro courses; its "more" shows only when there are courses.
 */
public class TodayMicroCourseHolder extends BaseHolder {

    public TodayMicroCourseHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public void setShowContent(boolean show) {
        itemView.findViewById(R.id.tv_more).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
