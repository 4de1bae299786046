/*
 * Builds a checklist of the distinct tag values found in the subject's stored topics and returns
 * the checked ones grouped by kind. The empty select_items extra lets the parent's onCreate show
 * an empty list. onTopicsLoaded then calls showItems in multiple mode. tags is filled in step with
 * the labels, so a checked position indexes both.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user check tags of the subject's stored topics (subject): sources, types, error
 * causes, own tags and importances; returns the checked ones of each kind, comma-joined, under
 * topicSource, topicType, errorAnalyse, custom_tag and importance.
 */
public class TagActivitySelfExam extends SubjectSelectActivity implements TopicListCallback {
    /**
     * KEYS and NAMES run in parallel: index k gives one kind's result extra and its label prefix,
     * and the same k picks the topic field in onTopicsLoaded.
     */
    private static final String[] KEYS = {"topicSource", "topicType", "errorAnalyse", "custom_tag", "importance"};
    private static final String[] NAMES = {"题源", "题型", "错因", "标签", "重要度"};
    private final List<String[]> tags = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("select_items", new ArrayList<String>());
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText("选择标签");
        application.getTopicDataManager().queryTopics(this, getIntent().getStringExtra("subject"), this);
    }

    @Override
    public void onTopicsLoaded(List<CreateTopicInfo> topics) {
        List<String> labels = new ArrayList<String>();
        for (int kind = 0; kind < KEYS.length; kind++) {
            // A LinkedHashSet drops repeats within a kind and keeps first-seen order. For example,
            // sources "a,b" and "b,c" give a, b, c.
            Set<String> values = new LinkedHashSet<String>();
            for (CreateTopicInfo topic : topics) {
                String[] fields = {topic.topicSource, topic.mTopicType, topic.mFaultAnilysis, topic.topicTag, topic.mImportance};
                for (String value : TextUtils.isEmpty(fields[kind]) ? new String[0] : fields[kind].split(",")) {
                    values.add(value);
                }
            }
            for (String value : values) {
                tags.add(new String[] {KEYS[kind], value});
                labels.add(NAMES[kind] + "：" + value);
            }
        }
        showItems(labels, true);
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        for (String key : KEYS) {
            List<String> chosen = new ArrayList<String>();
            for (int position : checkedPositions()) {
                if (tags.get(position)[0].equals(key)) {
                    chosen.add(tags.get(position)[1]);
                }
            }
            // A kind with nothing checked still gets an extra, holding the empty string.
            result.putExtra(key, TextUtils.join(",", chosen));
        }
        returnResult(result);
    }
}
