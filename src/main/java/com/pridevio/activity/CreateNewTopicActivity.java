package com.pridevio.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.request.TopicActionRequest;
import com.pridevio.utils.DisplayUtils;

import java.io.File;
import java.util.Collections;

/**
 * Adds a topic of a subject (topicSubject, a name) and category (topicCategory): a photo of the
 * question taken with the camera app and cropped, and its knowledge point. Saving sends the photo
 * and the topic to the server, keeps it on the device and tells the lists (create_topic_success).
 */
public class CreateNewTopicActivity extends BaseActivity {
    private static final int REQUEST_CAPTURE = 38;
    private static final int REQUEST_CROP = 39;
    private static final String PHOTO = "temp.jpg";
    private static final String CROPPED = "temp_croped.jpg";
    private boolean cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_topic_activity);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("topicSubject"));
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_take_photo) {
            File photo = CropActivity.tempFile(this, PHOTO);
            photo.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.pridevio.cuotiben.fileprovider", photo))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE);
        } else if (!cropped) {
            showMessage("请先拍摄题干");
        } else {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            startActivityForResult(new Intent(this, CropActivity.class).putExtra("original_fileName", PHOTO)
                    .putExtra("croped_filename", CROPPED).putExtra("action", "capture"), REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            cropped = true;
            ((ImageView) findViewById(R.id.topic_photo)).setImageBitmap(BitmapFactory.decodeFile(CropActivity.tempFile(this, CROPPED).getPath()));
        }
    }

    private void save() {
        final UserInfo user = application.getTopicDataManager().getUserInfo(this);
        final CreateTopicInfo topic = new CreateTopicInfo();
        topic.pupilId = user.pupilId;
        topic.mSubjectType = DisplayUtils.toSubjectKey(getIntent().getStringExtra("topicSubject"));
        topic.mTopicCategory = getIntent().getStringExtra("topicCategory");
        topic.mKnowledgePoint = ((EditText) findViewById(R.id.et_knowledge_point)).getText().toString().trim();
        topic.mIsParentTopic = user.userType == 2 ? 1 : 0;
        topic.mCreateTime = System.currentTimeMillis();
        topic.mLastModify = topic.mCreateTime;
        topic.mTopUrlKey = "topic_" + user.pupilId + "_" + topic.mCreateTime + ".jpg";
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtils.uploadFile(CropActivity.tempFile(CreateNewTopicActivity.this, CROPPED), ApiUrls.UPLOAD_URL, topic.mTopUrlKey, true, user) != 200) {
                    onResponse(157, null);
                    return;
                }
                TopicActionRequest request = new TopicActionRequest(CreateNewTopicActivity.this, topic, user);
                request.setAction(1);
                request.setListener(CreateNewTopicActivity.this);
                request.run();
            }
        });
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != 156) {
                    showMessage("保存失败，请重试");
                    return;
                }
                CreateTopicInfo topic = ((TopicActionRequest) request).getTopicInfo();
                application.getTopicDataManager().saveTopics(CreateNewTopicActivity.this, Collections.singletonList(topic));
                sendBroadcast(new Intent("create_topic_success"));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
