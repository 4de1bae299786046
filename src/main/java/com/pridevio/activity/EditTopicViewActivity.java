/*
 * Loads the topic passed as topicInfo into three fields. On confirm it writes the trimmed text and
 * a new modify time back into that topic. A topic from the draft box goes to
 * CreateNewTopicActivity.send, and its answer arrives in onResponse. Any other topic is updated on
 * the device, sent with a TopicActionRequest and returned at once, without waiting for the server.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicActionRequest;

/**
 * Edits a topic (topicInfo): its knowledge points, text answer and summary. Saving stores it on
 * the device and the server and returns it as topicInfo. A draft (fromDraft, unless notSaveDraft)
 * is sent as a new topic, and stays a draft when that fails.
 */
public class EditTopicViewActivity extends BaseActivity {
    private CreateTopicInfo topic;
    private EditText knowledgePoint;
    private EditText textAnswer;
    private EditText summarize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_topic_view_activity);
        topic = (CreateTopicInfo) getIntent().getSerializableExtra("topicInfo");
        knowledgePoint = (EditText) findViewById(R.id.et_knowledge_point);
        textAnswer = (EditText) findViewById(R.id.et_text_answer);
        summarize = (EditText) findViewById(R.id.et_summarize);
        knowledgePoint.setText(topic.mKnowledgePoint);
        textAnswer.setText(topic.mTextAnswer);
        summarize.setText(topic.mSummarize);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        topic.mKnowledgePoint = knowledgePoint.getText().toString().trim();
        topic.mTextAnswer = textAnswer.getText().toString().trim();
        topic.mSummarize = summarize.getText().toString().trim();
        topic.mLastModify = System.currentTimeMillis();
        // Both flags come from the launching intent. A draft is sent as new only when notSaveDraft
        // is absent or false; otherwise it takes the plain update path below.
        if (getIntent().getBooleanExtra("fromDraft", false) && !getIntent().getBooleanExtra("notSaveDraft", false)) {
            // The screen stays open while send runs in the background, and the answer comes to
            // onResponse.
            CreateNewTopicActivity.send(this, topic, application.getTopicDataManager().getUserInfo(this));
            return;
        }
        // The device copy is updated first. The request is then queued with a null listener and
        // the edited topic is returned right away.
        application.getTopicDataManager().updateTopic(this, topic, false);
        TopicActionRequest request = new TopicActionRequest(this, topic, application.getTopicDataManager().getUserInfo(this));
        request.setAction(2);
        sendRequest(request, null);
        setResult(RESULT_OK, new Intent().putExtra("topicInfo", topic));
        finish();
    }

    /** The answer to a draft's sending. */
    @Override
    public void onResponse(final int code, BaseRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // keep stores the topic as sent only on 156. Any other code stores it back as a
                // draft and leaves the screen open to retry.
                CreateNewTopicActivity.keep(EditTopicViewActivity.this, topic, code == 156);
                if (code != 156) {
                    showMessage("保存失败，请重试");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("topicInfo", topic));
                finish();
            }
        });
    }
}
