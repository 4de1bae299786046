/*
 * Shows the topics similar to the one passed as "info" and opens a tapped one in
 * TopicViewActivityNew. onCreate binds a TopicListAdapter to the topics list and sends one
 * TopicQueryRequest. onResponse replaces topics with the answer and hands the same list to the
 * adapter, so the rows shown and the list that onItemClick indexes stay one object. A tap passes
 * the tapped topic and the whole list, with EXTRA_FROM_TIMIAOSHA set to true.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicQueryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The topics similar to one (info): the pupil's own, or all of the grade's when asked for all
 * similar topics. A topic opens in the pager.
 */
public class SimilarityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Empty until onResponse replaces it, so before the answer arrives there is no row to tap.
     */
    private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
    private TopicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.similarity_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("相似题");
        CreateTopicInfo info = (CreateTopicInfo) getIntent().getSerializableExtra("info");
        boolean all = getIntent().getBooleanExtra(TopicViewActivityNew.EXTRA_GET_ALL_SIMILARITY_TOPIC, false);
        adapter = new TopicListAdapter(this, topics);
        ListView list = (ListView) findViewById(R.id.similarity_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The first argument is 5 when EXTRA_GET_ALL_SIMILARITY_TOPIC is set and 2 otherwise. The
        // "info" extra must be present, because its id is read here.
        sendRequest(new TopicQueryRequest(all ? 5 : 2, info.id), this);
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        // Only 294 counts as a result; every other code shows the request's error message.
        if (code == 294) {
            topics = ((TopicQueryRequest) request).getTopics();
            adapter.setTopics(topics);
        } else {
            showMessage(((TopicQueryRequest) request).getErrorMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, TopicViewActivityNew.class).putExtra("topicInfo", topics.get(position))
                .putExtra("topics", (Serializable) topics).putExtra(TopicViewActivityNew.EXTRA_FROM_TIMIAOSHA, true));
    }
}
