/*
 * One wrong topic, carried between the store, the lists and the server as public fields that
 * TopicDataManager copies column by column.
 */
package com.pridevio.common;

import java.util.List;

/**
 * One wrong topic: its images (keys joined by ","), answer, tags and learning state.
 */
public class CreateTopicInfo extends BaseInfo {
    /**
     * The topic's id on the server, which the store uses as the row id, so saving a topic with the
     * same id replaces the stored copy.
     */
    public int id;
    /**
     * The topic list shows only the first of these comma-joined keys, and findTopicByUrlKey
     * matches the whole string.
     */
    public String mTopUrlKey;
    public String mAnswerUrlKey;
    public String mSubjectType;
    public String mTextAnswer;
    public String mTopicType;
    public String mKnowledgePoint;
    public String mFaultAnilysis;
    public String mImportance;
    /**
     * The store's errorNum filter matches this exactly, or as a lower bound.
     */
    public int mErrorNum;
    public String mSummarize;
    public long mCreateTime;
    public long mLastModify;
    /**
     * Set to 1 for topics a parent added; loadAllTopics selects these.
     */
    public int mIsParentTopic;
    public String mTopicCategory;
    public int pupilId;
    public String topicSource;
    /** 0 learned, 1 not yet. */
    public int isLearn = 1;
    public String topicTag;
    public int similarTopicCount;
    /**
     * Set to 1 for a draft; loadDraftTopics selects these.
     */
    public int isDraft;
    /** 1 when the question picture of that place is on the server, 0 when its upload failed. */
    public int mTopicBitmapUploaded;
    public int mTopicBitmapUploaded1;
    public int mTopicBitmapUploaded2;
    /** The same for the answer pictures. */
    public int mAnswerBitmapUploaded;
    public int mAnswerBitmapUploaded1;
    public int mAnswerBitmapUploaded2;
    public String mVoiceMsgUrl;
    public String mVoiceMsgTime;
    /** Details fetched for one topic: its micro courses and study plans. */
    public List<MicroCourseInfo> microCourses;
    public List<StudyPlanInfoForNew> studyPlanInfos;
}
