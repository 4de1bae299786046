/*
 * Heading block of today's topics whose more button opens the today list in topic mode;
 * setShowContent shows the button when there are topics.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pridevio.activity.TodayTopicsActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.TopicAndMicroCourseFragment;

/**
 * The heading of today's topics; its "more" shows only when there are
 * topics, and opens them.
 */
public class TodayTopicsHolder extends BaseHolder {

    public TodayTopicsHolder(View itemView, Context context) {
        super(itemView, context);
        // Wired once here; setShowContent only changes visibility, never the listener.
        itemView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TodayTopicsActivity.class)
                        .putExtra(TodayTopicsActivity.EXTRA_DATA_TYPE, TopicAndMicroCourseFragment.TYPE_TOPIC));
            }
        });
    }

    public void setShowContent(boolean show) {
        itemView.findViewById(R.id.tv_more).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
