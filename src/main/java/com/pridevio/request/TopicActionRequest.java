/*
 * Sends one change of a topic to the server and reports the outcome through notifyResult, passing
 * the request itself. The caller builds it with the pupil, sets the action, and may call prepare
 * to copy the topic's fields into the form. Otherwise run copies them when it sends. run picks
 * dataType from the action and posts the form. On an add it writes the server's new id back into
 * the CreateTopicInfo it was given, which the listener reads through getTopicInfo.
 */
package com.pridevio.request;

import android.content.Context;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes a topic on the server: action 1 adds it, whose pictures are sent already, and gives it
 * its id (156, or 157 on failure); action 2 updates it (its learning record, knowledge points,
 * answer and summary: 160, or 161 on failure); action 4 deletes it (311, or 312 on failure).
 */
public class TopicActionRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final CreateTopicInfo topicInfo;
    /**
     * Stays 0 when setAction is never called, and run treats 0 like 2: it sends update_topic and
     * reports 160 or 161.
     */
    private int action;

    public TopicActionRequest(Context context, CreateTopicInfo topicInfo, UserInfo user) {
        super(ApiUrls.getInstance().getPxUrl(TopicActionRequest.class.toString()));
        this.topicInfo = topicInfo;
        params.put("pupilId", String.valueOf(user.pupilId));
    }

    public void setAction(int action) {
        this.action = action;
    }

    public CreateTopicInfo getTopicInfo() {
        return topicInfo;
    }

    /** Fills the form from the topic as it is now; run fills it when nothing did before. */
    public void prepare() {
        // The id and the numbers become text through String.valueOf; the string fields are put as
        // they are, so a null field goes into the map as a null value.
        params.put("topicId", String.valueOf(topicInfo.id));
        params.put("errorNum", String.valueOf(topicInfo.mErrorNum));
        params.put("isLearn", String.valueOf(topicInfo.isLearn));
        params.put("knowledgePoint", topicInfo.mKnowledgePoint);
        params.put("textAnswer", topicInfo.mTextAnswer);
        params.put("summarize", topicInfo.mSummarize);
        params.put("subjectType", topicInfo.mSubjectType);
        params.put("topicUrl", topicInfo.mTopUrlKey);
        params.put("topicCategory", topicInfo.mTopicCategory);
        params.put("createTime", String.valueOf(topicInfo.mCreateTime));
        params.put("isParentTopic", String.valueOf(topicInfo.mIsParentTopic));
    }

    @Override
    public void run() {
        // A topicId key marks an earlier prepare, so run does not read the topic again; a caller
        // who edits the topic after prepare must call prepare once more to send the new values.
        if (!params.containsKey("topicId")) {
            prepare();
        }
        // Any action other than 1 or 4 is sent as update_topic, for example 2, 3 or 0.
        params.put("dataType", action == 1 ? "add_topic" : action == 4 ? "delete_topic" : "update_topic");
        boolean done;
        try {
            JSONObject answer = post(params);
            // A null answer counts as failure; on an add, a reply without a data object or id
            // throws, and the catch also sets done to false.
            done = answer != null;
            if (done && action == 1) {
                topicInfo.id = answer.getJSONObject("data").getInt("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
            done = false;
        }
        // The request itself goes to the listener, so after a successful add getTopicInfo already
        // carries the server's id.
        if (action == 1) {
            notifyResult(done ? 156 : 157, this);
        } else if (action == 4) {
            notifyResult(done ? 311 : 312, this);
        } else {
            notifyResult(done ? 160 : 161, this);
        }
    }
}
