package com.pridevio.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.DisplayUtils;

import java.util.List;

/**
 * 草稿箱: the draft topics kept on the device, by subject, knowledge point and time.
 */
public class DraftActivity extends BaseActivity implements TopicListCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("草稿箱");
        application.getTopicDataManager().loadDraftTopics(this, this);
    }

    @Override
    public void onTopicsLoaded(List<CreateTopicInfo> topics) {
        showTopics(this, topics);
    }

    /** Lists topics in the screen's list, one row each. */
    static void showTopics(BaseActivity screen, List<CreateTopicInfo> topics) {
        ArrayAdapter<String> rows = new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1);
        for (CreateTopicInfo topic : topics) {
            rows.add(DisplayUtils.getSubjectName(topic.mSubjectType) + " · " + topic.mKnowledgePoint + " · "
                    + DateFormat.format("yyyy-MM-dd HH:mm", topic.mCreateTime));
        }
        ((ListView) screen.findViewById(R.id.select_list)).setAdapter(rows);
    }
}
