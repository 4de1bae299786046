/*
 * Loads the drafts from TopicDataManager on every resume and shows each as subject, knowledge
 * point and creation time. The loaded list is kept, so a tapped row maps by position to its topic.
 * That topic opens in EditTopicViewActivity with fromDraft set, and coming back reloads the list
 * so it reflects what the editor stored.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.DisplayUtils;

import java.util.List;

/**
 * 草稿箱: the draft topics kept on the device, by subject, knowledge point and time. A draft opens
 * in the topic editor, which sends it.
 */
public class DraftActivity extends BaseActivity implements TopicListCallback {
    private List<CreateTopicInfo> drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("草稿箱");
        ((ListView) findViewById(R.id.select_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes drafts directly, which holds because showTopics adds
                // the rows in the list's own order.
                startActivity(new Intent(DraftActivity.this, EditTopicViewActivity.class)
                        .putExtra("topicInfo", drafts.get(position)).putExtra("fromDraft", true));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the list each time the user returns
        // from the editor.
        application.getTopicDataManager().loadDraftTopics(this, this);
    }

    @Override
    public void onTopicsLoaded(List<CreateTopicInfo> topics) {
        drafts = topics;
        showTopics(this, topics);
    }

    /** Lists topics in the screen's list, one row each. */
    static void showTopics(BaseActivity screen, List<CreateTopicInfo> topics) {
        // Used by any screen whose layout has select_list. A fresh adapter replaces the old one on
        // each call, and the time is formatted as year-month-day hour:minute.
        ArrayAdapter<String> rows = new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1);
        for (CreateTopicInfo topic : topics) {
            rows.add(DisplayUtils.getSubjectName(topic.mSubjectType) + " · " + topic.mKnowledgePoint + " · "
                    + DateFormat.format("yyyy-MM-dd HH:mm", topic.mCreateTime));
        }
        ((ListView) screen.findViewById(R.id.select_list)).setAdapter(rows);
    }
}
