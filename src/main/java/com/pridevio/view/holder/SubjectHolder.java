package com.pridevio.view.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.myapplication.adapter.SubjectAdapter;
import com.pridevio.common.UserInfo;

/**
 * The subject strip.
 */
public class SubjectHolder extends BaseHolder {
    private final RecyclerView subjects;
    private UserInfo user;

    public SubjectHolder(View itemView, Context context) {
        super(itemView, context);
        subjects = (RecyclerView) itemView;
        subjects.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void bindData(Object data) {
        subjects.setAdapter((SubjectAdapter) data);
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
