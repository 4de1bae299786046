package com.pridevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevio.common.Contract.Topic;
import com.pridevio.common.Contract.UserInfo2;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.UserInfo;

import java.util.List;

/**
 * The device's store of the logged-in user and of the topics, in the columns that Contract names.
 * A topic's row id is its id on the server.
 */
public class TopicDataManager {
    private static final String DB_NAME = "cuotiben.db";
    private static final String TABLE_USER = "user";
    private static final String TABLE_TOPIC = "topic";

    private final SQLiteOpenHelper helper;

    public TopicDataManager(Context appContext) {
        helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_USER + " (" + UserInfo2.pupilId + " INTEGER PRIMARY KEY, "
                        + UserInfo2.userType + " INTEGER, " + UserInfo2.grade + " TEXT, "
                        + UserInfo2.pupilUsername + " TEXT, " + UserInfo2.pupilName + " TEXT, "
                        + UserInfo2.parentUsername + " TEXT, " + UserInfo2.pupilHeaderPic + " TEXT, "
                        + UserInfo2.parentHeaderPic + " TEXT, " + UserInfo2.jjwUserId + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_TOPIC + " (" + Topic.rowId + " INTEGER PRIMARY KEY, "
                        + Topic.topicUrl + " TEXT, " + Topic.answerUrl + " TEXT, " + Topic.subjectType + " TEXT, "
                        + Topic.textAnswer + " TEXT, " + Topic.topicType + " TEXT, " + Topic.knowledgePoint + " TEXT, "
                        + Topic.faultAnalysis + " TEXT, " + Topic.importance + " TEXT, " + Topic.errorNum + " INTEGER, "
                        + Topic.summarize + " TEXT, " + Topic.createTime + " INTEGER, " + Topic.lastModify + " INTEGER, "
                        + Topic.isParentTopic + " INTEGER, " + Topic.topicCategory + " TEXT, " + Topic.pupilId + " INTEGER, "
                        + Topic.topicSource + " TEXT, " + Topic.isLearn + " INTEGER, " + Topic.topicTag + " TEXT, "
                        + Topic.isDraft + " INTEGER, " + Topic.voiceMsgUrl + " TEXT, " + Topic.voiceMsgTime + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The logged-in user, or null.
     */
    public UserInfo getUserInfo(Context context) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.pupilId = cursor.getInt(cursor.getColumnIndexOrThrow(UserInfo2.pupilId));
            user.userType = cursor.getInt(cursor.getColumnIndexOrThrow(UserInfo2.userType));
            user.grade = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.grade));
            user.pupilUsername = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.pupilUsername));
            user.pupilRealName = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.pupilName));
            user.parentUsername = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.parentUsername));
            user.pupilHeaderPic = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.pupilHeaderPic));
            user.parentHeaderPic = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.parentHeaderPic));
            user.jjwUserId = cursor.getString(cursor.getColumnIndexOrThrow(UserInfo2.jjwUserId));
            return user;
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes user the logged-in user, in place of any other.
     */
    public void saveUser(Context context, UserInfo user) {
        ContentValues values = new ContentValues();
        values.put(UserInfo2.pupilId, user.pupilId);
        values.put(UserInfo2.userType, user.userType);
        values.put(UserInfo2.grade, user.grade);
        values.put(UserInfo2.pupilUsername, user.pupilUsername);
        values.put(UserInfo2.pupilName, user.pupilRealName);
        values.put(UserInfo2.parentUsername, user.parentUsername);
        values.put(UserInfo2.pupilHeaderPic, user.pupilHeaderPic);
        values.put(UserInfo2.parentHeaderPic, user.parentHeaderPic);
        values.put(UserInfo2.jjwUserId, user.jjwUserId);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearUser(Context context) {
        helper.getWritableDatabase().delete(TABLE_USER, null, null);
    }

    /**
     * Stores the topics fetched from the server, replacing the stored copies of the same ids.
     */
    public void saveTopics(Context context, List<CreateTopicInfo> topics) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CreateTopicInfo info : topics) {
                ContentValues values = new ContentValues();
                values.put(Topic.rowId, info.id);
                values.put(Topic.topicUrl, info.mTopUrlKey);
                values.put(Topic.answerUrl, info.mAnswerUrlKey);
                values.put(Topic.subjectType, info.mSubjectType);
                values.put(Topic.textAnswer, info.mTextAnswer);
                values.put(Topic.topicType, info.mTopicType);
                values.put(Topic.knowledgePoint, info.mKnowledgePoint);
                values.put(Topic.faultAnalysis, info.mFaultAnilysis);
                values.put(Topic.importance, info.mImportance);
                values.put(Topic.errorNum, info.mErrorNum);
                values.put(Topic.summarize, info.mSummarize);
                values.put(Topic.createTime, info.mCreateTime);
                values.put(Topic.lastModify, info.mLastModify);
                values.put(Topic.isParentTopic, info.mIsParentTopic);
                values.put(Topic.topicCategory, info.mTopicCategory);
                values.put(Topic.pupilId, info.pupilId);
                values.put(Topic.topicSource, info.topicSource);
                values.put(Topic.isLearn, info.isLearn);
                values.put(Topic.topicTag, info.topicTag);
                values.put(Topic.isDraft, info.isDraft);
                values.put(Topic.voiceMsgUrl, info.mVoiceMsgUrl);
                values.put(Topic.voiceMsgTime, info.mVoiceMsgTime);
                db.insertWithOnConflict(TABLE_TOPIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
