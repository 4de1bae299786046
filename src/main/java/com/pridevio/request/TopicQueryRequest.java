/*
 * Runs one of five topic searches against a single endpoint and collects the matches as
 * CreateTopicInfo objects. Each constructor fixes the queryType and the parameters that type
 * needs. run turns the type into a "dataType" plus its arguments, posts them, and on a flag of 0
 * passes the "data" array to parseTopics. The outcome goes out as 294 when topics came back, 296
 * with errorMessage "暂无数据" for an empty array, and 295 for any other failure. getTopics and
 * getErrorMessage then give the results.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按条件获取题目
 */
public class TopicQueryRequest extends BaseRequest {
    /**
     * Created empty in every constructor and never reassigned, so getTopics never returns null.
     * run does not clear it, so a second run on the same object appends to it.
     */
    private List<CreateTopicInfo> topics;
    private String errorMessage = "获取数据失败";
    private String keyword;
    private int studentId;
    private String userId;
    private long topicId;
    private String subjectType;
    private String grade;
    /**
     * Chooses the parameters run sends and which key parseTopics reads as the topic id: 1 searches
     * by student and keyword, 2 and 5 look up by topicId, 3 uses userId and subjectType, 4 uses
     * grade and subjectType.
     */
    private int queryType;

    /**
     *
     * @param queryType 1:通过学生搜索
     */
    public TopicQueryRequest(int queryType, int studentId, String keyword) {
        super(ApiUrls.getInstance().getPxUrl(TopicQueryRequest.class.toString()));
        this.studentId = studentId;
        this.keyword = keyword;
        this.queryType = queryType;
        topics = new ArrayList<CreateTopicInfo>();
    }

    /**
     * Used for types 2 and 5, the only ones that send topicId.
     */
    public TopicQueryRequest(int queryType,long topicId) {
        super(ApiUrls.getInstance().getPxUrl(TopicQueryRequest.class.toString()));
        this.topicId = topicId;
        this.queryType = queryType;
        topics = new ArrayList<CreateTopicInfo>();
    }

    /**
     * Always query type 3.
     */
    public TopicQueryRequest(String userId,String subjectType){
        super(ApiUrls.getInstance().getPxUrl(TopicQueryRequest.class.toString()));
        this.userId = userId;
        this.subjectType = subjectType;
        topics = new ArrayList<CreateTopicInfo>();
        queryType = 3;
    }

    /**
     *
     * @param queryType  4:获取秒杀题目
     */
    public TopicQueryRequest(String grade, String subjectType, int queryType) {
        super(ApiUrls.getInstance().getPxUrl(TopicQueryRequest.class.toString()));
        this.subjectType = subjectType;
        this.grade = grade;
        topics = new ArrayList<CreateTopicInfo>();
        this.queryType = queryType;
    }

    public List<CreateTopicInfo> getTopics() {
        return topics;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // A queryType outside 1 to 5 matches no case and posts an empty map.
            switch (queryType) {
                case 1: {
                    map.put("dataType", "find_questions_by_student");
                    map.put("student_id", String.valueOf(studentId));
                    map.put("keyword", keyword);
                    break;
                }
                case 2: {
                    map.put("dataType", "topic_point_similarity_byId");
                    map.put("topicId", String.valueOf(topicId));
                    break;
                }
                case 3: {
                    map.put("dataType", "get_highfrequency_topics");
                    map.put("userId", userId);
                    map.put("subjectType", subjectType);
                    break;
                }
                case 4: {
                    map.put("dataType", "get_SecKill_Grade_Subject");
                    map.put("grade", grade);
                    map.put("subjectType", subjectType);
                    break;
                }
                case 5: {
                    map.put("dataType", "topic_point_similarity_byId_forGrade");
                    map.put("topicId", String.valueOf(topicId));
                    break;
                }
            }
            Logger.log("info-----ReqGetTopicByCondition map= " + map);
            String result = NetworkUtils.request(this, map);
            Logger.log("info-----ReqGetTopicByCondition result= " + result);

            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObj = new JSONObject(result);
                int flag = resultObj.isNull("flag") ? 1 : resultObj.optInt("flag");
                if (flag == 0) {
                    // getJSONArray throws when "data" is missing or not an array, which ends in
                    // the catch with 295, not 296.
                    JSONArray jsonArray = resultObj.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        parseTopics(jsonArray);
                        // For types 2 and 5 the filtering in parseTopics can drop every entry, so
                        // 294 may arrive with an empty list; for example topicId 42 with data
                        // [{"topicId":42}] adds nothing.
                        notifyResult(294, this);
                    } else {
                        errorMessage = "暂无数据";
                        notifyResult(296, this);
                    }
                } else {
                    notifyResult(295, this);
                }
            } else {
                notifyResult(295, this);
            }
        } catch (Exception e) {
            notifyResult(295, this);
            e.printStackTrace();
        }
    }

    private void parseTopics(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            CreateTopicInfo info = new CreateTopicInfo();
            try {
                // getJSONObject throws for a non-object element; the catch below drops just that
                // entry and the loop goes on to the next.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //不同查询类型的题目id的key值不同
                switch (queryType){
                    case 1: case 2: case 5:
                        info.id = jsonObject.isNull("topicId") ? -1 : jsonObject.optInt("topicId");break;
                    case 3: case 4:
                        info.id = jsonObject.isNull("id") ? -1 : jsonObject.optInt("id");break;
                }

                if (queryType == 2 || queryType == 5){ //根据id查相似题目，过滤掉当前的topic
                    // The int id is widened to long and the queried topic itself is skipped; for
                    // topicId 42 and data ids 42 and 57, only 57 is kept.
                    if (info.id == topicId){
                        continue;
                    }
                }

                info.mTopUrlKey = jsonObject.isNull("topicUrl") ? "" : jsonObject.optString("topicUrl");
                info.mAnswerUrlKey = jsonObject.isNull("answerUrl") ? "" : jsonObject.optString("answerUrl");
                info.mSubjectType = jsonObject.isNull("subjectType") ? "" : jsonObject.optString("subjectType");
                info.mTextAnswer = jsonObject.isNull("textAnswer") ? "" : jsonObject.optString("textAnswer");
                info.mTopicType = jsonObject.isNull("topicType") ? "" : jsonObject.optString("topicType");
                info.mKnowledgePoint = jsonObject.isNull("knowledgePoint") ? "" : jsonObject.optString("knowledgePoint");
                info.mFaultAnilysis = jsonObject.isNull("faultAnilysis") ? "" : jsonObject.optString("faultAnilysis");
                info.mImportance = jsonObject.isNull("importance") ? "" : jsonObject.optString("importance");
                // Numeric fields default to 0 when null or absent, except pupilId, which uses -1,
                // and isLearn, which uses 1.
                info.mErrorNum = jsonObject.isNull("errorNum") ? 0 : jsonObject.optInt("errorNum");
                info.mSummarize = jsonObject.isNull("surmmarize") ? "" : jsonObject.optString("surmmarize");
                info.mCreateTime = jsonObject.isNull("createTime") ? 0 : jsonObject.optLong("createTime");
                info.mLastModify = jsonObject.isNull("lastmodify") ? 0 : jsonObject.optLong("lastmodify");
                info.mIsParentTopic = jsonObject.isNull("isParentTopic") ? 0 : jsonObject.optInt("isParentTopic");
                info.mTopicCategory = jsonObject.isNull("topicCategory") ? "" : jsonObject.optString("topicCategory");
                info.pupilId = jsonObject.isNull("userid") ? -1 : jsonObject.optInt("userid");
                info.topicSource = jsonObject.isNull("topicSource") ? "" : jsonObject.optString("topicSource");
                info.isLearn = jsonObject.isNull("isLearn") ? 1 : jsonObject.optInt("isLearn");

                info.topicTag = jsonObject.isNull("topicTag") ? "" : jsonObject.optString("topicTag");
                info.similarTopicCount = jsonObject.isNull("similarTopicCount") ? 0 : jsonObject.optInt("similarTopicCount");
                Logger.log("--ReqGetTopicByCondition--mTopicInfo.similarTopicCount="+info.similarTopicCount);

                topics.add(info);
            } catch (Exception e) {

            }
        }
    }
}
