/*
 * Posts a find_tags query for a subject and username, builds TagInfo items from the data array and
 * saves them through the topic data manager. Unlike ExamListRequest, it stores nothing for an
 * empty answer.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.TagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a pupil's tags of one subject and keeps them on the device: 264, 274 when there are
 * none, 265 on failure.
 */
public class FetchTagsRequest extends BaseRequest {
    private final Context context;
    private final String subjectType;
    private final String pupilUsername;
    private final HashMap<String, String> params = new HashMap<String, String>();

    public FetchTagsRequest(Context context, String subjectType, String pupilUsername) {
        super(ApiUrls.getInstance().getPxUrl(FetchTagsRequest.class.toString()));
        // Keeps only the application context, so the request holds no screen while it runs.
        this.context = context.getApplicationContext();
        this.subjectType = subjectType;
        this.pupilUsername = pupilUsername;
        params.put("dataType", "find_tags");
        params.put("subjectType", subjectType);
        params.put("username", pupilUsername);
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(265, this);
                return;
            }
            JSONArray data = answer.getJSONArray("data");
            List<TagInfo> tags = new ArrayList<TagInfo>();
            for (int i = 0; i < data.length(); i++) {
                TagInfo tag = new TagInfo();
                // Subject and username come from the constructor, so every tag is filed under the
                // query that fetched it; missing answer fields read as empty strings.
                tag.category = subjectType;
                tag.categoryUsername = pupilUsername;
                tag.tagTypeId = data.getJSONObject(i).optString("tagTypeId");
                tag.topicTag = data.getJSONObject(i).optString("topicTag");
                tags.add(tag);
            }
            // An empty list reports 274 and leaves any stored tags as they were.
            if (tags.isEmpty()) {
                notifyResult(274, this);
                return;
            }
            // Saved before 264 is sent; a parse error before this point saves nothing and gives
            // 265.
            ClientApplication.getInstance().getTopicDataManager().saveTags(context, subjectType, pupilUsername, tags);
            notifyResult(264, this);
        } catch (Exception e) {
            e.printStackTrace();
            notifyResult(265, this);
        }
    }
}
