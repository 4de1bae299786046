/*
 * Requests the pupil's topic list once on create and hands the result to DraftActivity.showTopics
 * for display.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicListRequest;

import java.util.ArrayList;

/**
 * 我的求助: the pupil's topics sent to the teachers for help, from the server.
 */
public class MyHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("我的求助");
        UserInfo user = application.getTopicDataManager().getUserInfo(this);
        sendRequest(new TopicListRequest(this, user.pupilId, null, 2), this);
    }

    @Override
    public void onResponse(int code, BaseRequest request) {
        // Any code other than 113 shows an empty list, with no error message.
        DraftActivity.showTopics(this, code == 113 ? ((TopicListRequest) request).getTopics() : new ArrayList<>());
    }
}
