/*
 * Carries one upload step for a CreateTopicInfo and reports its outcome. The caller picks the step
 * with setTaskType and, for pictures, sets setImageKey, setImageIndex and setUploadType before
 * running it. The getters let the listener tell which picture a 277 or 278 belongs to.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.utils.DisplayUtils;
import com.pridevio.utils.ImageCacheUtil;

import java.io.File;

/**
 * One step of sending a topic of the device to the server. Type 1 is the topic itself, reported
 * as 276 for the caller to send its record. Type 2 uploads one of its pictures (upload type 1 a
 * question picture, 2 an answer picture) from Event.IMAGE_CACHE_DIR: 277, or 278 when it failed.
 */
public class ImageUploadTask extends BaseRequest {
    private final CreateTopicInfo topicInfo;
    private final UserInfo user;
    private int taskType;
    private String imageKey;
    private int imageIndex;
    private int uploadType;

    public ImageUploadTask(Context context, CreateTopicInfo topicInfo, UserInfo user) {
        this.topicInfo = topicInfo;
        this.user = user;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public CreateTopicInfo getTopicInfo() {
        return topicInfo;
    }

    public String getImageKey() {
        return imageKey;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public int getUploadType() {
        return uploadType;
    }

    @Override
    public void run() {
        // Type 1 makes no network call and only tells the caller to send the topic; every other
        // value, including the default 0, uploads a picture.
        if (taskType == 1) {
            notifyResult(276, this);
            return;
        }
        // The cached file's name is the key passed through ImageCacheUtil.encodeKey, joined to the
        // cache directory as given.
        File picture = new File(Event.IMAGE_CACHE_DIR + ImageCacheUtil.encodeKey(imageKey));
        // A missing file fails at once without a network call; otherwise only a result of 200
        // counts, and uploadType 1 passes true to uploadFile.
        boolean sent = picture.exists()
                && DisplayUtils.uploadFile(picture, ApiUrls.UPLOAD_URL, imageKey, uploadType == 1, user) == 200;
        notifyResult(sent ? 277 : 278, this);
    }
}
