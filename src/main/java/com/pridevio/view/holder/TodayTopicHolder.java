/*
 * Shows one of today's topics and opens it among all of them. The topic list and the index must be
 * set before bindData, which reads both to build the numbered label; onClick sends the current
 * topic and a copy of the list to the topic pager.
 */
package com.pridevio.view.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One of today's topics: its number among them, its question picture and knowledge point. A tap
 * opens the pager of today's topics at it.
 */
public class TodayTopicHolder extends BaseHolder implements View.OnClickListener {
    private final ImageView picture;
    private final TextView knowledgePoint;
    private List<CreateTopicInfo> topics;
    /**
     * Used in the label: index 2 among 5 topics with knowledge point "ratio" reads "2/5  ratio".
     */
    private int currentIndex;
    private CreateTopicInfo topic;

    public TodayTopicHolder(View itemView, Context context) {
        super(itemView, context);
        picture = (ImageView) itemView.findViewById(R.id.topic_view);
        knowledgePoint = (TextView) itemView.findViewById(R.id.topic_knowledge_point_tv);
        itemView.setOnClickListener(this);
    }

    public void setTopics(List<CreateTopicInfo> topics) {
        this.topics = topics;
    }

    /** The place of this topic among today's, from 1. */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void onClick(View v) {
        // The list is copied into an ArrayList so it can travel in the Intent as a Serializable.
        context.startActivity(new Intent(context, TopicViewActivityNew.class).putExtra("topicInfo", topic)
                .putExtra("topics", new ArrayList<CreateTopicInfo>(topics))
                .putExtra(TopicViewActivityNew.EXTRA_GET_ALL_SIMILARITY_TOPIC, true));
    }

    @Override
    public void bindData(Object data) {
        topic = (CreateTopicInfo) data;
        // A null topic leaves the previous text and picture in place.
        if (topic == null) {
            return;
        }
        knowledgePoint.setText(currentIndex + "/" + topics.size() + "  " + topic.mKnowledgePoint);
        // Only the first of the comma-separated picture keys is shown: for "a,b" it is "a",
        // encoded before it is appended to the download prefix.
        ImageLoader.getInstance().displayImage(ApiUrls.DOWNLOAD_URL_PREFIX
                + ImageCacheUtil.encodeKey(topic.mTopUrlKey.split(",")[0]), picture);
    }
}
