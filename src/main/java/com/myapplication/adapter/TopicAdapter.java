/*
 * Holds the CreateTopicInfo list handed in as a public field, stored as given; the context
 * argument is not kept.
 */
package com.myapplication.adapter;

import android.content.Context;

import com.pridevio.common.CreateTopicInfo;

import java.util.List;

/**
 * Today's topics as the home feed lays them out, one row each.
 */
public class TopicAdapter {
    public List<CreateTopicInfo> topics;

    public TopicAdapter(Context context, List<CreateTopicInfo> topics) {
        this.topics = topics;
    }
}
