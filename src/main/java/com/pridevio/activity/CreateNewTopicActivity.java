/*
 * Runs a capture flow. The photo button gives the camera app a FileProvider URI into the temp
 * folder; a successful capture opens CropActivity, and a successful crop marks the screen ready
 * and shows the result. Confirming builds the topic once through topic(), then send uploads the
 * picture and posts the topic on the request manager's executor. onResponse, or leaving early,
 * calls keep, which stores the topic as sent or as a draft. send and keep are static so
 * EditTopicViewActivity can reuse them for drafts.
 */
package com.pridevio.activity;

import android.content.Context;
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
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.TopicDataManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.RequestManager;
import com.pridevio.request.TopicActionRequest;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;

import java.io.File;
import java.util.Collections;

/**
 * Adds a topic of a subject (topicSubject, a name) and category (topicCategory): a photo of the
 * question taken with the camera app and cropped, and its knowledge point. The photo is kept on the
 * device under the topic's key; saving sends it and the topic to the server, keeps the topic on the
 * device and tells the lists (create_topic_success). A topic not sent (left, or refused) is kept as
 * a draft.
 */
public class CreateNewTopicActivity extends BaseActivity {
    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 38;
    private static final int REQUEST_CROP = 39;
    /**
     * Fixed names in the temp folder, so each new photo and crop overwrites the last.
     */
    private static final String PHOTO = "temp.jpg";
    private static final String CROPPED = "temp_croped.jpg";
    /**
     * Set once a crop has returned OK; both confirming and the back-press draft require it.
     */
    private boolean cropped;
    /**
     * Whether the last answer was a success. While it is false, onBackPressed still keeps a draft.
     */
    private boolean sent;
    private CreateTopicInfo topic;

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
            // The temp folder is created first so the camera app has a place to write the photo.
            photo.getParentFile().mkdirs();
            // The write grant lets the camera app store into the FileProvider URI. The authority
            // string must match the provider the app declares.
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
        // A cancelled camera or crop changes nothing, so an earlier crop stays shown and cropped
        // keeps its value.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAPTURE) {
            // Only file names are passed as extras; CropActivity resolves them through tempFile in
            // the same temp folder.
            startActivityForResult(new Intent(this, CropActivity.class).putExtra("original_fileName", PHOTO)
                    .putExtra("croped_filename", CROPPED).putExtra("action", "capture"), REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP) {
            // Retaking after a crop rewrites CROPPED. A topic already built keeps the picture
            // copied at that time, because topic() copies it only once.
            cropped = true;
            ((ImageView) findViewById(R.id.topic_photo)).setImageBitmap(BitmapFactory.decodeFile(CropActivity.tempFile(this, CROPPED).getPath()));
        }
    }

    /** The topic of the photo taken, with its picture kept under its key, and the knowledge point as typed. */
    private CreateTopicInfo topic() {
        // The topic is built on the first call only, so the key, draft id and copied picture stay
        // fixed across retries of a failed save. Only the knowledge point is read again on each
        // call.
        if (topic == null) {
            UserInfo user = application.getTopicDataManager().getUserInfo(this);
            topic = new CreateTopicInfo();
            topic.pupilId = user.pupilId;
            topic.mSubjectType = DisplayUtils.toSubjectKey(getIntent().getStringExtra("topicSubject"));
            topic.mTopicCategory = getIntent().getStringExtra("topicCategory");
            topic.mIsParentTopic = user.userType == 2 ? 1 : 0;
            topic.mCreateTime = System.currentTimeMillis();
            topic.mLastModify = topic.mCreateTime;
            // The key joins the pupil id and the creation time: pupil 7 with mCreateTime 5000
            // gives topic_7_5000.jpg.
            topic.mTopUrlKey = "topic_" + user.pupilId + "_" + topic.mCreateTime + ".jpg";
            // The draft id comes from the same creation time, so keep can later find and delete
            // the draft from the topic alone.
            topic.id = draftId(topic);
            new File(Event.IMAGE_CACHE_DIR).mkdirs();
            // The crop is copied under the encoded key, which is the file send uploads.
            BitmapFileUtils.copyFile(CropActivity.tempFile(this, CROPPED).getPath(), Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(topic.mTopUrlKey));
        }
        topic.mKnowledgePoint = ((EditText) findViewById(R.id.et_knowledge_point)).getText().toString().trim();
        return topic;
    }

    private void save() {
        send(this, topic(), application.getTopicDataManager().getUserInfo(this));
    }

    /** The device's id of a topic that is not on the server yet: minus its creation second. */
    static int draftId(CreateTopicInfo topic) {
        // Divides before negating, so ids are never positive: mCreateTime 5999 becomes 5999 / 1000
        // = 5, then -5.
        return (int) -(topic.mCreateTime / 1000);
    }

    /** Sends the picture kept under the topic's key, then the topic; the screen hears 156 when it was added. */
    static void send(final BaseActivity screen, final CreateTopicInfo topic, final UserInfo user) {
        // Runs on the manager's executor rather than the UI thread, so onResponse can be called
        // from a worker thread. Both callers switch back with runOnUiThread.
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File picture = new File(Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(topic.mTopUrlKey));
                // Any upload status other than 200 ends the attempt with code 157 and a null
                // request, before the topic is posted.
                if (DisplayUtils.uploadFile(picture, ApiUrls.UPLOAD_URL, topic.mTopUrlKey, true, user) != 200) {
                    screen.onResponse(157, null);
                    return;
                }
                // The topic is posted only after its picture is on the server, and run() executes
                // the request right here on this worker thread instead of queuing it again.
                TopicActionRequest request = new TopicActionRequest(screen, topic, user);
                request.setAction(1);
                request.setListener(screen);
                request.run();
            }
        });
    }

    /** Keeps a topic on the device: once sent in place of its draft, told to the lists; else as a draft. */
    static void keep(Context context, CreateTopicInfo topic, boolean sent) {
        TopicDataManager store = ClientApplication.getInstance().getTopicDataManager();
        if (sent) {
            // A blank topic holding only the draft id is enough to address the draft for deletion.
            // The id matches because draftId depends only on the creation time.
            CreateTopicInfo draft = new CreateTopicInfo();
            draft.id = draftId(topic);
            store.deleteLocalTopic(context, draft, false);
        }
        // The flag is set on the passed object itself, so the caller's topic reflects the new
        // state.
        topic.isDraft = sent ? 0 : 1;
        store.saveTopics(context, Collections.singletonList(topic));
        if (sent) {
            // The broadcast is sent only after the store holds the sent topic, so lists that
            // reload on it see the new row.
            context.sendBroadcast(new Intent("create_topic_success"));
        }
    }

    /** Leaving with a photo that was not sent keeps its topic as a draft. */
    @Override
    public void onBackPressed() {
        // Without a crop there is nothing to keep, and after a success the topic is already stored
        // as sent.
        if (cropped && !sent) {
            keep(this, topic(), false);
        }
        super.onBackPressed();
    }

    @Override
    public void onResponse(final int code, final BaseRequest request) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 156 counts as success; 157 from a failed upload and any other code leave
                // the topic a draft.
                sent = code == 156;
                // The topic is stored in both cases: on success it replaces its draft, and on
                // failure it is kept as a draft.
                keep(CreateNewTopicActivity.this, topic, sent);
                if (!sent) {
                    showMessage("保存失败，请重试");
                    return;
                }
                // RESULT_OK goes back only on success. A failure leaves the screen open, so the
                // user can retry with the same topic object.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
