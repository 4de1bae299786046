/*
 * Keeps the app's SQLite store through one open helper, which creates all the tables and fills the
 * grade table on first open. Writes run on the calling thread. Reads of topics, knowledge points,
 * exams and study plans run on RequestManager's executor and post their results to the main thread
 * through mainHandler. Every asynchronous topic read goes through queryTopicsWhere, which always
 * adds the logged-in pupil's id to the filter. Methods that replace a set (user, knowledge points,
 * tags, exams) delete and insert inside one transaction.
 */
package com.pridevio.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.ctb.cuotibenexam.util.ExamInfo;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Contract.Grade;
import com.pridevio.common.Contract.StudyPlan;
import com.pridevio.common.Contract.TagInfo2;
import com.pridevio.common.Contract.Topic;
import com.pridevio.common.Contract.UserInfo2;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event.AnalysisMode;
import com.pridevio.common.ExamCallback;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.StudyPlanCallback;
import com.pridevio.common.StudyPlanInfo;
import com.pridevio.common.KnowledgePointCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TagInfo;
import com.pridevio.common.TopicCallback;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.request.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The device's store of the logged-in user and of the topics, in the columns that Contract names.
 * A topic's row id is its id on the server.
 */
public class TopicDataManager {
    /**
     * The store's file name; changing it starts an empty store, because the old file is then not
     * read.
     */
    private static final String DB_NAME = "cuotiben.db";
    private static final String TABLE_USER = "user";
    private static final String TABLE_TOPIC = "topic";
    private static final String TABLE_GRADE = "grade";
    private static final String TABLE_KNOWLEDGE = "knowledge";
    private static final String TABLE_TAG = "taginfo";
    private static final String TABLE_EXAM = "examinfo";
    private static final String TABLE_STUDY_PLAN = "studyplan";
    /** Each column of the study plans with the StudyPlanInfo field it holds. */
    private static final String[][] STUDY_PLAN_COLUMNS = {{StudyPlan.studyPlanId, "studPlanId"}, {StudyPlan.studId, "studId"},
            {StudyPlan.name, "name"}, {StudyPlan.subjectCode, "subjectCode"}, {StudyPlan.subjectName, "subjectName"},
            {StudyPlan.teacherName, "teacherName"}, {StudyPlan.startTime, "startTime"}, {StudyPlan.endTime, "endTime"},
            {StudyPlan.studDesc, "studyDesc"}, {StudyPlan.studUploadFlag, "stuUploadFlag"}, {StudyPlan.projectId, "projectId"},
            {StudyPlan.isLooked, "isLooked"}, {StudyPlan.courseId, "courseId"}, {StudyPlan.courseName, "courseName"},
            {StudyPlan.videoId, "videoId"}, {StudyPlan.videoName, "videoName"}, {StudyPlan.videoExt, "videoExt"},
            {StudyPlan.thumbnail, "thumbnail"}, {StudyPlan.duration, "duration"}, {StudyPlan.fileName, "fileNameName"},
            {StudyPlan.fileSize, "fileSize"}, {StudyPlan.fileExt, "fileExt"}, {StudyPlan.filePath, "filePath"},
            {StudyPlan.createDate, "createDate"}, {StudyPlan.attachmentPath, "attachmentPath"},
            {StudyPlan.attachmentName, "attachmentName"}, {StudyPlan.uploadTime, "uploadTime"},
            {StudyPlan.studFeedBack, "studFeedBack"}, {StudyPlan.studCompetedTime, "studCompetedTime"},
            {StudyPlan.teacherComment, "teacherComment"}};
    /** The grades of the schools, in order; a grade's id is its place in this list, from 1. */
    private static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一", "初二", "初三", "高一", "高二", "高三"};

    /**
     * Opens lazily: the first getReadableDatabase or getWritableDatabase call creates the file and
     * runs onCreate.
     */
    private final SQLiteOpenHelper helper;
    /**
     * Bound to the main looper, so results posted from the worker reach callbacks on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is opened here; the store file is made on the first read or write.
     */
    public TopicDataManager(Context appContext) {
        // onCreate runs only when the file does not exist yet, so a change to these tables reaches
        // an existing store only through a raised version and onUpgrade.
        helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // One-row table of the logged-in user, keyed by pupil id; saveUser empties it
                // before each insert.
                db.execSQL("CREATE TABLE " + TABLE_USER + " (" + UserInfo2.pupilId + " INTEGER PRIMARY KEY, "
                        + UserInfo2.userType + " INTEGER, " + UserInfo2.grade + " TEXT, "
                        + UserInfo2.pupilUsername + " TEXT, " + UserInfo2.pupilName + " TEXT, "
                        + UserInfo2.parentUsername + " TEXT, " + UserInfo2.pupilHeaderPic + " TEXT, "
                        + UserInfo2.parentHeaderPic + " TEXT, " + UserInfo2.jjwUserId + " TEXT)");
                // Topic rows are keyed by the server id (rowId), which is what lets saveTopics and
                // updateTopic replace a topic by id.
                db.execSQL("CREATE TABLE " + TABLE_TOPIC + " (" + Topic.rowId + " INTEGER PRIMARY KEY, "
                        + Topic.topicUrl + " TEXT, " + Topic.answerUrl + " TEXT, " + Topic.subjectType + " TEXT, "
                        + Topic.textAnswer + " TEXT, " + Topic.topicType + " TEXT, " + Topic.knowledgePoint + " TEXT, "
                        + Topic.faultAnalysis + " TEXT, " + Topic.importance + " TEXT, " + Topic.errorNum + " INTEGER, "
                        + Topic.summarize + " TEXT, " + Topic.createTime + " INTEGER, " + Topic.lastModify + " INTEGER, "
                        + Topic.isParentTopic + " INTEGER, " + Topic.topicCategory + " TEXT, " + Topic.pupilId + " INTEGER, "
                        + Topic.topicSource + " TEXT, " + Topic.isLearn + " INTEGER, " + Topic.topicTag + " TEXT, "
                        + Topic.isDraft + " INTEGER, " + Topic.voiceMsgUrl + " TEXT, " + Topic.voiceMsgTime + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_GRADE + " (" + Grade.idColumn + " INTEGER PRIMARY KEY, "
                        + Grade.nameColumn + " TEXT)");
                // Keyed by id together with subject, so the same point id may appear once for each
                // subject.
                db.execSQL("CREATE TABLE " + TABLE_KNOWLEDGE + " (id TEXT, pid TEXT, name TEXT, "
                        + Topic.subjectType + " TEXT, PRIMARY KEY (id, " + Topic.subjectType + "))");
                // No key: saveTags deletes a subject-and-pupil set before inserting, and
                // getLocalTags orders by SQLite's implicit rowid to keep insertion order.
                db.execSQL("CREATE TABLE " + TABLE_TAG + " (" + TagInfo2.category + " TEXT, " + TagInfo2.categoryUsername
                        + " TEXT, " + TagInfo2.tagTypeId + " TEXT, " + TagInfo2.topicTag + " TEXT)");
                // Exam rows reuse Topic's column names. saveExams inserts the caller's
                // ContentValues as given, so their keys must be these columns.
                db.execSQL("CREATE TABLE " + TABLE_EXAM + " (" + Topic.rowId + " INTEGER PRIMARY KEY, " + Topic.examType
                        + " TEXT, " + Topic.examPupil + " TEXT, " + Topic.subjectType + " TEXT, " + Topic.examStatus
                        + " TEXT, " + Topic.examTime + " INTEGER)");
                // The first column pair is the plan id, made the TEXT primary key here; the loop
                // starts at 1 so that column is not added twice. Every other column is TEXT,
                // matching the String fields.
                StringBuilder planColumns = new StringBuilder(StudyPlan.studyPlanId + " TEXT PRIMARY KEY");
                for (int i = 1; i < STUDY_PLAN_COLUMNS.length; i++) {
                    planColumns.append(", ").append(STUDY_PLAN_COLUMNS[i][0]).append(" TEXT");
                }
                db.execSQL("CREATE TABLE " + TABLE_STUDY_PLAN + " (" + planColumns + ")");
                // Fills the grade table once, when it is created: GRADES[0] gets id 1 and
                // GRADES[11] gets id 12, and getGradeByName looks these up by name.
                for (int i = 0; i < GRADES.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put(Grade.idColumn, i + 1);
                    values.put(Grade.nameColumn, GRADES[i]);
                    db.insert(TABLE_GRADE, null, values);
                }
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
        // Takes the first row with no ordering; saveUser keeps at most one row, so that row is the
        // user.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_USER, null, null, null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            // getColumnIndexOrThrow throws if a Contract column name does not match the table.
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
     * Makes user the logged-in user, in place of any other; the subjects kept for another are forgotten.
     */
    public void saveUser(Context context, UserInfo user) {
        // Compares with the stored user first. A new pupil id, or no stored user, clears the
        // subject list kept in AppPreferences, while saving the same pupil again keeps it. For
        // example, saving pupil 7 over pupil 7 keeps the list, and saving it over pupil 5 clears
        // it.
        UserInfo before = getUserInfo(context);
        if (before == null || before.pupilId != user.pupilId) {
            AppPreferences.getInstance().setSubjectInfos("");
        }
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
        // The delete and the insert are committed together. If setTransactionSuccessful is not
        // reached, endTransaction in finally rolls both back.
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
        // Empties the user table; afterwards loggedInPupil gives -1, so topic queries find only
        // rows stored with pupil id -1.
        helper.getWritableDatabase().delete(TABLE_USER, null, null);
    }

    /**
     * Stores the topics fetched from the server, replacing the stored copies of the same ids.
     */
    public void saveTopics(Context context, List<CreateTopicInfo> topics) {
        // A single transaction for the whole list commits all rows at once, far faster than one
        // commit per row.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CreateTopicInfo info : topics) {
                // Upload flags, micro courses and study plans have no columns, so they are not
                // kept.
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
                // CONFLICT_REPLACE removes any row with the same id before inserting, so every
                // column is rewritten, not just the changed ones.
                db.insertWithOnConflict(TABLE_TOPIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The grade of that name, or null.
     */
    public GradeInfo getGradeByName(Context context, String gradeName) {
        // Matches the whole name exactly: the seventh GRADES entry gives id 7, and a name not in
        // GRADES gives null.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_GRADE, null, Grade.nameColumn + " = ?",
                new String[] {gradeName}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GradeInfo grade = new GradeInfo();
            grade.id = cursor.getInt(cursor.getColumnIndexOrThrow(Grade.idColumn));
            // Taken from the argument, not the row; the two are equal because of the query.
            grade.name = gradeName;
            return grade;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads, off the main thread, the pupil's topics created from startMs to endMs (both included),
     * newest first, and hands them to the callback on the main thread.
     */
    public void queryTopics(Context context, String startMs, String endMs, String pupilId,
            TopicListCallback callback) {
        // startMs and endMs are epoch milliseconds as text, and BETWEEN includes both ends.
        // queryTopicsWhere also adds the logged-in pupil, so a pupilId other than that pupil's
        // gives an empty list.
        queryTopicsWhere(Topic.pupilId + " = ? AND " + Topic.createTime + " BETWEEN ? AND ?",
                new String[] {pupilId, startMs, endMs}, callback);
    }

    /** The same, of one subject. */
    public void queryTopics(Context context, String startMs, String endMs, String pupilId, String subjectType,
            TopicListCallback callback) {
        // The same as above, with an exact subject code match added.
        queryTopicsWhere(Topic.pupilId + " = ? AND " + Topic.createTime + " BETWEEN ? AND ? AND " + Topic.subjectType + " = ?",
                new String[] {pupilId, startMs, endMs, subjectType}, callback);
    }

    /** The stored topics of one subject (all of them for ""), newest first, as queryTopics above. */
    public void queryTopics(Context context, String subjectType, TopicListCallback callback) {
        // An empty subjectType means no subject filter; a null one throws here.
        if (subjectType.isEmpty()) {
            queryTopicsWhere(null, null, callback);
        } else {
            queryTopicsWhere(Topic.subjectType + " = ?", new String[] {subjectType}, callback);
        }
    }

    /** The topics of the logged-in pupil that pass selection (all of them for null). */
    private void queryTopicsWhere(final String selection, final String[] selectionArgs, final TopicListCallback callback) {
        // The read runs on RequestManager's executor; only the finished list crosses back through
        // mainHandler.
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The pupil is looked up on the worker thread when the task runs, so a login
                // change between the call and the run uses the newer user.
                List<String> args = new ArrayList<String>(Collections.singletonList(loggedInPupil()));
                // The pupil argument comes first because it binds the first ?, the pupil filter
                // placed in front of selection.
                args.addAll(selectionArgs == null ? Collections.<String>emptyList() : Arrays.asList(selectionArgs));
                // The selection is wrapped in parentheses so that its ORs stay inside: "A OR B"
                // becomes "pupil = ? AND (A OR B)", not "pupil = ? AND A OR B".
                final List<CreateTopicInfo> topics = readTopics(Topic.pupilId + " = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                        args.toArray(new String[0]));
                // The list is handed over whole, once per query.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTopicsLoaded(topics);
                    }
                });
            }
        });
    }

    /** The draft topics, as queryTopics above. */
    public void loadDraftTopics(Context context, TopicListCallback callback) {
        // Passes through queryTopicsWhere, so only the logged-in pupil's drafts come back.
        queryTopicsWhere(Topic.isDraft + " = 1", null, callback);
    }

    /** The topics a parent added, of all subjects, as queryTopics above. */
    public void loadAllTopics(Context context, TopicListCallback callback) {
        // Also limited to the logged-in pupil, by queryTopicsWhere.
        queryTopicsWhere(Topic.isParentTopic + " = 1", null, callback);
    }

    /**
     * The stored topics that pass every filter given, as queryTopics above. Filters: subjectType
     * (codes, comma-joined), knowledgePoint, topicSource, topicType, faultAnilysis, topicTag and
     * importance (a topic passes when it has one of the comma-joined values), errorNum ("N次", or
     * "N次及以上" for N or more), isLearn; the creation time from startMs to endMs, each 0 for none.
     */
    public void queryTopicsByFilter(Context context, HashMap<String, String> filters, TopicListCallback callback,
            long startMs, long endMs, int flag) {
        // Starts with a term that is always true, so every filter can be appended as " AND ..."
        // without checking whether it is the first.
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<String>();
        // Each filter key in the map is paired with the column it tests; the keys are not the
        // column names.
        String[][] columns = {{"subjectType", Topic.subjectType}, {"knowledgePoint", Topic.knowledgePoint},
                {"topicSource", Topic.topicSource}, {"topicType", Topic.topicType},
                {"faultAnilysis", Topic.faultAnalysis}, {"topicTag", Topic.topicTag}, {"importance", Topic.importance}};
        for (String[] column : columns) {
            String value = filters.get(column[0]);
            // A missing or empty value adds nothing, so that filter passes every topic.
            if (value == null || value.isEmpty()) {
                continue;
            }
            StringBuilder anyOf = new StringBuilder();
            // Each comma-joined value becomes one alternative, and the alternatives are joined by
            // OR inside one group.
            for (String part : value.split(",")) {
                anyOf.append(anyOf.length() > 0 ? " OR " : "");
                // A row holds one subject code, so subjects are matched exactly.
                if (column[0].equals("subjectType")) {
                    anyOf.append(column[1]).append(" = ?");
                    args.add(part);
                } else {
                    // The other columns hold comma-joined lists, and framing both sides with
                    // commas matches whole items only. For a column "ab,c" and the value "c",
                    // ",ab,c," LIKE "%,c,%" holds, while the value "b" gives "%,b,%" and fails. A
                    // % or _ in a value acts as a LIKE wildcard.
                    anyOf.append("(',' || ").append(column[1]).append(" || ',') LIKE ?");
                    args.add("%," + part + ",%");
                }
            }
            where.append(" AND (").append(anyOf).append(")");
        }
        String errorNum = filters.get("errorNum");
        // Needs leading digits: "3次" gives errorNum = 3, and "3次及以上" gives errorNum >= 3. A value
        // without leading digits adds no condition.
        if (errorNum != null && errorNum.matches("\\d+.*")) {
            where.append(" AND ").append(Topic.errorNum).append(errorNum.contains("以上") ? " >= ?" : " = ?");
            // Drops everything from the first non-digit onward, for example turning "12次及以上" into
            // "12".
            args.add(errorNum.replaceAll("\\D.*", ""));
        }
        // isLearn is looked up under the column name Topic.isLearn as the map key, unlike the
        // filters above. A value of "0" keeps only learned topics.
        appendEquals(where, args, filters, Topic.isLearn);
        // A bound of 0 or less means no bound, so startMs 0 with endMs set gives every topic up to
        // endMs, inclusive.
        if (startMs > 0) {
            where.append(" AND ").append(Topic.createTime).append(" >= ?");
            args.add(String.valueOf(startMs));
        }
        if (endMs > 0) {
            where.append(" AND ").append(Topic.createTime).append(" <= ?");
            args.add(String.valueOf(endMs));
        }
        queryTopicsWhere(where.toString(), args.toArray(new String[0]), callback);
    }

    /** Keeps a subject's knowledge points, in place of those kept before. */
    public void saveKnowledgePoints(Context context, SubjectInfo subject, List<ItemDefineSortData> points) {
        // Runs on the calling thread; the delete and the inserts commit together, so a subject's
        // points are replaced as one set.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only this subject's rows are removed; other subjects' points stay.
            db.delete(TABLE_KNOWLEDGE, Topic.subjectType + " = ?", new String[] {subject.subjectType});
            for (ItemDefineSortData point : points) {
                ContentValues values = new ContentValues();
                values.put("id", point.getId());
                values.put("pid", point.getPid());
                values.put("name", point.getName());
                values.put(Topic.subjectType, subject.subjectType);
                // A repeated id for the same subject breaks the (id, subject) key. insert reports
                // that through its return value instead of throwing, so the repeated point is
                // dropped.
                db.insert(TABLE_KNOWLEDGE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads, off the main thread, the kept knowledge points of a subject, each with the number of
     * stored topics it has, and hands them on the main thread (not from the network).
     */
    public void loadKnowledgePoints(Context context, final SubjectInfo subject, String grade,
            final KnowledgePointCallback callback) {
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread and handed over only after the loop, so the main
                // thread never sees a half-filled list.
                final List<ItemDefineSortData> points = new ArrayList<ItemDefineSortData>();
                // Read once before the loop, so every count uses the same pupil.
                String pupil = loggedInPupil();
                SQLiteDatabase db = helper.getReadableDatabase();
                Cursor cursor = db.query(TABLE_KNOWLEDGE, null, Topic.subjectType + " = ?",
                        new String[] {subject.subjectType}, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        // One count query per point, using the same comma framing as the topic
                        // filter. A point named "x" counts the topics whose knowledgePoint list
                        // holds "x" as a whole item, for this pupil and subject.
                        long count = DatabaseUtils.queryNumEntries(db, TABLE_TOPIC, Topic.pupilId + " = ? AND " + Topic.subjectType + " = ? AND (',' || "
                                + Topic.knowledgePoint + " || ',') LIKE ?", new String[] {pupil, subject.subjectType, "%," + name + ",%"});
                        // The count is narrowed from long to int for ItemDefineSortData.
                        points.add(new ItemDefineSortData(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("pid")), name, (int) count));
                    }
                } finally {
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPointsLoaded(points, subject, false);
                    }
                });
            }
        });
    }

    /**
     * Keeps a pupil's tags of a subject, in place of those kept before, and tells the observers of
     * Contract.TagInfo2.tagInfoNotifyUri.
     */
    public void saveTags(Context context, String subjectType, String pupilUsername, List<TagInfo> tags) {
        // Runs on the calling thread, and the whole set for one subject and pupil is replaced at
        // once.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete uses the arguments, but each insert uses the tag's own category and
            // categoryUsername, so the set replaces itself only when the two agree.
            db.delete(TABLE_TAG, TagInfo2.category + " = ? AND " + TagInfo2.categoryUsername + " = ?",
                    new String[] {subjectType, pupilUsername});
            for (TagInfo tag : tags) {
                ContentValues values = new ContentValues();
                values.put(TagInfo2.category, tag.category);
                values.put(TagInfo2.categoryUsername, tag.categoryUsername);
                values.put(TagInfo2.tagTypeId, tag.tagTypeId);
                values.put(TagInfo2.topicTag, tag.topicTag);
                db.insert(TABLE_TAG, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are told after the commit, so a re-read on notice sees the new tags; the
        // notice is sent even when tags is empty.
        context.getContentResolver().notifyChange(TagInfo2.tagInfoNotifyUri, null);
    }

    /** The kept tags of a pupil's subject, in the order they came. */
    public ArrayList<TagInfo> getLocalTags(Context context, String subjectType, String pupilUsername) {
        ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_TAG, null, TagInfo2.category + " = ? AND "
                + TagInfo2.categoryUsername + " = ?", new String[] {subjectType, pupilUsername}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                TagInfo tag = new TagInfo();
                tag.category = cursor.getString(cursor.getColumnIndexOrThrow(TagInfo2.category));
                tag.categoryUsername = cursor.getString(cursor.getColumnIndexOrThrow(TagInfo2.categoryUsername));
                tag.tagTypeId = cursor.getString(cursor.getColumnIndexOrThrow(TagInfo2.tagTypeId));
                tag.topicTag = cursor.getString(cursor.getColumnIndexOrThrow(TagInfo2.topicTag));
                tags.add(tag);
            }
        } finally {
            cursor.close();
        }
        // Empty, never null, when nothing is kept.
        return tags;
    }

    /**
     * Reads, off the main thread, the stored topics of a subject created on day (in Year mode: in
     * its month), and hands them with day to the callback on the main thread.
     */
    public void loadTopics(Activity activity, final SubjectInfo subject, final Calendar day, final TopicCallback callback,
            final HashMap<Calendar, List<BaseInfo>> dayMap, AnalysisMode mode) {
        // The span is worked out on the calling thread. For a day of 15 March in Year mode it runs
        // from 1 March 00:00:00.000 to 31 March 23:59:59.999; in other modes it covers that single
        // day.
        long[] span = span(day, mode);
        queryTopicsWhere(Topic.subjectType + " = ? AND " + Topic.createTime + " BETWEEN ? AND ?",
                new String[] {subject.subjectType, String.valueOf(span[0]), String.valueOf(span[1])}, new TopicListCallback() {
                    @Override
                    public void onTopicsLoaded(List<CreateTopicInfo> topics) {
                        callback.onTopicDayLoaded(new ArrayList<BaseInfo>(topics), day, subject, dayMap);
                    }
                });
    }

    /** Adds to where " AND column = ?", and its value to args, for each column that values gives. */
    private static void appendEquals(StringBuilder where, List<String> args, HashMap<String, String> values, String... columns) {
        // A key that is absent, or mapped to null, adds nothing. An empty string is kept and
        // matches only empty values.
        for (String column : columns) {
            if (values.get(column) != null) {
                where.append(" AND ").append(column).append(" = ?");
                args.add(values.get(column));
            }
        }
    }

    /** The first and last ms of day, or of its month in Year mode. */
    private static long[] span(Calendar day, AnalysisMode mode) {
        // Works on a clone, so the caller's day, which is handed back to the callback, keeps its
        // value.
        Calendar begin = (Calendar) day.clone();
        if (mode == AnalysisMode.Year) {
            // Only Year mode moves the start to the first of the month; Week and Month both keep
            // the day itself.
            begin.set(Calendar.DAY_OF_MONTH, 1);
        }
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) begin.clone();
        // Adding one month or one day and then subtracting 1 ms gives an inclusive end for
        // BETWEEN, and Calendar takes care of month lengths.
        end.add(mode == AnalysisMode.Year ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        return new long[] {begin.getTimeInMillis(), end.getTimeInMillis() - 1};
    }

    /** Keeps a pupil's exams, in place of those kept before. */
    public void saveExams(Context context, String pupilUsername, List<ContentValues> exams) {
        // Replaces a pupil's exams in one transaction. The ContentValues are inserted as given, so
        // rows whose examPupil differs from pupilUsername are not removed by a later call for that
        // pupil.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_EXAM, Topic.examPupil + " = ?", new String[] {pupilUsername});
            for (ContentValues exam : exams) {
                db.insert(TABLE_EXAM, null, exam);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads, off the main thread, the stored exams of day (in Year mode: of its month) that match
     * values (examType, and examPupil, examStatus and subjectType, the subject's name, when given),
     * and hands them with day to the callback on the main thread.
     */
    public void loadExams(Activity activity, HashMap<String, String> values, final SubjectInfo subject, final Calendar day,
            final ExamCallback callback, AnalysisMode mode, final HashMap<Calendar, List<BaseInfo>> dayMap) {
        long[] span = span(day, mode);
        // Built on the calling thread and final, so the worker reads a finished where clause and
        // argument list.
        final StringBuilder where = new StringBuilder(Topic.examTime + " BETWEEN ? AND ?");
        final List<String> args = new ArrayList<String>();
        args.add(String.valueOf(span[0]));
        args.add(String.valueOf(span[1]));
        // appendEquals appends each ? and its value together, so the order stays matched. With
        // examType and subjectType given, the clause is "time BETWEEN ? AND ? AND type = ? AND
        // subject = ?", with args [start, end, type, subject].
        appendEquals(where, args, values, Topic.examType, Topic.examPupil, Topic.examStatus, Topic.subjectType);
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<BaseInfo> exams = new ArrayList<BaseInfo>();
                // Sorted by examTime ascending, so the oldest exam comes first.
                Cursor cursor = helper.getReadableDatabase().query(TABLE_EXAM, null, where.toString(),
                        args.toArray(new String[0]), null, null, Topic.examTime);
                try {
                    while (cursor.moveToNext()) {
                        // Only the exam time is read from each row.
                        ExamInfo exam = new ExamInfo();
                        exam.mexamTime = cursor.getLong(cursor.getColumnIndexOrThrow(Topic.examTime));
                        exams.add(exam);
                    }
                } finally {
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onExamInfosLoaded(exams, subject, dayMap, day);
                    }
                });
            }
        });
    }

    /**
     * Copies each listed field, found by name through reflection, into its column; every value is
     * cast to String.
     */
    private static ContentValues studyPlanValues(StudyPlanInfo plan) {
        ContentValues values = new ContentValues();
        try {
            for (String[] column : STUDY_PLAN_COLUMNS) {
                values.put(column[0], (String) StudyPlanInfo.class.getField(column[1]).get(plan));
            }
        } catch (ReflectiveOperationException e) {
            // A listed field that is missing from StudyPlanInfo, or cannot be read, surfaces as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Keeps a pushed study plan, in place of a kept one of the same id. */
    public void insertStudyPlan(Context context, StudyPlanInfo plan, boolean notify) {
        // Replaces on the plan-id key, so a pushed plan with an id already kept overwrites every
        // column of it.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_STUDY_PLAN, null, studyPlanValues(plan),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes back one changed study plan. */
    public void updateStudyPlan(Context context, StudyPlanInfo plan, boolean notify) {
        // Matches by studPlanId; unlike insertStudyPlan, it adds no row when none has that id.
        helper.getWritableDatabase().update(TABLE_STUDY_PLAN, studyPlanValues(plan), StudyPlan.studyPlanId + " = ?",
                new String[] {plan.studPlanId});
    }

    /**
     * Reads, off the main thread, the kept study plans, newest first, of the plan studyPlanId and
     * the pupil studId when given, and hands them to the callback on the main thread.
     */
    public void queryStudyPlans(Context context, HashMap<String, String> filters, final StudyPlanCallback callback) {
        // The same always-true start as the topic filter, so an empty map reads every kept plan.
        final StringBuilder where = new StringBuilder("1 = 1");
        final List<String> args = new ArrayList<String>();
        appendEquals(where, args, filters, StudyPlan.studyPlanId, StudyPlan.studId);
        RequestManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<StudyPlanInfo> plans = new ArrayList<StudyPlanInfo>();
                Cursor cursor = helper.getReadableDatabase().query(TABLE_STUDY_PLAN, null, where.toString(),
                        args.toArray(new String[0]), null, null, "rowid DESC");
                try {
                    while (cursor.moveToNext()) {
                        StudyPlanInfo plan = new StudyPlanInfo();
                        for (String[] column : STUDY_PLAN_COLUMNS) {
                            // Sets each field by name from its column's text, the reverse of
                            // studyPlanValues.
                            StudyPlanInfo.class.getField(column[1]).set(plan, cursor.getString(cursor.getColumnIndexOrThrow(column[0])));
                        }
                        plans.add(plan);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                } finally {
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStudyPlansLoaded(plans);
                    }
                });
            }
        });
    }

    /** The stored topic whose question pictures are urlKey, or null. */
    public CreateTopicInfo findTopicByUrlKey(Context context, String urlKey) {
        // Runs on the calling thread and matches the whole comma-joined key string, for topics of
        // any pupil; of several matches, the newest is returned.
        List<CreateTopicInfo> topics = readTopics(Topic.topicUrl + " = ?", new String[] {urlKey});
        return topics.isEmpty() ? null : topics.get(0);
    }

    /** Writes back one changed topic. */
    public void updateTopic(Context context, CreateTopicInfo info, boolean notify) {
        // Rewrites the whole stored row by id through saveTopics, and inserts the topic when no
        // row has its id.
        saveTopics(context, Collections.singletonList(info));
    }

    public void deleteLocalTopic(Context context, CreateTopicInfo info, boolean notify) {
        // Runs on the calling thread; only info.id is read.
        helper.getWritableDatabase().delete(TABLE_TOPIC, Topic.rowId + " = ?", new String[] {String.valueOf(info.id)});
    }

    /** The id of the pupil logged in, or -1 when nobody is. */
    private String loggedInPupil() {
        // Reads the user table on every call; null is passed because getUserInfo does not use its
        // context.
        UserInfo user = getUserInfo(null);
        // Pupil 42 gives "42"; with no user it gives "-1", so the pupil filter then passes only
        // rows stored with pupil id -1.
        return String.valueOf(user == null ? -1 : user.pupilId);
    }

    /**
     * Runs on the thread that calls it: the worker thread for queryTopicsWhere, and the caller's
     * thread for findTopicByUrlKey.
     */
    private List<CreateTopicInfo> readTopics(String selection, String[] selectionArgs) {
        List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
        // Ordered by createTime DESC, newest first; topics with equal times come in no set order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_TOPIC, null, selection, selectionArgs,
                null, null, Topic.createTime + " DESC");
        try {
            while (cursor.moveToNext()) {
                // Fields that have no column (upload flags, micro courses, study plans) keep their
                // defaults, while isLearn is always overwritten from its column.
                CreateTopicInfo info = new CreateTopicInfo();
                info.id = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.rowId));
                info.mTopUrlKey = cursor.getString(cursor.getColumnIndexOrThrow(Topic.topicUrl));
                info.mAnswerUrlKey = cursor.getString(cursor.getColumnIndexOrThrow(Topic.answerUrl));
                info.mSubjectType = cursor.getString(cursor.getColumnIndexOrThrow(Topic.subjectType));
                info.mTextAnswer = cursor.getString(cursor.getColumnIndexOrThrow(Topic.textAnswer));
                info.mTopicType = cursor.getString(cursor.getColumnIndexOrThrow(Topic.topicType));
                info.mKnowledgePoint = cursor.getString(cursor.getColumnIndexOrThrow(Topic.knowledgePoint));
                info.mFaultAnilysis = cursor.getString(cursor.getColumnIndexOrThrow(Topic.faultAnalysis));
                info.mImportance = cursor.getString(cursor.getColumnIndexOrThrow(Topic.importance));
                info.mErrorNum = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.errorNum));
                info.mSummarize = cursor.getString(cursor.getColumnIndexOrThrow(Topic.summarize));
                info.mCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow(Topic.createTime));
                info.mLastModify = cursor.getLong(cursor.getColumnIndexOrThrow(Topic.lastModify));
                info.mIsParentTopic = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.isParentTopic));
                info.mTopicCategory = cursor.getString(cursor.getColumnIndexOrThrow(Topic.topicCategory));
                info.pupilId = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.pupilId));
                info.topicSource = cursor.getString(cursor.getColumnIndexOrThrow(Topic.topicSource));
                info.isLearn = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.isLearn));
                info.topicTag = cursor.getString(cursor.getColumnIndexOrThrow(Topic.topicTag));
                info.isDraft = cursor.getInt(cursor.getColumnIndexOrThrow(Topic.isDraft));
                info.mVoiceMsgUrl = cursor.getString(cursor.getColumnIndexOrThrow(Topic.voiceMsgUrl));
                info.mVoiceMsgTime = cursor.getString(cursor.getColumnIndexOrThrow(Topic.voiceMsgTime));
                topics.add(info);
            }
        } finally {
            cursor.close();
        }
        return topics;
    }
}
