/*
 * Loads a pupil's topics from the server and turns each JSON item into a CreateTopicInfo. The
 * constructor fixes the form, and setTopicId adds the topic that mode 3 asks about. run branches
 * on the mode: mode 3 goes through fetchDetails and post, and the other modes go through
 * NetworkUtils.request and a flag check. A parsed list is kept in topics, saved through the app's
 * topic data manager and read by the listener through getTopics. A mode 3 result is left in
 * topicInfo for getTopicInfo, and every path ends in a notifyResult call.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a pupil's topics (mode 0: of one subject, or all when subjectType is null; mode 1: the
 * ones a parent added; mode 2: the ones sent to the teachers for help) and stores them on the device: 113 with topics, 114 with none or on failure.
 * Mode 3 fetches one topic's details instead (its micro courses, study plans and number of
 * similar topics): 201, or 202 on failure.
 */
public class TopicListRequest extends BaseRequest {
    /**
     * The application context is kept rather than the caller's, so a running request does not hold
     * on to the screen that started it.
     */
    private final Context context;
    private final HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Filled by run and handed out as the same list; a second run on this request appends to it.
     */
    private final List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
    /**
     * Set only by fetchDetails after a non-null answer, so it stays null when the mode 3 post
     * fails.
     */
    private CreateTopicInfo topicInfo;

    public TopicListRequest(Context context, int pupilId, String subjectType, int mode) {
        super(ApiUrls.getInstance().getPxUrl(TopicListRequest.class.toString()));
        this.context = context.getApplicationContext();
        params.put("dataType", "find_topics_by_pupil");
        params.put("pupilId", String.valueOf(pupilId));
        params.put("subjectType", subjectType);
        // The mode is stored as text, which is why run compares it with the string "3".
        params.put("mode", String.valueOf(mode));
    }

    public List<CreateTopicInfo> getTopics() {
        return topics;
    }

    /**
     * Only mode 3 needs this key; in the other modes it is sent along with the rest of params when
     * set.
     */
    public void setTopicId(String topicId) {
        params.put("topicId", topicId);
    }

    /** The topic of mode 3, with its details. */
    public CreateTopicInfo getTopicInfo() {
        return topicInfo;
    }

    /**
     * Posts the form with post, which gives a parsed answer or null, then builds a new
     * CreateTopicInfo from the data object. getJSONObject and getJSONArray throw when data,
     * microCourses or studyPlans is missing, and run's catch turns that into 202. The opt calls
     * instead fall back to 0 or an empty string.
     */
    private void fetchDetails() throws Exception {
        JSONObject answer = post(params);
        if (answer == null) {
            notifyResult(202, this);
            return;
        }
        JSONObject data = answer.getJSONObject("data");
        topicInfo = new CreateTopicInfo();
        // A missing id becomes -1, so it cannot be mistaken for a real id of 0.
        topicInfo.id = data.optInt("id", -1);
        topicInfo.similarTopicCount = data.optInt("similarTopicCount");
        topicInfo.microCourses = new ArrayList<MicroCourseInfo>();
        JSONArray courses = data.getJSONArray("microCourses");
        // Every field of a course or plan is read with an opt call, so a missing field gives a
        // default value instead of stopping the loop.
        for (int i = 0; i < courses.length(); i++) {
            MicroCourseInfo course = new MicroCourseInfo();
            course.courseId = courses.getJSONObject(i).optInt("courseId");
            course.title = courses.getJSONObject(i).optString("title");
            course.description = courses.getJSONObject(i).optString("description");
            course.coverId = courses.getJSONObject(i).optString("coverId");
            course.videoId = courses.getJSONObject(i).optString("videoId");
            topicInfo.microCourses.add(course);
        }
        topicInfo.studyPlanInfos = new ArrayList<StudyPlanInfoForNew>();
        JSONArray plans = data.getJSONArray("studyPlans");
        for (int i = 0; i < plans.length(); i++) {
            StudyPlanInfoForNew plan = new StudyPlanInfoForNew();
            plan.name = plans.getJSONObject(i).optString("name");
            plan.submitFlag = plans.getJSONObject(i).optInt("submitFlag");
            plan.endTime = plans.getJSONObject(i).optLong("endTime");
            plan.teacherFeedback = plans.getJSONObject(i).optString("teacherFeedback");
            topicInfo.studyPlanInfos.add(plan);
        }
        notifyResult(201, this);
    }

    @Override
    public void run() {
        try {
            // Mode 3 is checked first, so a details request never reaches the list parsing or
            // saveTopics.
            if ("3".equals(params.get("mode"))) {
                fetchDetails();
                return;
            }
            // The list reply arrives as raw text: an empty reply gives null here, and text that is
            // not JSON throws and ends in 114 through the catch.
            String result = NetworkUtils.request(this, params);
            JSONObject resultJson = TextUtils.isEmpty(result) ? null : new JSONObject(result);
            // optInt with a default of 1 makes a missing flag count as failure: a reply of
            // {"data":[]} with no flag gives 114.
            if (resultJson == null || resultJson.optInt("flag", 1) != 0) {
                notifyResult(114, this);
                return;
            }
            // data must be an array; if it is missing or of another type, getJSONArray throws and
            // the catch reports 114.
            JSONArray data = resultJson.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                CreateTopicInfo info = new CreateTopicInfo();
                // Defaults when a field is absent: id and userid become -1, isLearn becomes 1,
                // other numbers become 0 and strings become empty.
                info.id = item.optInt("id", -1);
                info.mTopUrlKey = item.optString("topicUrl");
                info.mAnswerUrlKey = item.optString("answerUrl");
                info.mSubjectType = item.optString("subjectType");
                info.mTextAnswer = item.optString("textAnswer");
                info.mTopicType = item.optString("topicType");
                info.mKnowledgePoint = item.optString("knowledgePoint");
                info.mFaultAnilysis = item.optString("faultAnilysis");
                info.mImportance = item.optString("importance");
                info.mErrorNum = item.optInt("errorNum");
                info.mSummarize = item.optString("surmmarize");
                info.mCreateTime = item.optLong("createTime");
                info.mLastModify = item.optLong("lastmodify");
                info.mIsParentTopic = item.optInt("isParentTopic");
                info.mTopicCategory = item.optString("topicCategory");
                info.pupilId = item.optInt("userid", -1);
                info.topicSource = item.optString("topicSource");
                info.isLearn = item.optInt("isLearn", 1);
                info.topicTag = item.optString("topicTag");
                info.similarTopicCount = item.optInt("similarTopicCount");
                info.mVoiceMsgUrl = item.optString("voiceUrl");
                info.mVoiceMsgTime = item.optString("voiceTime");
                topics.add(info);
            }
            // saveTopics runs before the listener is told, and it runs on an empty list too.
            ClientApplication.getInstance().getTopicDataManager().saveTopics(context, topics);
            // An empty but valid reply also gives 114.
            notifyResult(topics.isEmpty() ? 114 : 113, this);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception in mode 3 gives 202 and in any other mode 114; topics may still hold
            // the items parsed before the exception.
            notifyResult("3".equals(params.get("mode")) ? 202 : 114, this);
        }
    }
}
