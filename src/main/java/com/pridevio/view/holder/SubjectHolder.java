/*
 * Shows the subjects as a horizontal strip whose adapter arrives through bindData; this holder
 * registers itself as the adapter's click listener and opens the topic list for the tapped
 * subject.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.myapplication.adapter.SubjectAdapter;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;

/**
 * The subject strip. A subject opens its list of topics; for a parent, the topics a parent added.
 */
public class SubjectHolder extends BaseHolder implements SubjectAdapter.OnSubjectClickListener {
    private final RecyclerView subjects;
    private UserInfo user;

    public SubjectHolder(View itemView, Context context) {
        super(itemView, context);
        // The item view is itself the RecyclerView, so the layout it is built from must be one.
        subjects = (RecyclerView) itemView;
        subjects.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void bindData(Object data) {
        ((SubjectAdapter) data).setOnSubjectClickListener(this);
        subjects.setAdapter((SubjectAdapter) data);
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    @Override
    public void onSubjectClick(SubjectInfo subject) {
        // getParentTopic is true only for a user whose type is 2; with no user set it is false.
        context.startActivity(new Intent(context, TopicListActivity.class).putExtra("subjectInfo", subject)
                .putExtra("getParentTopic", user != null && user.userType == 2));
    }
}
