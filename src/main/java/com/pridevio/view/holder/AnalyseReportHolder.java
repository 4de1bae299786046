/*
 * Shows a class notice in a feed block, with the title line joining the class name and notice
 * title and the time formatted as year-month-day hour:minute on a 24-hour clock.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.PublicClassList;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

/**
 * The latest notice of the pupil's class; hidden when the pupil has none or nobody is logged in.
 */
public class AnalyseReportHolder extends BaseHolder {
    private final TextView title;
    private final TextView content;
    private final TextView time;
    private UserInfo user;

    public AnalyseReportHolder(View itemView, Context context) {
        super(itemView, context);
        title = (TextView) itemView.findViewById(R.id.announce_title);
        content = (TextView) itemView.findViewById(R.id.announce_content);
        time = (TextView) itemView.findViewById(R.id.announce_create_time);
    }

    /**
     * Must be set before bindData, which reads it to decide whether the block shows.
     */
    public void setUser(UserInfo user) {
        this.user = user;
    }

    @Override
    public void bindData(Object data) {
        PublicClassList notice = (PublicClassList) data;
        show(user != null && notice != null);
        // Text is filled whenever a notice is given, even while the block is hidden for lack of a
        // user.
        if (notice != null) {
            title.setText(notice.className + " · " + notice.title);
            content.setText(notice.content);
            time.setText(DateFormat.format("yyyy-MM-dd HH:mm", notice.createTime));
        }
    }
}
